/*
 * Tests playing a game end to end. Each test registers through the app's own screens, sets up game
 * state by calling the server directly through AppSetup.api, then opens GameActivity and checks
 * what its fragments show and what the server recorded. Time moves two ways: AppHost.idle and
 * waitUntil pump the looper with real sleeps so network replies arrive, while advance, startQuiz
 * and spin move the main looper's clock in fixed steps for countdowns, timers and wheel animation.
 * The game field holds the GameActivity in front, and fragment() reads its fragment container, so
 * click, key and type act on whatever fragment is shown at that moment.
 */
package com.dorradex.rocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorradex.rocks.api.model.Account;
import com.dorradex.rocks.api.model.Game;
import com.dorradex.rocks.api.model.PlayerData;
import com.dorradex.rocks.api.model.RoundResult;
import com.dorradex.rocks.dialog.AttackDialog;
import com.dorradex.rocks.fragment.CategoryFragment;
import com.dorradex.rocks.fragment.GameFragment;
import com.dorradex.rocks.fragment.GameOverFragment;
import com.dorradex.rocks.fragment.GetReadyFragment;
import com.dorradex.rocks.fragment.OverviewFragment;
import com.dorradex.rocks.helper.AppSetup;
import com.dorradex.rocks.helper.HomeRow;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** Issue 12: playing a game, from the app's start against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {
    /**
     * A new host per test instance gives each test its own server and cleared statics; stop closes
     * it even when a test fails.
     */
    private final AppHost host = new AppHost();
    private GameActivity game;

    @After
    public void stop() {
        host.close();
    }

    @Test
    public void gameRowOpensTheOverviewAndPlayOpensTheWheel() throws Exception {
        register("alice");
        Game created = AppSetup.api.createRandomGame().execute().body();
        // back before the game has arrived: the closing screen shows no game
        ActivityController<GameActivity> left = Robolectric.buildActivity(GameActivity.class,
                new Intent(host.current, GameActivity.class).putExtra("extra_gameID", created.gameId)).setup();
        // Back is pressed right after setup, before the game has loaded. The wait lets the load
        // finish on the closing activity, and the assertion checks that it still put no overview
        // in place.
        left.get().onBackPressed();
        host.waitUntil(() -> left.get().game != null);
        assertFalse(left.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof OverviewFragment);
        // This activity is not tracked by the host, so it is torn down here by hand.
        left.pause().stop().destroy();

        openFromHome(created.gameId);
        host.waitUntil(() -> fragment() instanceof OverviewFragment && AppHost.text(game).contains("Play"));
        String overview = AppHost.text(game);
        // Depth-first text of the overview: "You" and score 0, then the opponent's username from
        // index 1 and score 0, then the first round row.
        assertTrue(overview, overview.contains("You\n0\n" + created.players[1].username + "\n0\nRound 1"));
        assertTrue(game.findViewById(R.id.round_1).getParent().getParent() instanceof ScrollView); // rows scroll
        game = (GameActivity) host.rotate(); // the attack dialog stays closed
        host.waitUntil(() -> fragment() instanceof OverviewFragment && fragment().getView() != null);
        // After the turn, the latest dialog must not be a showing AttackDialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AttackDialog && ShadowDialog.getLatestDialog().isShowing());

        click(R.id.play);
        assertTrue(fragment() instanceof CategoryFragment);
    }

    @Test
    public void gameWaitingForAJoinerShowsTheOverviewEvenWhenStarted() throws Exception {
        register("alice");
        String id = AppSetup.api.createWhatsappGame().execute().body().gameId;
        // The round is played through the server, so the game is started, yet a game still waiting
        // for a joiner opens on the overview, even with the start flag, with play gone and attack
        // disabled.
        playRound(id, new int[]{20, 0, 0});
        open(id, true);
        OverviewFragment overview = (OverviewFragment) fragment();
        assertEquals(View.GONE, overview.play.getVisibility());
        assertFalse(overview.attack.getEnabledState());
    }

    @Test
    public void wheelChoosesTheCategoryAndAgainCostsItsPriceOnce() throws Exception {
        register("alice");
        host.current.findViewById(R.id.new_game_button).performClick();
        Activity newGame = host.follow();
        newGame.findViewById(R.id.random_player).performClick();
        // The game is created on the server; follow waits until the reply has started
        // GameActivity.
        host.waitUntil(() -> shadowOf(newGame).peekNextStartedActivity() != null);
        game = (GameActivity) host.follow();
        CategoryFragment wheel = (CategoryFragment) fragment();

        // The first spin leaves again enabled; after again, a second spin disables it. 180 means
        // the balance fell by 20 once, not once per spin.
        spin(R.id.fortune_wheel);
        assertTrue(wheel.again.getEnabledState());
        click(R.id.again);
        spin(R.id.fortune_wheel);
        assertFalse(wheel.again.getEnabledState());
        assertEquals(180, AppSetup.CachedData.getAvailableCoins());

        click(R.id.next);
        host.waitUntil(() -> fragment() instanceof GetReadyFragment);
        Game sent = AppSetup.api.getGame(game.game.gameId).execute().body();
        assertEquals("PLAY", sent.status);
        assertEquals(1, sent.rounds.length);
        // Choosing the category sent round 1 in PLAY status, and the server's balance matches the
        // local one.
        assertEquals(180, serverCoins());
    }

    @Test
    public void wheelOfALaterRoundLeadsToThatRound() throws Exception {
        register("alice");
        String id = AppSetup.api.createRandomGame().execute().body().gameId;
        // Two rounds played through the server, so the app opens on round 3.
        playRound(id, new int[]{20, 0, 0});
        playRound(id, new int[]{20, 0, 0});
        open(id, true);
        assertTrue(AppHost.text(game).contains("Round 3"));

        spin(R.id.fortune_wheel);
        click(R.id.next);
        host.waitUntil(() -> fragment() instanceof GetReadyFragment);
        // currentRound counts from 0: the third round is 2.
        assertEquals(2, game.game.currentRound);
        assertEquals(3, AppSetup.api.getGame(id).execute().body().rounds.length);
    }

    @Test
    public void roundScoresByTimeReservesJokerCoinsAndSubmitsAfterTheThirdQuiz() throws Exception {
        register("alice");
        String id = AppSetup.api.createRandomGame().execute().body().gameId;
        // Category 1 is chosen through the server, so the started game opens on GetReady rather
        // than on the wheel.
        AppSetup.api.playTurn(id, 1, false).execute();
        open(id, true);
        assertTrue(fragment() instanceof GetReadyFragment);
        host.waitUntil(() -> game.gameState != null);
        // 4 s pass while the screen is stopped and GetReady remains; the next 4 s, back in front,
        // lead on to the quiz.
        host.awayAndBack(() -> { // the round waits while the app is away, then counts down
            advance(4000);
            assertTrue(fragment() instanceof GetReadyFragment);
        });
        advance(4000);

        startQuiz(); // quiz 1: solved in the first seconds
        type(game.gameState.currentWord());
        assertTrue(AppHost.text(game).contains("Nice!\n20 points\n+20"));
        click(R.id.next);

        startQuiz(); // quiz 2: a letter by joker, solved after 10 to 15 s
        key("insert").performClick();
        // Reading the balance right after the insert joker shows it adjusted at once, before the
        // round is sent.
        assertEquals(200, AppSetup.CachedData.getAvailableCoins());
        advance(11000);
        type(game.gameState.currentWord());
        // Solved after 11 s: the screen shows 11 points and 5 coins.
        assertTrue(AppHost.text(game), AppHost.text(game).contains("Nice!\n11 points\n+5"));
        click(R.id.next);

        startQuiz(); // quiz 3: an attack arrives, a wrong word shakes, time runs out, the solution comes by video
        Map<String, String> push = new HashMap<>();
        push.put("game", id);
        push.put("event", "ev_attacked");
        push.put("attack", "b1," + AppSetup.userSession.getUserId() + ",1,0");
        // The attack arrives as a RemoteMessage posted on EventBus, carrying this game's id and
        // the user's own id.
        EventBus.getDefault().post(new RemoteMessage("push", push));
        advance(2500);
        assertEquals(game.getString(R.string.distract_blur), ((TextView) fragment().getView().findViewById(R.id.distraction_text)).getText().toString());
        String word = game.gameState.currentWord().replace(" ", "");
        // The word is typed reversed, which the test takes to be wrong; the first slot then
        // carries the shake animation.
        type(new StringBuilder(word).reverse().toString());
        ViewGroup slots = fragment().getView().findViewById(R.id.word_preview);
        assertNotNull(slots.getChildAt(0).getAnimation());
        // Each slot is tapped to clear it, and 31 s let the 30 s clock run out.
        for (int i = 0; i < slots.getChildCount(); i++)
            slots.getChildAt(i).performClick();
        advance(31000);
        assertEquals("Too bad!", ((TextView) fragment().getView().findViewById(R.id.end_status)).getText().toString());
        click(R.id.show_solution_video);
        AppHost.idle();
        assertEquals(word.toUpperCase(), letters(slots));
        // The server still holds 200 before the round is sent.
        assertEquals(200, serverCoins());

        click(R.id.next);
        host.waitUntil(() -> fragment() instanceof OverviewFragment);
        assertTrue(AppHost.text(game).contains("31 points"));
        PlayerData sent = AppSetup.api.getGame(id).execute().body().rounds[0].playerData.get(AppSetup.userSession.getUserId());
        assertEquals("[20, 11, 0]", java.util.Arrays.toString(sent.scores));
        // Times are in seconds: quiz 1 within 5, quiz 2 between 10 and 15, and quiz 3 used the
        // full 30.
        assertTrue(sent.times[0] <= 5 && sent.times[1] > 10 && sent.times[1] < 15 && sent.times[2] == 30);
        // Quiz 2 used the insert joker and quiz 3 the video solution; quiz 1 used none.
        assertEquals("[false, true, true]", java.util.Arrays.toString(sent.jokers));
        assertEquals(205, serverCoins());
        assertEquals(205, AppSetup.CachedData.getAvailableCoins());

        ViewGroup pages = openHistory().viewPager; // the history shows each quiz as played
        assertEquals("20 points", ((TextView) pages.getChildAt(0).findViewById(R.id.points)).getText().toString());
        assertEquals("0 points", ((TextView) pages.getChildAt(2).findViewById(R.id.points)).getText().toString());
    }

    @Test
    public void jokersReserveTheirPricesUntilTheRoundIsSubmitted() throws Exception {
        register("alice");
        String id = AppSetup.api.createRandomGame().execute().body().gameId;
        AppSetup.api.playTurn(id, 1, false).execute();
        open(id, true);
        host.waitUntil(() -> game.gameState != null);
        advance(4000);

        startQuiz(); // quiz 1: a letter that is not in the word is removed, then solved (+20)
        int coins = AppSetup.CachedData.getAvailableCoins();
        key("delete").performClick();
        // The delete joker costs 10, taken from the local balance at once.
        assertEquals(coins - 10, AppSetup.CachedData.getAvailableCoins());
        type(game.gameState.currentWord());
        click(R.id.next);

        startQuiz(); // quiz 2: 10 s extra time once 20 s are left, lost, the solution bought with coins
        advance(10000);
        coins = AppSetup.CachedData.getAvailableCoins();
        TextView clock = fragment().getView().findViewById(R.id.time_text);
        // The clock reads "N s"; after add_time it must show 10 more, within 1 for the 100 ms that
        // ran.
        int left = Integer.parseInt(clock.getText().toString().replace(" s", ""));
        click(R.id.add_time);
        assertEquals(coins - 15, AppSetup.CachedData.getAvailableCoins());
        advance(100);
        assertEquals(left + 10, Integer.parseInt(clock.getText().toString().replace(" s", "")), 1);
        advance(31000);
        click(R.id.show_solution_coins);
        // Buying the solution costs 50 on top of the 15 already taken.
        assertEquals(coins - 15 - 50, AppSetup.CachedData.getAvailableCoins());
        click(R.id.next);

        startQuiz(); // quiz 3: solved (+20), then feedback on its solution
        type(game.gameState.currentWord());
        click(R.id.feedback_button);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        AlertDialog feedback = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) feedback.findViewById(R.id.custom)).getChildAt(0)).setText("a better word");
        feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertEquals("Thanks for your feedback!", ShadowToast.getTextOfLatestToast());
        // Feedback and both joker prices leave the server at 200 until the round is submitted.
        assertEquals(200, serverCoins());
        click(R.id.next);
        host.waitUntil(() -> fragment() instanceof OverviewFragment);
        // On submit the server settles everything: 200 + 20 + 20 − 10 − 15 − 50 = 165, and the
        // local balance must match it.
        assertEquals(200 + 20 + 20 - 10 - 15 - 50, serverCoins());
        assertEquals(serverCoins(), AppSetup.CachedData.getAvailableCoins());
    }

    @Test
    public void roundRowOpensItsHistoryWhereTheSolutionIsBought() throws Exception {
        register("alice");
        String id = AppSetup.api.createRandomGame().execute().body().gameId;
        playRound(id, new int[]{20, 0, 0});
        open(id, false);
        View page = openHistory().viewPager.getChildAt(0);
        int coins = AppSetup.CachedData.getAvailableCoins();
        // The solution of history page 0 is bought; the wait ends once its letters fill the slots.
        page.findViewById(R.id.buy_solution_coins).performClick();
        host.waitUntil(() -> !letters(page.findViewById(R.id.word_preview)).isEmpty());

        String solution = AppSetup.api.getGameHistory(id, 0).execute().body().quizzes[0].solution;
        assertEquals(solution.replace(" ", "").toUpperCase(), letters(page.findViewById(R.id.word_preview)));
        assertEquals(170, serverCoins());
        // The local balance drops by exactly the 50 charged.
        assertEquals(coins - 50, AppSetup.CachedData.getAvailableCoins());
    }

    @Test
    public void attackWhileWaitingCostsItsPriceAndReachesTheOpponent() throws Exception {
        register("alice");
        // Bob registers through the API. His pending requests are read and the first key accepted
        // over plain HTTP with his key, so the friend game has a real opponent.
        Account bob = AppSetup.api.register("bob1", "device-b", "en", null).execute().body();
        String id = AppSetup.api.createFriendGame(bob.accountId).execute().body().gameId;
        JsonObject requests = asBob(bob, "games").getAsJsonObject("updates").getAsJsonObject("requests");
        asBob(bob, "request?action=accept&key=" + requests.keySet().iterator().next());
        playRound(id, new int[]{20, 0, 0});
        open(id, false);
        OverviewFragment overview = (OverviewFragment) fragment();
        assertTrue(overview.attack.getEnabledState());
        int ttl = game.game.timeToLive;
        // timeToLive is in seconds; the label shows hours and minutes, e.g. 172800 gives 48 and 0.
        assertTrue(ttl > 47 * 3600);
        assertTrue(AppHost.text(game).contains(game.getString(R.string.opponent_time_left, ttl / 3600, ttl / 60 % 60)));

        click(R.id.attack);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.attack_blur).performClick();
        host.waitUntil(() -> !dialog.isShowing());
        assertEquals("Attack sent!", ShadowToast.getTextOfLatestToast());
        assertFalse(overview.attack.getEnabledState());
        assertEquals(170, serverCoins());
        // Bob's play call must show the attack that was sent.
        assertEquals(1, asBob(bob, "games/" + id + "/play").getAsJsonObject("attack").get("attack").getAsInt());
    }

    @Test
    public void wonGameShowsRankPointsRollsTheBonusAndOffersRematchAndFriendship() throws Exception {
        register("alice");
        Game created = AppSetup.api.createRandomGame().execute().body();
        // Every quiz scores 20, so the user wins; the rank delta is 8, while losing with 0 in the
        // next test gives 3.
        playToTheEnd(created.gameId, 20);
        openFromHome(created.gameId); // after Home's sync, the total holds no game unseen
        GameOverFragment over = (GameOverFragment) fragment();
        assertEquals("8", over.statsPointsDelta.getText().toString());
        assertEquals("8", over.statsPoints.getText().toString());
        // 7 s of looper time let the game-over screen reach the wheel.
        advance(7000);

        spin(R.id.fortune_wheel);
        assertTrue(over.next.getEnabledState());
        String[] won = AppSetup.api.getProfile().execute().body().inventory;
        assertEquals(1, won.length); // this game's roll gives an avatar item
        assertEquals(game.getString(R.string.character_item), over.itemName.getText().toString());

        spin(R.id.fortune_wheel); // the second spin comes after a video
        // 403 on another roll shows both rolls were used.
        assertEquals(403, AppSetup.api.getRoll(created.gameId).execute().code()); // both rolls are used
        assertEquals(8, AppSetup.api.getStats().execute().body().rankPoints);

        click(R.id.play_again);
        click(R.id.add_as_friend);
        host.waitUntil(() -> !over.playAgain.getEnabledState() && !over.addAsFriend.getEnabledState());
        // The rematch created a second game.
        assertEquals(2, AppSetup.api.getGames(0, false).execute().body().count);
        assertEquals(created.players[1].playerId, AppSetup.api.getFriends().execute().body().get(0).playerId);

        game = (GameActivity) host.rotate(); // turned after both spins, next still leads on
        host.waitUntil(() -> fragment() instanceof GameOverFragment && fragment().getView() != null);
        assertTrue(((GameOverFragment) fragment()).next.getEnabledState());
        click(R.id.next);
        host.waitUntil(() -> fragment() instanceof OverviewFragment);
    }

    @Test
    public void lostGameIsDismissedAndNextLeadsBackToTheOverview() throws Exception {
        register("alice");
        String id = AppSetup.api.createRandomGame().execute().body().gameId;
        playToTheEnd(id, 0);
        open(id, false);
        GameOverFragment over = (GameOverFragment) fragment();
        assertEquals("3", over.statsPointsDelta.getText().toString());
        // Waits until the server stops reporting the user's turn, after the screen has seen the
        // finished game.
        host.waitUntil(() -> !AppSetup.api.getGame(id).execute().body().yourTurn);
        game = (GameActivity) host.rotate(); // turned, the screen shows its next button
        host.waitUntil(() -> fragment() instanceof GameOverFragment && fragment().getView() != null);
        assertEquals(View.VISIBLE, ((GameOverFragment) fragment()).controlWrapper.getVisibility());

        click(R.id.next);
        host.waitUntil(() -> fragment() instanceof OverviewFragment);
    }

    private RoundHistoryActivity openHistory() {
        click(R.id.round_1);
        RoundHistoryActivity history = (RoundHistoryActivity) host.follow();
        host.waitUntil(() -> {
            advance(100); // Picasso hands its results over in timed batches
            return history.viewPager.getVisibility() == View.VISIBLE && history.viewPager.getChildCount() > 0;
        });
        return history;
    }

    /** Registers through the app and skips securing the account, landing on Home. */
    private void register(String name) {
        // launch can stop on the splash; once it has routed, follow carries on to registration.
        if (!(host.launch(null) instanceof RegisterActivity)) { // the splash screen is still loading
            host.waitUntil(() -> shadowOf(host.current).peekNextStartedActivity() != null);
            host.follow();
        }
        RegisterActivity register = (RegisterActivity) host.current;
        register.username.setText(name);
        register.register.performClick();
        // After registration the securing screen comes up, and skip leads to Home.
        host.follow().findViewById(R.id.skip).performClick();
        assertEquals(HomeActivity.class, host.follow().getClass());
    }

    /** Plays the caller's turns through the server, choosing a category where one is due, until the game ends. */
    private static void playToTheEnd(String id, int points) throws Exception {
        // Loops until the server reports OVER, so a game that never ends keeps this loop going.
        while (AppSetup.api.getGame(id).execute().body().getStatus() != Game.GameStatus.OVER)
            playRound(id, new int[]{points, points, points});
    }

    private static void playRound(String id, int[] scores) throws Exception {
        // A game in CATEGORY status needs category 1 chosen before a move can be sent.
        if (AppSetup.api.getGame(id).execute().body().getStatus() == Game.GameStatus.CATEGORY)
            AppSetup.api.playTurn(id, 1, false).execute();
        // Every quiz is sent with 3, 30 and 30 seconds and a 3×5 array of zeros.
        AppSetup.api.playMove(id, new RoundResult(scores, new float[]{3, 30, 30}, new int[3][5], false)).execute();
    }

    private static int serverCoins() throws Exception {
        // The server's balance is read from the updates of the games list.
        return AppSetup.api.getGames(0, true).execute().body().updates.coins;
    }

    /** A request as another player of the server stand-in, who has no app of his own here. */
    private static JsonObject asBob(Account bob, String path) throws Exception {
        // Goes around the app's client: the X-Api-Key header makes the request Bob's, and the
        // reply is parsed as a JSON object.
        URLConnection connection = new URL(AppSetup.apiBaseUrl + path).openConnection();
        connection.setRequestProperty("X-Api-Key", bob.apiKey);
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
            return new Gson().fromJson(in, JsonObject.class);
        }
    }

    private static View row(Activity home, String gameId) {
        // Rows are matched by their HomeRow tag; null until Home's sync has listed the game, so
        // callers poll.
        ViewGroup list = home.findViewById(R.id.content_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            Object tag = list.getChildAt(i).getTag();
            if (tag instanceof HomeRow && ((HomeRow) tag).summary != null && ((HomeRow) tag).summary.gameId.equals(gameId))
                return list.getChildAt(i);
        }
        return null;
    }

    /** Starts the app, which lands on Home and syncs, and opens the game from its row. */
    private void openFromHome(String gameId) {
        // Clears the statics so launch starts like a new process with the saved prefs, and the
        // registered user lands on Home.
        host.restart();
        final Activity home = host.launch(null);
        host.waitUntil(() -> row(home, gameId) != null);
        row(home, gameId).performClick();
        game = (GameActivity) host.follow();
        host.waitUntil(() -> game.game != null && fragment() != null && fragment().getView() != null);
    }

    /** Opens the game as its Home row does, or with the start flag as a new game does. */
    private void open(String gameId, boolean start) {
        // host.current serves only as the intent's context.
        Intent intent = new Intent(host.current, GameActivity.class).putExtra("extra_gameID", gameId);
        if (start)
            intent.putExtra("extra_startGame", true);
        game = (GameActivity) host.launch(intent);
        host.waitUntil(() -> game.game != null && fragment() != null && fragment().getView() != null);
    }

    /** Taps a view of the game screen in front. */
    private void click(int id) {
        // Needs the fragment in front to have a view; idle then lets any fragment switch take
        // place before the next check.
        fragment().getView().findViewById(id).performClick();
        AppHost.idle();
    }

    private Fragment fragment() {
        return game.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Lets the main looper's clock run, as the timers see it. */
    private static void advance(long millis) {
        // Moves in 100 ms steps so timers fire in order; a value that is not a multiple of 100
        // rounds up, e.g. 150 runs 200 ms.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Waits for the quiz's images until its clock has started and shown the first image. */
    private void startQuiz() {
        host.waitUntil(() -> {
            // Each poll moves the clock 100 ms besides the real idle; a tag on img1 marks the quiz
            // as started.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return fragment() instanceof GameFragment && fragment().getView().findViewById(R.id.img1).getTag() != null;
        });
    }

    /** Taps the wheel and draws its frames, as the display would, until it has stopped. */
    private void spin(int wheelId) {
        View wheel = fragment().getView().findViewById(wheelId);
        wheel.performClick();
        // The bitmap takes the wheel's laid-out size, so the wheel must already have a nonzero
        // width and height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888));
        // 1000 frames of 16 ms give 16 s of looper time; every 50th frame a real idle lets server
        // replies in.
        for (int frame = 0; frame < 1000; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            wheel.draw(canvas);
            if (frame % 50 == 0)
                AppHost.idle();
        }
    }

    /** Taps the keyboard's unused keys for the letters of the word's empty slots. */
    private void type(String word) {
        String letters = word.replace(" ", "").toUpperCase();
        for (int i = 0; i < letters.length(); i++)
            if (game.gameState.guessedChars[i] == null)
                key(String.valueOf(letters.charAt(i))).performClick();
    }

    private View key(String tag) {
        // Keys are found by their tag across both keyboard rows, letters by the uppercase letter
        // and jokers by names such as insert and delete.
        for (int id : new int[]{R.id.keyboard_row1, R.id.keyboard_row2}) {
            ViewGroup row = fragment().getView().findViewById(id);
            for (int i = 0; i < row.getChildCount(); i++)
                if (tag.equals(row.getChildAt(i).getTag()))
                    return row.getChildAt(i);
        }
        throw new AssertionError("no key " + tag);
    }

    private static String letters(ViewGroup slots) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < slots.getChildCount(); i++)
            out.append(((TextView) slots.getChildAt(i)).getText());
        return out.toString();
    }
}
