/*
 * Shows the splash layout and starts crash reporting, attribution tracking and billing. It then
 * runs the slower setup on a background thread and picks the first real screen. That choice is
 * handed back to the UI thread. The launch waits until loading has finished and the window has
 * focus, whichever of the two comes last.
 */
package com.dorradex.rocks;

import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;

import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.Crashlytics;
import com.dorradex.rocks.helper.AppSetup;
import com.dorradex.rocks.helper.ViewUtils;

import io.branch.referral.Branch;
import io.fabric.sdk.android.Fabric;

public class SplashActivity extends BaseActivity {
	private Class targetActivity;
	/**
	 * windowFocused starts true so the launch can happen if loading ends before any focus event
	 * arrives.
	 */
	private boolean windowFocused = true, loadingFinished = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fabric.with(this, new Crashlytics());
		setContentView(R.layout.activity_splash);
		ButterKnife.setDebug(false);

		AppsFlyerLib.getInstance().startTracking(getApplication(), "YOUR_APPSFLYER_DEV_KEY");

		AppSetup.initBilling(this);

		//start loading in background
		new Thread(new Runnable() {
			@Override
			public void run() {
				Branch.getAutoInstance(getApplication());
				AppSetup.initPrefs(SplashActivity.this);
				AppSetup.referralState.load();

				AppSetup.handleDeepLink(SplashActivity.this);

				AppSetup.init(SplashActivity.this);

				// A stored game key leads into a game unless the user just registered; otherwise a
				// saved API key means a logged-in user, and no key means registration.
				if(AppSetup.referralState.hasGameKey() && !AppSetup.referralState.isJustRegistered()) {
					targetActivity = GameActivity.class;
				} else if(AppSetup.userSession.hasApiKey()) {
					targetActivity = HomeActivity.class;
				} else {
					targetActivity = RegisterActivity.class;
				}

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						//mark as finished in case window is currently unfocused
						loadingFinished = true;
						if(windowFocused) {
							ViewUtils.launchActivity(SplashActivity.this, targetActivity, false);
						}
					}
				});
			}
		}).start();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		//wait for window to get focus
		windowFocused = hasFocus;
		super.onWindowFocusChanged(hasFocus);
		if(windowFocused && loadingFinished) {
			ViewUtils.launchActivity(SplashActivity.this, targetActivity, false);
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		// Replaces the stored intent so later getIntent calls see the newest one rather than the
		// one that started the activity.
		setIntent(intent);
	}
}
