/*
 * Stand-in for the Crashlytics kit (callers name it com.b.a.a_2). There is no crash-reporting
 * service here: a logged exception goes to logcat only.
 */
package com.b.a;

import android.util.Log;

public class a_2 {
    public a_2() {
    }

    /** Logs a caught exception. */
    public static void a(Throwable t) {
        Log.w("Crashlytics", "logged exception", t);
    }
}
