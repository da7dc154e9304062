/*
 * Builds the screen shown after a finished game and drives what the player can do there.
 * onCreateView restores the spin count from the saved Bundle and the game state from
 * AppSetup.roundCache, then fills the rank stats. It then takes one of two branches: a win shows
 * fireworks and a fortune wheel, and a loss or draw dismisses the game on the server. spinWheel
 * starts the wheel, asks the server for the prize and lands the wheel on it; FortuneWheel then
 * calls onResult, which shows and credits the reward. Button handlers make Retrofit calls and swap
 * each button with its loader until the callback returns.
 */
package com.dorradex.rocks.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorradex.rocks.CoreApplication;
import com.dorradex.rocks.NewGameActivity;
import com.dorradex.rocks.R;
import com.dorradex.rocks.api.model.ApiResponse;
import com.dorradex.rocks.api.model.Game;
import com.dorradex.rocks.api.model.Player;
import com.dorradex.rocks.api.model.RewardItem;
import com.dorradex.rocks.adapter.HomeAdapter;
import com.dorradex.rocks.avatar.AvatarPart;
import com.dorradex.rocks.avatar.AvatarRegistry;
import com.dorradex.rocks.helper.AdEvents;
import com.dorradex.rocks.helper.AnalyticsHelper;
import com.dorradex.rocks.helper.ApiErrorHandler;
import com.dorradex.rocks.helper.AppSetup;
import com.dorradex.rocks.helper.Category;
import com.dorradex.rocks.helper.SoundPlayer;
import com.dorradex.rocks.helper.UiHelper;
import com.dorradex.rocks.helper.ViewUtils;
import com.dorradex.rocks.helper.cache.GameState;
import com.dorradex.rocks.view.DelayedProgressDialog;
import com.dorradex.rocks.view.FancyButton;
import com.dorradex.rocks.view.FireworkView;
import com.dorradex.rocks.view.FortuneWheel;

import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows user win/loss information after game is finished
 */

public class GameOverFragment extends BaseGameFragment implements FortuneWheel.ResultListener
{
	@BindView(R.id.fortune_wheel)
	public FortuneWheel fortuneWheel;
	@BindView(R.id.fortune_status)
	public TextView fortuneStatus;
	@BindView(R.id.fireworks)
	public FireworkView fireworks;
	@BindView(R.id.game_info)
	public View gameInfo;
	@BindView(R.id.play_again)
	public FancyButton playAgain;
	@BindView(R.id.play_again_loading)
	public View playAgainLoader;
	@BindView(R.id.add_as_friend)
	public FancyButton addAsFriend;
	@BindView(R.id.add_as_friend_loading)
	public View addAsFriendLoader;
	@BindView(R.id.next)
	public FancyButton next;
	@BindView(R.id.watch_video)
	public FancyButton watchVideo;
	@BindView(R.id.spin_again)
	public ImageView spinAgain;
	@BindView(R.id.win_wrapper)
	public View winWrapper;
	@BindView(R.id.lost_wrapper)
	public View lostWrapper;
	@BindView(R.id.win_image)
	public ImageView winImage;
	@BindView(R.id.revenge_text)
	public TextView revengeText;
	@BindView(R.id.stats_wrapper)
	public View statsWrapper;
	@BindView(R.id.stats_rank)
	public TextView statsRank;
	@BindView(R.id.stats_points)
	public TextView statsPoints;
	@BindView(R.id.stats_points_delta)
	public TextView statsPointsDelta;
	@BindView(R.id.stats_points_delta_icon)
	public ImageView statsPointsDeltaIcon;
	@BindView(R.id.item_background)
	public View itemBackground;
	@BindView(R.id.item_icon)
	public ImageView itemIcon;
	@BindView(R.id.item_name)
	public TextView itemName;
	@BindView(R.id.control_wrapper)
	public View controlWrapper;
	@BindView(R.id.fortune_wrapper)
	public View fortuneWrapper;
	@BindView(R.id.pre_lost_wrapper)
	public View preLostWrapper;
	@BindView(R.id.pre_lost_image)
	public ImageView preLostImage;
	@BindView(R.id.smiley)
	public ImageView smiley;

	/**
	 * Seeded per game in onCreateView, so the image picks and the wheel's start angle repeat for
	 * the same hash code.
	 */
	private Random random;
	private Player opponent;
	/**
	 * Set only in the win branch; it gates offer-driven spins and lets next() skip the dismiss
	 * request.
	 */
	private boolean won;
	/**
	 * Prize from the latest successful roll, read by onResult when the wheel stops.
	 */
	private RewardItem bonusResult;
	/**
	 * Counts successful rolls, from 0 to at most 2; it survives view rebuilds through
	 * onSaveInstanceState.
	 */
	private int spinCount = 0;
	/**
	 * Once true, the second spin no longer needs a video ad.
	 */
	private boolean offerCompleted;
	/**
	 * Set by a failed roll so the next onResult skips the reward display; onResult clears it
	 * again.
	 */
	private boolean rollFailed;
	/**
	 * Set by any response to the first dismiss request, even an error one, so next() does not send
	 * it a second time.
	 */
	private boolean dismissed = false;

	public static GameOverFragment newInstance()
	{
		return new GameOverFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		boolean resumed = false;

		// The instance is not retained, so all state here must come back from the Bundle and
		// roundCache.
		setRetainInstance(false);
		if (AppSetup.startupTracker != null) {
			AppSetup.startupTracker.onScreenShown();
		}

		// A saved Bundle means the view is being rebuilt, so the intro animations are skipped
		// below.
		if (savedInstanceState != null) {
			spinCount = savedInstanceState.getInt("spinCount", 0);
			resumed = true;
		}

		View contentView = inflater.inflate(R.layout.fragment_game_over, container, false);

		ButterKnife.bind(this, contentView);

		// Looks up a missing gameState in the round cache by game id, and starts a fresh
		// GameState(null, 0) if none is cached.
		if (gameActivity.gameState == null) {
			if (AppSetup.roundCache == null) {
				AppSetup.init(getContext());
			}

			// With no game there is nothing to show, so the inflated layout is returned without
			// data.
			if (gameActivity.game == null) {
				return contentView;
			}

			GameState gameState = AppSetup.roundCache.get(gameActivity.game.gameId);

			if (gameState != null) {
				gameActivity.gameState = gameState;
			} else {
				gameActivity.gameState = new GameState(null, 0);
			}
		}

		random = new Random(gameActivity.game.hashCode());

		HomeAdapter.bindLobby(gameInfo, gameActivity.game);

		List<Player> players = gameActivity.sortedPlayers();
		// sortedPlayers puts the local player first and the opponent second.
		Player self = players.get(0);

		opponent = players.get(1);

		// The winner holds either "both" for a draw or a player id.
		boolean draw = gameActivity.game.winner.equals("both");
		boolean won = gameActivity.game.winner.equals(self.playerId);
		boolean lost = gameActivity.game.winner.equals(opponent.playerId);
		// A win adds 5 on top of rpGiven, a loss subtracts rpGiven, and a draw adds it. With
		// rpGiven = 3 the results are: win 8, loss -3, draw 3.
		int pointsDelta = (won ? 5 : 0) + gameActivity.game.rpGiven * (lost ? -1 : 1);
		int deltaTextColor = UiHelper.getColor(pointsDelta < 0 ? R.color.rankDown : R.color.rankUp);

		statsRank.setText(String.format(Locale.getDefault(), "%d.", AppSetup.CachedData.localRank));
		// Shows the cached points plus the delta. The delta text is the absolute value, and the
		// sign is carried by the arrow icon and the colour.
		statsPoints.setText(String.valueOf(AppSetup.CachedData.rankPoints + pointsDelta));
		statsPointsDelta.setText(String.valueOf(Math.abs(pointsDelta)));
		statsPointsDelta.setTextColor(deltaTextColor);
		statsPointsDeltaIcon.setImageResource(pointsDelta < 0 ? R.drawable.arrow_circle_down : R.drawable.arrow_circle_up);
		statsPointsDeltaIcon.setColorFilter(deltaTextColor);

		// Fills the wheel with every category from BONUS to COINS_100 by index, both ends
		// included.
		if (won && !lost && !draw) {
			CoreApplication.pendingGameReturn = true;
			CoreApplication.sessionStarted = true;

			for (int i = Category.BONUS.index; i <= Category.COINS_100.index; i++) {
				fortuneWheel.addItem(Category.fromIndex(i));
			}

			winImage.setImageResource(random.nextBoolean() ? R.drawable.girl_win : R.drawable.boy_win);
			winWrapper.setVisibility(View.VISIBLE);
			revengeText.setText(R.string.play_again);
			this.won = true;
			// Next waits for the first spin, which a rebuilt view may already have had.
			next.setEnabled(spinCount > 0);

			// On a rebuild, jumps straight to the layout that showWinAnimation ends in: stats
			// hidden, controls and wheel visible.
			if (resumed) {
				itemBackground.setVisibility(View.GONE);
				fireworks.setVisibility(View.GONE);
				winImage.setVisibility(View.GONE);
				preLostWrapper.setVisibility(View.GONE);
				statsWrapper.setVisibility(View.GONE);
				controlWrapper.setVisibility(View.VISIBLE);
				fortuneWrapper.setVisibility(View.VISIBLE);
			} else {
				showWinAnimation();
			}

			AnalyticsHelper.logGameWon(gameActivity.game.getMode());
		} else if (lost || draw) {
			// A rebuilt view goes straight to the final loss layout; a fresh one starts on the
			// pre-loss image and crossfades after the animation.
			if (resumed) {
				lostWrapper.setVisibility(View.VISIBLE);
				preLostWrapper.setVisibility(View.GONE);
				statsWrapper.setVisibility(View.GONE);
				controlWrapper.setVisibility(View.VISIBLE);
			} else {
				preLostWrapper.setVisibility(View.VISIBLE);
				showLostAnimation();
			}

			boolean girl = random.nextBoolean();
			int smileyRes;

			if (draw) {
				smileyRes = girl ? R.drawable.girl_draw : R.drawable.boy_draw;
			} else {
				smileyRes = girl ? R.drawable.girl_lose : R.drawable.boy_lose;
			}

			smiley.setImageResource(smileyRes);
			preLostImage.setImageResource(smileyRes);
			// Dismisses the game at once. On failure dismissed stays false, so next() sends the
			// request again.
			AppSetup.api.dismissGame(gameActivity.game.gameId).enqueue(new Callback<ApiResponse>() {
				@Override
				public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response)
				{
					ApiErrorHandler.hasError(response, ApiErrorHandler.RequestType.DISMISS_GAME);
					dismissed = true;
				}

				@Override
				public void onFailure(Call<ApiResponse> call, Throwable t)
				{
					ApiErrorHandler.logFailure(t, ApiErrorHandler.RequestType.DISMISS_GAME);
				}
			});
			AnalyticsHelper.logGameLost(gameActivity.game.getMode());
		} else {
			// Reached when the winner matches neither player nor "both"; the rest of the setup
			// below still runs.
			gameActivity.showFragment(R.string.err_undefined);
		}

		// Stays disabled after a revenge game was requested, because playAgain stores that flag in
		// gameState.
		playAgain.setEnabled(!gameActivity.gameState.demandedRevenge);
		addAsFriend.setEnabled(!opponent.friend);
		fortuneWheel.setResultListener(this);

		// Gives an idle wheel a random start angle in [0, 360) degrees; a wheel that is spinning
		// keeps its angle.
		if (!fortuneWheel.isSpinning()) {
			fortuneWheel.setSpinAmount(360f * random.nextFloat());
		}

		return contentView;
	}

	private void showWinAnimation()
	{
		// Timeline from the moment the method is called: sound and 8 fireworks at 800 ms, 8 more
		// at 2800 ms, and the wheel fades in at 6800 ms. The inner delays count from the first
		// runnable.
		fireworks.postDelayed(new Runnable() {
			@Override
			public void run()
			{
				SoundPlayer.play("won_game");
				fireworks.launch(random, 8);
				fireworks.postDelayed(new Runnable() {
					@Override
					public void run()
					{
						fireworks.launch(random, 8);
					}
				}, 2000);

				fortuneWrapper.postDelayed(new Runnable() {
					@Override
					public void run()
					{
						ViewUtils.fadeOut(winImage);
						ViewUtils.crossfade(statsWrapper, controlWrapper);
						ViewUtils.crossfade(fireworks, fortuneWrapper);
					}
				}, 6000);
			}
		}, 800);
	}

	/**
	 * After 6 s, swaps the stats for the controls and the pre-loss image for the loss layout.
	 */
	private void showLostAnimation()
	{
		fireworks.postDelayed(new Runnable() {
			@Override
			public void run()
			{
				ViewUtils.crossfade(statsWrapper, controlWrapper);
				ViewUtils.crossfade(preLostWrapper, lostWrapper);
			}
		}, 6000);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// onResume can run many times, so registration is checked first to avoid registering
		// twice; onDestroy undoes it.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Stores gameState so a rebuilt view can restore it in onCreateView. Without a game there
		// is nothing to store.
		if (gameActivity.game != null)
			AppSetup.roundCache.put(gameActivity.game.gameId, gameActivity.gameState);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	@OnClick(R.id.watch_video)
	public void showOfferwall()
	{
		AppSetup.startupTracker.showOfferwall(gameActivity);
	}

	/**
	 * A completed offer on the win screen unlocks the second spin without an ad, and the spin
	 * starts 800 ms later.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessage(AdEvents.AdEvent message)
	{
		switch (message.type) {
			case OFFER_COMPLETE:
				if (message.value && won) {
					offerCompleted = true;
					fortuneWheel.postDelayed(new Runnable() {
						@Override
						public void run()
						{
							spinWheel();
						}
					}, 800);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * On success the button stays disabled and demandedRevenge is stored, so a rebuilt view keeps
	 * it disabled. A create error goes through onFailure(null, null), which shows the undefined
	 * error.
	 */
	@OnClick(R.id.play_again)
	public void playAgain()
	{
		ViewUtils.crossfade(playAgain, playAgainLoader);
		AppSetup.api.createFriendGame(opponent.playerId).enqueue(new Callback<Game>() {
			@Override
			public void onResponse(Call<Game> call, Response<Game> response)
			{
				if (NewGameActivity.handleCreateError(getContext(), response)) {
					onFailure(null, null);
				} else {
					playAgain.setEnabled(false);
					gameActivity.gameState.demandedRevenge = true;
					ViewUtils.crossfade(playAgainLoader, playAgain);
				}
			}

			@Override
			public void onFailure(Call<Game> call, Throwable t)
			{
				if (t != null) {
					ApiErrorHandler.logFailure(t, ApiErrorHandler.RequestType.CREATE_GAME);
					UiHelper.showInternetError(getContext());
				} else {
					UiHelper.showUndefinedError(getContext());
				}

				ViewUtils.crossfade(playAgainLoader, playAgain);
			}
		});
	}

	/**
	 * Both a server error and a network failure restore the button and show the internet error.
	 * The button is disabled only on success.
	 */
	@OnClick(R.id.add_as_friend)
	public void addAsFriend()
	{
		ViewUtils.crossfade(addAsFriend, addAsFriendLoader);
		AppSetup.api.addFriend(opponent.playerId).enqueue(new Callback<ApiResponse>() {
			@Override
			public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response)
			{
				if (ApiErrorHandler.hasError(response, ApiErrorHandler.RequestType.ADD_FRIEND)) {
					onFailure(null, null);
				} else {
					addAsFriend.setEnabled(false);
					ViewUtils.crossfade(addAsFriendLoader, addAsFriend);
				}
			}

			@Override
			public void onFailure(Call<ApiResponse> call, Throwable t)
			{
				if (t != null) {
					ApiErrorHandler.logFailure(t, ApiErrorHandler.RequestType.ADD_FRIEND);
				}

				ViewUtils.crossfade(addAsFriendLoader, addAsFriend);
				UiHelper.showInternetError(getContext());
			}
		});
	}

	/**
	 * A winner goes on right away. A loser first needs the game dismissed, unless the early
	 * request already got a response. The progress dialog appears only if the request takes more
	 * than 300 ms.
	 */
	@OnClick(R.id.next)
	public void next()
	{
		if (won) {
			finishGame();
		} else {
			if (dismissed) {
				finishGame();
			} else {
				final DelayedProgressDialog progress = new DelayedProgressDialog(getContext());
				progress.showDelayed(300);
				AppSetup.api.dismissGame(gameActivity.game.gameId).enqueue(new Callback<ApiResponse>() {
					@Override
					public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response)
					{
						ApiErrorHandler.hasError(response, ApiErrorHandler.RequestType.DISMISS_GAME);
						progress.dismiss();
						finishGame();
					}

					@Override
					public void onFailure(Call<ApiResponse> call, Throwable t)
					{
						ApiErrorHandler.logFailure(t, ApiErrorHandler.RequestType.DISMISS_GAME);
						progress.dismiss();
						UiHelper.showInternetError(getContext());
					}
				});
			}
		}
	}

	/**
	 * The Runnable given to loadGame shows the internet error when loadGame runs it.
	 */
	private void finishGame()
	{
		gameActivity.loadGame(true, new Runnable() {
			@Override
			public void run()
			{
				UiHelper.showInternetError(getContext());
			}
		});
	}

	/**
	 * If no video is available, the tap does nothing and the second spin stays locked.
	 */
	private void requestRollAd()
	{
		if (AppSetup.startupTracker.isVideoAvailable()) {
			AppSetup.startupTracker.showVideo(AnalyticsHelper.Placement.GAME_OVER_ROLL);
		}
	}

	/**
	 * Allows two counted spins. While spinCount is 1 and no offer is complete, a tap shows a video
	 * ad instead of spinning.
	 */
	@OnClick(R.id.fortune_wheel)
	public void spinWheel()
	{
		if (fortuneWheel.canSpin() && spinCount < 2) {
			if (spinCount == 1 && !offerCompleted) {
				requestRollAd();
			} else {
				spinAgain.setVisibility(View.GONE);
				fortuneWheel.spin();
				// The countdown shows whole seconds left, rounded: 3450 ms shows "3". onFinish
				// forces "0".
				new CountDownTimer(4000, 100) {
					@Override
					public void onTick(long millisUntilFinished)
					{
						fortuneStatus.setText(String.valueOf(Math.round(millisUntilFinished / 1000f)));
					}

					@Override
					public void onFinish()
					{
						onTick(0);
					}
				}.start();
				final long startTime = System.currentTimeMillis();
				AppSetup.api.getRoll(gameActivity.game.gameId).enqueue(new Callback<RewardItem>() {
					@Override
					public void onResponse(Call<RewardItem> call, final Response<RewardItem> response)
					{
						if (ApiErrorHandler.hasError(response, ApiErrorHandler.RequestType.ROLL_BONUS)) {
							onFailure(null, null);
						} else {
							long timeDelta = System.currentTimeMillis() - startTime;

							// Lands the wheel no sooner than 4 s after the spin began. A response
							// after 1500 ms waits 2500 ms more; one after 4 s or later lands at
							// once. spinCount rises only here, on success.
							fortuneWheel.postDelayed(new Runnable() {
								@Override
								public void run()
								{
									spinCount++;
									fortuneStatus.setText("0");
									fortuneWheel.landOn(response.body().getPrize());
									fortuneWheel.setEnabled(false);
									bonusResult = response.body();
								}
							}, timeDelta < 4000 ? 4000 - timeDelta : 0);
						}
					}

					@Override
					public void onFailure(Call<RewardItem> call, Throwable t)
					{
						if (t != null) {
							ApiErrorHandler.logFailure(t, ApiErrorHandler.RequestType.ROLL_BONUS);
							UiHelper.showInternetError(getContext());
						} else {
							UiHelper.showUndefinedError(getContext());
						}

						// Lets the wheel slow down with no prize; the next onResult then skips the
						// reward display.
						rollFailed = true;
						fortuneStatus.setText("");
						fortuneWheel.decelerate();
					}
				});
			}
		}
	}

	/**
	 * FortuneWheel calls this when the wheel stops. The spin-again icon appears after the first
	 * spin, and only if a video ad can unlock the second.
	 */
	@Override
	public void onResult(Category result)
	{
		spinAgain.setVisibility(spinCount == 1 && AppSetup.startupTracker.isVideoAvailable() ? View.VISIBLE : View.GONE);

		if (!AppSetup.startupTracker.isVideoAvailable()) {
			fortuneWheel.setEnabled(false);
		}

		// bonusResult is set only on a successful roll, so this block depends on rollFailed having
		// been cleared for that spin.
		if (!rollFailed) {
			next.setEnabled(true);
			fortuneWheel.setEnabled(spinCount < 2);

			if (spinCount >= 2) {
				fortuneStatus.setText("");
			}

			// Keeps the original icon width, because avatar items enlarge the icon to 160dp and
			// the fade-out callback restores this size.
			final int width = itemIcon.getWidth();

			if (bonusResult.getType() == RewardItem.RewardType.COINS) {
				itemIcon.setImageResource(R.drawable.coin);
				itemName.setText(getString(R.string.x_coins, bonusResult.amount));
				// Coins are added to the local cached balance, and the activity's coin display is
				// refreshed.
				AppSetup.CachedData.addCoins(bonusResult.amount, AnalyticsHelper.Source.GAMEPLAY, AnalyticsHelper.IncomeType.WHEEL);
				gameActivity.refreshCoins();
			} else {
				AvatarPart part = AvatarRegistry.getPart(bonusResult.item);

				// An unknown item id leaves the name and icon from earlier, but the enlarged size
				// and the sound still apply.
				if (part != null) {
					itemName.setText(part.getDisplayName(getContext()));
					itemIcon.setImageBitmap(part.composeWithHead(getContext()));
				}

				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) itemIcon.getLayoutParams();
				params.width = params.height = (int) ViewUtils.parseDimension("160dp", getResources().getDisplayMetrics());
				itemIcon.setLayoutParams(params);
				SoundPlayer.play("got_item");
			}

			ViewUtils.fadeIn(itemBackground);
			// The reward overlay stays for 4 s, then fades out and hides.
			itemBackground.postDelayed(new Runnable() {
				@Override
				public void run()
				{
					ViewUtils.fadeOut(itemBackground).withEndAction(new Runnable() {
						@Override
						public void run()
						{
							itemBackground.setVisibility(View.GONE);
							LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) itemIcon.getLayoutParams();

							params.width = params.height = width;
							itemIcon.setLayoutParams(params);
						}
					});
				}
			}, 4000);
		}

		// Cleared on every result, so a failed roll affects only its own stop.
		rollFailed = false;
	}

	/**
	 * Returns true only while the wheel is spinning.
	 */
	@Override
	public boolean onBackPressed()
	{
		return fortuneWheel.isSpinning();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Its presence in the Bundle is also what onCreateView treats as a rebuilt view.
		outState.putInt("spinCount", spinCount);
	}
}
