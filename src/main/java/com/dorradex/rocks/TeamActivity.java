/*
 * Loads the current season from the API and shows it in the fragment container. Users with no team
 * get a team chooser; others get the team overview. The first result is added while the loading
 * indicator crossfades to the content. Later calls to loadTeam replace the shown fragment with a
 * slide animation. Any error shows a message and closes the activity.
 */
package com.dorradex.rocks;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorradex.rocks.api.model.Season;
import com.dorradex.rocks.fragment.BaseGameFragment;
import com.dorradex.rocks.fragment.TeamChooseFragment;
import com.dorradex.rocks.fragment.TeamOverviewFragment;
import com.dorradex.rocks.helper.ApiErrorHandler;
import com.dorradex.rocks.helper.AppSetup;
import com.dorradex.rocks.helper.UiHelper;
import com.dorradex.rocks.helper.ViewUtils;

import retrofit2.Call;
import retrofit2.Response;

public class TeamActivity extends BaseActivity {
	@BindView(R.id.fragment_container) public View content;
	@BindView(R.id.loading_indicator) public View loadingIndicator;
	private BaseGameFragment currentFragment = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team);
		ButterKnife.bind(this);
		loadTeam();
	}

	public void loadTeam() {
		AppSetup.api.getTeam().enqueue(new retrofit2.Callback<Season>() {
			@Override
			public void onResponse(Call<Season> call, Response<Season> response) {
				if(ApiErrorHandler.hasError(response, ApiErrorHandler.RequestType.GET_TEAM_RESPONSE)) {
					onFailure(null, null);
				} else {
					Season season = response.body();
					BaseGameFragment fragment;
					// A myTeam of 0 is treated as having no team, so the chooser is shown; it also
					// receives this activity.
					if(season.myTeam == 0) {
						fragment = TeamChooseFragment.newInstance(TeamActivity.this, season);
					} else {
						//show team info
						fragment = TeamOverviewFragment.newInstance(season);
					}
					FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
					if(currentFragment != null) {
						transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
						transaction.disallowAddToBackStack().replace(R.id.fragment_container, fragment);
					} else {
						transaction.add(R.id.fragment_container, fragment);
					}
					// commitAllowingStateLoss lets the commit go through even when the response
					// arrives after the activity's state was saved, where a plain commit would
					// throw.
					transaction.commitAllowingStateLoss();
					if(currentFragment == null) {
						ViewUtils.crossfade(loadingIndicator, content);
					}
					// currentFragment is set only after the commit, so the checks above can still
					// tell whether this is the first load.
					currentFragment = fragment;
				}
			}

			@Override
			public void onFailure(Call<Season> call, Throwable t) {
				if(t != null) {
					ApiErrorHandler.logFailure(t, ApiErrorHandler.RequestType.GET_TEAM_RESPONSE);
					UiHelper.showInternetError(TeamActivity.this);
				} else {
					UiHelper.showUndefinedError(TeamActivity.this);
				}
				finish();
			}
		});
	}
}
