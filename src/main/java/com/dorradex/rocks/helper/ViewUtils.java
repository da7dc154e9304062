/*
 * Collects view, activity and device helpers. The fade helpers work through each view's single
 * ViewPropertyAnimator, which is reused across calls. Each of them therefore cancels the running
 * animation or resets the listener before starting; otherwise a listener set by fadeOut would fire
 * on a later animation. The rest are separate wrappers around system services, intents and Locale.
 */
package com.dorradex.rocks.helper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dorradex.rocks.CoreApplication;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class ViewUtils {

    /**
     * Pixels for a dimension such as "16dp", "7sp" or "3px"; a plain number counts as pixels.
     */
    public static float parseDimension(String dimension, DisplayMetrics metrics) {
        String value = dimension.trim();
        int unit = TypedValue.COMPLEX_UNIT_PX;
        // "dip" is checked on its own since it doesn't end in "dp".
        if (value.endsWith("dp") || value.endsWith("dip")) {
            unit = TypedValue.COMPLEX_UNIT_DIP;
        } else if (value.endsWith("sp")) {
            unit = TypedValue.COMPLEX_UNIT_SP;
        }
        // Only a trailing run of lower-case letters is stripped before parsing. "16dp" at density
        // 2 gives 32, while "16DP" fails in Float.parseFloat with NumberFormatException.
        return TypedValue.applyDimension(unit, Float.parseFloat(value.replaceAll("[a-z]+$", "")), metrics);
    }

    /**
     * Fades out the first view and then hides it, while the second one fades in.
     */
    public static ViewPropertyAnimator crossfade(View out, View in) {
        fadeOut(out);
        return fadeIn(in);
    }

    public static ViewPropertyAnimator fadeIn(View view) {
        // Cancelling a fadeOut that is still running makes its listener mark itself cancelled, so
        // the view is not hidden afterwards.
        view.animate().cancel();
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        // Clears any listener left by fadeOut, so it doesn't hide this view when the fade-in ends.
        return view.animate().alpha(1f).setListener(null);
    }

    /**
     * The view is GONE once the fade ends. Callers may still add their own end action.
     */
    public static ViewPropertyAnimator fadeOut(final View view) {
        view.animate().cancel();
        return view.animate().alpha(0f).setListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                // Set when another animation call cancels this fade. Cancellation is followed by
                // onAnimationEnd, which must then leave the view visible.
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Removes itself, because the animator keeps its listener for later animations.
                view.animate().setListener(null);
                if (!cancelled) {
                    view.setVisibility(View.GONE);
                }
            }
        });
    }

    public static void animateIn(View view) {
        view.setScaleX(0f);
        view.setScaleY(0f);
        // The overshoot lets the view grow past full size before settling. The listener is cleared
        // for the same reason as in fadeIn.
        view.animate().scaleX(1f).scaleY(1f).setInterpolator(new OvershootInterpolator()).setListener(null);
    }

    public static void swapViews(View hide, View show) {
        swapViewsWithVisibility(hide, show, View.GONE);
    }

    public static void swapViewsWithVisibility(View hide, View show, int hiddenVisibility) {
        hide.setVisibility(hiddenVisibility);
        // Alpha is reset in case an earlier fade left the view transparent. Running animations are
        // not cancelled.
        show.setAlpha(1f);
        show.setVisibility(View.VISIBLE);
    }

    /**
     * Starts the target and finishes the starting activity; clearTask also drops every other
     * activity of the task.
     */
    public static void launchActivity(Activity from, Class<?> target, boolean clearTask) {
        launchActivity(from, new Intent(from, target), clearTask);
    }

    public static void launchActivity(Activity from, Intent intent, boolean clearTask) {
        if (clearTask) {
            // CLEAR_TASK only takes effect together with NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        from.startActivity(intent);
        // The caller is finished in both cases, so Back never returns to it.
        from.finish();
    }

    public static void onActivityResumed(Activity activity) {
        // A weak reference lets the activity be garbage collected once it is destroyed.
        CoreApplication.currentActivity = new WeakReference<>(activity);
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        // A missing service and a missing active network both count as offline.
        return info != null && info.isConnected();
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * The device's language code, such as "de".
     */
    public static String getDeviceLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * The device's locale, such as "de_AT".
     */
    public static String getLocale() {
        return Locale.getDefault().toString();
    }

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void setMaxLength(EditText editText, int maxLength) {
        // Replaces any filters already on the field.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * The app's store page, or its web page when no store app is installed.
     */
    public static void openRatingPage(Context context) {
        String packageName = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            openUrl(context, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    public static void vibrate(Context context, long millis) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // Needs the VIBRATE permission; without a vibrator service the call does nothing.
            vibrator.vibrate(millis);
        }
    }
}
