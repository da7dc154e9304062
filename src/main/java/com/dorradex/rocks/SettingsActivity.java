/*
 * Builds the settings screen: rows of flag images for the interface and game language, toggles for
 * sound and notifications, and buttons for code redemption, account actions and help pages. Flag
 * taps come through onClick by view tag. An interface change is saved locally and recreates the
 * activity, while a game change is sent to the server first and saved only on success. A
 * languageChanged flag survives the recreate through the saved state and makes back relaunch the
 * splash screen instead of just closing.
 */
package com.dorradex.rocks;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorradex.rocks.api.model.ApiResponse;
import com.dorradex.rocks.api.model.Reward;
import com.dorradex.rocks.dialog.YouReceiveDialog;
import com.dorradex.rocks.helper.ApiErrorHandler;
import com.dorradex.rocks.helper.AppSetup;
import com.dorradex.rocks.helper.LanguageCodes;
import com.dorradex.rocks.helper.SoundPlayer;
import com.dorradex.rocks.helper.UiHelper;
import com.dorradex.rocks.helper.ViewUtils;
import com.dorradex.rocks.view.DelayedProgressDialog;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class SettingsActivity extends BaseActivity {
	/**
	 * Bundle key for languageChanged, written in onSaveInstanceState and read back in onCreate.
	 */
	public static String LANG_CHANGED_KEY = "langChanged";

	@BindView(R.id.ui_lang)
	public LinearLayout uiLanguage;
	@BindView(R.id.game_lang)
	public LinearLayout gameLanguage;
	@BindView(R.id.volume_icon)
	public ImageView volumeIcon;
	@BindView(R.id.notifications_icon)
	public ImageView notificationsIcon;

	private ArrayList<ImageView> uiLanguageViews;
	private ArrayList<ImageView> gameLanguageViews;
	/**
	 * Set after any interface language change; decides what back does.
	 */
	private boolean languageChanged = false;
	private DelayedProgressDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		ButterKnife.bind(this);

		if (savedInstanceState != null) {
			// Restores the flag after recreate(), which would otherwise reset it to false and lose
			// the need to relaunch.
			languageChanged = savedInstanceState.getBoolean(LANG_CHANGED_KEY, false);
		}

		uiLanguageViews = new ArrayList<>();
		gameLanguageViews = new ArrayList<>();
		loadingDialog = new DelayedProgressDialog(this);

		// Both sizes are converted from dp to pixels for the current display.
		int margin = (int) ViewUtils.parseDimension("8dp", getResources().getDisplayMetrics());
		int languageSize = (int) ViewUtils.parseDimension("32dp", getResources().getDisplayMetrics());
		ImageView iv;
		LinearLayout.LayoutParams params;

		int index = 0;
		for (String lang : LanguageCodes.SUPPORTED) {
			iv = new ImageView(this);
			params = new LinearLayout.LayoutParams(languageSize, languageSize);
			// The first flag gets no left margin and each later one 8dp, so flags are spaced only
			// between each other.
			params.leftMargin = index++ > 0 ? margin : 0;

			iv.setLayoutParams(params);
			iv.setImageResource(UiHelper.getFlagResource(lang));
			// The tag ui_lang_<code> lets onClick route the tap and read the code back, e.g.
			// ui_lang_de splits on underscores into ui, lang, de.
			iv.setTag("ui_lang_" + lang);
			iv.setOnClickListener(this);
			uiLanguage.addView(iv);
			uiLanguageViews.add(iv);
		}

		// Game languages come from cached data; if that list is null, the game row stays empty.
		if (AppSetup.CachedData.languageList != null) {
			index = 0;
			for (String lang : AppSetup.CachedData.languageList) {
				iv = new ImageView(this);
				params = new LinearLayout.LayoutParams(languageSize, languageSize);
				params.leftMargin = index++ > 0 ? margin : 0;

				iv.setLayoutParams(params);
				iv.setImageResource(UiHelper.getFlagResource(lang));
				iv.setTag("game_lang_" + lang);
				iv.setOnClickListener(this);
				gameLanguage.addView(iv);
				gameLanguageViews.add(iv);
			}
		}

		// Highlighting runs after both rows exist, so the saved choices are marked on first
		// display.
		highlightLanguage(AppSetup.Settings.uiLang, uiLanguageViews);
		highlightLanguage(AppSetup.Settings.gameLang, gameLanguageViews);
		updateToggleIcons();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@OnClick(R.id.redeem_code)
	public void redeemCode() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.redeem_code);
		final EditText input = new EditText(this);
		input.setHint(R.string.code);
		builder.setView(input);
		builder.setNegativeButton(R.string.cancel, null);
		builder.setPositiveButton(R.string.redeem, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String code = input.getText().toString().trim().toLowerCase();
				// The code is trimmed and lowercased before the length check, so exactly 8
				// characters are required; e.g. " AB12cd34 " passes as ab12cd34.
				if (code.length() == 8) {
					loadingDialog.showDelayed(300);

					AppSetup.api.redeemCode(code).enqueue(new retrofit2.Callback<Reward>() {
						@Override
						public void onResponse(Call<Reward> call, Response<Reward> response) {
							if (ApiErrorHandler.hasError(response, ApiErrorHandler.RequestType.REDEEM_BONUS)) {
								// A 404 means the code was rejected and gets its own toast; any
								// other error reaches onFailure with a null throwable and shows
								// the undefined error.
								if (response.code() == 404) {
									loadingDialog.dismiss();
									UiHelper.showToast(SettingsActivity.this, R.string.err_redeem_code_invalid);
								} else {
									onFailure(call, null);
								}
							} else {
								loadingDialog.dismiss();
								// A bonus named coins shows the amount received; any other bonus
								// name is shown as premium.
								if (response.body().bonusName.equals("coins")) {
									YouReceiveDialog.showCoins(SettingsActivity.this, response.body().amount);
								} else {
									YouReceiveDialog.showPremium(SettingsActivity.this);
								}
							}
						}

						@Override
						public void onFailure(Call<Reward> call, Throwable t) {
							if (t != null) {
								ApiErrorHandler.logFailure(t, ApiErrorHandler.RequestType.REDEEM_BONUS);
								UiHelper.showInternetError(SettingsActivity.this);
							} else {
								UiHelper.showUndefinedError(SettingsActivity.this);
							}

							loadingDialog.dismiss();
						}
					});
				} else {
					UiHelper.showToast(SettingsActivity.this, R.string.err_redeem_code_too_short);
				}
			}
		});
		builder.show();
	}

	@OnClick(R.id.help)
	public void showHelp() {
		Intent helpIntent = new Intent(this, HelpActivity.class);
		startActivity(helpIntent);
	}

	@OnClick(R.id.licenses)
	public void showLicenses() {
		startActivity(new Intent(this, LicenseActivity.class));
	}

	@OnClick(R.id.toggle_rating)
	public void rate() {
		ViewUtils.openRatingPage(this);
	}

	@OnClick(R.id.toggle_volume)
	public void toggleVolume() {
		AppSetup.Settings.muted = !AppSetup.Settings.muted;
		// The toggled flag is saved immediately and the sound volume updated before the icons are
		// redrawn.
		AppSetup.Settings.save();
		SoundPlayer.updateVolume();
		updateToggleIcons();
	}

	@OnClick(R.id.toggle_notifications)
	public void toggleNotifications() {
		AppSetup.Settings.showNotification = !AppSetup.Settings.showNotification;
		AppSetup.Settings.save();
		updateToggleIcons();
	}

	@OnClick(R.id.facebook_login)
	public void facebookLogin() {
		// A successful response is not acted on here; only a failure shows an error.
		AppSetup.userSession.linkFacebook(this, new retrofit2.Callback<ApiResponse>() {
			@Override
			public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {

			}

			@Override
			public void onFailure(Call<ApiResponse> call, Throwable t) {
				UiHelper.showUndefinedError(SettingsActivity.this);
			}
		});
	}

	@OnClick(R.id.change_password)
	public void changePassword() {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("extra_changePassword", true);
		startActivity(intent);
	}

	@OnClick(R.id.log_out)
	public void logout() {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setTitle(R.string.q_logout);
		builder.setNegativeButton(R.string.no, null);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Logout runs only after the user confirms with yes.
				AppSetup.userSession.logout();
			}
		});
		builder.show();
	}

	@OnClick(R.id.terms_of_use)
	public void showTermsOfUse() {
		Intent intent = new Intent(this, HelpActivity.class);
		// Terms, privacy and imprint all reuse the help screen with a different path in
		// extra_helpurl.
		intent.putExtra("extra_helpurl", "/terms-and-conditions");
		startActivity(intent);
	}

	@OnClick(R.id.privacy_policy)
	public void showPrivacyPolicy() {
		Intent intent = new Intent(this, HelpActivity.class);
		intent.putExtra("extra_helpurl", "/privacy-policy");
		startActivity(intent);
	}

	@OnClick(R.id.imprint)
	public void showImprint() {
		Intent intent = new Intent(this, HelpActivity.class);
		intent.putExtra("extra_helpurl", "/imprint");
		startActivity(intent);
	}

	@Override
	public void onClick(View view) {
		// The base class handles the click first; only views whose tag starts with a language
		// prefix are handled here.
		super.onClick(view);
		final String tag = (String) view.getTag();

		if (tag != null) {
			if (tag.startsWith("ui_lang")) {
				// Index 2 of the split tag is the language code; the interface language is applied
				// locally without a server call.
				highlightLanguage(tag.split("_")[2], uiLanguageViews);
				AppSetup.Settings.uiLang = tag.split("_")[2];
				AppSetup.Settings.save();
				languageChanged = true;
				// recreate() rebuilds the activity so the new interface language takes effect;
				// onSaveInstanceState keeps languageChanged across it.
				recreate();
			} else if (tag.startsWith("game_lang")) {
				// The game language is highlighted and saved only after the server accepts it, so
				// a failed request leaves the previous choice marked.
				loadingDialog.showDelayed(300);

				AppSetup.api.setLanguage(tag.split("_")[2]).enqueue(new retrofit2.Callback<ApiResponse>() {
					@Override
					public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
						if (ApiErrorHandler.hasError(response, ApiErrorHandler.RequestType.SET_LANGUAGE)) {
							// An error response goes through onFailure with null, showing the
							// undefined error and dismissing the dialog.
							onFailure(null, null);
						} else {
							loadingDialog.dismiss();
							highlightLanguage(tag.split("_")[2], gameLanguageViews);
							AppSetup.Settings.gameLang = tag.split("_")[2];
							AppSetup.Settings.save();
						}
					}

					@Override
					public void onFailure(Call<ApiResponse> call, Throwable t) {
						if (t != null) {
							ApiErrorHandler.logFailure(t, ApiErrorHandler.RequestType.SET_LANGUAGE);
							UiHelper.showInternetError(SettingsActivity.this);
						} else {
							UiHelper.showUndefinedError(SettingsActivity.this);
						}

						loadingDialog.dismiss();
					}
				});
			}
		}
	}

	// The selected language stays unfiltered, all others are dimmed
	private void highlightLanguage(String tag, ArrayList<ImageView> items) {
		for (ImageView iv : items) {
			// Compares the language code taken from each flag's tag with the selected code.
			iv.setColorFilter(iv.getTag().toString().split("_")[2].equals(tag) ?
					0x00FFFFFF : 0xBB000000);
		}
	}

	private void updateToggleIcons() {
		// The icons mirror the current settings; this runs on create and after each toggle.
		volumeIcon.setImageResource(AppSetup.Settings.muted ?
				R.drawable.volume_off : R.drawable.volume_up);

		notificationsIcon.setImageResource(AppSetup.Settings.showNotification ?
				R.drawable.notifications : R.drawable.notifications_off);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(LANG_CHANGED_KEY, languageChanged);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onBackPressed() {
		if (languageChanged) {
			// After a language change, back relaunches the splash screen through launchActivity
			// instead of returning to the previous screen.
			ViewUtils.launchActivity(this, SplashActivity.class, true);
		} else {
			super.onBackPressed();
		}
	}
}
