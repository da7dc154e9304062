/*
 * Fills IntroView's six view fields from the inflated layout by id and clears them again in
 * unbind(). Each lookup is required, so binding fails on a missing id, or when title or desc is
 * not a TextView.
 */
package com.dorradex.rocks.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorradex.rocks.R;

public class IntroView_ViewBinding<T extends IntroView> implements Unbinder {
  protected T target;

  public IntroView_ViewBinding(T target, View source) {
    this.target = target;

    target.speechBubble = Utils.findRequiredView(source, R.id.speechbubble, "field 'speechBubble'");
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.desc = Utils.findRequiredViewAsType(source, R.id.desc, "field 'desc'", TextView.class);
    target.hero = Utils.findRequiredView(source, R.id.hero, "field 'hero'");
    target.extraView1 = Utils.findRequiredView(source, R.id.extra_view_1, "field 'extraView1'");
    target.extraView2 = Utils.findRequiredView(source, R.id.extra_view_2, "field 'extraView2'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind() throws, because the first clears the target reference at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.speechBubble = null;
    target.title = null;
    target.desc = null;
    target.hero = null;
    target.extraView1 = null;
    target.extraView2 = null;

    this.target = null;
  }
}
