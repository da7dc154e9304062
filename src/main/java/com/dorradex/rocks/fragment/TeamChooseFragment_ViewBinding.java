/*
 * Connects a TeamChooseFragment to its layout. Each required view is found by id and stored in the
 * fragment's fields. The two team buttons and the conditions link get debounced listeners that
 * call chooseTeam or openConditions. The clickable views are kept privately so unbind can remove
 * their listeners; unbind clears every field and fails if it is called twice.
 */
package com.dorradex.rocks.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorradex.rocks.R;
import com.dorradex.rocks.view.ProfileImage;

public class TeamChooseFragment_ViewBinding<T extends TeamChooseFragment> implements Unbinder {
  protected T target;

  private View viewChooseTeam1;

  private View viewChooseTeam2;

  private View viewConditions;

  public TeamChooseFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.tillDate = Utils.findRequiredViewAsType(source, R.id.till_date, "field 'tillDate'", TextView.class);
    target.p1Profile = Utils.findRequiredViewAsType(source, R.id.p1_profile, "field 'p1Profile'", ProfileImage.class);
    target.p1Name = Utils.findRequiredViewAsType(source, R.id.p1_name, "field 'p1Name'", TextView.class);
    target.p2Profile = Utils.findRequiredViewAsType(source, R.id.p2_profile, "field 'p2Profile'", ProfileImage.class);
    target.p2Name = Utils.findRequiredViewAsType(source, R.id.p2_name, "field 'p2Name'", TextView.class);
    target.label1 = Utils.findRequiredViewAsType(source, R.id.label01, "field 'label1'", TextView.class);
    target.label2 = Utils.findRequiredViewAsType(source, R.id.label02, "field 'label2'", TextView.class);
    target.label3 = Utils.findRequiredViewAsType(source, R.id.label03, "field 'label3'", TextView.class);
    // Both team buttons pass the tapped view along, so chooseTeam can tell them apart by id.
    view = Utils.findRequiredView(source, R.id.choose_team_1, "method 'chooseTeam'");
    viewChooseTeam1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.chooseTeam(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.choose_team_2, "method 'chooseTeam'");
    viewChooseTeam2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.chooseTeam(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.sweepstake_conditions, "method 'openConditions'");
    viewConditions = view;
    // Debouncing drops a click that follows right after another, so a quick double tap opens the
    // help page once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openConditions();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // The first unbind sets target to null, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tillDate = null;
    target.p1Profile = null;
    target.p1Name = null;
    target.p2Profile = null;
    target.p2Name = null;
    target.label1 = null;
    target.label2 = null;
    target.label3 = null;

    // The listeners are detached after the fields are cleared, so no click reaches a fragment with
    // null views.
    viewChooseTeam1.setOnClickListener(null);
    viewChooseTeam1 = null;
    viewChooseTeam2.setOnClickListener(null);
    viewChooseTeam2 = null;
    viewConditions.setOnClickListener(null);
    viewConditions = null;

    this.target = null;
  }
}
