/*
 * Connects CategoryFragment's annotated fields to its layout and routes clicks on the wheel, the
 * again button and the next button to turnWheel, spinAgain and next. The constructor finds each
 * view by ID and attaches the listeners. unbind() clears the fields, removes those three listeners
 * and drops its own view references, and it may be called only once.
 */
package com.dorradex.rocks.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorradex.rocks.R;
import com.dorradex.rocks.view.FancyButton;
import com.dorradex.rocks.view.FortuneWheel;

public class CategoryFragment_ViewBinding<T extends CategoryFragment> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind() can remove the click listeners after the target's fields have been cleared.
   */
  private View fortuneWheelView;
  private View againView;
  private View nextView;

  public CategoryFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.gameInfo = Utils.findRequiredView(source, R.id.game_info, "field 'gameInfo'");
    // A clickable view is found as a plain View first, then cast to its field type, so the same
    // instance both fills the field and receives the listener.
    View fortuneWheelView = Utils.findRequiredView(source, R.id.fortune_wheel, "field 'fortuneWheel' and method 'turnWheel'");
    target.fortuneWheel = Utils.castView(fortuneWheelView, R.id.fortune_wheel, "field 'fortuneWheel'", FortuneWheel.class);
    this.fortuneWheelView = fortuneWheelView;
    // Butter Knife's DebouncingOnClickListener drops a rapid repeat click, so a double tap doesn't
    // call turnWheel twice at once.
    fortuneWheelView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.turnWheel();
      }
    });
    target.flag = Utils.findRequiredViewAsType(source, R.id.flag, "field 'flag'", ImageView.class);
    target.fortuneStatus = Utils.findRequiredViewAsType(source, R.id.fortune_status, "field 'fortuneStatus'", TextView.class);
    View againView = Utils.findRequiredView(source, R.id.again, "field 'again' and method 'spinAgain'");
    target.again = Utils.castView(againView, R.id.again, "field 'again'", FancyButton.class);
    this.againView = againView;
    againView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.spinAgain();
      }
    });
    View nextView = Utils.findRequiredView(source, R.id.next, "field 'next' and method 'next'");
    target.next = Utils.castView(nextView, R.id.next, "field 'next'", FancyButton.class);
    this.nextView = nextView;
    nextView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.next();
      }
    });
    target.loadingIndicator = Utils.findRequiredView(source, R.id.loading_indicator2, "field 'loadingIndicator'");
    target.coinsPerSpin = Utils.findRequiredViewAsType(source, R.id.coins_extra_spin, "field 'coinsPerSpin'", TextView.class);
    target.controlWrapper = Utils.findRequiredView(source, R.id.control_wrapper, "field 'controlWrapper'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind() throws, because the target and view references are already gone.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.gameInfo = null;
    target.fortuneWheel = null;
    target.flag = null;
    target.fortuneStatus = null;
    target.again = null;
    target.next = null;
    target.loadingIndicator = null;
    target.coinsPerSpin = null;
    target.controlWrapper = null;

    // Removing the listeners stops clicks from reaching a fragment whose view fields are now null.
    fortuneWheelView.setOnClickListener(null);
    fortuneWheelView = null;
    againView.setOnClickListener(null);
    againView = null;
    nextView.setOnClickListener(null);
    nextView = null;

    this.target = null;
  }
}
