/*
 * Shows a two-team season standing. onCreateView fills fixed labels and profile images, turns the
 * season's end time into a day.month date, converts each team's win and referral counts into
 * points, colours both columns by which team leads, and builds a styled help text. The Season in
 * teamInfo is shared by all of these steps. onSaveInstanceState writes it as JSON, and
 * onCreateView reads it back before any other use. The share handler builds its text from
 * teamInfo.myTeam, and openConditions opens a fixed help page.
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
import com.dorradex.rocks.api.model.Player;
import com.dorradex.rocks.api.model.Season;
import com.dorradex.rocks.helper.UiHelper;
import com.dorradex.rocks.view.ProfileImage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TeamOverviewFragment extends BaseGameFragment {
    /**
     * Set by newInstance or restored from the saved bundle; onCreateView and share dereference it
     * with no null check.
     */
    private Season teamInfo;

    @BindView(R.id.till_date)
    public TextView tillDate;

    @BindView(R.id.p1_profile)
    public ProfileImage p1Profile;

    @BindView(R.id.p1_name)
    public TextView p1Name;

    @BindView(R.id.p2_profile)
    public ProfileImage p2Profile;

    @BindView(R.id.p2_name)
    public TextView p2Name;

    @BindView(R.id.r1_left_m)
    public TextView r1LeftM;

    @BindView(R.id.r1_left_p)
    public TextView r1LeftP;

    @BindView(R.id.r1_right_m)
    public TextView r1RightM;

    @BindView(R.id.r1_right_p)
    public TextView r1RightP;

    @BindView(R.id.r2_left_m)
    public TextView r2LeftM;

    @BindView(R.id.r2_left_p)
    public TextView r2LeftP;

    @BindView(R.id.r2_right_m)
    public TextView r2RightM;

    @BindView(R.id.r2_right_p)
    public TextView r2RightP;

    @BindView(R.id.r3_left_m)
    public TextView r3LeftM;

    @BindView(R.id.r3_right_m)
    public TextView r3RightM;

    @BindView(R.id.help_team_desc)
    public TextView helpTeamDesc;

    /**
     * onCreateView reads teamInfo without a null check, so create this fragment only through this
     * method and pass a non-null Season. The season comes back from the saved state.
     */
    public static TeamOverviewFragment newInstance(Season season) {
        TeamOverviewFragment fragment = new TeamOverviewFragment();
        fragment.teamInfo = season;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_team_overview, container, false);
        ButterKnife.bind(this, view);
        // On recreation the bundle written by onSaveInstanceState replaces teamInfo, so this must
        // run before the first read of teamInfo below.
        if (savedInstanceState != null)
            teamInfo = new Gson().fromJson(savedInstanceState.getString("season"), Season.class);
        p1Name.setText(R.string.team_1);
        p2Name.setText(R.string.team_2);

        // The pattern gives day and month, each followed by a dot; for example the 5th of March
        // formats as "05.03.".
        SimpleDateFormat df = new SimpleDateFormat("dd.MM.", Locale.getDefault());
        // endDate is multiplied by 1000 to turn seconds into the milliseconds Date expects, and
        // the L suffix keeps the product in long arithmetic.
        Date endDate = new Date(teamInfo.endDate * 1000L);
        tillDate.setText(getString(R.string.till_x, df.format(endDate)));

        // Fixed stat arrays are passed to Player for the two team images; they do not depend on
        // the season.
        int[] p1Stats = new int[]{1,1,30,6,11,22,0,0};
        int[] p2Stats = new int[]{1,1,37,8,24,34,37,0};
        // The sixth Player argument is true only for the profile whose team number equals
        // teamInfo.myTeam.
        p1Profile.setUser(new Player("team1", null, p1Stats, 0, false, teamInfo.myTeam==1, null));
        p2Profile.setUser(new Player("team2", null, p2Stats, 0, false, teamInfo.myTeam==2, null));

        // first row counts 10 points, second row 20 points
        int p1Points = 10*teamInfo.currentState.firstTeamWins + 20*teamInfo.currentState.firstTeamRefs;
        // Example: 3 wins and 2 referrals give 10*3 + 20*2 = 70 points.
        int p2Points = 10*teamInfo.currentState.secondTeamWins + 20*teamInfo.currentState.secondTeamRefs;
        // The first two rows show the raw counts with an "x" suffix, so 3 wins display as "3x";
        // the third row shows the point totals.
        r1LeftM.setText(String.format(Locale.getDefault(), "%dx", teamInfo.currentState.firstTeamWins));
        r1RightM.setText(String.format(Locale.getDefault(), "%dx", teamInfo.currentState.secondTeamWins));
        r2LeftM.setText(String.format(Locale.getDefault(), "%dx", teamInfo.currentState.firstTeamRefs));
        r2RightM.setText(String.format(Locale.getDefault(), "%dx", teamInfo.currentState.secondTeamRefs));
        r3LeftM.setText(getString(R.string.x_pnts, p1Points));
        r3RightM.setText(getString(R.string.x_pnts, p2Points));

        // The per-row point values use the same x_pnts resource with every space removed, while
        // the totals in the third row keep the resource text unchanged.
        r1LeftP.setText(getString(R.string.x_pnts, 10).replace(" ", ""));
        r1RightP.setText(getString(R.string.x_pnts, 10).replace(" ", ""));
        r2LeftP.setText(getString(R.string.x_pnts, 20).replace(" ", ""));
        r2RightP.setText(getString(R.string.x_pnts, 20).replace(" ", ""));

        // A tie counts as a lead for both sides. With 70 against 70 every count is lime; with 80
        // against 70 the left column is lime and the right one red.
        r1LeftM.setTextColor(UiHelper.getColor(p1Points >= p2Points ? R.color.limePrimary : R.color.redPrimary));
        r2LeftM.setTextColor(UiHelper.getColor(p1Points >= p2Points ? R.color.limePrimary : R.color.redPrimary));
        r3LeftM.setTextColor(UiHelper.getColor(p1Points >= p2Points ? R.color.limePrimary : R.color.redPrimary));
        r1RightM.setTextColor(UiHelper.getColor(p1Points <= p2Points ? R.color.limePrimary : R.color.redPrimary));
        r2RightM.setTextColor(UiHelper.getColor(p1Points <= p2Points ? R.color.limePrimary : R.color.redPrimary));
        r3RightM.setTextColor(UiHelper.getColor(p1Points <= p2Points ? R.color.limePrimary : R.color.redPrimary));

        // The help text is assembled as part one, a space, the 20-point phrase in red italics, a
        // space, then part two in italics. setText must come before the appends because it
        // replaces the whole text.
        SpannableString teamBalancePoints = new SpannableString(getString(R.string.x_points, 20));
        teamBalancePoints.setSpan(new ForegroundColorSpan(UiHelper.getColor(R.color.redPrimary)), 0, teamBalancePoints.length(), 0);
        teamBalancePoints.setSpan(new StyleSpan(Typeface.ITALIC), 0, teamBalancePoints.length(), 0);
        SpannableString shareString = new SpannableString(getString(R.string.team_share_desc_part2));
        shareString.setSpan(new StyleSpan(Typeface.ITALIC), 0, shareString.length(), 0);
        helpTeamDesc.setText(R.string.team_share_desc_part1);
        helpTeamDesc.append(" ");
        helpTeamDesc.append(teamBalancePoints);
        helpTeamDesc.append(" ");
        helpTeamDesc.append(shareString);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the season as JSON under the "season" key that onCreateView reads back.
        outState.putString("season", new Gson().toJson(teamInfo));
    }

    /**
     * Sends plain text through the system chooser. The hashtag and the link both depend on
     * teamInfo.myTeam, and any team number other than 1 gets the team 2 hashtag.
     */
    @OnClick(R.id.share)
    public void share() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.team_share_text,
                getString(teamInfo.myTeam == 1? R.string.team_1_hashtag : R.string.team_2_hashtag),
                String.format(Locale.getDefault(), "https://game.example/team%d", teamInfo.myTeam)));
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_game_chooser)));
    }

    /**
     * Opens HelpActivity with a help path under "extra_helpurl"; that path is fixed and does not
     * depend on the season.
     */
    @OnClick(R.id.sweepstake_conditions)
    public void openConditions() {
        Intent intent = new Intent(getContext(), HelpActivity.class);
        intent.putExtra("extra_helpurl", "/sweepstake-conditions-team-battle");
        startActivity(intent);
    }
}
