/*
 * Lets the player spin a fortune wheel to choose the category for the next turn in the current
 * game, then sends that choice to the server. onCreateView fills the lobby header, builds the
 * eight-slot wheel and hides the controls. A wheel tap runs a four-second countdown and then lands
 * the wheel on a randomly chosen category; onResult stores its id and shows the next and reroll
 * buttons. One reroll is allowed, paid for in coins. next() sends the choice with playTurn and, on
 * success, switches the activity to the game screen. The flags spunAgain, wheelSpun and
 * resultReported carry state between these steps and decide what onBackPressed returns.
 */
package com.dorradex.rocks.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.florent37.viewanimator.ViewAnimator;
import com.dorradex.rocks.R;
import com.dorradex.rocks.adapter.HomeAdapter;
import com.dorradex.rocks.api.model.ApiResponse;
import com.dorradex.rocks.api.model.Game;
import com.dorradex.rocks.helper.AnalyticsHelper;
import com.dorradex.rocks.helper.ApiErrorHandler;
import com.dorradex.rocks.helper.AppSetup;
import com.dorradex.rocks.helper.Category;
import com.dorradex.rocks.helper.UiHelper;
import com.dorradex.rocks.helper.ViewUtils;
import com.dorradex.rocks.view.FancyButton;
import com.dorradex.rocks.view.FortuneWheel;

import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CategoryFragment extends BaseGameFragment implements FortuneWheel.ResultListener {

    /**
     * Set only by newInstance. When false, the header shows the round counter one higher, and the
     * counter is raised by one after a successful turn.
     */
    private boolean fromHome;
    @BindView(R.id.flag)
    public ImageView flag;
    @BindView(R.id.control_wrapper)
    public View controlWrapper;
    @BindView(R.id.game_info)
    public View gameInfo;
    @BindView(R.id.loading_indicator2)
    public View loadingIndicator;
    @BindView(R.id.coins_extra_spin)
    public TextView coinsPerSpin;
    @BindView(R.id.fortune_wheel)
    public FortuneWheel fortuneWheel;
    @BindView(R.id.fortune_status)
    public TextView fortuneStatus;
    @BindView(R.id.next)
    public FancyButton next;
    @BindView(R.id.again)
    public FancyButton again;
    private boolean spunAgain = false;
    private boolean wheelSpun = false;
    private boolean resultReported = false;
    /**
     * -1 means no result yet. next() does nothing until onResult sets a value.
     */
    private int selectedIndex = -1;
    /**
     * Created in onCreateView, and only when a game is present.
     */
    private Random random;

    public static CategoryFragment newInstance(boolean fromHome) {
        CategoryFragment fragment = new CategoryFragment();
        fragment.fromHome = fromHome;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choose_category, container, false);
        ButterKnife.bind(this, view);

        // Without an activity game, none of the setup runs, so the wheel has no items and random
        // stays null.
        if (gameActivity != null && gameActivity.game != null) {
            // Bind the header with the round counter temporarily advanced
            if (!fromHome) {
                gameActivity.game.currentRound++;
            }
            // Restoring the counter right after binding leaves the game data unchanged until
            // next() succeeds.
            HomeAdapter.bindLobby(gameInfo, gameActivity.game);
            if (!fromHome) {
                gameActivity.game.currentRound--;
            }

            if (!ViewUtils.isEmpty(gameActivity.game.language)) {
                flag.setImageResource(UiHelper.getFlagResource(gameActivity.game.language));
                flag.setVisibility(View.VISIBLE);
            }

            fortuneWheel.setResultListener(this);
            again.setEnabled(false);
            next.setEnabled(false);

            coinsPerSpin.setText(String.valueOf(AppSetup.CachedData.priceList.rerollPrice));

            // Even slots get the first category, odd slots categories 1 to 4
            for (int i = 0; i < 8; i++) {
                // Worked through the formula: i=1 gives round(1.0)=1, i=3 gives 2, i=5 gives 3 and
                // i=7 gives 4, so the slots read 0,1,0,2,0,3,0,4 around the wheel.
                fortuneWheel.addItem(Category.values()[i % 2 == 0 ? 0 : Math.round(i / 2f + 0.5f)]);
            }
            random = new Random(System.currentTimeMillis());
            // A random starting rotation between 0 and 360.
            fortuneWheel.setSpinAmount(random.nextFloat() * 360);

            // The wheel and its status start at zero scale and pop in from 400 ms, while the
            // header slides down from -400.
            fortuneWheel.setScaleX(0);
            fortuneStatus.setScaleX(0);
            fortuneWheel.setScaleY(0);
            fortuneStatus.setScaleY(0);

            ViewAnimator.animate(gameInfo).translationY(-400f, 0f).duration(500).start();

            ViewAnimator.animate(fortuneWheel, fortuneStatus).scale(0,1).duration(400).startDelay(400).start();

            // The controls stay hidden until onResult runs.
            controlWrapper.setAlpha(0f);
        }

        return view;
    }

    @OnClick(R.id.fortune_wheel)
    public void turnWheel() {
        // This is set before the check because this fragment's onBackPressed() returns false until
        // it is true.
        wheelSpun = true;
        if (fortuneWheel.canSpin()) {
            next.setEnabled(false);
            fortuneWheel.spin();
            // Counts down 4000 ms, ticking every 100 ms. For example, l=3950 shows
            // round(3.95)="4". onFinish calls onTick(0) itself so the label ends on "0".
            new CountDownTimer(4000, 100) {
                @Override
                public void onTick(long l) {
                    fortuneStatus.setText(String.valueOf(Math.round(l / 1000f)));
                }

                @Override
                public void onFinish() {
                    onTick(0);
                    // A disabled wheel gets no clicks, so turnWheel can't run again until
                    // spinAgain re-enables it.
                    fortuneWheel.setEnabled(false);
                    // Half of the spins stop at TERMS, the rest at one of categories 1 to 4
                    if(random.nextInt(2) == 1) {
                        fortuneWheel.landOn(Category.TERMS);
                    } else {
                        fortuneWheel.landOn(Category.values()[random.nextInt(4) + 1]);
                    }
                }
            }.start();
        }
    }

    @OnClick(R.id.again)
    public void spinAgain() {
        // Passes the negated reroll price to spendCoins, then refreshes the activity's coin
        // display.
        AppSetup.CachedData.spendCoins(-AppSetup.CachedData.priceList.rerollPrice, AnalyticsHelper.Source.GAMEPLAY, AnalyticsHelper.SpendType.CHANGE_CATEGORY);
        gameActivity.refreshCoins();

        // The controls slide 400 down out of view during the new spin; onResult slides them back.
        ViewAnimator.animate(controlWrapper).translationY(0, 400).duration(350).start();
        again.setEnabled(false);
        fortuneWheel.setEnabled(true);
        turnWheel();
        // Set after turnWheel(). onResult reads it later to keep "again" disabled, and
        // next() sends it to the server.
        spunAgain = true;
    }

    @OnClick(R.id.next)
    public void next() {
        if (selectedIndex != -1) {
            // Saved so that a network failure can restore the reroll button to the state it had
            // before the request.
            final boolean wasEnabled = again.getEnabledState();
            ViewUtils.swapViews(next, loadingIndicator);
            again.setEnabled(false);
            // Sends the game ID, the category id stored by onResult, and whether the reroll was
            // used.
            AppSetup.api.playTurn(this.gameActivity.game.gameId, selectedIndex, spunAgain)
                    .enqueue(new Callback<ApiResponse>() {
                        @Override
                        public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                            // If the fragment is no longer attached when the reply arrives,
                            // nothing touches its views.
                            if (getContext() == null) {
                                return;
                            }
                            if (ApiErrorHandler.hasError(response, ApiErrorHandler.RequestType.CHOOSE_CATEGORY)) {
                                UiHelper.showUndefinedError(getContext());
                                ViewUtils.swapViews(loadingIndicator, next);
                                // Makes onBackPressed() return false from now on.
                                resultReported = true;
                            } else {
                                gameActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        gameActivity.startGame = true;
                                        gameActivity.game.status = Game.GameStatus.PLAY.toString();
                                        if (!fromHome) {
                                            // Here the round is raised for real, matching the
                                            // value the header previewed.
                                            gameActivity.game.currentRound++;
                                        }
                                        gameActivity.showGameScreen(true);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(Call<ApiResponse> call, Throwable t) {
                            if (getContext() == null) {
                                return;
                            }
                            ApiErrorHandler.logFailure(t, ApiErrorHandler.RequestType.CHOOSE_CATEGORY);
                            ViewUtils.swapViews(loadingIndicator, next);
                            UiHelper.showInternetError(getContext());
                            // Makes onBackPressed() return false from now on.
                            resultReported = true;
                            again.setEnabled(wasEnabled);
                        }
                    });
        }
    }

    @Override
    public void onResult(Category category) {
        fortuneStatus.setText("");
        // The reroll is offered only when the available coins cover the price and no reroll has
        // been used yet.
        again.setEnabled(AppSetup.CachedData.getAvailableCoins() >= AppSetup.CachedData.priceList.rerollPrice && !spunAgain);
        next.setEnabled(true);
        // Setting this is what lets next() act.
        selectedIndex = category.id;
        // The controls slide up from 400 and fade in from the alpha of 0 set in onCreateView.
        ViewAnimator.animate(controlWrapper).translationY(400, 0).duration(350).alpha(1).start();
    }

    @Override
    public boolean onBackPressed() {
        // True from the first wheel tap until a playTurn error or failure sets resultReported; a
        // successful turn leaves it true.
        return wheelSpun && !resultReported;
    }

}
