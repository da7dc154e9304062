/*
 * Runs the category step of the tutorial. A fortune wheel is filled with categories, and
 * dismissing the intro overlay shown in onStart starts a spin. A four-second countdown then runs
 * in the status text, after which the wheel is forced to land on Category.TERMS whatever its
 * rotation. The result callback enables the next button, which hands over to the activity's game
 * screen. The activity field is read in onCreateView, onStart and the handlers, so it must be set
 * before the view is created.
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

import com.dorradex.rocks.R;
import com.dorradex.rocks.TutorialActivity;
import com.dorradex.rocks.adapter.HomeAdapter;
import com.dorradex.rocks.helper.AppSetup;
import com.dorradex.rocks.helper.Category;
import com.dorradex.rocks.view.FancyButton;
import com.dorradex.rocks.view.FortuneWheel;
import com.dorradex.rocks.view.IntroView;

import java.util.Random;

public class TutorialCategoryFragment extends BaseGameFragment implements FortuneWheel.ResultListener {

    @BindView(R.id.game_info)
    public View gameInfo;

    @BindView(R.id.fortune_wheel)
    public FortuneWheel fortuneWheel;

    @BindView(R.id.flag)
    public ImageView flag;

    @BindView(R.id.fortune_status)
    public TextView fortuneStatus;

    @BindView(R.id.again)
    public FancyButton again;

    @BindView(R.id.next)
    public FancyButton next;

    @BindView(R.id.loading_indicator2)
    public View loadingIndicator;

    @BindView(R.id.coins_extra_spin)
    public TextView coinsPerSpin;

    /**
     * Public and not set by newInstance, so the owner must assign it.
     */
    public TutorialActivity activity;

    private Random random;

    public static TutorialCategoryFragment newInstance() {
        return new TutorialCategoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choose_category, container, false);
        ButterKnife.bind(this, view);
        // Lobby info comes from activity.gameConfig, so activity must already be assigned at this
        // point.
        HomeAdapter.bindLobby(gameInfo, activity.gameConfig);
        fortuneWheel.setResultListener(this);
        // Both buttons start disabled. Only onResult enables next, and nothing in this class
        // enables again.
        again.setEnabled(false);
        next.setEnabled(false);
        coinsPerSpin.setText(String.valueOf(AppSetup.CachedData.priceList.rerollPrice));

        // every second slot gets the first category, the others the following ones
        for (int i=0; i<8; i++) {
            // For i = 0..7 the index sequence is 0, 1, 0, 2, 0, 3, 0, 4; for example i = 3 gives
            // round(1.5 + 0.5) = 2. Category therefore needs at least five values.
            fortuneWheel.addItem(Category.values()[i % 2 == 0 ? 0 : Math.round((float) i / 2 + 0.5f)]);
        }

        // Seeded with the current time and used once, to give the wheel a starting value in [0,
        // 360).
        random = new Random(System.currentTimeMillis());
        fortuneWheel.setSpinAmount(random.nextFloat()*360);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The overlay appears after a 400 ms delay, and dismissing it spins the wheel by the same
        // path as tapping it.
        new IntroView.Builder(activity)
                .addCircleTarget(fortuneStatus)
                .setTargetRadius("60dp")
                .setTitle(R.string.tutorial_step_1_title)
                .setDescription(getContext().getResources().getString(R.string.tutorial_step_1_desc, getContext().getResources().getString(R.string.go)))
                .setBubbleVisible(false)
                .setOnDismiss(new Runnable() {
                    @Override
                    public void run() {
                        turnWheel();
                    }
                })
                .setDelay(400L)
                .show();
    }

    @OnClick(R.id.fortune_wheel)
    public void turnWheel() {
        // Taps while canSpin() is false do nothing, so next keeps its current state.
        if (fortuneWheel.canSpin()) {
            next.setEnabled(false);
            fortuneWheel.spin();

            // Ticks every 100 ms over 4 seconds, and the status shows the remaining seconds
            // rounded: 3550 ms shows "4" and 1400 ms shows "1".
            new CountDownTimer(4000L, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    fortuneStatus.setText(String.valueOf(Math.round((float) millisUntilFinished / 1000)));
                }

                @Override
                public void onFinish() {
                    // onFinish gets no final tick of its own, so it calls onTick(0) to show "0"
                    // before the wheel is disabled and sent to TERMS.
                    onTick(0);
                    fortuneWheel.setEnabled(false);
                    fortuneWheel.landOn(Category.TERMS);
                }
            }.start();
        }
    }

    @OnClick(R.id.next)
    public void next() {
        activity.showGameScreen();
    }

    @Override
    public boolean onBackPressed() {
        return activity.confirmEndTutorial();
    }
    
    @Override
    public void onResult(Category category) {
        // Clears the countdown digit and unlocks next; the category argument is not used.
        fortuneStatus.setText("");
        next.setEnabled(true);
    }
}
