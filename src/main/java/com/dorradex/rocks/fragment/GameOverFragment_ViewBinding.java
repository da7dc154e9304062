/*
 * Connects a GameOverFragment to its inflated layout. The constructor finds each required view
 * under the source root by resource ID and stores it in the fragment's matching public field. For
 * five buttons it also installs click listeners that call the fragment's handler methods. Those
 * five clickable views are kept in private fields because unbind needs them later to remove the
 * listeners. unbind must run once, after construction: it nulls every bound field, detaches the
 * listeners and drops the target, so a second call throws.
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
import com.dorradex.rocks.view.FireworkView;
import com.dorradex.rocks.view.FortuneWheel;

public class GameOverFragment_ViewBinding<T extends GameOverFragment> implements Unbinder {
  /**
   * Set by the constructor and cleared at the end of unbind; a null value is how unbind detects
   * that it already ran.
   */
  protected T target;

  /**
   * Kept only so unbind can clear this view's click listener; the other four View fields below
   * serve the same purpose for their buttons.
   */
  private View watchVideoView;

  private View fortuneWheelView;

  private View nextView;

  private View playAgainView;

  private View addAsFriendView;

  /**
   * Lookups run in order, and each one throws an exception naming its field if the ID is absent
   * under source or the view has the wrong class. Fields assigned before a failing lookup stay set
   * on the fragment. target is final because the anonymous listeners capture it.
   */
  public GameOverFragment_ViewBinding(final T target, View source) {
    this.target = target;

    // Reused for each clickable view: it is found once as a plain View, cast into the fragment's
    // typed field, remembered for unbind, and then given its listener.
    View view;
    target.preLostWrapper = Utils.findRequiredView(source, R.id.pre_lost_wrapper, "field 'preLostWrapper'");
    target.preLostImage = Utils.findRequiredViewAsType(source, R.id.pre_lost_image, "field 'preLostImage'", ImageView.class);
    target.lostWrapper = Utils.findRequiredView(source, R.id.lost_wrapper, "field 'lostWrapper'");
    target.smiley = Utils.findRequiredViewAsType(source, R.id.smiley, "field 'smiley'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.watch_video, "field 'watchVideo' and method 'showOfferwall'");
    target.watchVideo = Utils.castView(view, R.id.watch_video, "field 'watchVideo'", FancyButton.class);
    watchVideoView = view;
    // The debouncing listener ignores a second click that arrives before it re-enables, so a quick
    // double tap calls showOfferwall only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showOfferwall();
      }
    });
    target.winWrapper = Utils.findRequiredView(source, R.id.win_wrapper, "field 'winWrapper'");
    target.winImage = Utils.findRequiredViewAsType(source, R.id.win_image, "field 'winImage'", ImageView.class);
    target.fireworks = Utils.findRequiredViewAsType(source, R.id.fireworks, "field 'fireworks'", FireworkView.class);
    target.fortuneWrapper = Utils.findRequiredView(source, R.id.fortune_wrapper, "field 'fortuneWrapper'");
    // The wheel view itself is the click target, so a tap on the wheel calls spinWheel.
    view = Utils.findRequiredView(source, R.id.fortune_wheel, "field 'fortuneWheel' and method 'spinWheel'");
    target.fortuneWheel = Utils.castView(view, R.id.fortune_wheel, "field 'fortuneWheel'", FortuneWheel.class);
    fortuneWheelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.spinWheel();
      }
    });
    target.fortuneStatus = Utils.findRequiredViewAsType(source, R.id.fortune_status, "field 'fortuneStatus'", TextView.class);
    target.spinAgain = Utils.findRequiredViewAsType(source, R.id.spin_again, "field 'spinAgain'", ImageView.class);
    // The description names both the field and the method, since this one view fills the next
    // field and also triggers next().
    view = Utils.findRequiredView(source, R.id.next, "field 'next' and method 'next'");
    target.next = Utils.castView(view, R.id.next, "field 'next'", FancyButton.class);
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.next();
      }
    });
    target.gameInfo = Utils.findRequiredView(source, R.id.game_info, "field 'gameInfo'");
    view = Utils.findRequiredView(source, R.id.play_again, "field 'playAgain' and method 'playAgain'");
    target.playAgain = Utils.castView(view, R.id.play_again, "field 'playAgain'", FancyButton.class);
    playAgainView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playAgain();
      }
    });
    target.playAgainLoader = Utils.findRequiredView(source, R.id.play_again_loading, "field 'playAgainLoader'");
    target.revengeText = Utils.findRequiredViewAsType(source, R.id.revenge_text, "field 'revengeText'", TextView.class);
    // This is the last of the five clickable views; each of them follows the same find, cast,
    // remember and listen steps.
    view = Utils.findRequiredView(source, R.id.add_as_friend, "field 'addAsFriend' and method 'addAsFriend'");
    target.addAsFriend = Utils.castView(view, R.id.add_as_friend, "field 'addAsFriend'", FancyButton.class);
    addAsFriendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addAsFriend();
      }
    });
    target.addAsFriendLoader = Utils.findRequiredView(source, R.id.add_as_friend_loading, "field 'addAsFriendLoader'");
    target.controlWrapper = Utils.findRequiredView(source, R.id.control_wrapper, "field 'controlWrapper'");
    target.statsWrapper = Utils.findRequiredView(source, R.id.stats_wrapper, "field 'statsWrapper'");
    target.statsRank = Utils.findRequiredViewAsType(source, R.id.stats_rank, "field 'statsRank'", TextView.class);
    target.statsPoints = Utils.findRequiredViewAsType(source, R.id.stats_points, "field 'statsPoints'", TextView.class);
    target.statsPointsDelta = Utils.findRequiredViewAsType(source, R.id.stats_points_delta, "field 'statsPointsDelta'", TextView.class);
    target.statsPointsDeltaIcon = Utils.findRequiredViewAsType(source, R.id.stats_points_delta_icon, "field 'statsPointsDeltaIcon'", ImageView.class);
    target.itemBackground = Utils.findRequiredView(source, R.id.item_background, "field 'itemBackground'");
    target.itemIcon = Utils.findRequiredViewAsType(source, R.id.item_icon, "field 'itemIcon'", ImageView.class);
    target.itemName = Utils.findRequiredViewAsType(source, R.id.item_name, "field 'itemName'", TextView.class);
  }

  @Override
  public void unbind() {
    // Copied to a local and checked first, so a repeated call throws before it touches any field.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fragment's fields lets the old view hierarchy be released while the fragment
    // object lives on.
    target.preLostWrapper = null;
    target.preLostImage = null;
    target.lostWrapper = null;
    target.smiley = null;
    target.watchVideo = null;
    target.winWrapper = null;
    target.winImage = null;
    target.fireworks = null;
    target.fortuneWrapper = null;
    target.fortuneWheel = null;
    target.fortuneStatus = null;
    target.spinAgain = null;
    target.next = null;
    target.gameInfo = null;
    target.playAgain = null;
    target.playAgainLoader = null;
    target.revengeText = null;
    target.addAsFriend = null;
    target.addAsFriendLoader = null;
    target.controlWrapper = null;
    target.statsWrapper = null;
    target.statsRank = null;
    target.statsPoints = null;
    target.statsPointsDelta = null;
    target.statsPointsDeltaIcon = null;
    target.itemBackground = null;
    target.itemIcon = null;
    target.itemName = null;

    // Removing the listeners breaks the link from each view back to the fragment held by the
    // captured target. These fields are non-null whenever target is, because the constructor
    // either sets all of them or throws.
    watchVideoView.setOnClickListener(null);
    watchVideoView = null;
    fortuneWheelView.setOnClickListener(null);
    fortuneWheelView = null;
    nextView.setOnClickListener(null);
    nextView = null;
    playAgainView.setOnClickListener(null);
    playAgainView = null;
    addAsFriendView.setOnClickListener(null);
    addAsFriendView = null;

    // Cleared last, so the guard above fires on any later call.
    this.target = null;
  }
}
