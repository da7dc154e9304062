/*
 * Attaches debounced click listeners to the skip, Facebook and password views so each calls the
 * matching action on the account-securing activity. It stores no fields on the target; it keeps
 * the three views only so unbind() can detach their listeners. After that the target is cleared,
 * and a repeated unbind() throws.
 */
package com.dorradex.rocks;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SecureAccActivity_ViewBinding<T extends SecureAccActivity> implements Unbinder {
  protected T target;

  private View skipView;

  private View secureFacebookView;

  private View securePasswordView;

  public SecureAccActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The local view variable is reused for each lookup; the per-view fields are what unbind later
    // depends on.
    view = Utils.findRequiredView(source, R.id.skip, "method 'skip'");
    skipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.skip();
      }
    });
    view = Utils.findRequiredView(source, R.id.secure_facebook, "method 'secureWithFacebook'");
    secureFacebookView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.secureWithFacebook();
      }
    });
    view = Utils.findRequiredView(source, R.id.secure_password, "method 'secureWithPassword'");
    securePasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.secureWithPassword();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    skipView.setOnClickListener(null);
    skipView = null;
    secureFacebookView.setOnClickListener(null);
    secureFacebookView = null;
    securePasswordView.setOnClickListener(null);
    securePasswordView = null;

    this.target = null;
  }
}
