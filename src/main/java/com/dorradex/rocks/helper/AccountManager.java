/*
 * Keeps the signed-in player's API key, display name, user ID and Facebook token in memory, loaded
 * from AppSetup.prefs when an instance is created and written back after a successful sign-in.
 * Registration, password login and Facebook login each send an asynchronous request through
 * AppSetup.api. When the response has no error, applyAuthResponse copies the account fields,
 * persists them and starts notifications and tracking, and the caller's Retrofit callback receives
 * the result. The Facebook flows go through startFacebookLogin, which registers with
 * callbackManager, so the hosting activity has to pass its activity results to callbackManager for
 * the login callbacks to run. logout wipes all of this and returns to RegisterActivity.
 */
package com.dorradex.rocks.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.dorradex.rocks.RegisterActivity;
import com.dorradex.rocks.api.model.Account;
import com.dorradex.rocks.api.model.ApiResponse;

import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AccountManager {
    private final Context context;
    /**
     * Each holds an empty string when nothing was stored and null after logout; hasApiKey and
     * hasFacebookToken treat both cases as absent.
     */
    private String apiKey, displayName, userId, facebookToken;
    public CallbackManager callbackManager;

    private AccountManager(Context context) {
        this.context = context;

        // These preference keys, including the "userID" spelling, must match the keys used by
        // persistCredentials and by the Facebook token writes below.
        apiKey = AppSetup.prefs.getString("apiKey", "");
        displayName = AppSetup.prefs.getString("displayName", "");
        userId = AppSetup.prefs.getString("userID", "");
        facebookToken = AppSetup.prefs.getString("facebookToken", "");
        // Each instance gets its own CallbackManager, so activity results must be forwarded to the
        // same instance that started the Facebook login.
        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * Each call builds a fresh instance from the current preferences, so two instances do not see
     * each other's in-memory updates until they are recreated.
     */
    public static AccountManager create(Context context) {
        return new AccountManager(context);
    }

    public boolean hasApiKey() {
        return apiKey != null && !apiKey.isEmpty();
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getUserId() {
        return userId;
    }

    public String getFacebookToken() {
        return facebookToken;
    }

    public boolean hasFacebookToken() {
        return facebookToken != null && !facebookToken.isEmpty();
    }

    // region UserFlow

    @SuppressLint("HardwareIds")
    public void register(String username, final Callback<Account> callback) {
        // The device's ANDROID_ID is sent with the username, the locale and the referral code, and
        // the server answers with the new account.
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        AppSetup.api.register(username, androidId, ViewUtils.getLocale(), AppSetup.referralState.getReferralCode()).enqueue(new Callback<Account>() {
            @Override
            public void onResponse(Call<Account> call, Response<Account> response) {
                // The caller is notified before applyAuthResponse runs, so getApiKey called from
                // inside that callback still returns the previous value.
                callback.onResponse(call, response);
                if (!ApiErrorHandler.hasError(response, ApiErrorHandler.RequestType.REGISTER_USER))
                    applyAuthResponse(response.body());
            }

            @Override
            public void onFailure(Call<Account> call, Throwable t) {
                ApiErrorHandler.logFailure(t, ApiErrorHandler.RequestType.REGISTER_USER);
                callback.onFailure(call, t);
            }
        });
    }

    public void loginWithUsername(String username, String password, final Callback<Account> callback) {
        AppSetup.api.loginWithPassword(username, StringUtils.sha256(password)).enqueue(new Callback<Account>() {
            @Override
            public void onResponse(Call<Account> call, Response<Account> response) {
                // Here the credentials are applied first, so the caller's callback already sees
                // the new API key and user ID.
                if (!ApiErrorHandler.hasError(response, ApiErrorHandler.RequestType.LOGIN_USERNAME))
                    applyAuthResponse(response.body());
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<Account> call, Throwable t) {
                ApiErrorHandler.logFailure(t, ApiErrorHandler.RequestType.LOGIN_USERNAME);
                callback.onFailure(call, t);
            }
        });
    }

    public void requestPasswordReset(String username, String email, Callback<ApiResponse> callback) {
        // The username is SHA-256 hashed, like the password in loginWithUsername, and sent with
        // the email to addPasswordLogin; the raw response goes straight to the caller with no
        // error handling here.
        AppSetup.api.addPasswordLogin(StringUtils.sha256(username), email).enqueue(callback);
    }

    public void loginWithFacebook(Context context, final Callback<Account> callback) {
        startFacebookLogin(context, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                handleLogin(loginResult);
            }

            public void handleLogin(LoginResult loginResult) {
                // The token is saved in memory and in preferences before the server answers, so it
                // is kept even when the server login then fails.
                facebookToken = loginResult.getAccessToken().getToken();
                AppSetup.prefs.edit().putString("facebookToken", facebookToken).apply();
                AppSetup.api.loginWithFacebook(facebookToken).enqueue(new Callback<Account>() {
                    @Override
                    public void onResponse(Call<Account> call, Response<Account> response) {
                        if (!ApiErrorHandler.hasError(response, ApiErrorHandler.RequestType.LOGIN_FACEBOOK)) {
                            applyAuthResponse(response.body());
                            callback.onResponse(call, response);
                        } else {
                            // A server-side error is reported as a failure with a generic
                            // exception, and the response itself is not passed on to the caller.
                            callback.onFailure(call, new Exception("Facebook error"));
                        }
                    }

                    @Override
                    public void onFailure(Call<Account> call, Throwable t) {
                        ApiErrorHandler.logFailure(t, ApiErrorHandler.RequestType.LOGIN_FACEBOOK);
                        callback.onFailure(call, t);
                    }
                });
            }

            @Override
            public void onCancel() {
                // Cancel and error are reported with a null Call, so callers' onFailure must
                // accept a null call.
                callback.onFailure(null, new RuntimeException("cancelled"));
            }

            @Override
            public void onError(FacebookException error) {
                callback.onFailure(null, error);
            }
        });
    }

    public void linkFacebook(Context context, final Callback<ApiResponse> callback) {
        startFacebookLogin(context, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                handleLink(loginResult);
            }

            public void handleLink(LoginResult loginResult) {
                facebookToken = loginResult.getAccessToken().getToken();
                AppSetup.prefs.edit().putString("facebookToken", facebookToken).apply();
                // With a null callback the token is still stored, but the server link request is
                // not sent.
                if (callback != null) AppSetup.api.addFacebookLogin(facebookToken).enqueue(callback);
            }

            @Override
            public void onCancel() {
                if (callback != null) callback.onFailure(null, new Exception("cancelled"));
            }

            @Override
            public void onError(FacebookException error) {
                if (callback != null) callback.onFailure(null, error);
            }
        });
    }

    private void startFacebookLogin(Context context, FacebookCallback<LoginResult> callback) {
        LoginManager.getInstance().registerCallback(callbackManager, callback);
        // Both context arguments must be an Activity; the cast throws ClassCastException
        // otherwise.
        LoginManager.getInstance().logInWithReadPermissions((Activity) context, Arrays.asList("public_profile", "user_friends"));
    }

    private void applyAuthResponse(Account response) {
        // Expects a non-null body; it is only called after ApiErrorHandler.hasError reported no
        // error.
        apiKey = response.apiKey;
        displayName = response.username;
        userId = response.accountId;
        persistCredentials();
        // Language, notifications and tracking are set up only after persistCredentials, once the
        // new credentials are stored.
        AppSetup.Settings.setGameLang(response.language);
        AppSetup.startNotifications(context);
        AppSetup.initTracking(context);
    }

    /**
     * facebookToken is not written here; it is saved separately when it is obtained.
     */
    public void persistCredentials() {
        SharedPreferences.Editor editor = AppSetup.prefs.edit();
        editor.putString("apiKey", apiKey);
        editor.putString("displayName", displayName);
        editor.putString("userID", userId);
        editor.apply();
    }

    @SuppressLint("CommitPrefEdits")
    public void logout() {
        // After this, hasApiKey and hasFacebookToken return false on this instance.
        facebookToken = userId = displayName = apiKey = null;
        // commit clears every key in AppSetup.prefs synchronously, not just the account keys,
        // before the cached data is reloaded and the screen changes.
        AppSetup.prefs.edit().clear().commit();
        AppSetup.CachedData.load();
        ViewUtils.launchActivity((Activity) context, RegisterActivity.class, true);
    }

    // endregion
}
