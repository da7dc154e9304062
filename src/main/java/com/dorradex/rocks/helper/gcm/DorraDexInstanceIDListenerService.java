/*
 * Keeps the server's copy of the Firebase registration token up to date. refreshToken runs on a
 * new thread and does nothing unless preferences and a session with an API key exist. It reads the
 * token only if it has not been sent yet or the call forces it, and uploads it through
 * AppSetup.api. The sentTokenToServer preference records a successful upload and is reset on
 * failure, so a later unforced call tries again.
 */
package com.dorradex.rocks.helper.gcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.dorradex.rocks.api.model.ApiResponse;
import com.dorradex.rocks.helper.ApiErrorHandler;
import com.dorradex.rocks.helper.AppSetup;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DorraDexInstanceIDListenerService extends FirebaseInstanceIdService {

    /**
     * ignoreSent true uploads even when sentTokenToServer is already set.
     */
    public static void refreshToken(final boolean ignoreSent) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // A skipped call leaves the flag unchanged.
                if (AppSetup.prefs != null && AppSetup.userSession != null && AppSetup.userSession.hasApiKey()) {
                    try {
                        // check if token needs to be refreshed
                        boolean sentToken = AppSetup.prefs.getBoolean("sentTokenToServer", false);
                        if (!sentToken || ignoreSent) {
                            String token = FirebaseInstanceId.getInstance().getToken();
                            // When no token is available yet, nothing is uploaded and the flag is
                            // left as it was.
                            if (token != null) {
                                Log.i("ID_REFRESH", "GCM Registration Token received");
                                uploadToken(token);
                            }
                        }
                    } catch (Exception e) {
                        Log.d("ID_REFRESH", "Failed to complete token refresh", e);
                        AppSetup.prefs.edit().putBoolean("sentTokenToServer", false).apply();
                    }
                }
            }
        });
        thread.start();
    }

    private static void uploadToken(String token) {
        // enqueue returns at once, and the flag is written later in the callbacks.
        AppSetup.api.setPlatformKey(token).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // An error response leaves the flag as it was, while a network failure clears it.
                if (!ApiErrorHandler.hasError(response, ApiErrorHandler.RequestType.SET_REG_KEY)) {
                    AppSetup.prefs.edit().putBoolean("sentTokenToServer", true).apply();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                AppSetup.prefs.edit().putBoolean("sentTokenToServer", false).apply();
            }
        });

    }

    @Override
    public void onTokenRefresh() {
        // Passes true so the new token is uploaded even if an earlier one was marked as sent.
        refreshToken(true);
    }
}
