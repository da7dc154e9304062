/*
 * Stand-in for the ad layer (rewarded video and offerwall) that AppSetup.startupTracker holds.
 * There is no ad network here: a video is always available, and a shown video or offer completes
 * at once, posting the AdEvent that the callers wait for on the main thread.
 */
package com.dorradex.rocks.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;

public class StartupTracker {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public StartupTracker(Context context) {
    }

    public void onActivityResumed(Activity activity) {
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onScreenShown() {
    }

    public void preload() {
    }

    public boolean isVideoAvailable() {
        return true;
    }

    public void showVideo(AnalyticsHelper.Placement placement) {
        AnalyticsHelper.logVideo(placement);
        complete(AdEvents.AdType.UNREWARDED_VIDEO);
    }

    public void showOfferwall(Activity activity) {
        // An offer is no video, so its completion names no ad type.
        complete(null);
    }

    private void complete(final AdEvents.AdType adType) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new AdEvents.AdEvent(AdEvents.EventType.OFFER_COMPLETE, adType, true));
            }
        });
    }
}
