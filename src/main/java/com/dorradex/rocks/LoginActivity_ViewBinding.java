/*
 * Connects a LoginActivity's layout to its fields and click methods through ButterKnife. The
 * constructor finds each required view, assigns the five fields, and hooks the login, back,
 * Facebook and forgot-password views to the matching methods with debouncing listeners. The
 * clicked views are kept in private fields so unbind() can detach their listeners, null the
 * target's fields and then drop the target. unbind may run only once; a second call finds a null
 * target and throws.
 */
package com.dorradex.rocks;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorradex.rocks.view.FancyButton;

public class LoginActivity_ViewBinding<T extends LoginActivity> implements Unbinder {
  protected T target;

  private View loginView;

  private View backView;

  private View facebookConnectView;

  private View forgotPasswordView;

  public LoginActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The login view is both a field and a click target, so it is found once, cast to FancyButton
    // for the field and then given the listener. The description string names both uses for the
    // error raised when the view is missing.
    view = Utils.findRequiredView(source, R.id.login, "field 'login' and method 'login'");
    target.login = Utils.castView(view, R.id.login, "field 'login'", FancyButton.class);
    loginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.login();
      }
    });
    target.loginLabel = Utils.findRequiredViewAsType(source, R.id.login_label, "field 'loginLabel'", TextView.class);
    target.username = Utils.findRequiredViewAsType(source, R.id.username, "field 'username'", EditText.class);
    target.password = Utils.findRequiredViewAsType(source, R.id.password, "field 'password'", EditText.class);
    // emailInfo is typed as a plain View, so no cast is needed.
    target.emailInfo = Utils.findRequiredView(source, R.id.email_info, "field 'emailInfo'");
    view = Utils.findRequiredView(source, R.id.back, "method 'back'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.facebook_connect, "method 'loginWithFacebook'");
    facebookConnectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.loginWithFacebook();
      }
    });
    view = Utils.findRequiredView(source, R.id.forgot_password, "method 'forgotPassword'");
    forgotPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.forgotPassword();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.login = null;
    target.loginLabel = null;
    target.username = null;
    target.password = null;
    target.emailInfo = null;

    loginView.setOnClickListener(null);
    loginView = null;
    backView.setOnClickListener(null);
    backView = null;
    facebookConnectView.setOnClickListener(null);
    facebookConnectView = null;
    forgotPasswordView.setOnClickListener(null);
    forgotPasswordView = null;

    // Cleared last so the null check above rejects a repeated call.
    this.target = null;
  }
}
