/*
 * Runs the tutorial as a local two-player game. It builds a game config with the user and an
 * example opponent, then shows the category fragment. The game fragment replaces it when
 * showGameScreen is called. Back presses go to the visible fragment first. confirmEndTutorial asks
 * for confirmation before an unfinished tutorial is left.
 */
package com.dorradex.rocks;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.dorradex.rocks.api.model.Game;
import com.dorradex.rocks.api.model.Player;
import com.dorradex.rocks.fragment.BaseGameFragment;
import com.dorradex.rocks.fragment.TutorialCategoryFragment;
import com.dorradex.rocks.fragment.TutorialGameFragment;
import com.dorradex.rocks.helper.AnalyticsHelper;
import com.dorradex.rocks.helper.AppSetup;
import com.dorradex.rocks.helper.ViewUtils;
import com.dorradex.rocks.helper.cache.GameState;

public class TutorialActivity extends BaseActivity {
	public GameState tracker;
	public Game gameConfig;
	public boolean tutorialCompleted = false;
	private BaseGameFragment visibleFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_game);
		ButterKnife.bind(this);

		// The opponent borrows the user's own profile image and gets a localized example name.
		Player[] players = new Player[] {
			Player.fromProfile(AppSetup.CachedData.user),
			new Player("", getString(R.string.example_opponent), AppSetup.CachedData.user.image, 0, false, true, null)
		};
		gameConfig = new Game(null, Game.GameStatus.PLAY.name(), Game.GameMode.RANDOM.name(), null, AppSetup.Settings.gameLang,
				2, players, null, 0, null, true, 0, false, false, null);

		//show category screen
		showCategoryScreen();
	}

	@Override
	public void onBackPressed() {
		// The visible fragment sees back first. When its onBackPressed returns true, the press is
		// consumed.
		if(visibleFragment == null || !visibleFragment.onBackPressed()) {
			super.onBackPressed();
		}
	}

	private void showCategoryScreen() {
		TutorialCategoryFragment fragment = TutorialCategoryFragment.newInstance();
		fragment.activity = this;
		showFragment(fragment, false);
	}

	public void showGameScreen() {
		TutorialGameFragment fragment = TutorialGameFragment.newInstance();
		fragment.activity = this;
		showFragment(fragment, true);
	}

	private void showFragment(BaseGameFragment fragment, boolean animate) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if(animate) {
			transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
		}
		// disallowAddToBackStack keeps fragment swaps out of the back stack, so back is handled by
		// visibleFragment and then the activity rather than by popping fragments.
		transaction.replace(R.id.fragment_container, fragment).disallowAddToBackStack().commitAllowingStateLoss();
		visibleFragment = fragment;
	}

	/**
	 * Returns false once the tutorial is marked completed, letting the caller fall through;
	 * otherwise shows a yes/no dialog and returns true so the current back press is consumed. Yes
	 * logs the tutorial, marks it completed and re-runs onBackPressed, and any later call here
	 * returns false.
	 */
	public boolean confirmEndTutorial() {
		if(tutorialCompleted) return false;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.q_end_tutorial);
		builder.setNegativeButton(R.string.no, null);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AnalyticsHelper.logTutorial(true);
				tutorialCompleted = true;
				onBackPressed();
			}
		});
		builder.show();
		return true;
	}
}
