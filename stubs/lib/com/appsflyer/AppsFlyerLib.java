/*
 * Stand-in for the AppsFlyer attribution SDK. There is no attribution service here: events go to logcat only.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    private static AppsFlyerLib instance;

    public static synchronized AppsFlyerLib getInstance() {
        if (instance == null)
            instance = new AppsFlyerLib();
        return instance;
    }

    /** Starts tracking for the application. */
    public void startTracking(Application application, String devKey) {
        // Both arguments are ignored here; the AppsFlyer SDK starts attribution under the dev key.
        Log.d("AppsFlyer", "start");
    }

    /** Tracks an in-app event; values may be null. */
    public void trackEvent(Context context, String eventName, Map<String, Object> values) {
        Log.d("AppsFlyer", "event " + eventName + (values != null ? " " + values : ""));
    }
}
