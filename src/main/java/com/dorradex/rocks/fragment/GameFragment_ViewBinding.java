/*
 * Binds a GameFragment's view fields to views in an inflated layout, wires click handlers that
 * call the fragment's methods, and undoes both on unbind. The constructor looks up each view by
 * resource id inside the source view and casts it to the widget type the field expects before
 * assigning it to the target. For each clickable view it also keeps the view in a private field so
 * that unbind can detach the listener later. The constructor must run before unbind, and unbind
 * can run only once, because the second call finds target null and throws.
 */
package com.dorradex.rocks.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorradex.rocks.R;
import com.dorradex.rocks.view.AddTimeButton;
import com.dorradex.rocks.view.FancyButton;
import com.dorradex.rocks.view.FancyImageView;
import com.dorradex.rocks.view.FancyProgressBar;
import com.dorradex.rocks.view.ProfileImage;

/**
 * The type parameter lets any GameFragment subtype be bound by this code. The target fields it
 * writes must be reachable from this package, so they cannot be private in GameFragment.
 */
public class GameFragment_ViewBinding<T extends GameFragment> implements Unbinder {
  /**
   * Holds the fragment that receives views and click calls. It is set to null by unbind, and that
   * null is how a repeated unbind is detected.
   */
  protected T target;

  /**
   * This field and the eleven View fields after it hold each view that was given a click listener,
   * kept only so unbind can clear that listener. They are needed because img1 to img4, next, back
   * and retry have no matching field on the target.
   */
  private View addTimeView;

  private View feedbackButtonView;

  private View bigImageView;

  private View showSolutionCoinsView;

  private View showSolutionVideoView;

  private View img1View;

  private View img2View;

  private View img3View;

  private View img4View;

  private View nextView;

  private View backView;

  private View retryView;

  /**
   * Every id looked up here must exist in source. A missing view or a wrong widget type throws
   * partway through, and the assignments made before that point stay in place on the target.
   */
  public GameFragment_ViewBinding(final T target, View source) {
    this.target = target;

    // Scratch variable reused for each view that is both stored on the target and given a
    // listener. It is looked up once as a plain View and then cast, so the same object gets the
    // field and the listener.
    View view;
    target.points = Utils.findRequiredViewAsType(source, R.id.points, "field 'points'", TextView.class);
    target.timeText = Utils.findRequiredViewAsType(source, R.id.time_text, "field 'timeText'", TextView.class);
    target.timeBar = Utils.findRequiredViewAsType(source, R.id.time_bar, "field 'timeBar'", FancyProgressBar.class);
    // The description string names both the field and the method, so a lookup failure says what
    // the view was needed for.
    view = Utils.findRequiredView(source, R.id.add_time, "field 'addTime' and method 'addTime'");
    target.addTime = Utils.castView(view, R.id.add_time, "field 'addTime'", AddTimeButton.class);
    addTimeView = view;
    // The debouncing listener drops a rapid repeat click, so a double tap on this button should
    // not call addTime twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addTime();
      }
    });
    view = Utils.findRequiredView(source, R.id.feedback_button, "field 'feedbackButton' and method 'giveFeedback'");
    target.feedbackButton = Utils.castView(view, R.id.feedback_button, "field 'feedbackButton'", ImageView.class);
    feedbackButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.giveFeedback();
      }
    });
    // Looked up without a type, so feedbackDesc stays a plain View. The same holds for
    // loadingIndicator, loadStatusWrapper, guessWordWrapper, endWrapper, lostControls, wonControls
    // and distractionTextBox.
    target.feedbackDesc = Utils.findRequiredView(source, R.id.feedback_desc, "field 'feedbackDesc'");
    target.wordPreview = Utils.findRequiredViewAsType(source, R.id.word_preview, "field 'wordPreview'", LinearLayout.class);
    target.loadingIndicator = Utils.findRequiredView(source, R.id.loading_indicator, "field 'loadingIndicator'");
    target.loadStatusWrapper = Utils.findRequiredView(source, R.id.load_status_wrapper, "field 'loadStatusWrapper'");
    target.loadStatus = Utils.findRequiredViewAsType(source, R.id.load_status, "field 'loadStatus'", TextView.class);
    view = Utils.findRequiredView(source, R.id.big_image, "field 'bigImage' and method 'closeBigImage'");
    target.bigImage = Utils.castView(view, R.id.big_image, "field 'bigImage'", FancyImageView.class);
    bigImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.closeBigImage();
      }
    });
    target.bigImageDesc = Utils.findRequiredViewAsType(source, R.id.big_image_desc, "field 'bigImageDesc'", TextView.class);
    target.guessWordWrapper = Utils.findRequiredView(source, R.id.guess_word_wrapper, "field 'guessWordWrapper'");
    target.category = Utils.findRequiredViewAsType(source, R.id.category, "field 'category'", TextView.class);
    target.keyboardRow1 = Utils.findRequiredViewAsType(source, R.id.keyboard_row1, "field 'keyboardRow1'", LinearLayout.class);
    target.keyboardRow2 = Utils.findRequiredViewAsType(source, R.id.keyboard_row2, "field 'keyboardRow2'", LinearLayout.class);
    target.endWrapper = Utils.findRequiredView(source, R.id.end_wrapper, "field 'endWrapper'");
    target.endStatus = Utils.findRequiredViewAsType(source, R.id.end_status, "field 'endStatus'", TextView.class);
    target.lostControls = Utils.findRequiredView(source, R.id.lost_controls, "field 'lostControls'");
    view = Utils.findRequiredView(source, R.id.show_solution_coins, "field 'showSolutionCoins' and method 'showSolutionWithCoins'");
    target.showSolutionCoins = Utils.castView(view, R.id.show_solution_coins, "field 'showSolutionCoins'", FancyButton.class);
    showSolutionCoinsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showSolutionWithCoins();
      }
    });
    view = Utils.findRequiredView(source, R.id.show_solution_video, "field 'showSolutionVideo' and method 'showSolutionWithVideo'");
    target.showSolutionVideo = Utils.castView(view, R.id.show_solution_video, "field 'showSolutionVideo'", FancyButton.class);
    showSolutionVideoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showSolutionWithVideo();
      }
    });
    // The field name differs from the layout id coin_amt. Renaming either one requires changing
    // this lookup.
    target.showSolutionAmount = Utils.findRequiredViewAsType(source, R.id.coin_amt, "field 'showSolutionAmount'", TextView.class);
    target.wonControls = Utils.findRequiredView(source, R.id.won_controls, "field 'wonControls'");
    target.pointsPlus = Utils.findRequiredViewAsType(source, R.id.points_plus, "field 'pointsPlus'", TextView.class);
    target.coinsPlus = Utils.findRequiredViewAsType(source, R.id.coins_plus, "field 'coinsPlus'", TextView.class);
    target.distractionTextBox = Utils.findRequiredView(source, R.id.distraction_text_box, "field 'distractionTextBox'");
    target.distractionText = Utils.findRequiredViewAsType(source, R.id.distraction_text, "field 'distractionText'", TextView.class);
    target.distractionUser = Utils.findRequiredViewAsType(source, R.id.distraction_user, "field 'distractionUser'", TextView.class);
    target.distractionTime = Utils.findRequiredViewAsType(source, R.id.distraction_time, "field 'distractionTime'", TextView.class);
    target.distractionProfile = Utils.findRequiredViewAsType(source, R.id.distraction_profile, "field 'distractionProfile'", ProfileImage.class);
    // The four image views share onImageClick and receive the clicked view v, which is how the
    // fragment tells them apart. None of them is stored on the target.
    view = Utils.findRequiredView(source, R.id.img1, "method 'onImageClick'");
    img1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onImageClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.img2, "method 'onImageClick'");
    img2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onImageClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.img3, "method 'onImageClick'");
    img3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onImageClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.img4, "method 'onImageClick'");
    img4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onImageClick(v);
      }
    });
    // The next, back and retry views bind only a method, so the fragment reaches them solely
    // through these click callbacks.
    view = Utils.findRequiredView(source, R.id.next, "method 'next'");
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.next();
      }
    });
    view = Utils.findRequiredView(source, R.id.back, "method 'goBackOnError'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goBackOnError();
      }
    });
    view = Utils.findRequiredView(source, R.id.retry, "method 'retryOnError'");
    retryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.retryOnError();
      }
    });
  }

  @Override
  public void unbind() {
    // Works on a local copy so the null check and all the clearing below refer to one reference.
    T target = this.target;
    // Throws instead of returning quietly, so a second unbind, or an unbind after a constructor
    // that failed partway, is reported.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clears every field the constructor set, so the fragment keeps no references to views that
    // may be discarded. After this point, any fragment code that reads these fields gets null.
    target.points = null;
    target.timeText = null;
    target.timeBar = null;
    target.addTime = null;
    target.feedbackButton = null;
    target.feedbackDesc = null;
    target.wordPreview = null;
    target.loadingIndicator = null;
    target.loadStatusWrapper = null;
    target.loadStatus = null;
    target.bigImage = null;
    target.bigImageDesc = null;
    target.guessWordWrapper = null;
    target.category = null;
    target.keyboardRow1 = null;
    target.keyboardRow2 = null;
    target.endWrapper = null;
    target.endStatus = null;
    target.lostControls = null;
    target.showSolutionCoins = null;
    target.showSolutionVideo = null;
    target.showSolutionAmount = null;
    target.wonControls = null;
    target.pointsPlus = null;
    target.coinsPlus = null;
    target.distractionTextBox = null;
    target.distractionText = null;
    target.distractionUser = null;
    target.distractionTime = null;
    target.distractionProfile = null;

    // Each listener captures the target, so removing it breaks the view-to-fragment link before
    // this binder drops its own reference to the view. All twelve listener views are handled in
    // this same clear-then-null pattern.
    addTimeView.setOnClickListener(null);
    addTimeView = null;
    feedbackButtonView.setOnClickListener(null);
    feedbackButtonView = null;
    bigImageView.setOnClickListener(null);
    bigImageView = null;
    showSolutionCoinsView.setOnClickListener(null);
    showSolutionCoinsView = null;
    showSolutionVideoView.setOnClickListener(null);
    showSolutionVideoView = null;
    img1View.setOnClickListener(null);
    img1View = null;
    img2View.setOnClickListener(null);
    img2View = null;
    img3View.setOnClickListener(null);
    img3View = null;
    img4View.setOnClickListener(null);
    img4View = null;
    nextView.setOnClickListener(null);
    nextView = null;
    backView.setOnClickListener(null);
    backView = null;
    retryView.setOnClickListener(null);
    retryView = null;

    // Cleared last. From here on a further unbind call hits the guard above and throws.
    this.target = null;
  }
}
