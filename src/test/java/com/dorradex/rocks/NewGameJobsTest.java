/*
 * Tests starting new games and managing friends: each registers through the UI with
 * HomeJobsTest.register, goes from Home's new-game button to NewGameActivity, and checks both the
 * screen that follows and the server state read back through AppSetup.api. Unlike HomeJobsTest's
 * row, the row helper here finds list rows by the text they show, not by a HomeRow tag.
 */
package com.dorradex.rocks;

import static com.dorradex.rocks.HomeJobsTest.account;
import static com.dorradex.rocks.HomeJobsTest.as;
import static com.dorradex.rocks.HomeJobsTest.link;
import static com.dorradex.rocks.HomeJobsTest.playTurn;
import static com.dorradex.rocks.HomeJobsTest.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorradex.rocks.api.model.Account;
import com.dorradex.rocks.api.model.Game;
import com.dorradex.rocks.fragment.CategoryFragment;
import com.dorradex.rocks.helper.AppSetup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** New games and friends (issue 11), each from the app's start against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class NewGameJobsTest {
    final AppHost host = new AppHost();

    @After
    public void stop() {
        // Posted work is drained before closing, as in HomeJobsTest.
        AppHost.idle();
        host.close();
    }

    /** From Home through the new-game button. */
    NewGameActivity newGame(HomeActivity home) {
        // follow returns the activity the click started; the cast fails if that is not
        // NewGameActivity.
        home.newGameButton.performClick();
        return (NewGameActivity) host.follow();
    }

    /** The view with this id in the first list row that shows the text. */
    static View row(RecyclerView list, String text, int id) {
        // Only laid-out rows are searched, and the match is on the whole row's text, so the first
        // row containing the text wins: "bob" would also match bobby.
        for (int i = 0; i < list.getChildCount(); i++)
            if (AppHost.text(list.getChildAt(i)).contains(text))
                return id == View.NO_ID ? list.getChildAt(i) : list.getChildAt(i).findViewById(id);
        return null;
    }

    @Test
    public void randomGameOpensAtTheCategoryWheel() {
        // The random button is clicked on the NewGameActivity reached from a fresh registration.
        newGame(register(host, "alice")).findViewById(R.id.random_player).performClick();
        GameActivity game = (GameActivity) host.follow();
        // The game counts as ready once the container holds CategoryFragment, the category wheel a
        // new random game opens at.
        host.waitUntil(() -> game.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof CategoryFragment);
        assertEquals(Game.GameMode.RANDOM, game.game.getMode());
    }

    @Test
    public void tooManyGamesOfferPremium() throws Exception {
        NewGameActivity newGame = newGame(register(host, "alice"));
        // Thirty extra running games are made on the server, so the next random game is refused
        // with the premium offer.
        for (int i = 0; i < 30; i++)
            AppSetup.api.createRandomGame().execute();
        newGame.findViewById(R.id.random_player).performClick();
        host.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppHost.text(dialog.getWindow().getDecorView()).contains("Get Premium"));
        // The negative button here leads to the shop, IAPActivity, rather than cancelling.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(IAPActivity.class, host.follow().getClass());
    }

    @Test
    public void friendGameBecomesTheFriendsRequestAndLongPressRemovesTheFriend() throws Exception {
        HomeActivity home = register(host, "alice");
        Account bob = account("bobby", null);
        // The friend is added on the server before NewGameActivity opens, so its contacts list
        // loads him.
        AppSetup.api.addFriend(bob.accountId).execute();
        NewGameActivity newGame = newGame(home);
        host.waitUntil(() -> row(newGame.contactsView, "bobby", R.id.create_game) != null);
        row(newGame.contactsView, "bobby", R.id.create_game).performClick();
        GameActivity game = (GameActivity) host.follow();
        host.waitUntil(() -> game.game != null);
        // From bob's side the request's actorName is alice, so the friend game became his request.
        assertEquals("alice", as(bob.apiKey, () -> AppSetup.api.getGames(0, true)).updates.requests
                .values().iterator().next().actorName);

        game.finish();
        // A new NewGameActivity is launched rather than returned to, so its contacts are loaded
        // again.
        NewGameActivity back = (NewGameActivity) host.launch(new Intent(newGame, NewGameActivity.class));
        host.waitUntil(() -> row(back.contactsView, "bobby", View.NO_ID) != null);
        row(back.contactsView, "bobby", View.NO_ID).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.waitUntil(() -> AppHost.text(back).contains("You have no friends in the game yet."));
        // The server agrees: alice has no friends left.
        assertEquals(0, AppSetup.api.getFriends().execute().body().size());
    }

    @Test
    public void linkGameSharesItsKeyAndASecondAccountJoinsThroughTheLink() throws Exception {
        newGame(register(host, "alice")).findViewById(R.id.whatsapp_game).performClick();
        GameActivity game = (GameActivity) host.follow();
        host.waitUntil(() -> game.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof CategoryFragment);
        String alice = AppSetup.prefs.getString("apiKey", "");
        playTurn(alice, game.game.gameId);
        game.loadGame(false, null); // as after the round: the game now waits for an opponent
        // The waiting link game starts the share chooser by itself, with no click, and its text
        // must carry the game's key.
        host.waitUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent share = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("gameKey=" + game.game.key));

        Account bob = account("bobby", null);
        // Bob's key and id are stored as on his phone, so the link opens GameActivity with no
        // registration.
        AppSetup.prefs.edit().putString("apiKey", bob.apiKey).putString("userID", bob.accountId).commit();
        host.restart();
        GameActivity joined = (GameActivity) host.launch(link(text.substring(text.indexOf("https://"))));
        host.waitUntil(() -> joined.game != null);
        // Two players means bob joined through the link.
        assertEquals(2, AppSetup.api.getGame(game.game.gameId).execute().body().players.length);
    }

    @Test
    public void findPlayerSearchesByNameAndTogglesTheFriend() throws Exception {
        NewGameActivity newGame = newGame(register(host, "alice"));
        account("bobby", null);
        newGame.findViewById(R.id.search_player).performClick();
        FindPlayerActivity find = (FindPlayerActivity) host.follow();
        // The list is empty before any search.
        host.waitUntil(() -> find.contentView.getAdapter().getItemCount() == 0);
        // Blank input searches nothing, and the list is still empty after idling.
        find.searchBar.setText("  ");
        find.findViewById(R.id.search_button).performClick();
        AppHost.idle();
        assertEquals(0, find.contentView.getAdapter().getItemCount());

        find.searchBar.setText("nobody");
        find.findViewById(R.id.search_button).performClick();
        host.waitUntil(() -> AppHost.text(find).contains("No player found."));
        // "Bobby " with a capital letter and a trailing space still finds bobby.
        find.searchBar.setText("Bobby ");
        find.findViewById(R.id.search_button).performClick();
        host.waitUntil(() -> row(find.contentView, "bobby", R.id.add_friend) != null);
        // The same button toggles: the first click adds the friend and the second removes him.
        row(find.contentView, "bobby", R.id.add_friend).performClick();
        host.waitUntil(() -> AppSetup.api.getFriends().execute().body().size() == 1);
        row(find.contentView, "bobby", R.id.add_friend).performClick();
        host.waitUntil(() -> AppSetup.api.getFriends().execute().body().isEmpty());
    }
}
