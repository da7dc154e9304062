/*
 * Stand-in for the Crashlytics kit. There is no crash-reporting service here: a logged exception
 * goes to logcat only.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public Crashlytics() {
    }

    /** Logs a caught exception. */
    public static void logException(Throwable t) {
        Log.w("Crashlytics", "logged exception", t);
    }
}
