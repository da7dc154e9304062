/*
 * Common base for the app's screens. onCreate starts CoreServices once per process, one second
 * after the first non-splash screen opens, logs the screen view, sends the user back to
 * SplashActivity if AppSetup is not initialized, and applies any forced UI language. onStart wires
 * the shared header (back, profile and coins) from the decor view. onResume and updateCoins keep
 * the coin counter current and show a floating "+n"/"-n" label in a separate panel window whenever
 * the count changes. onPause removes every such window, so updateCoins relies on onStart having
 * set windowManager.
 */
package com.dorradex.rocks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import com.core.services.CoreServices;
import com.dorradex.rocks.fragment.BaseGameFragment;
import com.dorradex.rocks.helper.AnalyticsHelper;
import com.dorradex.rocks.helper.AppSetup;
import com.dorradex.rocks.helper.SoundPlayer;
import com.dorradex.rocks.helper.StringUtils;
import com.dorradex.rocks.helper.UiHelper;
import com.dorradex.rocks.helper.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.grantland.widget.AutofitTextView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Base activity for others to extend.
 * Includes common elements, initialization and callbacks.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
	
	// We only start the Core services once, upon the first non-splash Activity to be loaded
	private static boolean sServicesStarted = false;
	
	/**
	 * Null when the layout has no R.id.coins view, and then updateCoins does nothing at all.
	 */
	private TextView coinsText;
	/**
	 * The coin count last shown. updateCoins animates the difference between it and the cached
	 * count.
	 */
	private int lastCoins;
	/**
	 * Set once in onDestroy and checked with isFinishing before any floating label is added.
	 */
	public boolean destroyed = false;
	
	/**
	 * Set in every onStart. updateCoins and onPause use it without a null check.
	 */
	private WindowManager windowManager;
	/**
	 * Labels currently attached to windowManager. They stay attached even after their fade-out
	 * ends, until onPause removes them all.
	 */
	private ArrayList<TextView> floatingViews = new ArrayList<>();

	@Override
	protected void attachBaseContext(Context base) {
		// Wrapping here, before any layout is inflated, lets Calligraphy apply its fonts to every
		// view this activity creates.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(base));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

		// Are we starting up?
		if (!sServicesStarted && !(this instanceof SplashActivity)) {
			// Start the Core Services with slight delay
			sServicesStarted = true;
            // The static flag is set before posting, so another activity created during the 1000
            // ms wait does not post a second start. Handler() binds to this thread's looper, so
            // start() runs on the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    CoreServices.start();
                }
            }, 1000);
		}

		// Register the screen view under the activity name.
		AnalyticsHelper.logView(getLocalClassName());

		// Any Activity except the Splash requires the app setup to be initialized
		if (!AppSetup.isInitialized() && !(this instanceof SplashActivity)) {
			// We need to go back to the splash screen
			ViewUtils.launchActivity(this, SplashActivity.class, true);
			finish();
		}

		// Check for a forced language
		if (AppSetup.Settings.uiLang != null) {
			// Locale.setDefault also changes the process-wide default used for formatting, not
			// only the resources of this screen.
			Locale locale = new Locale(AppSetup.Settings.uiLang);
			Locale.setDefault(locale);
			Configuration config = getResources().getConfiguration();
			// From API 17 the locale is set through setLocale. Older versions assign the public
			// locale field and push it to the resources directly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				config.setLocale(locale);
			} else {
				Resources res = getResources();
				// Change locale settings in the app.
				DisplayMetrics dm = res.getDisplayMetrics();
				Configuration conf = res.getConfiguration();
				conf.locale = locale;
				res.updateConfiguration(conf, dm);
			}
			// Pushes the configuration to the resources, so strings resolved after this point use
			// the forced language.
			getResources().updateConfiguration(config,
					getResources().getDisplayMetrics());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		View rootView = getWindow().getDecorView();
		// The decor view holds the whole window, so header views are found wherever the layout
		// puts them.
		initFromView(rootView);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// lastCoins is synced first, so refreshCoins finds no difference and only redraws the
		// text. Coins that changed while the screen was away are never animated.
		lastCoins = AppSetup.CachedData.getAvailableCoins();
		refreshCoins();

		if (AppSetup.startupTracker != null) {
			AppSetup.startupTracker.onActivityResumed(BaseActivity.this);
		}
        ViewUtils.onActivityResumed(BaseActivity.this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Sets the fade for the transition as this activity leaves the foreground.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		// Each label is detached from the window before pausing, and the list is cleared so a
		// later pause does not remove them twice.
		for (TextView view : floatingViews) {
			windowManager.removeView(view);
		}
		floatingViews.clear();
		if (AppSetup.startupTracker != null) {
			AppSetup.startupTracker.onActivityPaused(BaseActivity.this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
	}

	@Override
	public void onClick(final View view) {
		Intent intent;
		Fragment fragment;
		BaseGameFragment gameFragment;
		switch (view.getId()) {
			case R.id.header_back:
				// There could be a game fragment that handles the back button itself.
				List<Fragment> fragments = getSupportFragmentManager().getFragments();
				// Only the last fragment in the manager's list is asked. If it is a
				// BaseGameFragment and its onBackPressed returns true, the tap is consumed.
				if (fragments != null && fragments.size() > 0 &&
						(fragment = fragments.get(fragments.size() - 1)) instanceof BaseGameFragment) {
					gameFragment = (BaseGameFragment)fragment;
					if (gameFragment.onBackPressed()) {
						break;
					}
				}
				if (this instanceof HelpActivity) {
					// HelpActivity bypasses its own back handling.
					super.onBackPressed();
				} else {
					onBackPressed();
				}
				break;
			case R.id.profile_button:
				intent = new Intent(this, ProfileActivity.class);
				startActivity(intent);
				break;
			// This listener is never set inside IAPActivity (see initFromView), so this case only
			// opens the store from other screens.
			case R.id.coins_wrapper:
				intent = new Intent(this, IAPActivity.class);
				startActivity(intent);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each helper that exists gets every result, in the order session, billing, tracker.
		// Absent ones are skipped, so any combination may be set up.
		if (AppSetup.userSession != null) {
			AppSetup.userSession.callbackManager.onActivityResult(requestCode, resultCode, data);
		}
		if (AppSetup.billingHelper != null) {
			// Pass on the activity result to the helper for handling
			AppSetup.billingHelper.billing.handleActivityResult(requestCode, resultCode, data);
		}
		if (AppSetup.startupTracker != null) {
			AppSetup.startupTracker.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * A null view is ignored. Missing header views are simply left unwired. lastCoins is synced
	 * before refreshCoins, so this redraw never animates.
	 */
	public void initFromView(View view) {
		if (view != null) {
			coinsText = (TextView) view.findViewById(R.id.coins);
			setClickListener(view, R.id.header_back);
			setClickListener(view, R.id.profile_button);
			if (!(this instanceof IAPActivity)) {
				setClickListener(view, R.id.coins_wrapper);
			}
			// Default state
			lastCoins = AppSetup.CachedData.getAvailableCoins();
			refreshCoins();
		}
	}

    private void setClickListener(View view, int viewId) {
		View actionView = view.findViewById(viewId);
		if (actionView != null) {
			actionView.setOnClickListener(this);
		}
	}

	/**
	 * Always passes playSound true.
	 */
	public void refreshCoins() {
		updateCoins(true);
	}

	@SuppressLint("SetTextI18n")
	public void updateCoins(final boolean playSound) {
		if (coinsText != null) {
			final int coins = AppSetup.CachedData.getAvailableCoins();
			if (lastCoins != coins) {
				// make sure we don't animate after leaving
				if (!destroyed && !isFinishing()) {
					final int delta = coins - lastCoins;
					if (playSound) {
						SoundPlayer.play("coin_action");
					}

					// dp holds what parseDimension returns for "16dp" with this display's metrics.
					// It is the step used for the start offset and the travel distance below.
					final float dp = ViewUtils.parseDimension("16dp", getResources().getDisplayMetrics());
					final View parent = (View)coinsText.getParent();
					final AutofitTextView label = new AutofitTextView(this);
					label.setBackgroundColor(Color.TRANSPARENT);
					label.setGravity(Gravity.CENTER_HORIZONTAL);
					label.setTextSize(ViewUtils.parseDimension("7sp", getResources().getDisplayMetrics()));
					label.setTextColor(UiHelper.getColor(delta < 0 ? R.color.redDark : R.color.greenPrimary));
					// Math.abs keeps the sign from doubling: delta -25 prints "-25", not "--25".
					label.setText((delta < 0 ? "-" : "+") + String.valueOf(Math.abs(delta)));
					// The label starts invisible and the first animation step fades it in.
					label.setAlpha(0);

					// Add the view over the current activity
					int[] locations = new int[2];
					// Screen coordinates of the coins container. The label's top-left sits at the
					// container's bottom-left, and its width matches the container.
					parent.getLocationOnScreen(locations);
					WindowManager.LayoutParams params = new WindowManager.LayoutParams();
					params.x = locations[0];
					params.y = locations[1] + parent.getHeight(); // bottom
					params.gravity = Gravity.NO_GRAVITY | Gravity.START | Gravity.TOP;
					params.width = parent.getWidth();
					params.height = WindowManager.LayoutParams.WRAP_CONTENT;
					// A panel window attached to the activity's window. Not-focusable and
					// not-touchable let taps and keys pass through to the screen beneath.
					params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
					params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
							| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
					params.format = PixelFormat.RGBA_8888;

					// make sure we don't animate after leaving
					if (!destroyed && !isFinishing()) {
						// The label is recorded right after it is added, so onPause can detach it.
						windowManager.addView(label, params);
						floatingViews.add(label);
						// Grows the label by eight times dp, with dp truncated to int before
						// multiplying.
						label.setHeight(label.getHeight() + (int) dp * 8);
						if (delta > 0) {
							// Gains start dp lower and then rise by dp, ending at the base
							// position. Losses start at the base and fall by dp.
							label.setY(label.getY() + dp);
						}
						// Two stages: a 100 ms fade-in, then a 600 ms accelerating move by dp
						// while fading back to zero.
						ViewCompat.animate(label).alpha(1).setDuration(100).withEndAction(
								new Runnable() {
									@Override
									public void run() {
										ViewCompat.animate(label).yBy(delta < 0 ? dp : -dp)
												.alpha(0).setDuration(600)
												.setInterpolator(new AccelerateInterpolator());
									}
								});
					}
				}
			}
			// Updated even when no label was shown, so a later call does not replay the same
			// change.
			lastCoins = coins;
			coinsText.setText(StringUtils.humanReadableCount(coins));
		}
	}
}
