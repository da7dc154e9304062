/*
 * Drives the app under Robolectric against a local GameServer started on a free port. The
 * constructor points AppSetup's API and image URLs at that server and clears the app's in-memory
 * statics. launch and follow build each activity the app starts with its own ActivityController
 * and keep the one in front in current. waitUntil and idle pump the main looper with short real
 * sleeps, so server replies and background threads can land. background, rotate and awayAndBack
 * act on the controller of the screen in front, so they need a launch first; close must run after
 * every test to stop the server and reset the statics that tests share.
 */
package com.dorradex.rocks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorradex.rocks.helper.AppSetup;
import com.dorradex.rocks.server.GameServer;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Does the host's part for the start example and the tests: runs the game server stand-in, points
 * the app's settings at it, launches the manifest's launcher activity and the activities that the
 * app starts, and reads what a screen shows.
 */
public class AppHost {
    /**
     * Port 0 lets the server take any free port, and port() reports the one it took, so the URLs
     * are built only after start.
     */
    public final GameServer server = GameServer.start(0);
    public Activity current;
    private ActivityController<? extends Activity> controller;

    public AppHost() {
        AppSetup.apiBaseUrl = "http://127.0.0.1:" + server.port() + "/";
        AppSetup.imageBaseUrl = AppSetup.apiBaseUrl + "img/";
        restart();
    }

    /** Drops what the app holds in memory, as a new process would; prefs stay. */
    public void restart() {
        AppSetup.prefs = null;
        AppSetup.api = null;
        AppSetup.userSession = null;
        AppSetup.billingHelper = null;
        // Picasso is shut down before its reference is dropped, so the old instance's threads do
        // not keep working beside the next one.
        if (AppSetup.picasso != null)
            AppSetup.picasso.shutdown();
        AppSetup.picasso = null;
        AppSetup.roundCache = null;
        AppSetup.startupTracker = null;
        AppSetup.Settings.uiLang = null;
        // The field is private, so it is reset by reflection; a missing or renamed field fails
        // loudly with IllegalStateException instead of leaving the flag set.
        try {
            Field initialized = AppSetup.class.getDeclaredField("initialized");
            initialized.setAccessible(true);
            initialized.set(null, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the app as the launcher does and follows it until it stops on a screen. */
    public Activity launch(Intent launchIntent) {
        Context context = RuntimeEnvironment.getApplication();
        // A null intent means the manifest's launcher intent, as when the icon is tapped.
        Intent intent = launchIntent != null ? launchIntent
                : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        open(intent);
        return follow();
    }

    /**
     * Opens each activity that the current one starts, until none is started for a second and the
     * splash has routed.
     */
    public Activity follow() {
        // Two deadlines. The loop stops once a full second passes with no new start, and each
        // start pushes that window out again. While the splash is in front it may keep going up to
        // 20 s from the call, since the splash routes only after the server answers. E.g. a start
        // at 0.9 s moves the quiet end to 1.9 s.
        long quiet = System.currentTimeMillis() + 1000;
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < quiet
                || (current instanceof SplashActivity && System.currentTimeMillis() < end)) {
            idle();
            // getNextStartedActivity consumes the intent, so each started activity is opened
            // exactly once.
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next != null) {
                open(next);
                quiet = System.currentTimeMillis() + 1000;
            }
        }
        return current;
    }

    /** The screen in front goes to the background, as Android does when another one opens. */
    private void open(Intent intent) {
        leave();
        if (intent.getComponent() == null) // an implicit intent goes where the package manager sends it
            intent.setComponent(intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
        // setup() takes the new activity through create, start, resume and visible before it is
        // read back.
        controller = Robolectric.buildActivity(activityClass(intent), intent).setup();
        current = controller.get();
    }

    private void leave() {
        if (controller != null) {
            controller.pause().stop();
            // A screen that did not call finish stays stopped, like one on the back stack, and is
            // never destroyed here.
            if (current.isFinishing())
                controller.destroy();
        }
    }

    /** Runs the main looper until the condition holds, while the server and threads answer. */
    public void waitUntil(Callable<Boolean> condition) {
        // A 10 s real-time limit. The timeout's AssertionError is an Error, so it passes the catch
        // unwrapped; exceptions thrown by the condition are wrapped in an AssertionError.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end)
                    throw new AssertionError("timed out");
                idle();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static void idle() {
        // Idles twice. The first pass runs what is queued, the 20 ms sleep lets server and worker
        // threads post their results, and the second pass runs those results.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts that the screen shows, one per line. */
    public static String text(Activity activity) {
        return text(activity.getWindow().getDecorView());
    }

    private static void collect(View view, StringBuilder out) {
        // A hidden view (INVISIBLE or GONE) skips its whole subtree. The rest is listed
        // depth-first in child order, which tests rely on when they match several lines at once.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The class comes from the resolved component; a class that cannot be found becomes
            // IllegalStateException.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public void close() {
        // Pending work runs first, then the front screen stops and the statics are cleared, which
        // also shuts Picasso down; the server stops last.
        idle();
        leave();
        restart();
        // the process ends: its application hears no more events
        EventBus.getDefault().unregister(RuntimeEnvironment.getApplication());
        server.stop();
    }

    /** The app goes to the background: the screen in front stops, as when the user leaves. */
    public void background() {
        leave();
        // The controller is dropped so a later open does not pause and stop this screen again;
        // rotate and awayAndBack need a screen opened after this.
        controller = null;
    }

    /** The device turns: the screen in front is destroyed and made again from its saved state. */
    public Activity rotate() {
        // recreate rebuilds the activity from its saved state as a new instance, so current is
        // replaced and callers must use the returned one.
        controller.recreate();
        return current = controller.get();
    }

    /** The user leaves the screen in front for a while and comes back to it. */
    public void awayAndBack(Runnable meanwhile) {
        // Unlike rotate, the same instance is stopped and restarted; meanwhile runs while it is
        // stopped.
        controller.pause().stop();
        meanwhile.run();
        controller.restart().resume();
    }

    /** The texts that a view shows, one per line. */
    public static String text(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }
}
