/*
 * Stand-in for the Branch deep-linking SDK. There is no Branch service here: events go to logcat, links are built locally from their data
 * (BranchUniversalObject), and the referring parameters of a deep link are read from the query
 * of the launching intent's data URI.
 */
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Branch {
    private static Branch instance;

    /** Link-created callback: url is null when error is set. */
    public interface BranchLinkCreateListener {
        void onLinkCreate(String url, BranchError error);
    }

    public static synchronized Branch getInstance() {
        if (instance == null)
            instance = new Branch();
        return instance;
    }

    /** The auto instance, for the application context. */
    public static Branch getAutoInstance(Context context) {
        // The context is ignored here; the Branch SDK uses it to set up its instance on the first
        // call.
        return getInstance();
    }

    /** Tracks a completed user action. */
    public void userCompletedAction(String action) {
        userCompletedAction(action, null);
    }

    public void userCompletedAction(String action, JSONObject metadata) {
        Log.d("Branch", "action " + action + (metadata != null ? " " + metadata : ""));
    }

    /**
     * The parameters of the link the activity was opened with: one entry per query parameter of
     * its intent's data URI. Empty when it was not opened by a link.
     */
    public JSONObject getReferringParams(Activity activity) {
        JSONObject params = new JSONObject();
        Uri data = activity.getIntent() != null ? activity.getIntent().getData() : null;
        if (data == null || data.isOpaque())
            return params;
        try {
            for (String name : data.getQueryParameterNames())
                params.put(name, data.getQueryParameter(name));
        } catch (JSONException e) {
            Log.w("Branch", "bad link " + data, e);
        }
        return params;
    }
}
