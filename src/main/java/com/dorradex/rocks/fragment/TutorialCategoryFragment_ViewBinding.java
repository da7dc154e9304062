/*
 * Connects TutorialCategoryFragment to its layout. Each required view is found by id and stored in
 * the fragment's fields, and the wheel and next views also get click listeners that call turnWheel
 * and next. unbind clears all of it and may run only once.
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

public class TutorialCategoryFragment_ViewBinding<T extends TutorialCategoryFragment> implements Unbinder {
  protected T target;

  private View viewFortuneWheel;

  private View viewNext;

  public TutorialCategoryFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // gameInfo and loadingIndicator are kept as plain View, so no type cast is checked for them.
    target.gameInfo = Utils.findRequiredView(source, R.id.game_info, "field 'gameInfo'");
    // The wheel is looked up once and serves both the field and the click handler. The quoted text
    // names both uses for the error raised when the id is absent.
    view = Utils.findRequiredView(source, R.id.fortune_wheel, "field 'fortuneWheel' and method 'turnWheel'");
    target.fortuneWheel = Utils.castView(view, R.id.fortune_wheel, "field 'fortuneWheel'", FortuneWheel.class);
    viewFortuneWheel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.turnWheel();
      }
    });
    target.flag = Utils.findRequiredViewAsType(source, R.id.flag, "field 'flag'", ImageView.class);
    target.fortuneStatus = Utils.findRequiredViewAsType(source, R.id.fortune_status, "field 'fortuneStatus'", TextView.class);
    target.again = Utils.findRequiredViewAsType(source, R.id.again, "field 'again'", FancyButton.class);
    view = Utils.findRequiredView(source, R.id.next, "field 'next' and method 'next'");
    target.next = Utils.castView(view, R.id.next, "field 'next'", FancyButton.class);
    viewNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.next();
      }
    });
    target.loadingIndicator = Utils.findRequiredView(source, R.id.loading_indicator2, "field 'loadingIndicator'");
    target.coinsPerSpin = Utils.findRequiredViewAsType(source, R.id.coins_extra_spin, "field 'coinsPerSpin'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws here because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gameInfo = null;
    target.fortuneWheel = null;
    target.flag = null;
    target.fortuneStatus = null;
    target.again = null;
    target.next = null;
    target.loadingIndicator = null;
    target.coinsPerSpin = null;

    // Detaching the listeners stops a later tap on the wheel or on next from calling a fragment
    // that no longer owns these views.
    viewFortuneWheel.setOnClickListener(null);
    viewFortuneWheel = null;
    viewNext.setOnClickListener(null);
    viewNext = null;
  }
}
