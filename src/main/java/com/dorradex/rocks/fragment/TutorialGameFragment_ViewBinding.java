package com.dorradex.rocks.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorradex.rocks.R;
import com.dorradex.rocks.view.AddTimeButton;
import com.dorradex.rocks.view.FancyButton;
import com.dorradex.rocks.view.FancyProgressBar;

/**
 * Binds the view fields of a TutorialGameFragment and wires the next button. unbind() undoes both.
 */
public class TutorialGameFragment_ViewBinding<T extends TutorialGameFragment> implements Unbinder {
  protected T target;

  private View nextView;

  public TutorialGameFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup throws when the view is absent or has another type, so the inflated layout must
    // contain all these ids.
    target.points = Utils.findRequiredViewAsType(source, R.id.points, "field 'points'", TextView.class);
    target.timeText = Utils.findRequiredViewAsType(source, R.id.time_text, "field 'timeText'", TextView.class);
    target.timeBar = Utils.findRequiredViewAsType(source, R.id.time_bar, "field 'timeBar'", FancyProgressBar.class);
    target.addTime = Utils.findRequiredViewAsType(source, R.id.add_time, "field 'addTime'", AddTimeButton.class);
    target.wordPreview = Utils.findRequiredViewAsType(source, R.id.word_preview, "field 'wordPreview'", LinearLayout.class);
    target.loadingIndicator = Utils.findRequiredView(source, R.id.loading_indicator, "field 'loadingIndicator'");
    target.guessWordWrapper = Utils.findRequiredView(source, R.id.guess_word_wrapper, "field 'guessWordWrapper'");
    target.category = Utils.findRequiredViewAsType(source, R.id.category, "field 'category'", TextView.class);
    target.keyboardRow1 = Utils.findRequiredViewAsType(source, R.id.keyboard_row1, "field 'keyboardRow1'", LinearLayout.class);
    target.keyboardRow2 = Utils.findRequiredViewAsType(source, R.id.keyboard_row2, "field 'keyboardRow2'", LinearLayout.class);
    target.endWrapper = Utils.findRequiredView(source, R.id.end_wrapper, "field 'endWrapper'");
    target.endStatus = Utils.findRequiredViewAsType(source, R.id.end_status, "field 'endStatus'", TextView.class);
    target.wonControls = Utils.findRequiredView(source, R.id.won_controls, "field 'wonControls'");
    target.pointsPlus = Utils.findRequiredViewAsType(source, R.id.points_plus, "field 'pointsPlus'", TextView.class);
    target.coinsPlus = Utils.findRequiredViewAsType(source, R.id.coins_plus, "field 'coinsPlus'", TextView.class);
    target.imgRow1 = Utils.findRequiredView(source, R.id.image_row_1, "field 'imgRow1'");
    view = Utils.findRequiredView(source, R.id.next, "field 'next' and method 'next'");
    target.next = Utils.castView(view, R.id.next, "field 'next'", FancyButton.class);
    // Kept so unbind can detach the listener even after target.next is nulled.
    nextView = view;
    // The debouncing listener drops rapid repeat clicks, so a quick double tap does not run next()
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.next();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind is an error, not a no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.points = null;
    target.timeText = null;
    target.timeBar = null;
    target.addTime = null;
    target.wordPreview = null;
    target.loadingIndicator = null;
    target.guessWordWrapper = null;
    target.category = null;
    target.keyboardRow1 = null;
    target.keyboardRow2 = null;
    target.endWrapper = null;
    target.endStatus = null;
    target.wonControls = null;
    target.pointsPlus = null;
    target.coinsPlus = null;
    target.imgRow1 = null;
    target.next = null;

    // Removing the listener stops the button from holding the fragment through the anonymous
    // listener.
    nextView.setOnClickListener(null);
    nextView = null;

    this.target = null;
  }
}
