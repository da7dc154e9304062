/*
 * Offers a freshly created account three ways forward: skip straight to the home screen, link a
 * Facebook login, or set a password on the login screen. The button handlers are bound by id
 * through ButterKnife. The two paths that finish here both log a registration analytics event with
 * the chosen method before launching home.
 */
package com.dorradex.rocks;

import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorradex.rocks.api.model.ApiResponse;
import com.dorradex.rocks.helper.AnalyticsHelper;
import com.dorradex.rocks.helper.ApiErrorHandler;
import com.dorradex.rocks.helper.AppSetup;
import com.dorradex.rocks.helper.ViewUtils;
import com.dorradex.rocks.helper.UiHelper;
import com.dorradex.rocks.view.DelayedProgressDialog;

import retrofit2.Call;
import retrofit2.Response;

public class SecureAccActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secure_acc);
        ButterKnife.bind(this);
    }

    @OnClick(R.id.skip)
    public void skip() {
        AnalyticsHelper.logRegistration(AnalyticsHelper.Method.NONE);
        ViewUtils.launchActivity(this, HomeActivity.class, true);
    }

    @OnClick(R.id.secure_facebook)
    public void secureWithFacebook() {
        final DelayedProgressDialog progress = new DelayedProgressDialog(this);
        progress.showDelayed(300);
        AppSetup.userSession.linkFacebook(this, new retrofit2.Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                progress.dismiss();

                AnalyticsHelper.logRegistration(AnalyticsHelper.Method.FACEBOOK);

                // The error check's result is ignored, so an error response still counts as a
                // Facebook registration and continues home; only a transport failure keeps the
                // user here with an internet error.
                ApiErrorHandler.hasError(response, ApiErrorHandler.RequestType.SECURE_FACEBOOK);

                ViewUtils.launchActivity(SecureAccActivity.this, HomeActivity.class, true);
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                progress.dismiss();
                ApiErrorHandler.logFailure(t, ApiErrorHandler.RequestType.SECURE_FACEBOOK);
                UiHelper.showInternetError(SecureAccActivity.this);
            }
        });
    }

    @OnClick(R.id.secure_password)
    public void secureWithPassword() {
        // Starts the login screen with extra_onlyPassword set and does not finish this activity,
        // so back returns here.
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("extra_onlyPassword", true);
        startActivity(intent);
    }
}
