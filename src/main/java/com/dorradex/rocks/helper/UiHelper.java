/*
 * Static UI helpers: short toasts, int arrays stored in SharedPreferences under numbered keys, and
 * resource lookups through the shared resources field, which must be assigned before those lookups
 * work. It also runs a rate-app prompt driven by a countdown and flag in AppSetup.CachedData, maps
 * language codes to alphabets and flag drawables, and picks the UI language. Each CachedData or
 * Settings change is saved straight away.
 */
package com.dorradex.rocks.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.dorradex.rocks.R;

import java.util.Arrays;

public class UiHelper {

    /**
     * Until this is assigned, getColor returns 0 and getString and formatString return null
     * instead of throwing.
     */
    public static Resources resources;

    public static void showUndefinedError(Context context) {
        showToast(context, R.string.err_undefined);
    }

    public static void showInternetError(Context context) {
        showToast(context, R.string.err_internet);
    }

    /**
     * A null context shows nothing.
     */
    public static void showToast(Context context, int strResource) {
        if (context != null) {
            Toast.makeText(context, context.getString(strResource), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes the length under key + "_count" and each element under key + "_" + index, so key "s"
     * with {7, 9} gives s_count=2, s_0=7, s_1=9. It only fills the editor, so the caller must
     * still apply or commit it. Elements left over from an earlier, longer array stay stored, but
     * getIntArray reads only up to the count.
     */
    public static void putIntArray(SharedPreferences.Editor edit, String key, int[] array) {
        edit.putInt(key + "_count", array.length);
        for (int i = 0; i < array.length; i++) {
            edit.putInt(key + "_" + i, array[i]);
        }
    }

    /**
     * A missing count gives an empty array, and a missing element reads as 0.
     */
    public static int[] getIntArray(SharedPreferences prefs, String key) {
        int count = prefs.getInt(key + "_count", 0);
        int[] array = new int[count];

        for (int i = 0; i < count; i++) {
            array[i] = prefs.getInt(key + "_" + i, 0);
        }

        return array;
    }

    /**
     * t is not clamped: lerp(10, 20, 0.25) is 12.5, and t = 1.5 gives 25.
     */
    public static float lerp(float min, float max, float t) {
        return min + (max - min) * t;
    }

    public static int getColor(int res) {
        return resources != null ? resources.getColor(res) : 0;
    }

    public static String getString(int res) {
        return resources != null ? resources.getString(res) : null;
    }

    public static String formatString(int res, Object... args) {
        return resources != null ? resources.getString(res, args) : null;
    }

    /**
     * Each call before rating lowers the countdown by one and saves it, and the dialog opens once
     * the countdown reaches zero or less. If the dialog is closed without a button, the countdown
     * stays at zero or below, so the next call shows it again.
     */
    public static void showRateDialog(final Context context) {
        if (!AppSetup.CachedData.rated) {
            AppSetup.CachedData.rateCountdown--;
            AppSetup.CachedData.save();
            if (AppSetup.CachedData.rateCountdown <= 0) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                dialogBuilder.setTitle(R.string.rate_title);
                dialogBuilder.setMessage(R.string.rate_msg);
                // Accepting sets rated, which stops all later prompts, and then opens the rating
                // page.
                dialogBuilder.setPositiveButton(R.string.of_course, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppSetup.CachedData.rated = true;
                        AppSetup.CachedData.save();
                        ViewUtils.openRatingPage(context);
                    }
                });
                dialogBuilder.setNeutralButton(R.string.later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The countdown is reset to 2. The next call lowers it to 1, and the call
                        // after that lowers it to 0 and shows the dialog again.
                        AppSetup.CachedData.rateCountdown = 2;
                        AppSetup.CachedData.save();
                    }
                });
                dialogBuilder.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining also sets rated, so it ends the prompts just as accepting
                        // does.
                        AppSetup.CachedData.rated = true;
                        AppSetup.CachedData.save();
                    }
                });
                dialogBuilder.show();
            }
        }
    }

    public static String getAlphabet(String lang) {
        String alphabet;
        // A null lang throws here. Only "de", in any case, gets the umlauts and ß added to a–z.
        switch (lang.toLowerCase()) {
            case "de":
                alphabet = "abcdefghijklmnopqrstuvwxyzöäüß"; //TODO: hyphen/underscore?
                break;
            default:
                alphabet = "abcdefghijklmnopqrstuvwxyz";
        }
        return alphabet;
    }


    public static int getFlagResource(String lang) {
        int flag;
        switch (lang.toLowerCase()) {
            case "de":
                flag = R.drawable.flag_de;
                break;
            case "en":
                flag = R.drawable.flag_en;
                break;
            case "fr":
                flag = R.drawable.flag_fr;
                break;
            case "it":
                flag = R.drawable.flag_it;
                break;
            case "gl":
                flag = R.drawable.flag_gl;
                break;
            case "ru":
                flag = R.drawable.flag_ru;
                break;
            case "es":
                flag = R.drawable.flag_es;
                break;
            case "pt":
                flag = R.drawable.flag_pt;
                break;
            // Unknown codes use the same flag as "gl".
            default:
                flag = R.drawable.flag_gl;
        }
        return flag;
    }

    /**
     * Sets the UI language to the device language if it is supported, otherwise to English, and saves it.
     * */
    public static void updateLanguage() {
        // The device code is lowercased and then compared exactly against the entries of
        // LanguageCodes.SUPPORTED.
        String locale = ViewUtils.getDeviceLanguage().toLowerCase();
        if (Arrays.asList(LanguageCodes.SUPPORTED).contains(locale))
            //device language is supported
            AppSetup.Settings.uiLang = locale;
        else
            //device language is not supported, fall back to English
            AppSetup.Settings.uiLang = "en";
        // Runs in both branches, so the chosen language is always stored.
        AppSetup.Settings.save();
    }

}
