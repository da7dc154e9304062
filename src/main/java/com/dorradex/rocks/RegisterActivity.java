/*
 * Lets a new user choose a username. A validator on the register button accepts only ASCII text of
 * at least four characters and toasts on non-ASCII input. On click, register trims and lowercases
 * the name, checks its length again, marks the field's border red or restores it, and sends the
 * name through the user session. A 200 reply moves on to SecureAccActivity, and other replies or
 * failures show error messages. The already-registered link opens LoginActivity.
 */
package com.dorradex.rocks;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorradex.rocks.api.model.Account;
import com.dorradex.rocks.helper.AnalyticsHelper;
import com.dorradex.rocks.helper.AppSetup;
import com.dorradex.rocks.helper.StringUtils;
import com.dorradex.rocks.helper.UiHelper;
import com.dorradex.rocks.helper.ViewUtils;
import com.dorradex.rocks.view.DelayedProgressDialog;
import com.dorradex.rocks.view.FancyButton;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterActivity extends BaseActivity {
    @BindView(R.id.username) public EditText username;
    @BindView(R.id.register) public FancyButton register;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ButterKnife.bind(this);

        register.addValidator(username, new FancyButton.Validator() {
            @Override
            public boolean validate(EditText editText) {
                // The ASCII toast fires whenever the text is not ASCII, even if it is also too
                // short. Valid means length 4 or more and ASCII.
                boolean valid = false;

                if(!StringUtils.isAscii(editText.getText().toString()))
                    Toast.makeText(RegisterActivity.this, R.string.err_not_ascii, Toast.LENGTH_SHORT).show();
                // The length here counts untrimmed text, so " abc" passes the validator but fails
                // the trimmed check in register.
                if(editText.getText().length() >= 4 && StringUtils.isAscii(editText.getText().toString()))
                    valid = true;
                return valid;
            }
        });
    }

    @OnClick(R.id.register)
    public void register() {
        // The name is trimmed and lowercased before both the length check and the request.
        String name = username.getText().toString().trim().toLowerCase();

        if(name.length() < 4) {
            ((GradientDrawable)((LayerDrawable)username.getBackground().mutate()).getDrawable(1)).setColor(0xffff0000);
            UiHelper.showToast(this, R.string.err_username_too_short);
            return;
        }
        ((GradientDrawable)((LayerDrawable)username.getBackground().mutate()).getDrawable(1)).setColor(0x66ffffff);
        final DelayedProgressDialog progress = new DelayedProgressDialog(this);

        progress.showDelayed(300);
        AppSetup.userSession.register(name, new Callback<Account>() {
            @Override public void onResponse(Call<Account> call, Response<Account> response) {
                // The dialog is dismissed first in both callbacks, so it never stays up after a
                // reply or a failure.
                progress.dismiss();
                // Only 200 counts as success. Codes other than 400 and 403 show the undefined error.
                if(response.code() == 200) {
                    AnalyticsHelper.logAppOpen();
                    UiHelper.updateLanguage();
                    ViewUtils.launchActivity(RegisterActivity.this, SecureAccActivity.class, true);
                } else {
                    String errorMessage = "";

                    switch(response.code()) {
                        case 400:
                            errorMessage = getString(R.string.err_invalid_username);
                            break;
                        case 403:
                            errorMessage = getString(R.string.err_username_taken);
                            break;
                        default:
                            UiHelper.showUndefinedError(RegisterActivity.this);
                    }
                    // Only the 400 and 403 cases set a message, so only they show it and log an
                    // invalid username.
                    if(!errorMessage.isEmpty()) {
                        Toast.makeText(RegisterActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                        AnalyticsHelper.logInvalidUsername();
                    }
                }
            }

            @Override public void onFailure(Call<Account> call, Throwable t) {
                progress.dismiss();
                UiHelper.showInternetError(RegisterActivity.this);
            }
        });
    }

    @OnClick(R.id.already_registered)
    public void alreadyRegistered() {
        // LoginActivity is started without finishing this activity.
        startActivity(new Intent(this, LoginActivity.class));
    }
}
