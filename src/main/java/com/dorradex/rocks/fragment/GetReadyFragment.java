/*
 * Shows a waiting screen before a round. onCreateView binds the layout, fills in the lobby info
 * and the language flag, then requests the game state for the current game id. On success, a
 * GameState built from the response and 3 is stored on the activity. The category's color, icon
 * and name then replace the loading indicator, its images are preloaded, and a three-second
 * countdown starts. At zero the countdown sets playPending and opens the game screen. An error
 * response, an unknown category or a network failure instead sends the activity to an error
 * fragment.
 */
package com.dorradex.rocks.fragment;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorradex.rocks.R;
import com.dorradex.rocks.api.model.QuizCategory;
import com.dorradex.rocks.adapter.HomeAdapter;
import com.dorradex.rocks.helper.AppSetup;
import com.dorradex.rocks.helper.ApiErrorHandler;
import com.dorradex.rocks.helper.Category;
import com.dorradex.rocks.helper.UiHelper;
import com.dorradex.rocks.helper.ViewUtils;
import com.dorradex.rocks.helper.cache.GameState;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetReadyFragment extends BaseGameFragment {

  /**
   * Stays null until the delayed runnable first starts the count; onResume and onPause use that
   * null to tell whether a countdown has ever begun.
   */
  private CountDownTimer countdownTimer;

  @BindView(R.id.loading_indicator2) public View loadingIndicator;
  @BindView(R.id.countdown) public TextView countdown;
  @BindView(R.id.flag) public ImageView flag;
  @BindView(R.id.game_info) public View gameInfo;

  @BindView(R.id.category_wrapper) public View categoryWrapper;
  @BindView(R.id.category_color) public AppCompatImageView categoryColor;
  @BindView(R.id.category_icon) public ImageView categoryIcon;
  @BindView(R.id.category_name) public TextView categoryName;

  /**
   * Always returns true, whether the countdown is running or not.
   */
  @Override
  public boolean onBackPressed() {
    return true;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_get_ready, container, false);
    ButterKnife.bind(this, v);
    // Filled from the activity's game before the network call, so it is shown while the round
    // loads.
    HomeAdapter.bindLobby(gameInfo, gameActivity.game);
    // The flag is only set and shown when language is non-empty; otherwise it keeps its layout
    // visibility.
    if (!ViewUtils.isEmpty(gameActivity.game.language)) {
      flag.setImageResource(UiHelper.getFlagResource(gameActivity.game.language));
      flag.setVisibility(View.VISIBLE);
    }
    // The reply decides between showing the category with its countdown and switching to the error
    // screen.
    AppSetup.api.getGameState(gameActivity.game.gameId)
        .enqueue(new Callback<QuizCategory>() {
          @Override
          public void onResponse(final Call<QuizCategory> call, final Response<QuizCategory> response) {
            // An error response goes through the same onFailure path with a null throwable. Only
            // real network failures are logged, but every failure shows the error.
            if (ApiErrorHandler.hasError(response,
                ApiErrorHandler.RequestType.GET_ROUND)) {
              onFailure(call, null);
            } else {
              // Stored before the view work, so the state already exists when the countdown later
              // opens the game screen.
              gameActivity.gameState =
                  new GameState(response.body(), 3);
              gameInfo.post(new Runnable() {
                @Override
                public void run() {
                  // An unknown categoryId gives null and is handled like a failed request.
                  final Category category = Category.fromId(response.body().categoryId);
                  if (category != null) {
                    categoryColor.setSupportBackgroundTintList(ColorStateList.valueOf(
                        UiHelper.getColor(category.color)));
                    categoryIcon.setImageResource(category.iconRes);
                    categoryName.setText(category.nameRes);
                    // Shows 3 before the timer's first tick, matching its 3000 ms length.
                    countdown.setText(String.valueOf(3));
                    ViewUtils.crossfade(loadingIndicator, categoryWrapper);
                    ViewUtils.animateIn(categoryColor);
                    gameActivity.gameState.preloadImages();
                    // Waits 500 ms so the crossfade and animation have started before the count
                    // begins. In the background the count is stopped at once, and onResume
                    // starts it again.
                    gameInfo.postDelayed(new Runnable() {
                      @Override
                      public void run() {
                        startCountdown();
                        if (!isResumed()) countdownTimer.cancel();
                      }
                    }, 500L);
                  } else {
                    onFailure(call, null);
                  }
                }
              });

            }
          }

          @Override
          public void onFailure(Call<QuizCategory> call, Throwable t) {
            if (t != null) {
              ApiErrorHandler.logFailure(t,
                  ApiErrorHandler.RequestType.GET_ROUND);
            }
            gameActivity.showFragment(R.string.err_undefined);
          }
        });
    return v;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Only restarts a countdown that was already started once. Each restart begins again from
    // three seconds, not from the time that was left.
    if (countdownTimer != null) {
      startCountdown();
    }
  }

  @Override
  public void onPause() {
    super.onPause();

    if (countdownTimer != null) {
      countdownTimer.cancel();
    }
  }

  private void startCountdown() {
    // Cancels any running timer first, so two timers never update the same label.
    if (countdownTimer != null) countdownTimer.cancel();
    // Three-second countdown, updated every 100 ms
    countdownTimer = new CountDownTimer(3000L, 100L) {
      @Override
      public void onTick(long millisUntilFinished) {
        // Rounds to the nearest second: 2,600 ms left shows 3, 2,400 ms shows 2, and ticks under
        // 500 ms show 0.
        countdown.setText(String.valueOf(Math.round(millisUntilFinished / 1000.0f)));
      }

      @Override
      public void onFinish() {
        // Forces the label to 0, since CountDownTimer calls onFinish rather than ticking at zero.
        onTick(0);
        // Skips the switch if the activity is gone, destroyed or finishing; playPending is set
        // just before showGameScreen(true) runs.
        if (gameActivity != null && !gameActivity.destroyed && !gameActivity.isFinishing()) {
          gameActivity.playPending = true;
          gameActivity.showGameScreen(true);
        }
      }
    };
    countdownTimer.start();
  }

  public static GetReadyFragment newInstance() {
    return new GetReadyFragment();
  }
}
