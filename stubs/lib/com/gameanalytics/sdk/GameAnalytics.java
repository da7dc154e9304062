/*
 * Stand-in for the GameAnalytics SDK. There is no analytics service here: events go to logcat only.
 */
package com.gameanalytics.sdk;

import android.util.Log;

public class GameAnalytics {
    private static final String TAG = "GameAnalytics";

    /** Design event. */
    public static void addDesignEventWithEventId(String eventId) {
        Log.d(TAG, "design " + eventId);
    }

    /** Resource event: currency flowing in (Source) or out (Sink). */
    public static void addResourceEventWithFlowType(GAResourceFlowType flowType, String currency, float amount, String itemType, String itemId) {
        Log.d(TAG, "resource " + flowType + " " + amount + " " + currency + " " + itemType + ":" + itemId);
    }

    /** Business event (an in-app purchase); amount is in cents. */
    public static void addBusinessEventWithCurrency(String currency, int amount, String itemType, String itemId,
                                                   String cartType, String receipt, String store, String signature) {
        Log.d(TAG, "business " + amount + " " + currency + " " + itemType + ":" + itemId + " " + cartType + " " + store);
    }
}
