/*
 * Wires a registration screen's views to its activity: the constructor looks up the register
 * button and username field by id, stores them in the activity's fields and attaches debounced
 * click listeners that call register() and alreadyRegistered(). unbind() reverses this and may run
 * only once per binding, because it clears the target and a second call throws.
 */
package com.dorradex.rocks;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorradex.rocks.view.FancyButton;

public class RegisterActivity_ViewBinding<T extends RegisterActivity> implements Unbinder {
  protected T target;

  private View registerView;

  private View alreadyRegisteredView;

  public RegisterActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The register view is both a field and a click target, so the same view is also kept in
    // registerView for unbind to detach its listener.
    view = Utils.findRequiredView(source, R.id.register, "field 'register' and method 'register'");
    target.register = Utils.castView(view, R.id.register, "field 'register'", FancyButton.class);
    registerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.register();
      }
    });
    target.username = Utils.findRequiredViewAsType(source, R.id.username, "field 'username'", EditText.class);
    view = Utils.findRequiredView(source, R.id.already_registered, "method 'alreadyRegistered'");
    alreadyRegisteredView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.alreadyRegistered();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.register = null;
    target.username = null;

    registerView.setOnClickListener(null);
    registerView = null;
    alreadyRegisteredView.setOnClickListener(null);
    alreadyRegisteredView = null;

    this.target = null;
  }
}
