/*
 * Connects TeamOverviewFragment to its inflated layout. The constructor finds each required view
 * by id, casts it and stores it in the matching fragment field, then attaches click listeners that
 * call share and openConditions. unbind reverses this by clearing every field and listener, and it
 * may run only once per binding.
 */
package com.dorradex.rocks.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorradex.rocks.R;
import com.dorradex.rocks.view.ProfileImage;

public class TeamOverviewFragment_ViewBinding<T extends TeamOverviewFragment> implements Unbinder {
  /**
   * The fragment being bound; it is null after unbind, which is how a second unbind is detected.
   */
  protected T target;

  /**
   * Kept only so unbind can detach the share click listener.
   */
  private View viewShare;

  private View viewSweepstakeConditions;

  public TeamOverviewFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup throws an exception naming the quoted field when the layout lacks the id or the
    // view has another type, so the layout must contain all of these ids.
    target.tillDate = Utils.findRequiredViewAsType(source, R.id.till_date, "field 'tillDate'", TextView.class);
    target.p1Profile = Utils.findRequiredViewAsType(source, R.id.p1_profile, "field 'p1Profile'", ProfileImage.class);
    target.p1Name = Utils.findRequiredViewAsType(source, R.id.p1_name, "field 'p1Name'", TextView.class);
    target.p2Profile = Utils.findRequiredViewAsType(source, R.id.p2_profile, "field 'p2Profile'", ProfileImage.class);
    target.p2Name = Utils.findRequiredViewAsType(source, R.id.p2_name, "field 'p2Name'", TextView.class);
    target.r1LeftM = Utils.findRequiredViewAsType(source, R.id.r1_left_m, "field 'r1LeftM'", TextView.class);
    target.r1LeftP = Utils.findRequiredViewAsType(source, R.id.r1_left_p, "field 'r1LeftP'", TextView.class);
    target.r1RightM = Utils.findRequiredViewAsType(source, R.id.r1_right_m, "field 'r1RightM'", TextView.class);
    target.r1RightP = Utils.findRequiredViewAsType(source, R.id.r1_right_p, "field 'r1RightP'", TextView.class);
    target.r2LeftM = Utils.findRequiredViewAsType(source, R.id.r2_left_m, "field 'r2LeftM'", TextView.class);
    target.r2LeftP = Utils.findRequiredViewAsType(source, R.id.r2_left_p, "field 'r2LeftP'", TextView.class);
    target.r2RightM = Utils.findRequiredViewAsType(source, R.id.r2_right_m, "field 'r2RightM'", TextView.class);
    target.r2RightP = Utils.findRequiredViewAsType(source, R.id.r2_right_p, "field 'r2RightP'", TextView.class);
    target.r3LeftM = Utils.findRequiredViewAsType(source, R.id.r3_left_m, "field 'r3LeftM'", TextView.class);
    target.r3RightM = Utils.findRequiredViewAsType(source, R.id.r3_right_m, "field 'r3RightM'", TextView.class);
    target.helpTeamDesc = Utils.findRequiredViewAsType(source, R.id.help_team_desc, "field 'helpTeamDesc'", TextView.class);
    view = Utils.findRequiredView(source, R.id.share, "method 'share'");
    viewShare = view;
    // The debouncing wrapper drops taps that arrive before the previous one has been processed, so
    // a quick double tap does not start share twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.share();
      }
    });
    view = Utils.findRequiredView(source, R.id.sweepstake_conditions, "method 'openConditions'");
    viewSweepstakeConditions = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openConditions();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Calling unbind a second time throws here. target is cleared before the fields, so the check
    // still holds on any later call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tillDate = null;
    target.p1Profile = null;
    target.p1Name = null;
    target.p2Profile = null;
    target.p2Name = null;
    target.r1LeftM = null;
    target.r1LeftP = null;
    target.r1RightM = null;
    target.r1RightP = null;
    target.r2LeftM = null;
    target.r2LeftP = null;
    target.r2RightM = null;
    target.r2RightP = null;
    target.r3LeftM = null;
    target.r3RightM = null;
    target.helpTeamDesc = null;

    // Removing the listeners drops the anonymous classes' reference to the fragment, so the views
    // can outlive it without calling into it.
    viewShare.setOnClickListener(null);
    viewShare = null;
    viewSweepstakeConditions.setOnClickListener(null);
    viewSweepstakeConditions = null;
  }
}
