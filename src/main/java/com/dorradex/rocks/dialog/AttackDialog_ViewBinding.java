/*
 * Wires AttackDialog's annotated fields and click handlers to the views under a given root, and
 * undoes that in unbind. The constructor looks up each id, casts the view to the declared type and
 * stores it on the target. For each clickable id it also keeps the view in a private field so
 * unbind can detach the listener later. Each listener calls straight into the matching dialog
 * method, so renaming those methods or ids means changing this class as well.
 */
package com.dorradex.rocks.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorradex.rocks.R;
import com.dorradex.rocks.view.FancyButton;

public class AttackDialog_ViewBinding<T extends AttackDialog> implements Unbinder {
  protected T target;

  /**
   * The five clickable views are kept only so unbind can remove their listeners; the coin labels
   * get no listener.
   */
  private View distractView;

  private View distractVideoView;

  private View blurView;

  private View blackoutView;

  private View closeView;

  public AttackDialog_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws an exception that includes the description string when the id is
    // missing, so every id here must exist in the bound layout.
    view = Utils.findRequiredView(source, R.id.attack_distract, "field 'attackDistract' and method 'attackDistractCoins'");
    target.attackDistract = Utils.castView(view, R.id.attack_distract, "field 'attackDistract'", FancyButton.class);
    distractView = view;
    // ButterKnife's DebouncingOnClickListener drops repeat clicks that arrive before the previous
    // one has been handled, which helps keep a double tap from firing twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.attackDistractCoins();
      }
    });
    view = Utils.findRequiredView(source, R.id.attack_distract_video, "field 'attackDistractVideo' and method 'attackDistractVideo'");
    target.attackDistractVideo = Utils.castView(view, R.id.attack_distract_video, "field 'attackDistractVideo'", FancyButton.class);
    distractVideoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.attackDistractVideo();
      }
    });
    // The coin labels are plain text views, bound by type and given no click handler.
    target.attackDistractCoins = Utils.findRequiredViewAsType(source, R.id.attack_distract_coins, "field 'attackDistractCoins'", TextView.class);
    view = Utils.findRequiredView(source, R.id.attack_blur, "field 'attackBlur' and method 'attackBlur'");
    target.attackBlur = Utils.castView(view, R.id.attack_blur, "field 'attackBlur'", FancyButton.class);
    blurView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.attackBlur();
      }
    });
    target.attackBlurCoins = Utils.findRequiredViewAsType(source, R.id.attack_blur_coins, "field 'attackBlurCoins'", TextView.class);
    view = Utils.findRequiredView(source, R.id.attack_blackout, "field 'attackBlackout' and method 'attackBlackout'");
    target.attackBlackout = Utils.castView(view, R.id.attack_blackout, "field 'attackBlackout'", FancyButton.class);
    blackoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.attackBlackout();
      }
    });
    target.attackBlackoutCoins = Utils.findRequiredViewAsType(source, R.id.attack_blackout_coins, "field 'attackBlackoutCoins'", TextView.class);
    // The close button gets no field, only the click binding to closeAttack.
    view = Utils.findRequiredView(source, R.id.close_attack, "method 'closeAttack'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeAttack();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // unbind may run only once; a second call throws because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.attackDistract = null;
    target.attackDistractVideo = null;
    target.attackDistractCoins = null;
    target.attackBlur = null;
    target.attackBlurCoins = null;
    target.attackBlackout = null;
    target.attackBlackoutCoins = null;

    // Listeners are removed before the view references are dropped, so the views stop holding the
    // dialog.
    distractView.setOnClickListener(null);
    distractView = null;
    distractVideoView.setOnClickListener(null);
    distractVideoView = null;
    blurView.setOnClickListener(null);
    blurView = null;
    blackoutView.setOnClickListener(null);
    blackoutView = null;
    closeView.setOnClickListener(null);
    closeView = null;

    this.target = null;
  }
}
