/*
 * Looks up the loading indicator and fragment container in source and stores them in the activity,
 * failing if either id is absent; unbind nulls both and throws if called twice.
 */
package com.dorradex.rocks;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class TeamActivity_ViewBinding<T extends TeamActivity> implements Unbinder {
  protected T target;

  public TeamActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.loadingIndicator = Utils.findRequiredView(source, R.id.loading_indicator, "field 'loadingIndicator'");
    target.content = Utils.findRequiredView(source, R.id.fragment_container, "field 'content'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.loadingIndicator = null;
    target.content = null;

    this.target = null;
  }
}
