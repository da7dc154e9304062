/*
 * Full-screen dialog showing the player's standing in two monthly competitions and letting them
 * opt in to each. onCreate writes a countdown to the last day of the month and requests the
 * player's stats. On success it builds one ViewHolder card per competition on the UI thread; on
 * failure it shows an error and closes. The opt-in toggles only change and save the cached flags,
 * and dismiss then sends both flags to the server, so each close path ends in one sync.
 */
package com.dorradex.rocks.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorradex.rocks.HelpActivity;
import com.dorradex.rocks.R;
import com.dorradex.rocks.api.model.ApiResponse;
import com.dorradex.rocks.api.model.UserStats;
import com.dorradex.rocks.helper.ApiErrorHandler;
import com.dorradex.rocks.helper.AppSetup;
import com.dorradex.rocks.helper.UiHelper;
import com.dorradex.rocks.helper.ViewUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ParticipateDialog extends Dialog {
	@BindView(R.id.countdown) public TextView countdown;
	@BindView(R.id.content) public LinearLayout content;
	@BindView(R.id.loading_indicator) public View loadingIndicator;

	public ParticipateDialog(Context context) {
		super(context);
	}

	@SuppressLint("SetTextI18n")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_competition);
		ButterKnife.bind(this);

		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		// Countdown
		DateFormat format = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
		// Setting DAY_OF_MONTH to its actual maximum gives the last day of the current month, such
		// as 30 in a 30-day month or 28 or 29 in February, and that fills the date slot. The time
		// and zone are fixed strings.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		countdown.setText(getContext().getString(R.string.competition_countdown, format.format(cal.getTime()), "23:59", "MESZ"));

		// API Request for current stats
		AppSetup.api.getStats().enqueue(new Callback<UserStats>() {
			@Override
			public void onResponse(Call<UserStats> call, Response<UserStats> response) {
				if(ApiErrorHandler.hasError(response, ApiErrorHandler.RequestType.GET_MY_STATS))
					onFailure(null, null);
				else {
					// Posting through loadingIndicator queues the card building on the UI thread,
					// where views may be inflated and added.
					loadingIndicator.post(new Runnable() {
						@Override
						public void run() {
							LayoutInflater inflater = LayoutInflater.from(getContext());
							// Inflating with content as the parent but attachToRoot false gives
							// each card LinearLayout layout params without adding it yet. The
							// margin cast further down relies on that.
							final ViewHolder competition1 = new ViewHolder(inflater.inflate(R.layout.include_competition, content, false));
							final ViewHolder competition2 = new ViewHolder(inflater.inflate(R.layout.include_competition, content, false));

							// Competition 1
							int rank = response.body().rankLocalMonth;
							competition1.title.setText(R.string.competition_1_title);
							competition1.desc.setText(R.string.competition_1_desc);
							// A positive rank is shown with a trailing period, so 7 becomes "7.";
							// zero or a negative rank shows "/".
							competition1.value.setText(rank > 0 ? String.valueOf(rank) + "." : "/");
							competition1.accept.setImageResource(AppSetup.CachedData.optIn1 ? R.drawable.accepted : R.drawable.not_accepted);
							competition1.accept.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// A tap flips the cached flag and saves it locally; the server
									// hears about it only when the dialog is dismissed.
									AppSetup.CachedData.optIn1 = !AppSetup.CachedData.optIn1;
									AppSetup.CachedData.save();
									competition1.accept.setImageResource(AppSetup.CachedData.optIn1 ? R.drawable.accepted : R.drawable.not_accepted);
								}
							});
							competition1.terms.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent helpIntent = new Intent(getContext(), HelpActivity.class);
									// HelpActivity is started with this path as its extra, and
									// each competition uses its own path.
									helpIntent.putExtra("extra_helpurl", "/sweepstake-conditions-sweepstake-1");
									getContext().startActivity(helpIntent);
								}
							});
							// Exactly one of the three indicators is tinted. The third is tinted
							// for ranks 1 to 10, the second for 11 to 50, and the first for
							// anything else, including 0 and ranks above 50; rank 30, for example,
							// tints the second.
							if(rank <= 10 && rank > 0) {
								competition1.progress3.setColorFilter(new LightingColorFilter(0xFF2ECB6A, 0xFF2ECB6A));
							}
							else if(rank <= 50 && rank > 0) {
								competition1.progress2.setColorFilter(new LightingColorFilter(0xFFE7CA2A, 0xFFE7CA2A));
							} else {
								competition1.progress1.setColorFilter(new LightingColorFilter(0xFFFF0600, 0xFFFF0600));
							}

							// Competition 2
							int win = Math.min(response.body().wonMonth, 20);
							competition2.title.setText(R.string.competition_2_title);
							competition2.desc.setText(R.string.competition_2_desc);
							competition2.value.setText(String.valueOf(win) + "/20");
							competition2.accept.setImageResource(AppSetup.CachedData.optIn2 ? R.drawable.accepted : R.drawable.not_accepted);
							competition2.accept.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									AppSetup.CachedData.optIn2 = !AppSetup.CachedData.optIn2;
									AppSetup.CachedData.save();
									competition2.accept.setImageResource(AppSetup.CachedData.optIn2 ? R.drawable.accepted : R.drawable.not_accepted);
								}
							});
							competition2.terms.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent helpIntent = new Intent(getContext(), HelpActivity.class);
									helpIntent.putExtra("extra_helpurl", "/sweepstake-conditions-sweepstake-2");
									getContext().startActivity(helpIntent);
								}
							});
							// The same three-level tint by wins: 20 tints the third, 15 to 19 the
							// second, and fewer than 15 the first. For example, 17 wins tints the
							// second.
							if(win >= 20) {
								competition2.progress3.setColorFilter(new LightingColorFilter(0xFF2ECB6A, 0xFF2ECB6A));
							}
							else if(win >= 15) {
								competition2.progress2.setColorFilter(new LightingColorFilter(0xFFE7CA2A, 0xFFE7CA2A));
							} else {
								competition2.progress1.setColorFilter(new LightingColorFilter(0xFFFF0600, 0xFFFF0600));
							}

							// The second card gets a 16dp top margin to separate it from the
							// first; the cast works because of how the cards were inflated.
							LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) competition2.root.getLayoutParams();
							params.topMargin = (int) ViewUtils.parseDimension("16dp", getContext().getResources().getDisplayMetrics());
							competition2.root.setLayoutParams(params);
							content.addView(competition1.root);
							content.addView(competition2.root);

							// The loading indicator is hidden only after both cards are in place.
							loadingIndicator.setVisibility(View.GONE);
						}
					});
				}
			}

			@Override
			public void onFailure(Call<UserStats> call, Throwable t) {
				if(t != null) {
					ApiErrorHandler.logFailure(t, ApiErrorHandler.RequestType.GET_MY_STATS);
					UiHelper.showInternetError(getContext());
				} else {
					UiHelper.showUndefinedError(getContext());
				}
				// A failed stats request closes the dialog, and that also passes through dismiss,
				// so the opt-in flags are still sent.
				close();
			}
		});
	}

	@OnClick(R.id.close)
	public void close() {
		onBackPressed();
	}

	/**
	 * Syncing here rather than on each toggle sends one request per dismissal, carrying the final
	 * state of both flags. Errors are reported through the dialog's context even though the dialog
	 * is already gone.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		AppSetup.api.setOptIn(AppSetup.CachedData.optIn1, AppSetup.CachedData.optIn2).enqueue(new Callback<ApiResponse>() {
			@Override
			public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
				if(ApiErrorHandler.hasError(response, ApiErrorHandler.RequestType.OPT_IN_SWEEPSTAKE))
					onFailure(null, null);
			}

			@Override
			public void onFailure(Call<ApiResponse> call, Throwable t) {
				if(t != null) {
					ApiErrorHandler.logFailure(t, ApiErrorHandler.RequestType.OPT_IN_SWEEPSTAKE);
					UiHelper.showInternetError(getContext());
				} else {
					UiHelper.showUndefinedError(getContext());
				}
			}
		});
	}

	/**
	 * Holder for one competition card, bound in its constructor so the fields can be used as soon
	 * as it is built. The terms text is underlined here, and the dialog attaches its click
	 * handler.
	 */
	public class ViewHolder {
		public final View root;
		@BindView(R.id.title) public TextView title;
		@BindView(R.id.desc) public TextView desc;
		@BindView(R.id.value) public TextView value;
		@BindView(R.id.progress_1) public ImageView progress1;
		@BindView(R.id.progress_2) public ImageView progress2;
		@BindView(R.id.progress_3) public ImageView progress3;
		@BindView(R.id.terms) public TextView terms;
		@BindView(R.id.accept) public ImageView accept;

		public ViewHolder(View itemView) {
			root = itemView;
			ButterKnife.bind(this, root);

			terms.setPaintFlags(terms.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		}
	}
}
