/*
 * Binds the pager and loading indicator of the round history screen into the activity by id;
 * unbind() nulls both fields and the target, so a second call throws IllegalStateException. If
 * either view is missing from the layout, the constructor fails.
 */
package com.dorradex.rocks;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class RoundHistoryActivity_ViewBinding<T extends RoundHistoryActivity> implements Unbinder {
  protected T target;

  public RoundHistoryActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'viewPager'", ViewPager.class);
    target.loadingIndicator = Utils.findRequiredView(source, R.id.loading_indicator, "field 'loadingIndicator'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.viewPager = null;
    target.loadingIndicator = null;

    this.target = null;
  }
}
