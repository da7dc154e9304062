/*
 * Sets up the process once at start: resources for UiHelper, the avatar registry, intro
 * preferences, default fonts, and the default EventBus built with the generated subscriber index.
 * The application object then registers itself on that bus, so a RemoteMessage posted there
 * reaches dispatchEvent on the main thread. dispatchEvent passes it to whichever game or home
 * screen currentActivity holds. A lifecycle callback counts started activities so other code can
 * ask whether any screen is in the foreground.
 */
package com.dorradex.rocks;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.dorradex.rocks.avatar.AvatarRegistry;
import com.dorradex.rocks.helper.UiHelper;
import com.dorradex.rocks.view.IntroView;
import com.google.firebase.messaging.RemoteMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.lang.ref.WeakReference;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class CoreApplication extends Application {

    /** The BaseActivity last resumed; never null itself. */
    public static WeakReference<Activity> currentActivity = new WeakReference<>(null);
    public static boolean sessionStarted;
    public static boolean pendingGameReturn;

    /**
     * Started minus stopped activities, e.g. A starts (1), B starts (2), A stops (1). Lifecycle
     * callbacks run on the main thread, so this plain int is only changed there.
     */
    private static int startedActivities;

    @Override
    public void onCreate() {
        super.onCreate();
        UiHelper.resources = getResources();
        AvatarRegistry.load(this);
        IntroView.initPreferences(this);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setFontAttrId(uk.co.chrisjenx.calligraphy.R.attr.fontPath)
                .disableCustomViewInflation()
                .build());

        try {
            // installDefaultEventBus throws when a default bus already exists, and the catch below
            // accepts that; the register call that follows uses whichever default bus is in place.
            EventBus.builder().addIndex(new SubscriberIndex()).installDefaultEventBus();
        } catch (EventBusException e) {
            // the default bus, with the index, exists already
        }
        EventBus.getDefault().register(this);

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static boolean isAnyActivityStarted() {
        return startedActivities > 0;
    }

    /**
     * Hands a push message to the activity in front.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dispatchEvent(RemoteMessage message) {
        // The reference may be cleared or may never have been set; instanceof is false for null,
        // so the message is then dropped.
        Activity activity = currentActivity.get();
        if (activity instanceof GameActivity) {
            ((GameActivity) activity).handleRemoteMessage(message);
        } else if (activity instanceof HomeActivity) {
            ((HomeActivity) activity).refreshIfEmpty();
        }
    }
}
