/*
 * Tests of the profile side: the team season, ranking, opt-ins, stats and the avatar editor.
 * signUp registers alice through RegisterActivity and follows to the next screen. home then
 * restarts the host and relaunches, so Home syncs from nothing. relaunch treats
 * CachedData.languageList as the sign that the sync is done. profile opens ProfileActivity from
 * Home's header and can follow one of its buttons, while register makes other accounts through the
 * API alone.
 */
package com.dorradex.rocks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorradex.rocks.api.model.RoundResult;
import com.dorradex.rocks.helper.AppSetup;
import com.dorradex.rocks.helper.Category;
import com.dorradex.rocks.view.ProfileImage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {
    private final AppHost host = new AppHost();

    @After
    public void stop() {
        // runs what the last click posted, such as ButterKnife's re-enabling of clicks
        AppHost.idle();
        host.close();
    }

    private void signUp() {
        RegisterActivity register = (RegisterActivity) host.launch(null);
        register.username.setText("alice");
        register.register.performClick();
        // follow is called only once a started activity is queued.
        host.waitUntil(() -> shadowOf(register).peekNextStartedActivity() != null);
        // The followed screen is not used; callers restart or carry on from here.
        host.follow();
    }

    /** Registers alice and lands on Home with the first sync done. */
    private HomeActivity home() {
        signUp();
        return relaunch();
    }

    private HomeActivity relaunch() {
        host.restart();
        HomeActivity home = (HomeActivity) host.launch(null);
        // languageList is filled by the sync, so a non-null value marks Home's first sync as done.
        host.waitUntil(() -> AppSetup.CachedData.languageList != null);
        return home;
    }

    /** Opens Profile through the header's profile button, and one of its buttons. */
    private Activity profile(Activity home, int button) {
        home.findViewById(R.id.profile_button).performClick();
        final ProfileActivity profile = (ProfileActivity) host.follow();
        // A visible name marks the profile as loaded.
        host.waitUntil(() -> profile.profileName.getVisibility() == View.VISIBLE);
        // A button of 0 means none, and Profile itself is returned.
        if (button == 0)
            return profile;
        profile.findViewById(button).performClick();
        return host.follow();
    }

    private static void register(String name, String lang, String promo) throws Exception {
        // Each account gets its own device string, device- followed by its name.
        AppSetup.api.register(name, "device-" + name, lang, promo).execute();
    }

    @Test
    public void choosingATeamShowsTheSeason() throws Exception {
        HomeActivity home = home();
        register("bobby", "en", "alice");
        // the TEAM row on Home starts TeamActivity; each team screen is made again when the device turns
        host.launch(new Intent(home, TeamActivity.class));
        host.waitUntil(() -> host.current.findViewById(R.id.choose_team_1) != null);
        // Rotating before the choice checks that the choosing screen is shown again once rebuilt.
        host.rotate();
        host.waitUntil(() -> host.current.findViewById(R.id.choose_team_1) != null);
        host.current.findViewById(R.id.choose_team_1).performClick();
        host.waitUntil(() -> host.current.findViewById(R.id.r3_left_m) != null);
        // Rotating after the choice rebuilds the season screen, which must still show the values.
        final Activity team = host.rotate();
        host.waitUntil(() -> team.findViewById(R.id.r3_left_m) != null);
        // Choosing the first team stores team 1 on the server.
        assertEquals(1, AppSetup.api.getTeam().execute().body().myTeam);
        assertEquals("1x", ((TextView) team.findViewById(R.id.r2_left_m)).getText().toString());
        assertEquals("20 pts", ((TextView) team.findViewById(R.id.r3_left_m)).getText().toString());
        assertEquals("0 pts", ((TextView) team.findViewById(R.id.r3_right_m)).getText().toString());
        team.findViewById(R.id.share).performClick();
        // Share opens a chooser at once, and its wrapped intent holds the text.
        Intent share = shadowOf(team).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("#TeamRed"));
    }

    @Test
    public void rankingShowsPodiumOwnRowAndPages() throws Exception {
        HomeActivity home = home();
        // The %02d format gives user00 to user23, 24 accounts in the en list besides alice.
        for (int i = 0; i < 24; i++)
            register(String.format("user%02d", i), "en", null);
        // Debby's de language puts her in a separate list.
        register("debby", "de", null);
        // the device language's list: alice, user00, user01 on the podium, 17 rows, then 5 more
        final RankingActivity ranking = (RankingActivity) profile(home, R.id.ranking);
        // With 25 en accounts, 3 are on the podium and 17 fill the first page, leaving 5 for the
        // next: 3+17+5=25.
        host.waitUntil(() -> ranking.ranking.getAdapter().getItemCount() == 17);
        assertEquals("You", ranking.firstName.getText().toString());
        assertEquals("user01", ranking.thirdName.getText().toString());
        assertEquals("1", ((TextView) ranking.ownRank.findViewById(R.id.rank)).getText().toString());
        // Scrolling to the last of the 17 rows loads the other 5, giving 22.
        ranking.ranking.scrollToPosition(16);
        host.waitUntil(() -> ranking.ranking.getAdapter().getItemCount() == 22);
        // another language's list has no own rank
        ranking.rankings.findViewWithTag("lang_de").performClick();
        host.waitUntil(() -> "debby".equals(ranking.firstName.getText().toString()));
        // The de list shows "/" in place of a rank for alice.
        assertEquals("/", ((TextView) ranking.ownRank.findViewById(R.id.rank)).getText().toString());

        // Each poll advances the main looper by 100 ms so the list's appearance can progress; the
        // condition holds once the wrapper is visible at full alpha.
        Callable<Boolean> listShown = () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ranking.rankingWrapper.getVisibility() == View.VISIBLE && ranking.rankingWrapper.getAlpha() == 1f;
        };
        host.waitUntil(listShown);
        // With the server stopped, the gl list request fails.
        host.server.stop(); // a list that cannot load shows the error and the list again
        ranking.rankings.findViewWithTag("lang_gl").performClick();
        // The failure is shown as the err_internet toast.
        host.waitUntil(() -> ranking.getString(R.string.err_internet).equals(ShadowToast.getTextOfLatestToast()));
        host.waitUntil(listShown);
    }

    @Test
    public void participateSendsTheOptInsOnClose() throws Exception {
        final RankingActivity ranking = (RankingActivity) profile(home(), R.id.ranking);
        ranking.findViewById(R.id.participate).performClick();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        final ViewGroup content = dialog.findViewById(R.id.content);
        host.waitUntil(() -> content.getChildCount() == 2);
        // The first row shows "1." and the second "0/20".
        assertEquals("1.", ((TextView) content.getChildAt(0).findViewById(R.id.value)).getText().toString());
        assertEquals("0/20", ((TextView) content.getChildAt(1).findViewById(R.id.value)).getText().toString());
        content.getChildAt(0).findViewById(R.id.accept).performClick();
        // Closing the dialog sends the choices: only the first row was accepted, so optIn ends up
        // true and optInAlt false.
        dialog.findViewById(R.id.close).performClick();
        host.waitUntil(() -> AppSetup.api.getGames(0, true).execute().body().updates.optIn);
        assertFalse(AppSetup.api.getGames(0, true).execute().body().updates.optInAlt);
    }

    @Test
    public void statsAreLockedForNonPremiumAndLeadToTheShop() throws Exception {
        final StatsActivity stats = (StatsActivity) profile(home(), R.id.stats);
        // Alice is the only player, so her global rank is 1.
        host.waitUntil(() -> "1".equals(stats.rankGlobal.getText().toString()));
        assertEquals(View.VISIBLE, stats.buyPremiumWrapper.getVisibility());
        stats.findViewById(R.id.buy_premium).performClick();
        assertEquals(IAPActivity.class, host.follow().getClass());
        // Opening the shop also finishes Stats.
        assertTrue(stats.isFinishing());
    }

    @Test
    public void premiumStatsShowEachCategory() throws Exception {
        signUp();
        // The server accepts order1, and verifying it makes alice premium, which the test later
        // confirms by the hidden buy-premium wrapper.
        host.server.acceptPurchase("order1");
        AppSetup.api.verifyPurchase("{\"orderId\":\"order1\",\"productId\":10011}", "").execute();
        String game = AppSetup.api.createRandomGame().execute().body().gameId;
        AppSetup.api.playTurn(game, Category.FOOD.id, false).execute();
        // The move uses HomeJobsTest.playTurn's numbers, except 3 in place of 4 and null for the
        // grid.
        AppSetup.api.playMove(game, new RoundResult(new int[]{20, 0, 10}, new float[]{3, 30, 12}, null, false)).execute();
        // Relaunching makes Home sync the purchase and the played round before Stats opens.
        final StatsActivity stats = (StatsActivity) profile(relaunch(), R.id.stats);
        host.waitUntil(() -> stats.categories.getChildCount() == 1);
        assertEquals(View.GONE, stats.buyPremiumWrapper.getVisibility());
        assertEquals("25", stats.coinsEarned.getText().toString());
        String row = AppHost.text(stats);
        // The Food row's values are read as lines of text, in the order the row lays them out.
        assertTrue(row, row.contains("Food\n2\n1\n67%\n10\n"));
    }

    @Test
    public void profileEditorSavesTheAvatar() throws Exception {
        HomeActivity home = home();
        // A game makes Home show a game row with alice's avatar to check later.
        AppSetup.api.createRandomGame().execute();
        ProfileActivity profile = (ProfileActivity) profile(home, 0);
        assertTrue(AppHost.text(profile).contains("alice"));
        profile.findViewById(R.id.edit_profile).performClick();
        final EditAvatarActivity editor = (EditAvatarActivity) host.follow();
        ViewGroup tabs = editor.findViewById(R.id.avatar_categories);
        ViewGroup parts = editor.findViewById(R.id.avatar_parts);
        tabs.getChildAt(2).performClick(); // eyes: 1, 2, 3, 30 (worn), 37
        // Choosing the first part asks for confirmation, and the positive button buys it.
        parts.getChildAt(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The purchase is done once the coins drop to 100.
        host.waitUntil(() -> AppSetup.CachedData.getAvailableCoins() == 100);
        editor.findViewById(R.id.avatar_save).performClick();
        int[] image = {1, 1, 1, 6, 11, 22, 0, 0};
        host.waitUntil(editor::isFinishing);
        assertArrayEquals(image, AppSetup.api.getProfile().execute().body().image);

        // Home is launched again without a restart and should show the saved avatar.
        final HomeActivity back = (HomeActivity) host.launch(null);
        host.waitUntil(() -> gameRowAvatar(back) != null);
        assertArrayEquals(image, gameRowAvatar(back).getUser().image);
        final ProfileActivity again = (ProfileActivity) profile(back, 0);
        host.waitUntil(() -> again.profileImage.getDrawable() != null);
        assertArrayEquals(image, again.profileImage.getUser().image);
    }

    /**
     * Home's laid-out rows are searched for a profile_p1 avatar that has a user; rows without one
     * are skipped.
     */
    private static ProfileImage gameRowAvatar(HomeActivity home) {
        for (int i = 0; i < home.contentView.getChildCount(); i++) {
            ProfileImage avatar = home.contentView.getChildAt(i).findViewById(R.id.profile_p1);
            if (avatar != null && avatar.getUser() != null)
                return avatar;
        }
        return null;
    }
}
