/*
 * Runs one screen in four modes chosen by intent extras: plain username and password login,
 * password-only, password reset and password change. onCreate turns the extras into three flags,
 * hides or reconfigures fields and registers validators with the FancyButton. login() branches on
 * the same flags to call the reset API, the session's requestPasswordReset, or the username login.
 * Each request is shown with a DelayedProgressDialog that every callback dismisses. Successful
 * flows go through proceedToHome, which moves on to HomeActivity only when the session holds an
 * API key.
 */
package com.dorradex.rocks;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorradex.rocks.api.model.ApiResponse;
import com.dorradex.rocks.api.model.Account;
import com.dorradex.rocks.helper.AnalyticsHelper;
import com.dorradex.rocks.helper.ApiErrorHandler;
import com.dorradex.rocks.helper.AppSetup;
import com.dorradex.rocks.helper.UiHelper;
import com.dorradex.rocks.helper.ViewUtils;
import com.dorradex.rocks.view.DelayedProgressDialog;
import com.dorradex.rocks.view.FancyButton;
import com.dorradex.rocks.view.IntroView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends BaseActivity {

    @BindView(R.id.login)
    public FancyButton login;

    @BindView(R.id.login_label)
    public TextView loginLabel;

    @BindView(R.id.username)
    public EditText username;

    @BindView(R.id.password)
    public EditText password;

    @BindView(R.id.email_info)
    public View emailInfo;

    /**
     * Set in onCreate from whether each key is present, never from its value. login() checks them
     * in this order: reset, then only-password or change, then plain login.
     */
    private boolean hasOnlyPassword = false;
    private boolean hasResetPassword = false;
    private boolean hasChangePassword = false;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_login);
        ButterKnife.bind(this);

        // Accepts input of 4 or more characters. It is registered for both fields in plain login
        // and for the password in only-password mode.
        FancyButton.Validator minLengthValidator = new FancyButton.Validator() {
            @Override
            public boolean validate(EditText input) {
                return input.getText().length() >= 4;
            }
        };

        FancyButton.Validator emailValidator = new FancyButton.Validator() {
            @Override
            public boolean validate(EditText input) {
                Pattern p = Pattern.compile("^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$");
                Matcher m = p.matcher(input.getText().toString());
                return m.matches();
            }
        };

        // A screen opened with no extras keeps all three flags false and runs as the plain login
        // form.
        if(getIntent() != null && getIntent().getExtras() != null){
            hasOnlyPassword = getIntent().getExtras().containsKey("extra_onlyPassword");
            hasResetPassword = getIntent().getExtras().containsKey("extra_resetPassword");
            hasChangePassword = getIntent().getExtras().containsKey("extra_changePassword");
        }

        // Plain login checks both fields for 4 characters. Every other mode hides the two labels,
        // the Facebook button and the forgot-password link, each after a null check on
        // findViewById.
        if(!hasOnlyPassword && !hasResetPassword && !hasChangePassword){
            login.addValidator(username, minLengthValidator);
            login.addValidator(password, minLengthValidator);
        }else{
            View label01View = findViewById(R.id.label01);
            if(label01View != null){
                label01View.setVisibility(View.GONE);
            }
            View label02View = findViewById(R.id.label02);
            if(label02View != null){
                label02View.setVisibility(View.GONE);
            }
            View facebookView = findViewById(R.id.facebook_connect);
            if(facebookView != null){
                facebookView.setVisibility(View.GONE);
            }
            View forgotView = findViewById(R.id.forgot_password);
            if(forgotView != null){
                forgotView.setVisibility(View.GONE);
            }
            // In change mode, when isAchievement(52) is true the username field is hidden and the
            // button is enabled directly with no email validator. Otherwise the field becomes an
            // email input capped at 100 characters and checked by the email pattern. This mode
            // adds no validator for the new password.
            if(hasChangePassword){
                if(AppSetup.AchievementList.isAchievement(52)){
                    username.setVisibility(View.GONE);
                    login.setEnabled(true);
                }else{
                    username.setHint(R.string.email);
                    ViewUtils.setMaxLength(username, 100);
                    // OR-ing in the email variation keeps whatever class bits the layout already
                    // set on the field.
                    username.setInputType(username.getInputType() | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    login.addValidator(username, emailValidator);
                }
                loginLabel.setText(R.string.next);
                password.setHint(R.string.new_password);
            }else if(hasResetPassword){
                password.setVisibility(View.GONE);
                loginLabel.setText(R.string.next);
                username.setHint(R.string.email);
                ViewUtils.setMaxLength(username, 100);
                username.setInputType(username.getInputType() | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                login.addValidator(username, emailValidator);
            }else{
                login.addValidator(password, minLengthValidator);
                emailInfo.setVisibility(View.VISIBLE);
                username.setHint(R.string.email);
                ViewUtils.setMaxLength(username, 100);
                username.setInputType(username.getInputType() | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                login.addValidator(username, emailValidator);
            }
        }
    }

    @OnClick(R.id.back)
    public void back(){
        super.onBackPressed();
    }

    @OnClick(R.id.login)
    public void login(){
        // Created for each click and shown with a 300 ms delay. Every callback below, and the
        // too-short branch, dismisses it.
        final DelayedProgressDialog dialog = new DelayedProgressDialog(this);
        dialog.showDelayed(300);
        // Hides the keyboard from the focused field, or from the password field when username is
        // not focused.
        ViewUtils.hideKeyboard(this, username.isFocused() ? username : password);

        // Reset takes precedence, so the other two flags are not consulted when its extra is
        // present.
        if(hasResetPassword){
            AppSetup.api.resetPassword(username.getText().toString()).enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    dialog.dismiss();
                    // hasError returns true on an error, which is reported here as "email
                    // not taken". On success the screen closes before the confirmation toast.
                    if(ApiErrorHandler.hasError(response, ApiErrorHandler.RequestType.RESET_PASSWORD)){
                        Toast.makeText(LoginActivity.this, R.string.err_email_not_taken, Toast.LENGTH_LONG).show();
                    }else{
                        finish();
                        Toast.makeText(LoginActivity.this, R.string.password_email_send, Toast.LENGTH_LONG).show();
                        AnalyticsHelper.logResetPassword();
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    dialog.dismiss();
                    ApiErrorHandler.logFailure(t, ApiErrorHandler.RequestType.RESET_PASSWORD);
                    UiHelper.showInternetError(LoginActivity.this);
                }
            });
        }else if(hasOnlyPassword || hasChangePassword){
            // This branch needs only 3 characters. In change mode, where no password validator was
            // added, a 2-character entry lands in the else branch, which turns the field red and
            // shows a toast.
            if(password.getText().length() >= 3){
                ((GradientDrawable)((LayerDrawable)password.getBackground()).getDrawable(1)).setColor(0x66ffffff);

                // When the username field is hidden, a fixed placeholder address is sent instead
                final String email = (hasChangePassword && AppSetup.AchievementList.isAchievement(52)) ? "noreply@mail.example" : username.getText().toString();

                // The new password is passed first and the email second.
                AppSetup.userSession.requestPasswordReset(password.getText().toString(), email, new Callback<ApiResponse>(){

                    @Override
                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                        dialog.dismiss();
                        // The result of hasError is not used here; the outcome is read from
                        // the body. A null body leaves the screen as it is, with the dialog
                        // dismissed.
                        ApiErrorHandler.hasError(response, ApiErrorHandler.RequestType.SECURE_PASSWORD);
                        if(response.body() != null){
                            // Only the exact text "email is taken" counts as a failure. Any other
                            // body, including one carrying a different error string, goes on to
                            // proceedToHome.
                            if(response.body().error != null && "email is taken".equals(response.body().error)){
                                UiHelper.showToast(LoginActivity.this, R.string.err_email_taken);
                            }else{
                                // Registration is logged only in only-password mode, because
                                // change mode reaches this branch too.
                                if(!hasChangePassword) {
                                    AnalyticsHelper.logRegistration(AnalyticsHelper.Method.PASSWORD);
                                }
                                proceedToHome();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable t) {
                        dialog.dismiss();
                        ApiErrorHandler.logFailure(t, ApiErrorHandler.RequestType.SECURE_PASSWORD);
                        UiHelper.showInternetError(LoginActivity.this);
                    }
                });
            }else{
                ((GradientDrawable)((LayerDrawable)password.getBackground().mutate()).getDrawable(1)).setColor(Color.RED);
                UiHelper.showToast(this, R.string.err_password_too_short);
                dialog.dismiss();
            }
        }else{
            // The username is trimmed and lower-cased, so " User1 " is sent as "user1", while the
            // password is sent as typed. onResponse does not read the response; proceedToHome
            // decides by checking for an API key.
            AppSetup.userSession.loginWithUsername(username.getText().toString().trim().toLowerCase(), password.getText().toString(), new Callback<Account>() {
                @Override
                public void onResponse(Call<Account> call, Response<Account> response) {
                    dialog.dismiss();
                    AnalyticsHelper.logLogin(AnalyticsHelper.Method.PASSWORD);
                    proceedToHome();
                }

                @Override
                public void onFailure(Call<Account> call, Throwable t) {
                    dialog.dismiss();
                    UiHelper.showInternetError(LoginActivity.this);
                }
            });
        }
    }

    /**
     * The Facebook button is hidden in every mode except plain login, so this handler runs only
     * there.
     */
    @OnClick(R.id.facebook_connect)
    public void loginWithFacebook(){
        final DelayedProgressDialog dialog = new DelayedProgressDialog(this);
        dialog.showDelayed(300);
        AppSetup.userSession.loginWithFacebook(this, new Callback<Account>() {
            @Override
            public void onResponse(Call<Account> call, Response<Account> response) {
                dialog.dismiss();
                AnalyticsHelper.logLogin(AnalyticsHelper.Method.FACEBOOK);
                proceedToHome();
            }

            @Override
            public void onFailure(Call<Account> call, Throwable t) {
                dialog.dismiss();
                UiHelper.showUndefinedError(LoginActivity.this);
            }
        });
    }

    @OnClick(R.id.forgot_password)
    public void forgotPassword(){
        // Opens a new instance of this activity on top of the current one. Only the key's presence
        // is read, so the new instance runs in reset mode whatever the value.
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("extra_resetPassword", true);
        startActivity(intent);
    }

    /**
     * The common end of all login and password flows. With an API key it marks the "tut_start"
     * intro as shown, updates the language and launches HomeActivity. Without a key it shows the
     * invalid-credentials toast and the screen stays open.
     */
    private void proceedToHome(){
        if(AppSetup.userSession.hasApiKey()){
            IntroView.setShown("tut_start");
            UiHelper.updateLanguage();
            ViewUtils.launchActivity(this, HomeActivity.class, true);
        }else{
            Toast.makeText(this, getString(R.string.err_invalid_credentials), Toast.LENGTH_SHORT).show();
        }
    }
}
