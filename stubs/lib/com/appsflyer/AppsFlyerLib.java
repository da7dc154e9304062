/*
 * Stand-in for the AppsFlyer attribution SDK (callers name it com.appsflyer.e). There is no
 * attribution service here: events go to logcat only.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class e {
    private static e instance;

    public static synchronized e a() {
        if (instance == null)
            instance = new e();
        return instance;
    }

    /** Starts tracking for the application. */
    public void a(Application application, String devKey) {
        Log.d("AppsFlyer", "start");
    }

    /** Tracks an in-app event; values may be null. */
    public void a(Context context, String eventName, Map<String, Object> values) {
        Log.d("AppsFlyer", "event " + eventName + (values != null ? " " + values : ""));
    }
}
