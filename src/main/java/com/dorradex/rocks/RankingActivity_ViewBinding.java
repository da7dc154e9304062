/*
 * Binds a RankingActivity to its layout. The constructor stores the list, podium, own-rank and
 * button views in the target's fields and routes clicks on the total, month, pre_month and friends
 * buttons to changeCategory, passing the clicked view, and clicks on participate to participate.
 * The views that get listeners are also kept in private fields so unbind can detach them. unbind
 * nulls the target's fields, removes the listeners and drops the target; a second call throws.
 */
package com.dorradex.rocks;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorradex.rocks.view.FancyButton;
import com.dorradex.rocks.view.ProfileImage;

public class RankingActivity_ViewBinding<T extends RankingActivity> implements Unbinder {
  protected T target;

  private View preMonthView;

  private View friendsView;

  private View totalView;

  private View monthView;

  private View participateView;

  public RankingActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Views kept only as plain View are looked up without a type check; the others are checked
    // against their class.
    target.rankingWrapper = Utils.findRequiredView(source, R.id.ranking_wrapper, "field 'rankingWrapper'");
    target.rankings = Utils.findRequiredViewAsType(source, R.id.rankings, "field 'rankings'", LinearLayout.class);
    target.ranking = Utils.findRequiredViewAsType(source, R.id.ranking, "field 'ranking'", RecyclerView.class);
    target.loadingIndicator = Utils.findRequiredView(source, R.id.loading_indicator, "field 'loadingIndicator'");
    target.firstPlaceWrapper = Utils.findRequiredView(source, R.id.first_place_wrapper, "field 'firstPlaceWrapper'");
    target.secondPlaceWrapper = Utils.findRequiredView(source, R.id.second_place_wrapper, "field 'secondPlaceWrapper'");
    target.thirdPlaceWrapper = Utils.findRequiredView(source, R.id.third_place_wrapper, "field 'thirdPlaceWrapper'");
    target.ownRank = Utils.findRequiredView(source, R.id.own_rank, "field 'ownRank'");
    target.firstProfile = Utils.findRequiredViewAsType(source, R.id.first_profile, "field 'firstProfile'", ProfileImage.class);
    target.firstName = Utils.findRequiredViewAsType(source, R.id.first_name, "field 'firstName'", TextView.class);
    target.firstPoints = Utils.findRequiredViewAsType(source, R.id.first_points, "field 'firstPoints'", TextView.class);
    target.secondProfile = Utils.findRequiredViewAsType(source, R.id.second_profile, "field 'secondProfile'", ProfileImage.class);
    target.secondName = Utils.findRequiredViewAsType(source, R.id.second_name, "field 'secondName'", TextView.class);
    target.secondPoints = Utils.findRequiredViewAsType(source, R.id.second_points, "field 'secondPoints'", TextView.class);
    target.thirdProfile = Utils.findRequiredViewAsType(source, R.id.third_profile, "field 'thirdProfile'", ProfileImage.class);
    target.thirdName = Utils.findRequiredViewAsType(source, R.id.third_name, "field 'thirdName'", TextView.class);
    target.thirdPoints = Utils.findRequiredViewAsType(source, R.id.third_points, "field 'thirdPoints'", TextView.class);
    // pre_month is both a field and a click target, so it is found once and then cast to
    // FancyButton for the field.
    view = Utils.findRequiredView(source, R.id.pre_month, "field 'preMonthButton' and method 'changeCategory'");
    target.preMonthButton = Utils.castView(view, R.id.pre_month, "field 'preMonthButton'", FancyButton.class);
    preMonthView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The clicked view is passed on because changeCategory picks the category by switching on
        // its id.
        target.changeCategory(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.friends, "field 'friendsButton' and method 'changeCategory'");
    target.friendsButton = Utils.castView(view, R.id.friends, "field 'friendsButton'", FancyButton.class);
    friendsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changeCategory(v);
      }
    });
    // total and month have no fields on the target. They are found only to attach click listeners
    // and are kept here so unbind can detach them.
    view = Utils.findRequiredView(source, R.id.total, "method 'changeCategory'");
    totalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changeCategory(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.month, "method 'changeCategory'");
    monthView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changeCategory(v);
      }
    });
    // participate takes no argument, so the clicked view is not forwarded.
    view = Utils.findRequiredView(source, R.id.participate, "method 'participate'");
    participateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.participate();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is null only after a previous unbind, which makes a second call fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rankingWrapper = null;
    target.rankings = null;
    target.ranking = null;
    target.loadingIndicator = null;
    target.firstPlaceWrapper = null;
    target.secondPlaceWrapper = null;
    target.thirdPlaceWrapper = null;
    target.ownRank = null;
    target.firstProfile = null;
    target.firstName = null;
    target.firstPoints = null;
    target.secondProfile = null;
    target.secondName = null;
    target.secondPoints = null;
    target.thirdProfile = null;
    target.thirdName = null;
    target.thirdPoints = null;
    target.preMonthButton = null;
    target.friendsButton = null;

    // The listeners capture target, so detaching them stops the views from keeping the activity
    // alive.
    preMonthView.setOnClickListener(null);
    preMonthView = null;
    friendsView.setOnClickListener(null);
    friendsView = null;
    totalView.setOnClickListener(null);
    totalView = null;
    monthView.setOnClickListener(null);
    monthView = null;
    participateView.setOnClickListener(null);
    participateView = null;

    this.target = null;
  }
}
