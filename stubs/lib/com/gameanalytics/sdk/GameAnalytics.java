/*
 * Stand-in for the game-analytics SDK (callers name it com.c.a.c_2). There is no analytics
 * service here: events go to logcat only.
 */
package com.c.a;

import android.util.Log;

public class c_2 {
    private static final String TAG = "GameAnalytics";

    /** Design event. */
    public static void e(String eventId) {
        Log.d(TAG, "design " + eventId);
    }

    /** Resource event: currency flowing in (Source) or out (Sink). */
    public static void a(b_2 flowType, String currency, float amount, String itemType, String itemId) {
        Log.d(TAG, "resource " + flowType + " " + amount + " " + currency + " " + itemType + ":" + itemId);
    }

    /** Business event (an in-app purchase); amount is in cents. */
    public static void a(String currency, int amount, String itemType, String itemId, String cartType,
                         String receipt, String store, String signature) {
        Log.d(TAG, "business " + amount + " " + currency + " " + itemType + ":" + itemId + " " + cartType + " " + store);
    }
}
