/*
 * Binds the stats screen's views to its activity. The constructor looks up each id in source and
 * writes the view into the matching activity field. It fails at once if an id is missing or the
 * view has the wrong class. It also wires the buy-premium button to buyPremium through a
 * debouncing click listener. unbind nulls every field, removes that listener and clears target, so
 * a second unbind throws IllegalStateException.
 */
package com.dorradex.rocks;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorradex.rocks.view.LockableScrollView;
import com.dorradex.rocks.view.PieChart;

/**
 * Generic in T so a subclass of StatsActivity can be bound by the same code.
 */
public class StatsActivity_ViewBinding<T extends StatsActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can detach the click listener.
   */
  private View buyPremiumView;

  public StatsActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.premiumPrice = Utils.findRequiredViewAsType(source, R.id.premium_price, "field 'premiumPrice'", TextView.class);
    target.statsWrapper = Utils.findRequiredViewAsType(source, R.id.stats_wrapper, "field 'statsWrapper'", LockableScrollView.class);
    // These two are taken as plain View, matching the activity's field types, so no class check is
    // made.
    target.buyPremiumWrapper = Utils.findRequiredView(source, R.id.buy_premium_wrapper, "field 'buyPremiumWrapper'");
    target.loadingIndicator = Utils.findRequiredView(source, R.id.loading_indicator2, "field 'loadingIndicator'");
    target.errorText = Utils.findRequiredViewAsType(source, R.id.error_text, "field 'errorText'", TextView.class);
    target.points = Utils.findRequiredViewAsType(source, R.id.points, "field 'points'", TextView.class);
    target.rankGlobal = Utils.findRequiredViewAsType(source, R.id.rank_global, "field 'rankGlobal'", TextView.class);
    target.rankGlobalMonth = Utils.findRequiredViewAsType(source, R.id.rank_global_month, "field 'rankGlobalMonth'", TextView.class);
    target.rankRegion = Utils.findRequiredViewAsType(source, R.id.rank_region, "field 'rankRegion'", TextView.class);
    target.rankRegionMonth = Utils.findRequiredViewAsType(source, R.id.rank_region_month, "field 'rankRegionMonth'", TextView.class);
    target.winLoseRatio = Utils.findRequiredViewAsType(source, R.id.win_lose_ratio, "field 'winLoseRatio'", PieChart.class);
    target.gamesWon = Utils.findRequiredViewAsType(source, R.id.games_won, "field 'gamesWon'", TextView.class);
    target.gamesLost = Utils.findRequiredViewAsType(source, R.id.games_lost, "field 'gamesLost'", TextView.class);
    target.winStreak = Utils.findRequiredViewAsType(source, R.id.win_streak, "field 'winStreak'", TextView.class);
    target.categories = Utils.findRequiredViewAsType(source, R.id.categories, "field 'categories'", LinearLayout.class);
    target.coinsEarned = Utils.findRequiredViewAsType(source, R.id.coins_earned, "field 'coinsEarned'", TextView.class);
    target.coinsSpend = Utils.findRequiredViewAsType(source, R.id.coins_spend, "field 'coinsSpend'", TextView.class);
    view = Utils.findRequiredView(source, R.id.buy_premium, "method 'buyPremium'");
    buyPremiumView = view;
    // The listener captures target, which is why the constructor parameter is final.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buyPremium();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // After this the activity's view fields stay null until it is bound again.
    target.premiumPrice = null;
    target.statsWrapper = null;
    target.buyPremiumWrapper = null;
    target.loadingIndicator = null;
    target.errorText = null;
    target.points = null;
    target.rankGlobal = null;
    target.rankGlobalMonth = null;
    target.rankRegion = null;
    target.rankRegionMonth = null;
    target.winLoseRatio = null;
    target.gamesWon = null;
    target.gamesLost = null;
    target.winStreak = null;
    target.categories = null;
    target.coinsEarned = null;
    target.coinsSpend = null;

    // The listener is removed before the reference is dropped, since the anonymous listener would
    // otherwise keep the activity reachable from the button.
    buyPremiumView.setOnClickListener(null);
    buyPremiumView = null;

    this.target = null;
  }
}
