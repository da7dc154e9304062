/*
 * Binds a TutorialDialog's username text and ProfileImage from its layout. It also routes the no
 * and yes buttons to the dialog's no() and yes() methods through debouncing listeners that drop
 * rapid repeat taps. The two button views are kept only so unbind can detach their listeners, and
 * unbind also clears both fields and refuses to run twice.
 */
package com.dorradex.rocks.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorradex.rocks.R;
import com.dorradex.rocks.view.ProfileImage;

public class TutorialDialog_ViewBinding<T extends TutorialDialog> implements Unbinder {
  protected T target;

  private View noView;

  private View yesView;

  public TutorialDialog_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.username = Utils.findRequiredViewAsType(source, R.id.username, "field 'username'", TextView.class);
    target.profile = Utils.findRequiredViewAsType(source, R.id.profile, "field 'profile'", ProfileImage.class);
    // The buttons have no field on the dialog, only click handlers. Both ids must be present or
    // the lookup throws.
    view = Utils.findRequiredView(source, R.id.no, "method 'no'");
    noView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.no();
      }
    });
    view = Utils.findRequiredView(source, R.id.yes, "method 'yes'");
    yesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.yes();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.username = null;
    target.profile = null;

    noView.setOnClickListener(null);
    noView = null;
    yesView.setOnClickListener(null);
    yesView = null;

    this.target = null;
  }
}
