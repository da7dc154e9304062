/*
 * Shows a full-screen, transparent celebration dialog for one reward: either premium status, shown
 * as the cached user's profile picture, or a number of coins, shown as a coin picture picked by
 * amount. The static factories create the dialog, set which reward it shows and call show().
 * onCreate then binds the views, plays a sound, runs staggered pop-in animations and starts
 * fireworks after a short delay. A tap on the background goes through back handling to dismiss(),
 * which refuses to close for the first 2500 ms and, for coins, credits the amount to the cached
 * balance before refreshing the current activity's coin display.
 */
package com.dorradex.rocks.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.CycleInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.florent37.viewanimator.ViewAnimator;
import com.dorradex.rocks.BaseActivity;
import com.dorradex.rocks.CoreApplication;
import com.dorradex.rocks.R;
import com.dorradex.rocks.api.model.Player;
import com.dorradex.rocks.helper.AnalyticsHelper;
import com.dorradex.rocks.helper.AppSetup;
import com.dorradex.rocks.helper.SoundPlayer;
import com.dorradex.rocks.helper.UiHelper;
import com.dorradex.rocks.view.FireworkView;
import com.dorradex.rocks.view.GodRays;
import com.dorradex.rocks.view.ProfileImage;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class YouReceiveDialog extends Dialog implements View.OnClickListener {

    @BindView(R.id.container)
    public RelativeLayout container;
    @BindView(R.id.god_rays)
    public GodRays godRays;
    @BindView(R.id.image)
    public ImageView image;
    @BindView(R.id.profile)
    public ProfileImage profile;
    @BindView(R.id.what)
    public TextView what;
    /**
     * premium and coins are read in onCreate, which runs on the first show(), so the factory
     * methods must set them before calling show().
     */
    private boolean premium = false;
    private int coins = 0;
    @BindView(R.id.title)
    public TextView title;
    @BindView(R.id.fireworks)
    public FireworkView fireworkView;
    /**
     * Milliseconds set in onCreate; while it is still 0, the elapsed time in dismiss() is the
     * whole clock value, so the 2500 ms guard never blocks.
     */
    private double openedAt = 0;

    public static void showPremium(Context context) {
        YouReceiveDialog dialog = new YouReceiveDialog(context);
        dialog.premium = true;
        dialog.show();
    }

    /**
     * An amount of zero or less shows nothing; a positive amount is only credited later, in
     * dismiss().
     */
    public static void showCoins(Context context, int amount) {
        if(amount > 0) {
            YouReceiveDialog dialog = new YouReceiveDialog(context);
            dialog.coins = amount;
            dialog.show();
        }
    }

    public YouReceiveDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or the window refuses
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_you_receive);
        ButterKnife.bind(this);
        openedAt = System.currentTimeMillis();
        // A transparent background, a MATCH_PARENT layout, the fullscreen flag and no dimming
        // together let the effect cover the whole screen without a darkened backdrop.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ((View) godRays.getParent()).setOnClickListener(this);

        SoundPlayer.play("won_game");
        if(premium) {
            profile.setVisibility(View.VISIBLE);
            what.setText(R.string.premium);
            profile.setUser(Player.fromProfile(AppSetup.CachedData.user));
            // The spin starts at 1200 ms, just after the profile's 250 ms delay and 1000 ms pop-in
            // have finished.
            profile.postDelayed(new Runnable() {
                @Override
                public void run() {
                    profile.startSpin();
                }
            }, 1200);

            // These views start invisible and at zero scale so none of them shows at full size
            // before its start delay; the title and label only appear at 3000 and 3050 ms, after
            // the profile.
            title.setAlpha(0f);
            what.setAlpha(0f);
            profile.setScaleX(0f);
            profile.setScaleY(0f);

            ViewAnimator
                    .animate(profile)
                        .alpha(1)
                        .scale(0, 1)
                        .interpolator(new OvershootInterpolator(3))
                        .duration(1000)
                        .startDelay(250)
                    .start();

            ViewAnimator
                    .animate(title)
                        .alpha(1)
                        .scale(0, 1)
                        .interpolator(new OvershootInterpolator())
                        .duration(700)
                        .startDelay(3000)
                    .start();


            ViewAnimator
                    .animate(what)
                        .alpha(1)
                        .scale(0, 1)
                        .interpolator(new OvershootInterpolator())
                        .duration(1000)
                        .startDelay(3050)
                    .start();
        }

        if (coins > 0) {
            // Amounts that have their own coin picture; others fall back to coins_4
            List<Integer> coinImageLevels = Arrays.asList(750,1250,2500,5500,12000,20000,35000);
            int[] coinImages = new int[]{
                    R.drawable.coins_2,
                    R.drawable.coins_3,
                    R.drawable.coins_4,
                    R.drawable.coins_5,
                    R.drawable.coins_7,
                    R.drawable.coins_8,
                    R.drawable.coins_9
            };

            image.setVisibility(View.VISIBLE);
            // The two lists match by position and must keep the same length and order. For
            // example, 2500 is at index 2 of the levels, so coinImages[2] is shown, while 3000 is
            // not listed and gets the fallback.
            if (coinImageLevels.contains(coins)) {
                image.setImageResource(coinImages[coinImageLevels.indexOf(coins)]);
            } else {
                image.setImageResource(R.drawable.coins_4);
            }
            what.setText(UiHelper.formatString(R.string.x_coins, coins));

            title.setAlpha(0f);
            what.setAlpha(0f);
            image.setScaleX(0f);
            image.setScaleY(0f);

            // After the pop-in, andAnimate adds a vertical offset from 0 to 10 on the same image,
            // and CycleInterpolator(50) swings it back and forth 50 times across the 100000 ms
            // duration.
            ViewAnimator
                    .animate(image)
                    .alpha(1)
                    .scale(0, 1)
                    .interpolator(new OvershootInterpolator(4))
                    .duration(1000)
                    .startDelay(250)
                    .andAnimate(image)
                    .translationY(0, 10)
                    .duration(100000)
                    .interpolator(new CycleInterpolator(50))
                    .start();

            // In the coin case the title and label follow the image closely, at 450 and 500 ms
            // against the image's 250 ms.
            ViewAnimator
                    .animate(title)
                    .alpha(1)
                    .scale(0, 1)
                    .interpolator(new OvershootInterpolator())
                    .duration(700)
                    .startDelay(450)
                    .start();


            ViewAnimator
                    .animate(what)
                    .alpha(1)
                    .scale(0, 1)
                    .interpolator(new OvershootInterpolator())
                    .duration(1000)
                    .startDelay(500)
                    .start();
        }

        // The screen size in pixels comes from the default display and is kept in a final Point so
        // the delayed runnable can capture it.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);

        // Bursts begin 500 ms after creation; spawnBursts gets 15, then the height, then the
        // width, then 4000.
        fireworkView.postDelayed(new Runnable() {
            @Override
            public void run() {
                fireworkView.spawnBursts(new Random(), 15, size.y, size.x, 4000);
            }
        }, 500);
    }

    @Override
    public void onClick(View v) {
        // A tap on the god rays' parent takes the dialog's back handling, which cancels and so
        // ends in dismiss(), under the same time guard.
        onBackPressed();
    }

    @Override
    public void dismiss() {
        // Ignore dismissal while the opening animation is still running
        if (System.currentTimeMillis() - openedAt < 2500) {
            return;
        }
        // Coins are credited only after a dismissal has passed the guard, so an early, blocked
        // dismissal credits nothing. The current activity is cast to BaseActivity to refresh its
        // coin display.
        super.dismiss();
        if (coins > 0) {
            AppSetup.CachedData.addCoins(coins, AnalyticsHelper.Source.NONE, AnalyticsHelper.IncomeType.NONE);
            ((BaseActivity) CoreApplication.currentActivity.get()).refreshCoins();
        }
    }
}
