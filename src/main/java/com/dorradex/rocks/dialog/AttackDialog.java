/*
 * Full-screen dialog where the player picks one of three attacks against an opponent in the
 * running game and pays for it from the cached coin balance. onCreate enables each attack button
 * only when the balance covers its price. The distract attack is free until achievement 60 has
 * been recorded. A tap goes through issueDistract, attackBlur or attackBlackout, which block
 * further attacks through activity.game.canAttack and then call sendAttack. On success its
 * callback charges the coins and refreshes the activity and the owning fragment; on failure it
 * reopens attacking; in both cases it closes the dialog.
 */
package com.dorradex.rocks.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorradex.rocks.GameActivity;
import com.dorradex.rocks.R;
import com.dorradex.rocks.api.model.ApiResponse;
import com.dorradex.rocks.api.model.Player;
import com.dorradex.rocks.fragment.OverviewFragment;
import com.dorradex.rocks.helper.AnalyticsHelper;
import com.dorradex.rocks.helper.ApiErrorHandler;
import com.dorradex.rocks.helper.AppSetup;
import com.dorradex.rocks.helper.SoundPlayer;
import com.dorradex.rocks.helper.UiHelper;
import com.dorradex.rocks.view.DelayedProgressDialog;
import com.dorradex.rocks.view.FancyButton;

import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AttackDialog extends Dialog {
	@BindView(R.id.attack_distract) public FancyButton attackDistract;
	@BindView(R.id.attack_distract_video) public FancyButton attackDistractVideo;
	@BindView(R.id.attack_blur) public FancyButton attackBlur;
	@BindView(R.id.attack_blackout) public FancyButton attackBlackout;

	@BindView(R.id.attack_distract_coins) public TextView attackDistractCoins;
	@BindView(R.id.attack_blur_coins) public TextView attackBlurCoins;
	@BindView(R.id.attack_blackout_coins) public TextView attackBlackoutCoins;

	private GameActivity activity;
	private Player player;
	/**
	 * Used only by refreshOverview, and only when it is an OverviewFragment.
	 */
	private Fragment fragment;


	public AttackDialog(Fragment fragment, GameActivity activity, Player player) {
		super(fragment.getContext());
		this.fragment = fragment;
		this.activity = activity;
		this.player = player;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_attack);
		// Binding has to follow setContentView because ButterKnife looks the annotated views up in
		// the inflated layout. The window calls below make the dialog fill the screen on a
		// transparent background with no dimming.
		ButterKnife.bind(this);

		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		// A button is enabled when the balance is at least the price: 40 coins against a price of
		// 40 enables it, 39 coins do not.
		attackDistract.setEnabled(AppSetup.CachedData.getAvailableCoins() >= AppSetup.CachedData.priceList.attackDistractPrice);
		// When startupTracker is null, the video button keeps whatever enabled state the layout
		// gave it.
		if(AppSetup.startupTracker != null)
			attackDistractVideo.setEnabled(AppSetup.startupTracker.isVideoAvailable());
		attackBlur.setEnabled(AppSetup.CachedData.getAvailableCoins() >= AppSetup.CachedData.priceList.attackBlurPrice);
		attackBlackout.setEnabled(AppSetup.CachedData.getAvailableCoins() >= AppSetup.CachedData.priceList.attackBlackoutPrice);

		// Until achievement 60 is recorded, distract shows as free and is enabled whatever the
		// balance, which overrides the coin check above. The same condition below also recolours
		// the button.
		if (!AppSetup.AchievementList.isAchievement(60)) {
			attackDistractCoins.setText(R.string.free);
			attackDistract.setEnabled(true);
		} else
			attackDistractCoins.setText(String.valueOf(AppSetup.CachedData.priceList.attackDistractPrice));
		attackBlurCoins.setText(String.valueOf(AppSetup.CachedData.priceList.attackBlurPrice));
		attackBlackoutCoins.setText(String.valueOf(AppSetup.CachedData.priceList.attackBlackoutPrice));

		if (!AppSetup.AchievementList.isAchievement(60)) {
			attackDistract.setFillColors(UiHelper.getColor(R.color.limePrimary), UiHelper.getColor(R.color.greenDark));
			attackDistract.setLeftColors(UiHelper.getColor(R.color.greenDark), UiHelper.getColor(R.color.greenAccent));
		}
	}

	@OnClick(R.id.close_attack)
	public void closeAttack() {
		onBackPressed();
	}

	@OnClick(R.id.attack_distract)
	public void attackDistractCoins(){
		// Recording achievement 60 before sending makes the free distract a one-time offer, so the
		// next opening of the dialog shows the price and charges it.
		if(!AppSetup.AchievementList.isAchievement(60)) {
			AppSetup.AchievementList.addAchievement(60);
			issueDistract(true);
		}
		else
			issueDistract(false);
	}

	@OnClick(R.id.attack_distract_video)
	public void attackDistractVideo(){
		// Does nothing when the tracker is missing or reports no video; this handler only opens
		// the video and sends no attack itself.
		if(AppSetup.startupTracker != null && AppSetup.startupTracker.isVideoAvailable())
			AppSetup.startupTracker.showVideo(AnalyticsHelper.Placement.ATTACK_DISTRACT);
	}

	public void issueDistract(boolean promotion) {
		activity.game.canAttack = false;
		// nextInt(3) picks variation 0, 1 or 2, seeded from the current time. The promotion flag
		// swaps the price for 0 so nothing is charged.
		int distractVariation = new Random(System.currentTimeMillis()).nextInt(3);
		sendAttack(0, distractVariation, promotion ? 0 : AppSetup.CachedData.priceList.attackDistractPrice);
	}

	@OnClick(R.id.attack_blur)
	public void attackBlur() {
		// Attacking is blocked before the request goes out, and only the failure path turns it
		// back on.
		activity.game.canAttack = false;
		sendAttack(1, 0, AppSetup.CachedData.priceList.attackBlurPrice);
	}

	@OnClick(R.id.attack_blackout)
	public void attackBlackout() {
		activity.game.canAttack = false;
		sendAttack(2, 0, AppSetup.CachedData.priceList.attackBlackoutPrice);
	}

	/**
	 * attackType 0, 1 and 2 mean distract, blur and blackout, both in the request and in the
	 * charging switch below. coins is the amount charged once the request succeeds.
	 */
	private void sendAttack(int attackType, int variation, int coins) {
		DelayedProgressDialog progress = new DelayedProgressDialog(activity);
		progress.showDelayed(300);
		AppSetup.api.attack(
			activity.game.gameId,
			String.valueOf(attackType),
			variation,
			player.playerId,
			coins == 0 && AppSetup.AchievementList.isAchievement(60)
		).enqueue(new Callback<ApiResponse>() {
			@Override
			public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
				// An API error is routed into onFailure with null arguments. That shows the
				// undefined-error message rather than the internet one, dismisses the progress
				// dialog and restores canAttack.
				if(ApiErrorHandler.hasError(response, ApiErrorHandler.RequestType.ATTACK)) {
					onFailure(null, null);
					return;
				}
				progress.dismiss();
				Toast.makeText(getContext(), R.string.attack_success, Toast.LENGTH_SHORT).show();
				SoundPlayer.play("attack_issued");
				// The negated price goes to spendCoins with the spend type that matches the
				// attack, so a free distract passes 0. An attackType other than 0 to 2 charges
				// nothing.
				switch (attackType) {
					case 0:
						AppSetup.CachedData.spendCoins(-coins, AnalyticsHelper.Source.GAMEPLAY, AnalyticsHelper.SpendType.ATTACK_DISTRACT);
						break;
					case 1:
						AppSetup.CachedData.spendCoins(-coins, AnalyticsHelper.Source.GAMEPLAY, AnalyticsHelper.SpendType.ATTACK_BLUR);
						break;
					case 2:
						AppSetup.CachedData.spendCoins(-coins, AnalyticsHelper.Source.GAMEPLAY, AnalyticsHelper.SpendType.ATTACK_BLACKOUT);
						break;
				}
				if(activity != null && activity.game != null)
					AnalyticsHelper.logAttack(attackType, activity.game.currentRound);
				// canAttack stays false after a success, so the overview refresh still sees
				// attacking as blocked.
				activity.refreshCoins();
				refreshOverview();
				// closeAttack goes through onBackPressed, which cancels and so dismisses the
				// dialog.
				closeAttack();
			}

			@Override
			public void onFailure(Call<ApiResponse> call, Throwable t) {
				if(t != null) {
					ApiErrorHandler.logFailure(t, ApiErrorHandler.RequestType.ATTACK);
					UiHelper.showInternetError(getContext());
				} else {
					UiHelper.showUndefinedError(getContext());
				}
				progress.dismiss();
				// A failure reopens attacking, and nothing is charged because spendCoins runs only
				// on success.
				activity.game.canAttack = true;
				refreshOverview();
				closeAttack();
			}
		});
	}

	/**
	 * Only an OverviewFragment is told to update its attack state; any other owner is left alone.
	 */
	private void refreshOverview() {
		if (fragment instanceof OverviewFragment)
			((OverviewFragment) fragment).updateAttackEnabled();
	}


}
