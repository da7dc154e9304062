/*
 * Connects the settings screen's layout to its activity. The constructor looks up four views by id
 * and writes them into the activity's fields. It then finds each clickable row, keeps it in a
 * private field and attaches a click listener that calls the matching activity method. unbind
 * undoes all of this by nulling the activity's fields, removing every listener and dropping the
 * kept rows. After that, a second unbind is refused. The constructor needs a source view that
 * already contains every id, because any missing id fails at once.
 */
package com.dorradex.rocks;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * The type parameter lets the same binder serve SettingsActivity or any subclass of it; target is
 * held only until unbind clears it.
 */
public class SettingsActivity_ViewBinding<T extends SettingsActivity> implements Unbinder {
  protected T target;

  /**
   * Each clickable row is kept only so unbind can detach its listener; the activity itself never
   * receives these references.
   */
  private View redeemCodeView;

  private View helpView;

  private View licensesView;

  private View rateView;

  private View volumeView;

  private View notificationsView;

  private View facebookLoginView;

  private View changePasswordView;

  private View logoutView;

  private View useTermsView;

  private View privacyPolicyView;

  private View imprintView;

  /**
   * Each lookup throws IllegalStateException naming the field or method from its description
   * string when the id is absent under source, and the AsType variant also fails when the view has
   * a different class than expected.
   */
  public SettingsActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // view is reused for every click row: looked up, copied into its own keeper field, then given
    // its listener.
    View view;
    target.uiLanguage = Utils.findRequiredViewAsType(source, R.id.ui_lang, "field 'uiLanguage'", LinearLayout.class);
    target.gameLanguage = Utils.findRequiredViewAsType(source, R.id.game_lang, "field 'gameLanguage'", LinearLayout.class);
    target.volumeIcon = Utils.findRequiredViewAsType(source, R.id.volume_icon, "field 'volumeIcon'", ImageView.class);
    target.notificationsIcon = Utils.findRequiredViewAsType(source, R.id.notifications_icon, "field 'notificationsIcon'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.redeem_code, "method 'redeemCode'");
    redeemCodeView = view;
    // DebouncingOnClickListener filters quick repeated clicks before forwarding to doClick, so a
    // double tap on a row does not fire its action twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.redeemCode();
      }
    });
    view = Utils.findRequiredView(source, R.id.help, "method 'showHelp'");
    helpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showHelp();
      }
    });
    view = Utils.findRequiredView(source, R.id.licenses, "method 'showLicenses'");
    licensesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showLicenses();
      }
    });
    view = Utils.findRequiredView(source, R.id.rate, "method 'rate'");
    rateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rate();
      }
    });
    view = Utils.findRequiredView(source, R.id.volume, "method 'toggleVolume'");
    volumeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleVolume();
      }
    });
    view = Utils.findRequiredView(source, R.id.notifications, "method 'toggleNotifications'");
    notificationsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleNotifications();
      }
    });
    view = Utils.findRequiredView(source, R.id.facebook_login, "method 'facebookLogin'");
    facebookLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.facebookLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.change_password, "method 'changePassword'");
    changePasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changePassword();
      }
    });
    view = Utils.findRequiredView(source, R.id.logout, "method 'logout'");
    logoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.logout();
      }
    });
    view = Utils.findRequiredView(source, R.id.use_terms, "method 'showTermsOfUse'");
    useTermsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showTermsOfUse();
      }
    });
    view = Utils.findRequiredView(source, R.id.privacy_policy, "method 'showPrivacyPolicy'");
    privacyPolicyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showPrivacyPolicy();
      }
    });
    view = Utils.findRequiredView(source, R.id.imprint, "method 'showImprint'");
    imprintView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showImprint();
      }
    });
  }

  /**
   * Undoes the constructor: activity fields first, then listeners and row references; a second
   * call throws because target is already null.
   */
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.uiLanguage = null;
    target.gameLanguage = null;
    target.volumeIcon = null;
    target.notificationsIcon = null;

    // Removing the listener matters because the anonymous listener holds the activity, which would
    // otherwise stay reachable through the view.
    redeemCodeView.setOnClickListener(null);
    redeemCodeView = null;
    helpView.setOnClickListener(null);
    helpView = null;
    licensesView.setOnClickListener(null);
    licensesView = null;
    rateView.setOnClickListener(null);
    rateView = null;
    volumeView.setOnClickListener(null);
    volumeView = null;
    notificationsView.setOnClickListener(null);
    notificationsView = null;
    facebookLoginView.setOnClickListener(null);
    facebookLoginView = null;
    changePasswordView.setOnClickListener(null);
    changePasswordView = null;
    logoutView.setOnClickListener(null);
    logoutView = null;
    useTermsView.setOnClickListener(null);
    useTermsView = null;
    privacyPolicyView.setOnClickListener(null);
    privacyPolicyView = null;
    imprintView.setOnClickListener(null);
    imprintView = null;

    // Nulling target last is what makes the guard at the top reject a repeated unbind.
    this.target = null;
  }
}
