/*
 * Shows the user's statistics. Before any request is made, it sets the premium lock and the upsell
 * from cached data. It then fetches the stats from the API and fills the views when they arrive.
 * Non-premium users get only points and global ranks, shown over a locked scroll view with the
 * buy-premium box. Premium users also get regional ranks, win/loss figures, coins and one inflated
 * row per category. Any error hides the loading indicator and shows a message instead.
 */
package com.dorradex.rocks;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorradex.rocks.api.model.QuizStats;
import com.dorradex.rocks.api.model.UserStats;
import com.dorradex.rocks.helper.ApiErrorHandler;
import com.dorradex.rocks.helper.AppSetup;
import com.dorradex.rocks.helper.Category;
import com.dorradex.rocks.helper.ViewUtils;
import com.dorradex.rocks.view.LockableScrollView;
import com.dorradex.rocks.view.PieChart;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class StatsActivity extends BaseActivity {
	@BindView(R.id.premium_price) public TextView premiumPrice;
	@BindView(R.id.stats_wrapper) public LockableScrollView statsWrapper;
	@BindView(R.id.buy_premium_wrapper) public View buyPremiumWrapper;
	@BindView(R.id.loading_indicator2) public View loadingIndicator;
	@BindView(R.id.error_text) public TextView errorText;

	@BindView(R.id.points) public TextView points;
	@BindView(R.id.rank_global) public TextView rankGlobal;
	@BindView(R.id.rank_global_month) public TextView rankGlobalMonth;
	@BindView(R.id.rank_region) public TextView rankRegion;
	@BindView(R.id.rank_region_month) public TextView rankRegionMonth;
	@BindView(R.id.win_lose_ratio) public PieChart winLoseRatio;
	@BindView(R.id.games_won) public TextView gamesWon;
	@BindView(R.id.games_lost) public TextView gamesLost;
	@BindView(R.id.win_streak) public TextView winStreak;
	@BindView(R.id.categories) public LinearLayout categories;
	@BindView(R.id.coins_earned) public TextView coinsEarned;
	@BindView(R.id.coins_spend) public TextView coinsSpend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stats);
		ButterKnife.bind(this);

		// Locking the scroll view and showing the upsell depend only on the cached premium flag,
		// so they are set before the request returns.
		statsWrapper.setLocked(!AppSetup.CachedData.isPremium);
		buyPremiumWrapper.setVisibility(AppSetup.CachedData.isPremium ? GONE : VISIBLE);
		premiumPrice.setText(AppSetup.CachedData.premiumPrice);

		// Only premium users wait behind the loading indicator until the response arrives.
		if(AppSetup.CachedData.isPremium) {
			statsWrapper.setVisibility(GONE);
			loadingIndicator.setVisibility(VISIBLE);
		}

		AppSetup.api.getStats().enqueue(new retrofit2.Callback<UserStats>() {
			@Override
			public void onResponse(Call<UserStats> call, Response<UserStats> response) {
				if(ApiErrorHandler.hasError(response, ApiErrorHandler.RequestType.GET_MY_STATS)) {
					// An error response reuses the failure path with a null throwable, which
					// selects the undefined-error text instead of the internet one.
					onFailure(null, null);
				} else {
					UserStats stats = response.body();
					points.setText(String.valueOf(stats.rankPoints));
					// A rank of 0 is shown as "/"; String.valueOf receives either that string or
					// the boxed number.
					rankGlobal.setText(String.valueOf(stats.rankGlobal == 0 ? "/" : stats.rankGlobal));
					rankGlobalMonth.setText(String.valueOf(stats.rankGlobalMonth == 0 ? "/" : stats.rankGlobalMonth));
					if(AppSetup.CachedData.isPremium) {
						rankRegion.setText(String.valueOf(stats.rankLocal == 0 ? "/" : stats.rankLocal));
						rankRegionMonth.setText(String.valueOf(stats.rankLocalMonth == 0 ? "/" : stats.rankLocalMonth));
						//winLoseRatio
						winLoseRatio.setProgress(((float) stats.won/(float) Math.max((stats.won + stats.lost), 1))*100);
						gamesWon.setText(String.valueOf(stats.won));
						gamesLost.setText(String.valueOf(stats.lost));
						winStreak.setText(String.valueOf(stats.wonStreak));
						coinsEarned.setText(String.valueOf(stats.coinsEarned));
						coinsSpend.setText(String.valueOf(stats.coinsSpent));
						// Map keys are category ids turned into Category values for the icon and
						// name; rows are appended in the map's iteration order.
						for(Map.Entry<Integer, QuizStats> entry : stats.categories.entrySet()) {
							QuizStats quizStats = entry.getValue();
							addCategoryRow(Category.fromId(entry.getKey()), quizStats.correct, quizStats.wrong, quizStats.average);
						}
					}

					ViewUtils.crossfade(loadingIndicator, statsWrapper);
				}
			}

			@Override
			public void onFailure(Call<UserStats> call, Throwable t) {
				if(t != null) {
					ApiErrorHandler.logFailure(t, ApiErrorHandler.RequestType.GET_MY_STATS);
				}
				loadingIndicator.setVisibility(GONE);
				errorText.setText(t != null ? R.string.err_internet : R.string.err_undefined);
				errorText.setVisibility(VISIBLE);
			}
		});
	}

	/**
	 * Inflates one category row without attaching it (false), fills every field, then adds it to
	 * the categories list.
	 */
	private void addCategoryRow(Category category, int correctAnswers, int wrongAnswers, float points) {
		final View row = LayoutInflater.from(this).inflate(R.layout.include_stat_category, categories, false);
		//set category image
		((ImageView) row.findViewById(R.id.category_icon)).setImageResource(category.iconRes);
		((TextView) row.findViewById(R.id.category_name)).setText(category.nameRes);
		((TextView) row.findViewById(R.id.correct)).setText(String.valueOf(correctAnswers));
		((TextView) row.findViewById(R.id.wrong)).setText(String.valueOf(wrongAnswers));
		((TextView) row.findViewById(R.id.ratio)).setText(String.valueOf(Math.round(((float) correctAnswers/(float) Math.max((correctAnswers + wrongAnswers), 1))*100)) + "%");
		((TextView) row.findViewById(R.id.points)).setText(String.valueOf((int) points));
		// The ratio text is the rounded percent correct, e.g. 2 correct and 1 wrong gives 66.67,
		// shown as 67%; points are truncated to int, so 4.8 shows as 4.
		categories.addView(row);
	}

	@OnClick(R.id.buy_premium)
	public void buyPremium() {
		// Closes this screen after opening the purchase screen, so back from there does not return
		// here.
		startActivity(new Intent(this, IAPActivity.class));
		finish();
	}
}
