/*
 * Connects OverviewFragment's view fields and click methods to the views of an inflated layout,
 * and undoes that on unbind. The constructor looks up each required id in the source view, casts
 * it where the field has a specific view type, and sets DebouncingOnClickListener wrappers that
 * call the fragment's handlers. Each view that gets a listener is also kept in a field of this
 * class so unbind can detach it. unbind clears the fragment's view fields, removes every listener
 * and drops the target, and a second call throws IllegalStateException.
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
import com.dorradex.rocks.view.ProfileImage;

/**
 * T allows the same binding to serve subclasses of OverviewFragment.
 */
public class OverviewFragment_ViewBinding<T extends OverviewFragment> implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  protected T target;

  /**
   * These references exist only so unbind can remove the listeners set in the constructor.
   */
  private View p2ProfileView;
  private View playView;
  private View attackView;
  private View toRankingView;
  private View toStatsView;
  private View round1View;
  private View round2View;
  private View round3View;
  private View round4View;

  public OverviewFragment_ViewBinding(final T target, View source) {
    this.target = target;

    // The description string names the field that the lookup was for, so a missing or wrongly
    // typed view can be traced.
    target.p1Profile = Utils.findRequiredViewAsType(source, R.id.p1_profile, "field 'p1Profile'", ProfileImage.class);
    target.p1Name = Utils.findRequiredViewAsType(source, R.id.p1_name, "field 'p1Name'", TextView.class);
    target.p1Points = Utils.findRequiredViewAsType(source, R.id.p1_points, "field 'p1Points'", TextView.class);
    // p2_profile is both a field and a click target, so it is looked up once as a plain View, then
    // cast for the field and given the listener.
    View p2Profile = Utils.findRequiredView(source, R.id.p2_profile, "field 'p2Profile' and method 'clickProfile2'");
    target.p2Profile = Utils.castView(p2Profile, R.id.p2_profile, "field 'p2Profile'", ProfileImage.class);
    p2ProfileView = p2Profile;
    p2Profile.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.clickProfile2();
      }
    });
    target.p2Name = Utils.findRequiredViewAsType(source, R.id.p2_name, "field 'p2Name'", TextView.class);
    target.p2Points = Utils.findRequiredViewAsType(source, R.id.p2_points, "field 'p2Points'", TextView.class);
    // The local variable shadows the field, so the field is assigned through this.
    View playView = Utils.findRequiredView(source, R.id.play, "field 'play' and method 'play'");
    target.play = Utils.castView(playView, R.id.play, "field 'play'", FancyButton.class);
    this.playView = playView;
    playView.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.play();
      }
    });
    // attackWrapper is typed as a plain View, so no cast is needed.
    target.attackWrapper = Utils.findRequiredView(source, R.id.attack_wrapper, "field 'attackWrapper'");
    View attackView = Utils.findRequiredView(source, R.id.attack, "field 'attack' and method 'attack'");
    target.attack = Utils.castView(attackView, R.id.attack, "field 'attack'", FancyButton.class);
    this.attackView = attackView;
    attackView.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.attack();
      }
    });
    target.gameOverContent = Utils.findRequiredView(source, R.id.game_over_content, "field 'gameOverContent'");
    target.statusText = Utils.findRequiredViewAsType(source, R.id.status_text, "field 'statusText'", TextView.class);
    target.languageWrapper = Utils.findRequiredView(source, R.id.language_wrapper, "field 'languageWrapper'");
    target.flag = Utils.findRequiredViewAsType(source, R.id.flag, "field 'flag'", ImageView.class);
    // to_ranking only triggers a method and has no field in the fragment.
    View toRankingView = Utils.findRequiredView(source, R.id.to_ranking, "method 'goToRanking'");
    this.toRankingView = toRankingView;
    toRankingView.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.goToRanking();
      }
    });
    View toStatsView = Utils.findRequiredView(source, R.id.to_stats, "method 'goToStats'");
    this.toStatsView = toStatsView;
    toStatsView.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.goToStats();
      }
    });
    // All four round cards call onRoundClick with the clicked view, which the fragment matches
    // against roundViews to find the round index.
    View round1View = Utils.findRequiredView(source, R.id.round_1, "method 'onRoundClick'");
    this.round1View = round1View;
    round1View.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onRoundClick(clicked);
      }
    });
    View round2View = Utils.findRequiredView(source, R.id.round_2, "method 'onRoundClick'");
    this.round2View = round2View;
    round2View.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onRoundClick(clicked);
      }
    });
    View round3View = Utils.findRequiredView(source, R.id.round_3, "method 'onRoundClick'");
    this.round3View = round3View;
    round3View.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onRoundClick(clicked);
      }
    });
    View round4View = Utils.findRequiredView(source, R.id.round_4, "method 'onRoundClick'");
    this.round4View = round4View;
    round4View.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onRoundClick(clicked);
      }
    });
  }

  /**
   * Must run at most once per binding.
   */
  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.p1Profile = null;
    target.p1Name = null;
    target.p1Points = null;
    target.p2Profile = null;
    target.p2Name = null;
    target.p2Points = null;
    target.play = null;
    target.attackWrapper = null;
    target.attack = null;
    target.gameOverContent = null;
    target.statusText = null;
    target.languageWrapper = null;
    target.flag = null;

    // Each listener is removed before its reference is dropped, so the views no longer call back
    // into the fragment.
    p2ProfileView.setOnClickListener(null);
    p2ProfileView = null;
    playView.setOnClickListener(null);
    playView = null;
    attackView.setOnClickListener(null);
    attackView = null;
    toRankingView.setOnClickListener(null);
    toRankingView = null;
    toStatsView.setOnClickListener(null);
    toStatsView = null;
    round1View.setOnClickListener(null);
    round1View = null;
    round2View.setOnClickListener(null);
    round2View = null;
    round3View.setOnClickListener(null);
    round3View = null;
    round4View.setOnClickListener(null);
    round4View = null;

    // Clearing the target last marks the binding as used up.
    this.target = null;
  }
}
