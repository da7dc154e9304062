/*
 * Wires a ProfileActivity to its layout. The constructor looks up required views in the source
 * view, stores the image, name and loading indicator in the target's fields, and attaches
 * debounced click listeners that forward to editProfile, showStats, showRanking and showSettings.
 * unbind reverses this: it nulls the target's fields, detaches each listener and drops the target,
 * so it can succeed only once.
 */
package com.dorradex.rocks;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorradex.rocks.view.ProfileImage;

public class ProfileActivity_ViewBinding<T extends ProfileActivity> implements Unbinder {
  protected T target;

  /**
   * The clickable views are kept only so unbind can remove their listeners later. The target has
   * no fields for them.
   */
  private View editProfileView;

  private View statsView;

  private View rankingView;

  private View settingsView;

  public ProfileActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.profileImage = Utils.findRequiredViewAsType(source, R.id.profile_image, "field 'profileImage'", ProfileImage.class);
    target.profileName = Utils.findRequiredViewAsType(source, R.id.profile_name, "field 'profileName'", TextView.class);
    // The indicator uses the id loading_indicator2 and is stored as a plain View, so no type check
    // is made for it.
    target.loadingIndicator = Utils.findRequiredView(source, R.id.loading_indicator2, "field 'loadingIndicator'");
    view = Utils.findRequiredView(source, R.id.edit_profile, "method 'editProfile'");
    editProfileView = view;
    // The debouncing listener passes the click on to the target through doClick instead of
    // onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.editProfile();
      }
    });
    view = Utils.findRequiredView(source, R.id.stats, "method 'showStats'");
    statsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showStats();
      }
    });
    view = Utils.findRequiredView(source, R.id.ranking, "method 'showRanking'");
    rankingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showRanking();
      }
    });
    view = Utils.findRequiredView(source, R.id.settings, "method 'showSettings'");
    settingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showSettings();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second call to unbind hits this check and throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.profileImage = null;
    target.profileName = null;
    target.loadingIndicator = null;

    // Detaching the listeners stops the views from keeping the anonymous classes alive, since
    // those classes capture target.
    editProfileView.setOnClickListener(null);
    editProfileView = null;
    statsView.setOnClickListener(null);
    statsView = null;
    rankingView.setOnClickListener(null);
    rankingView = null;
    settingsView.setOnClickListener(null);
    settingsView = null;

    this.target = null;
  }
}
