/*
 * Lets the player join one of two teams. The screen shows the season's end date, two team profile
 * images built from fixed values, and step-by-step instructions assembled from string resources
 * with bold, colored and italic spans. Tapping either team button sends the choice to the API. On
 * success, the team is stored in the cached data and saved, and the activity is asked to load the
 * team screen. The season is kept across recreation as JSON in the saved state and is restored in
 * onCreateView together with the activity.
 */
package com.dorradex.rocks.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;

import com.dorradex.rocks.HelpActivity;
import com.dorradex.rocks.R;
import com.dorradex.rocks.TeamActivity;
import com.dorradex.rocks.api.model.ApiResponse;
import com.dorradex.rocks.api.model.Player;
import com.dorradex.rocks.api.model.Season;
import com.dorradex.rocks.helper.ApiErrorHandler;
import com.dorradex.rocks.helper.AppSetup;
import com.dorradex.rocks.helper.UiHelper;
import com.dorradex.rocks.view.DelayedProgressDialog;
import com.dorradex.rocks.view.ProfileImage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TeamChooseFragment extends BaseGameFragment {

    @BindView(R.id.till_date) public TextView tillDate;
    @BindView(R.id.p1_profile) public ProfileImage p1Profile;
    @BindView(R.id.p1_name) public TextView p1Name;
    @BindView(R.id.p2_profile) public ProfileImage p2Profile;
    @BindView(R.id.p2_name) public TextView p2Name;
    @BindView(R.id.label01) public TextView label1;
    @BindView(R.id.label02) public TextView label2;
    @BindView(R.id.label03) public TextView label3;

    private Season teamInfo;
    /**
     * Set by newInstance or, after recreation, from getActivity; chooseTeam's success path calls
     * loadTeam on it.
     */
    private TeamActivity activity;

    /**
     * Fields are set directly, and the season comes back from the saved state. summary must be
     * non-null because onCreateView reads its endDate.
     */
    public static TeamChooseFragment newInstance(TeamActivity activity, Season summary) {
        TeamChooseFragment fragment = new TeamChooseFragment();
        fragment.activity = activity;
        fragment.teamInfo = summary;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_team_choose, container, false);
        ButterKnife.bind(this, rootView);
        // A recreated fragment lacks the fields that newInstance set, so the season is read back
        // from the saved JSON and the activity from the host.
        if (savedInstanceState != null) {
            teamInfo = new Gson().fromJson(savedInstanceState.getString("season"), Season.class);
            activity = (TeamActivity) getActivity();
        }

        p1Name.setText(R.string.team_1);
        p2Name.setText(R.string.team_2);

        // The pattern prints only day and month, each followed by a dot, with no year.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.", Locale.getDefault());
        // endDate is in seconds. For example, 1700000000 becomes 1700000000000 ms.
        Date d = new Date(teamInfo.endDate * 1000);

        tillDate.setText(getString(R.string.till_x, sdf.format(d)));

        // Both profiles use fixed names and int arrays, so they look the same for every user.
        p1Profile.setUser(new Player(  "team1", null, new int[] { 1, 1,  30,  6, 11,22, 0, 0 },
                0, false, false, null));
        p2Profile.setUser(new Player("team2", null, new int[] { 1, 1,  37,  8, 24, 34,37, 0 },
                0, false, false, null));

        label1.setText(R.string.team_step_1);

        SpannableString part1 = new SpannableString(getString(R.string.team_step_2_part1));
        SpannableString part3 = new SpannableString(getString(R.string.team_step_2_part3));
        SpannableString part6 = new SpannableString(getString(R.string.team_step_2_part6));

        // Flag 0 with the range 0 to length applies each style across its whole part, and the span
        // stays with the SpannableString when it is appended.
        part1.setSpan(new StyleSpan(Typeface.BOLD), 0, part1.length(), 0);
        part3.setSpan(new StyleSpan(Typeface.BOLD), 0, part3.length(), 0);

        part6.setSpan(new ForegroundColorSpan(UiHelper.getColor(R.color.fancyImageBorder)), 0, part6.length(), 0);

        // Label 2 reads part1 (bold), part2, part3 (bold), part4, a line break, part5 and part6
        // (colored), with single spaces between them.
        label2.setText(part1);
        label2.append(" "+getString(R.string.team_step_2_part2)+" ");
        label2.append(part3);
        label2.append(" "+getString(R.string.team_step_2_part4)+"\n"+getString(R.string.team_step_2_part5)+" ");
        label2.append(part6);

        // The italic part of step 3.
        SpannableString step3Part2 = new SpannableString(getString(R.string.team_step_3_part2));
        step3Part2.setSpan(new StyleSpan(Typeface.ITALIC), 0, step3Part2.length(), 0);

        label3.setText(getString(R.string.team_step_3_part1));
        label3.append(" ");
        label3.append(step3Part2);

        return rootView;
    }

    @OnClick({ R.id.choose_team_1, R.id.choose_team_2} )
    public void chooseTeam(View v) {
        // The dialog is requested with a delay of 300 and is dismissed on both outcomes.
        final DelayedProgressDialog progress = new DelayedProgressDialog(getContext());
        progress.showDelayed(300);

        // Any view other than choose_team_1 means team 2; only the two bound buttons call this
        // method.
        final int selectedTeam = v.getId() == R.id.choose_team_1 ? 1 : 2;

        AppSetup.api.chooseTeam(selectedTeam).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(ApiErrorHandler.hasError(response, ApiErrorHandler.RequestType.CHOOSE_TEAM)) {
                    // An error response reuses onFailure with null arguments, which shows the
                    // undefined error instead of the internet error.
                    onFailure(null, null);
                } else {
                    // The team is stored and saved only after the server accepts it.
                    AppSetup.CachedData.team = selectedTeam;
                    AppSetup.CachedData.save();

                    progress.dismiss();

                    activity.loadTeam();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {

                progress.dismiss();

                if (t != null) {
                    ApiErrorHandler.logFailure(t, ApiErrorHandler.RequestType.CHOOSE_TEAM);
                    UiHelper.showInternetError(getContext());
                } else {
                    UiHelper.showUndefinedError(getContext());
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the same key that onCreateView reads back.
        outState.putString("season", new Gson().toJson(teamInfo));
    }

    @OnClick(R.id.sweepstake_conditions)
    public void openConditions() {
        // HelpActivity receives the conditions page path through the "extra_helpurl" extra.
        Intent conditionsPage = new Intent(getContext(), HelpActivity.class);
        conditionsPage.putExtra("extra_helpurl", "/sweepstake-conditions-team-battle");
        startActivity(conditionsPage);
    }
}
