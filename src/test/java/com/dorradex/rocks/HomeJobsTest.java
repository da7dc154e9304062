/*
 * Drives the home screen through the app's real activities: each test registers through
 * RegisterActivity and the account-securing screen, and sets up games, friends and referrals
 * through AppSetup.api. It then reads what HomeActivity lists, caches and sends back to the
 * server. The static helpers are shared, and NewGameJobsTest imports several of them. The as
 * helper swaps the stored apiKey preference for one request, and the tests rely on that to act as
 * a second account. Tests that call restart before a new launch then see only what the app kept in
 * its preferences.
 */
package com.dorradex.rocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dorradex.rocks.api.model.Account;
import com.dorradex.rocks.api.model.Game;
import com.dorradex.rocks.api.model.RoundResult;
import com.dorradex.rocks.dialog.TutorialDialog;
import com.dorradex.rocks.helper.AppSetup;
import com.dorradex.rocks.helper.HomeRow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import retrofit2.Call;

/** The home screen's jobs (issue 10), each from the app's start against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class HomeJobsTest {
    /**
     * JUnit makes a new instance for every test method, so each test gets its own host, closed in
     * stop.
     */
    final AppHost host = new AppHost();

    @After
    public void stop() {
        AppHost.idle(); // runs what the last click posted, such as the click debouncer's reset
        // Closing comes only after the idle above, so the last click's posted work has already
        // run.
        host.close();
    }

    /** Registers through the app and skips securing the account, landing on Home. */
    static HomeActivity register(AppHost host, String name) {
        // A null intent gives the app's plain launch, which the overload below expects to open
        // RegisterActivity.
        return register(host, null, name);
    }

    static HomeActivity register(AppHost host, Intent launch, String name) {
        // The cast holds only when the launch opens RegisterActivity; if any other activity comes
        // first, the test fails here with a ClassCastException.
        RegisterActivity register = (RegisterActivity) host.launch(launch);
        register.username.setText(name);
        register.register.performClick();
        ((SecureAccActivity) host.follow()).findViewById(R.id.skip).performClick();
        // follow is used twice: the first reaches the screen that registering starts, and the
        // second reaches the one that skip starts.
        return (HomeActivity) host.follow();
    }

    /** Registers another account on the server. */
    static Account account(String name, String promo) throws Exception {
        // Goes straight to the server, with no activity and no change to the stored preferences;
        // promo is null for every account made in this file.
        return AppSetup.api.register(name, "device", "en", promo).execute().body();
    }

    /** Runs one request as the account with this api key. */
    static <T> T as(String apiKey, Callable<Call<T>> request) throws Exception {
        // The current key is kept, or empty if none is stored, so the finally block can put it
        // back.
        String own = AppSetup.prefs.getString("apiKey", "");
        // commit writes the preference synchronously before the request is built from it.
        AppSetup.prefs.edit().putString("apiKey", apiKey).commit();
        try {
            // request.call() runs only after the swap, so the Call is built and executed while the
            // other key is stored; the result is Retrofit's body, which is null on an unsuccessful
            // response.
            return request.call().execute().body();
        } finally {
            // The key is restored even when the request throws, so later app code goes on acting
            // as the device's own account.
            AppSetup.prefs.edit().putString("apiKey", own).commit();
        }
    }

    /** Plays one whole turn (category and round) of a game as this account. */
    static void playTurn(String apiKey, String gameId) throws Exception {
        // Category 0 is chosen, then a move with fixed numbers is sent. The first array sums to
        // 20+0+10=30, the number the games-list test expects under Round 1.
        as(apiKey, () -> AppSetup.api.playTurn(gameId, 0, false));
        as(apiKey, () -> AppSetup.api.playMove(gameId, new RoundResult(new int[]{20, 0, 10},
                new float[]{4, 30, 12}, new int[3][5], false)));
    }

    /** The list's view of the first row that passes the test, with the given id inside it. */
    static View row(HomeActivity home, java.util.function.Predicate<HomeRow> test, int id) {
        // Only the RecyclerView's laid-out children are walked, so a row scrolled out of view is
        // never found; the tall h2000dp screen keeps the tested rows laid out.
        RecyclerView list = home.contentView;
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Every child's tag is cast to HomeRow, and a child tagged with another type throws a
            // ClassCastException here.
            if (test.test((HomeRow) child.getTag()))
                return id == View.NO_ID ? child : child.findViewById(id);
        }
        // When no laid-out row matches, null is returned, and callers that chain performClick then
        // fail with a NullPointerException.
        return null;
    }

    @Test
    public void gamesListGroupsGamesUnderHeadersAndStoresTheSync() throws Exception {
        // Alice is now the stored account, so the AppSetup.api calls below act as her.
        register(host, "alice");
        String alice = AppSetup.prefs.getString("apiKey", "");
        // Alice plays her turn in the friend game with bobby, which leaves that game waiting for
        // the opponent.
        Game waiting = AppSetup.api.createFriendGame(account("bobby", null).accountId).execute().body();
        playTurn(alice, waiting.gameId);
        // The random game is left at alice's turn; its second player's name is looked up in the
        // list text below.
        Game random = AppSetup.api.createRandomGame().execute().body();
        // The link game is created and then deleted by alice, so it should appear under Finished
        // games.
        Game left = AppSetup.api.createWhatsappGame().execute().body();
        AppSetup.api.deleteGame(left.gameId).execute();

        // Home is launched anew after all the setup, so its first sync sees the three games.
        host.restart();
        HomeActivity home = (HomeActivity) host.launch(null);
        // The last header drawn is the sign that the list is complete before its text is read.
        host.waitUntil(() -> AppHost.text(home).contains("Finished games"));
        String text = AppHost.text(home);
        int yourTurn = text.indexOf("Your turn"), robo = text.indexOf(random.players[1].username);
        int waitingHeader = text.indexOf("Waiting for opponent"), bobby = text.indexOf("bobby");
        // Header and row order is checked through text positions. A missing piece gives indexOf
        // -1, which breaks one of the comparisons: with robo at -1, yourTurn < robo cannot hold.
        assertTrue(text, 0 <= yourTurn && yourTurn < robo && robo < waitingHeader && waitingHeader < bobby
                && bobby < text.indexOf("Finished games"));
        assertTrue(text, text.contains("Round 1\n30\n"));
        // The cache and the header's coins view must both show 225.
        assertEquals(225, AppSetup.CachedData.getAvailableCoins());
        assertTrue(AppSetup.CachedData.languageList.contains("en"));
        assertEquals(20, AppSetup.CachedData.priceList.rerollPrice);
        // The three games are the waiting, the random and the finished one.
        assertEquals(3, AppSetup.CachedData.cachedGames.length);
        assertEquals("225", ((android.widget.TextView) home.findViewById(R.id.coins)).getText().toString());
    }

    @Test
    public void theNextPageIsAppendedUnderTheSameHeaderWhenTheListEnds() throws Exception {
        HomeActivity home = register(host, "alice");
        // The 22 games are added on the server only, and the pull-to-refresh call below makes Home
        // fetch them.
        for (int i = 0; i < 22; i++)
            AppSetup.api.createWhatsappGame().execute();
        home.onRefresh();
        RecyclerView.Adapter adapter = home.contentView.getAdapter();
        // The count covers every row shown, headers and other rows as well as games.
        host.waitUntil(() -> adapter.getItemCount() > 20);
        int firstPage = adapter.getItemCount();
        // The scroll reaches the list's last row.
        home.contentView.scrollToPosition(firstPage - 1);
        while (adapter.getItemCount() == firstPage) // the list's end asks for the next page
            shadowOf(Looper.getMainLooper()).runOneTask();
        home.onRefresh(); // pulled to refresh before it arrives: the list starts over, and pages on
        // The list is back to exactly the first page, so the rows of the earlier page request were
        // not added to the new list.
        host.waitUntil(() -> !home.refreshLayout.isRefreshing() && adapter.getItemCount() == firstPage);
        home.contentView.scrollToPosition(firstPage - 1);
        // Exactly two more rows appear: the rest of the 22 games join the existing header without
        // adding a header row of their own.
        host.waitUntil(() -> adapter.getItemCount() == firstPage + 2);
    }

    @Test
    public void aSharedLinkOpenedBeforeRegisteringJoinsItsGameAndPaysTheReferral() throws Exception {
        register(host, "alice");
        String alice = AppSetup.prefs.getString("apiKey", ""), aliceId = AppSetup.userSession.getUserId();
        Game created = AppSetup.api.createWhatsappGame().execute().body();
        // GameActivity is opened directly with the created game's id as its extra.
        GameActivity game = (GameActivity) host.launch(new Intent(host.current, GameActivity.class).putExtra("extra_gameID", created.gameId));
        host.waitUntil(() -> game.findViewById(R.id.p2_profile) != null);
        game.findViewById(R.id.p2_profile).performClick(); // the empty opponent: invite
        // The invite goes through a chooser, and the intent it wraps in EXTRA_INTENT carries the
        // message with the link.
        host.waitUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
        String text = shadowOf(game).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);

        AppSetup.prefs.edit().clear().commit(); // bobby installs the app through the link
        host.restart();
        HomeActivity home = register(host, link(text.substring(text.indexOf("https://"))), "bobby");
        host.waitUntil(() -> AppHost.text(home).contains("alice"));
        // Two players means bobby joined the game through the link.
        assertEquals(2, AppSetup.api.getGame(created.gameId).execute().body().players.length);

        AppSetup.prefs.edit().putString("apiKey", alice).putString("userID", aliceId).commit(); // alice's phone
        host.restart();
        HomeActivity aliceHome = (HomeActivity) host.launch(null);
        String desc = "bobby joined through your invitation. Collect 50 coins!";
        host.waitUntil(() -> AppHost.text(aliceHome).contains(desc));
        // The referral row's button collects the 50 coins.
        row(aliceHome, r -> r.type == HomeRow.RowType.REFERRALS, R.id.sale_button).performClick();
        host.waitUntil(() -> !AppHost.text(aliceHome).contains(desc));
        // Both the cache and a fresh server sync must report the same total after collecting.
        assertEquals(250, AppSetup.CachedData.getAvailableCoins());
        assertEquals(250, AppSetup.api.getGames(0, true).execute().body().updates.coins);
    }

    /**
     * The split uses limit -1, which keeps trailing empty strings, so pieces minus one counts
     * every match, one at the end included: "a.b." split on "." gives three pieces, two matches.
     * Pattern.quote makes part literal, and empty text gives 0.
     */
    static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    public void acceptedRequestIsYourTurnAndDeclinedOneGoes() throws Exception {
        register(host, "alice");
        String aliceId = AppSetup.userSession.getUserId();
        String bob = account("bobby", null).apiKey;
        // Bob makes two requests to alice and plays his first turn in each, and both then reach
        // her as requests.
        Game accepted = as(bob, () -> AppSetup.api.createFriendGame(aliceId));
        playTurn(bob, accepted.gameId);
        Game declined = as(bob, () -> AppSetup.api.createFriendGame(aliceId));
        playTurn(bob, declined.gameId);

        host.restart();
        HomeActivity home = (HomeActivity) host.launch(null);
        host.waitUntil(() -> count(AppHost.text(home), "bobby wants to play with you.") == 2);
        // The first REQUEST row is taken, and which game it holds depends on list order, so the
        // last assertion accepts either outcome.
        row(home, r -> r.type == HomeRow.RowType.REQUEST, R.id.accept).performClick();
        host.waitUntil(() -> count(AppHost.text(home), "bobby wants to play with you.") == 1);
        String text = AppHost.text(home);
        // The accepted game becomes alice's turn, and no game is left waiting for an opponent.
        assertTrue(text, text.indexOf("Your turn") < text.indexOf("bobby\n") && !text.contains("Waiting for opponent"));
        row(home, r -> r.type == HomeRow.RowType.REQUEST, R.id.decline).performClick();
        host.waitUntil(() -> !AppHost.text(home).contains("wants to play"));
        Game one = as(bob, () -> AppSetup.api.getGame(accepted.gameId));
        Game other = as(bob, () -> AppSetup.api.getGame(declined.gameId));
        // Whichever game was accepted, the other one must be OVER after the decline.
        assertTrue(one.accepted ? other.status.equals("OVER") : one.status.equals("OVER") && other.accepted);
    }

    @Test
    public void leavingAGameEndsItCostsTenRankPointsAndClearsItsCaches() throws Exception {
        HomeActivity home = register(host, "alice");
        String aliceId = AppSetup.userSession.getUserId();
        String bob = account("bobby", null).apiKey;
        for (int i = 0; i < 2; i++) { // bobby leaves two games: alice wins 8 rank points with each
            Game left = as(bob, () -> AppSetup.api.createFriendGame(aliceId));
            as(bob, () -> AppSetup.api.deleteGame(left.gameId));
        }
        // The game is put in gameCache so the test can show that leaving removes it.
        Game game = AppSetup.api.createRandomGame().execute().body();
        AppSetup.gameCache.put(game.gameId, game);
        home.onRefresh();
        host.waitUntil(() -> AppHost.text(home).contains(game.players[1].username));

        // The first GAME row is the running random game; the dialog's negative button leaves it.
        row(home, r -> r.type == HomeRow.RowType.GAME, View.NO_ID).performLongClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.waitUntil(() -> AppHost.text(home).contains("Finished games"));
        assertFalse(AppSetup.gameCache.contains(game.gameId));
        assertEquals("OVER", AppSetup.api.getGame(game.gameId).execute().body().status);
        // Two wins of 8 give 16, and leaving costs 10, which leaves 6.
        assertEquals(16 - 10, AppSetup.api.getStats().execute().body().rankPoints);
    }

    @Test
    public void dailyBonusAddsCoinsAndGoes() throws Exception {
        HomeActivity home = register(host, "alice");
        host.waitUntil(() -> AppHost.text(home).contains("Your daily bonus is ready!"));
        row(home, r -> r.type == HomeRow.RowType.DAILY, R.id.sale_button).performClick();
        host.waitUntil(() -> !AppHost.text(home).contains("Your daily bonus is ready!"));
        // The cache and the server's synced coins both show the bonus.
        assertEquals(210, AppSetup.CachedData.getAvailableCoins());
        assertEquals(210, AppSetup.api.getGames(0, true).execute().body().updates.coins);
    }

    @Test
    public void teamRowOpensTheTeamSeason() {
        HomeActivity home = register(host, "alice");
        host.waitUntil(() -> AppHost.text(home).contains("Team duel"));
        row(home, r -> r.type == HomeRow.RowType.TEAM, R.id.sale_button_simple).performClick();
        // The team row's button starts TeamActivity directly.
        assertEquals(TeamActivity.class, host.follow().getClass());
    }

    /** A tapped link, as Android hands it on: a VIEW intent for whichever activity takes it. */
    static Intent link(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    @Test
    public void aLinkWithAKeyTheServerDoesNotKnowIsReported() {
        register(host, "alice");
        host.restart();
        Activity game = host.launch(link("https://game.example/game/x?gameKey=nokey123"));
        host.waitUntil(() -> AppHost.text(game).contains("This game could not be found."));
        Activity turned = host.rotate(); // the error stays when the device turns
        // Idling lets the rebuilt activity's posted work run before its text is read.
        AppHost.idle();
        assertTrue(AppHost.text(turned).contains("This game could not be found."));
    }

    static TutorialDialog tutorial() {
        // All dialogs shown so far are scanned, not only the latest, because others may come after
        // the tutorial; the first TutorialDialog is returned, or null.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof TutorialDialog)
                return (TutorialDialog) dialog;
        return null;
    }

    @Test
    public void tutorialYesRunsTheTutorialToItsEnd() {
        register(host, "alice");
        host.waitUntil(() -> tutorial() != null);
        tutorial().findViewById(R.id.yes).performClick();
        // Choosing yes starts TutorialActivity.
        TutorialActivity activity = (TutorialActivity) host.follow();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // its first intro shows
        assertTrue(AppHost.text(activity), AppHost.text(activity).contains(activity.getString(R.string.tutorial_step_1_title)));
        activity.findViewById(R.id.fortune_wheel).performClick();
        // Six seconds of main-looper time run the delayed work the wheel click posted, before next
        // is pressed.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        activity.findViewById(R.id.next).performClick();
        // The started activity is followed but not used; the keyboard below is read from the same
        // TutorialActivity.
        host.follow();
        ViewGroup keys = activity.findViewById(R.id.keyboard_row1);
        // The first keys of the first keyboard row are clicked, one for each of the five letters
        // of House.
        for (int i = 0; i < "House".length(); i++)
            keys.getChildAt(i).performClick();
        assertTrue(AppHost.text(activity), AppHost.text(activity).contains("Nice!"));
        activity.findViewById(R.id.next).performClick();
        // The last next finishes the tutorial.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tutorialNoDismissesItForGood() {
        register(host, "alice");
        host.waitUntil(() -> tutorial() != null);
        tutorial().findViewById(R.id.no).performClick();
        // The same dialog object is now dismissed.
        assertFalse(tutorial().isShowing());

        host.restart();
        HomeActivity home = (HomeActivity) host.launch(null);
        host.waitUntil(() -> AppHost.text(home).contains("Your daily bonus is ready!"));
        // After the restart, the one dialog shown before is still the only TutorialDialog, so the
        // no choice is remembered.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof TutorialDialog).count());
    }
}
