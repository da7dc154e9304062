/*
 * Connects a GetReadyFragment to its layout. The constructor finds each required view by ID under
 * source, checks the class wherever the field is typed, and assigns the view to the fragment.
 * unbind nulls those fields and then the target, so it works once and throws if called again. No
 * click listeners are installed, so no views need to be kept for unbind.
 */
package com.dorradex.rocks.fragment;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorradex.rocks.R;

public class GetReadyFragment_ViewBinding<T extends GetReadyFragment> implements Unbinder {
  protected T target;

  /**
   * Lookups stop at the first missing or mistyped view with an exception naming that field; fields
   * assigned before it stay set.
   */
  public GetReadyFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.loadingIndicator = Utils.findRequiredView(source, R.id.loading_indicator2, "field 'loadingIndicator'");
    target.countdown = Utils.findRequiredViewAsType(source, R.id.countdown, "field 'countdown'", TextView.class);
    target.flag = Utils.findRequiredViewAsType(source, R.id.flag, "field 'flag'", ImageView.class);
    target.gameInfo = Utils.findRequiredView(source, R.id.game_info, "field 'gameInfo'");
    target.categoryWrapper = Utils.findRequiredView(source, R.id.category_wrapper, "field 'categoryWrapper'");
    target.categoryColor = Utils.findRequiredViewAsType(source, R.id.category_color, "field 'categoryColor'", AppCompatImageView.class);
    target.categoryIcon = Utils.findRequiredViewAsType(source, R.id.category_icon, "field 'categoryIcon'", ImageView.class);
    target.categoryName = Utils.findRequiredViewAsType(source, R.id.category_name, "field 'categoryName'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target marks a binding that was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.loadingIndicator = null;
    target.countdown = null;
    target.flag = null;
    target.gameInfo = null;
    target.categoryWrapper = null;
    target.categoryColor = null;
    target.categoryIcon = null;
    target.categoryName = null;

    this.target = null;
  }
}
