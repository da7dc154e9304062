/*
 * Stand-in for the Facebook SDK's LoginManager. There is no Facebook sign-in here: a login answers
 * "cancelled" on the main thread, unless a test's own call to handToken gave it a token for the
 * next login; nothing in the app calls handToken.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static LoginManager instance;
    private static String nextToken;

    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null)
            instance = new LoginManager();
        return instance;
    }

    /** Test hook: the next login succeeds with this token. */
    public static synchronized void handToken(String token) {
        nextToken = token;
    }

    /** Only the last registered callback hears of a login. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * The activity and permissions are ignored and no login screen opens; the Facebook SDK starts
     * its login activity and reports back through the registered CallbackManager.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> target = callback;
        final String token;
        synchronized (LoginManager.class) {
            token = nextToken;
            nextToken = null;
        }
        if (target == null)
            return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token != null)
                    target.onSuccess(new LoginResult(new AccessToken(token)));
                else
                    target.onCancel();
            }
        });
    }
}
