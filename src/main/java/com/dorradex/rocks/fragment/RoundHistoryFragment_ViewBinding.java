/*
 * Connects a RoundHistoryFragment to its inflated layout. The constructor finds each required view
 * by id and stores it in the fragment's public field. For the five clickable views, it attaches a
 * debounced listener that calls the matching fragment method. Those clickable views are also kept
 * in private fields so unbind can detach their listeners after clearing the fragment's fields. The
 * layout must contain every id, and unbind may run only once.
 */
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

public class RoundHistoryFragment_ViewBinding<T extends RoundHistoryFragment> implements Unbinder {
  protected T target;

  private View viewBackward;

  private View viewForward;

  private View viewHistoryBack;

  private View viewBuySolutionCoins;

  private View viewBuySolutionVideo;

  /**
   * findRequiredView and findRequiredViewAsType throw when an id is missing or the view has
   * another type, and they name the field in the message.
   */
  public RoundHistoryFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.points = Utils.findRequiredViewAsType(source, R.id.points, "field 'points'", TextView.class);
    target.coins = Utils.findRequiredViewAsType(source, R.id.coins, "field 'coins'", TextView.class);
    target.timeText = Utils.findRequiredViewAsType(source, R.id.time_text, "field 'timeText'", TextView.class);
    target.timeBar = Utils.findRequiredViewAsType(source, R.id.time_bar, "field 'timeBar'", FancyProgressBar.class);
    target.addTime = Utils.findRequiredViewAsType(source, R.id.add_time, "field 'addTime'", AddTimeButton.class);
    target.wordPreview = Utils.findRequiredViewAsType(source, R.id.word_preview, "field 'wordPreview'", LinearLayout.class);
    target.loadingIndicator = Utils.findRequiredView(source, R.id.loading_indicator, "field 'loadingIndicator'");
    target.historyWrapper = Utils.findRequiredView(source, R.id.history_wrapper, "field 'historyWrapper'");
    // The buy-with-coins button is both a field and a click target, so it is found once, cast for
    // the field, and kept for unbinding.
    view = Utils.findRequiredView(source, R.id.buy_solution_coins, "field 'buySolutionCoins' and method 'buySolutionCoins'");
    target.buySolutionCoins = Utils.castView(view, R.id.buy_solution_coins, "field 'buySolutionCoins'", FancyButton.class);
    viewBuySolutionCoins = view;
    // DebouncingOnClickListener drops clicks that arrive right after one was handled, so a double
    // tap does not start two purchases.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.buySolutionCoins();
      }
    });
    view = Utils.findRequiredView(source, R.id.buy_solution_video, "field 'buySolutionVideo' and method 'buySolutionVideo'");
    target.buySolutionVideo = Utils.castView(view, R.id.buy_solution_video, "field 'buySolutionVideo'", FancyButton.class);
    viewBuySolutionVideo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.buySolutionVideo();
      }
    });
    target.buySolutionCoinsAmount = Utils.findRequiredViewAsType(source, R.id.buy_solution_coins_amt, "field 'buySolutionCoinsAmount'", TextView.class);
    // These three views are click targets only; the fragment has no field for them.
    view = Utils.findRequiredView(source, R.id.history_back, "method 'back'");
    viewHistoryBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.forward, "method 'forward'");
    viewForward = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.forward();
      }
    });
    view = Utils.findRequiredView(source, R.id.backward, "method 'backward'");
    viewBackward = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backward();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // The first unbind sets target to null, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.points = null;
    target.coins = null;
    target.timeText = null;
    target.timeBar = null;
    target.addTime = null;
    target.wordPreview = null;
    target.loadingIndicator = null;
    target.historyWrapper = null;
    // Setting buySolutionCoins to null is what later makes showSolution defer to onResume instead
    // of touching views.
    target.buySolutionCoins = null;
    target.buySolutionVideo = null;
    target.buySolutionCoinsAmount = null;

    // Detaching the listeners stops clicks from reaching a fragment whose view fields are now
    // null.
    viewBuySolutionCoins.setOnClickListener(null);
    viewBuySolutionCoins = null;
    viewBuySolutionVideo.setOnClickListener(null);
    viewBuySolutionVideo = null;
    viewHistoryBack.setOnClickListener(null);
    viewHistoryBack = null;
    viewForward.setOnClickListener(null);
    viewForward = null;
    viewBackward.setOnClickListener(null);
    viewBackward = null;

    this.target = null;
  }
}
