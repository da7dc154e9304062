/*
 * Hosts one game and shows a single fragment in the container, chosen from the game's status and
 * whose turn it is. The game is reached either by joining with a stored referral key or by the id
 * in the launch extras. loadGame fetches it, stores it in the game cache and calls showGameScreen;
 * when the request fails it falls back to the cached copy. The game, its id and gameState are
 * shared with the fragments and are saved as JSON, so a recreated activity can restore them. Push
 * messages for the open game either reload it or apply an attack's time limit.
 */
package com.dorradex.rocks;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.google.firebase.messaging.RemoteMessage;
import com.dorradex.rocks.api.model.ApiResponse;
import com.dorradex.rocks.api.model.Game;
import com.dorradex.rocks.api.model.Player;
import com.dorradex.rocks.api.model.QuizCategory;
import com.dorradex.rocks.api.model.TimeLimit;
import com.dorradex.rocks.fragment.BaseGameFragment;
import com.dorradex.rocks.fragment.CategoryFragment;
import com.dorradex.rocks.fragment.ErrorFragment;
import com.dorradex.rocks.fragment.GameFragment;
import com.dorradex.rocks.fragment.GameOverFragment;
import com.dorradex.rocks.fragment.GetReadyFragment;
import com.dorradex.rocks.fragment.OverviewFragment;
import com.dorradex.rocks.helper.AnalyticsHelper;
import com.dorradex.rocks.helper.ApiErrorHandler;
import com.dorradex.rocks.helper.AppSetup;
import com.dorradex.rocks.helper.ViewUtils;
import com.dorradex.rocks.helper.cache.GameState;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GameActivity extends BaseActivity {

    /**
     * The last loaded game, set by loadGame from the response or from the cache. showGameScreen,
     * shareGame and sortedPlayers read it, so it must be set before they run.
     */
    public Game game;
    /**
     * Saved across recreation as three entries: the object itself, its quiz, and roundEnded.
     */
    public GameState gameState;

    /**
     * Set from the launch extra. On your turn it makes showGameScreen open the category or
     * get-ready screen, and it is cleared after one CATEGORY or PLAY decision.
     */
    public boolean startGame;
    /**
     * On your turn this forces the GameFragment, and like startGame it is cleared after one
     * CATEGORY or PLAY decision.
     */
    public boolean playPending;

    private String gameId;
    /**
     * The fragment now in the container; back presses and push messages are routed through it.
     */
    private BaseGameFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        ButterKnife.bind(this);

        // A non-empty fragment list means the activity is being recreated and its fragments come
        // back by themselves. Adding more here would stack a second one. The state they read comes
        // back from onSaveInstanceState.
        if (!getSupportFragmentManager().getFragments().isEmpty()) {
            com.google.gson.Gson gson = new com.google.gson.Gson();
            gameId = savedInstanceState.getString("id");
            game = gson.fromJson(savedInstanceState.getString("game"), Game.class);
            gameState = gson.fromJson(savedInstanceState.getString("cache"), GameState.class);
            if (gameState != null) {
                gameState.quiz = gson.fromJson(savedInstanceState.getString("cache_response"), QuizCategory.class);
                gameState.roundEnded = savedInstanceState.getBoolean("cache_roundChanged");
            }
            // The restored fragment is looked up again, so back presses and messages keep reaching
            // it.
            fragment = (BaseGameFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            return; // fragments are restored
        }

        // A loading screen fills the container until a game screen or an error screen replaces it.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, ErrorFragment.withLayout(R.layout.fragment_loading)).commit();

        // A pending referral key takes priority over the intent unless the user has just
        // registered. The key is cleared once the join is queued, so it is used only once.
        if (AppSetup.referralState.hasGameKey() && !AppSetup.referralState.isJustRegistered()) {
            joinGame(AppSetup.referralState.getGameKey());
            AppSetup.referralState.setGameKey(null, false);
            return;
        } else if (getIntent() == null || getIntent().getExtras() == null) {
            // With no intent extras there is no game id, so the loading screen stays.
            return;
        }

        Bundle extras = getIntent().getExtras();
        gameId = extras.getString("extra_gameID");
        startGame = extras.getBoolean("extra_startGame", false);

        // Offline and with no cached copy there is nothing to show. If a cached copy exists,
        // loadGame's failure path shows it instead.
        if (!ViewUtils.isOnline(this) && !AppSetup.gameCache.contains(gameId)) {
            showFragment(R.string.err_internet);
            return;
        }

        // The first screen appears without the slide animation.
        loadGame(false, new Runnable() {
            @Override
            public void run() {
                showFragment(R.string.err_no_game);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Returning true from the fragment's onBackPressed consumes the back press and keeps the activity open.
        if (fragment == null || !fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    public void showFragment(int textId) {
        // Allows state loss, as showGameScreen does: it runs from network callbacks that may
        // arrive after the state is saved.
        try {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment = ErrorFragment.withErrorText(textId))
                    .disallowAddToBackStack().commitAllowingStateLoss();
        } catch (Exception ignore) {
        }
    }

    public void showGameScreen(boolean animate) {
        // Waiting states show the overview. OVER shows the game-over screen to the player whose
        // turn it is and the overview to everyone else.
        Game.GameStatus status = game.getStatus();
        FragmentTransaction transaction =  getSupportFragmentManager().beginTransaction();
        if (animate) {
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        }

        switch (status) {
            case WAITING:
            case WAITING_RANDOM:
            case WAITING_ACCEPT:
                fragment = OverviewFragment.newInstance();
                // The share sheet opens only when the launch extra asks for it and the game is
                // still waiting.
                if(getIntent()!=null && getIntent().getExtras()!=null && getIntent().getExtras().getBoolean("extra_openShare",false)) {
                    shareGame();
                }
                break;
            case CATEGORY:
            case PLAY:
                // On your turn, a cached round or a pending play goes straight to the
                // GameFragment. Otherwise startGame picks category choice or get-ready, and
                // anything else shows the overview. For example, status PLAY with yourTurn true,
                // no cached round and startGame true gives GetReadyFragment.
                if (game.yourTurn && (AppSetup.roundCache.contains(game.gameId) || playPending)) {
                    fragment = GameFragment.newInstance();
                } else if (game.yourTurn && startGame) {
                    if (status == Game.GameStatus.CATEGORY) {
                        // The argument is true when the game has no rounds yet, meaning rounds is
                        // null or empty.
                        fragment = CategoryFragment.newInstance(game.rounds == null || game.rounds.length == 0);
                    } else {
                        fragment = GetReadyFragment.newInstance();
                    }
                } else {
                    fragment = OverviewFragment.newInstance();
                }

                // Both flags are used once, so a later reload from a push message lands on the
                // overview unless a round is cached or a flag is set again.
                playPending = false;
                startGame = false;
                break;
            case OVER:
                fragment = game.yourTurn ? GameOverFragment.newInstance() : OverviewFragment.newInstance();
                break;
            default:
                break;
        }

        fragment.setGameActivity(this);
        transaction.replace(R.id.fragment_container, fragment).disallowAddToBackStack().commitAllowingStateLoss();
    }

    /**
     * showScreen only decides whether the new screen slides in. onError runs on the UI thread only
     * when the request fails and no cached copy exists, and it may be null.
     */
    public void loadGame(final boolean showScreen, final Runnable onError) {
        AppSetup.api.getGame(gameId).enqueue(new Callback<Game>() {
            @Override
            public void onResponse(Call<Game> call, final Response<Game> response) {
                // An error response shows the not-exist message even when a cached copy exists;
                // only a network failure falls back to the cache.
                if (ApiErrorHandler.hasError(response, ApiErrorHandler.RequestType.GET_GAME)) {
                    showFragment(R.string.game_not_exist);
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        game = response.body();
                        AppSetup.gameCache.put(gameId, game);
                        // A game back in CATEGORY drops its cached round, so showGameScreen does
                        // not reopen the GameFragment for it.
                        if (game.getStatus() == Game.GameStatus.CATEGORY) {
                            AppSetup.roundCache.remove(gameId);
                        }

                        // The reply can arrive after the activity is closing or destroyed, and
                        // then no fragment transaction is made.
                        if (!destroyed && !isFinishing()) {
                            showGameScreen(showScreen);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<Game> call, Throwable t) {
                // A cached copy keeps the game viewable when the request fails. The failure is
                // logged only when there is no cached copy.
                if (AppSetup.gameCache.contains(gameId)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            game = AppSetup.gameCache.get(gameId);
                            if (!destroyed && !isFinishing()) {
                                showGameScreen(showScreen);
                            }
                        }
                    });
                } else {
                    ApiErrorHandler.logFailure(t, ApiErrorHandler.RequestType.GET_GAME);
                    if (onError != null) {
                        runOnUiThread(onError);
                    }
                }
            }
        });
    }

    public void shareGame() {

        // The link is identified by the game id, indexed privately, and carries the game key and
        // the user's display name as metadata.
        BranchUniversalObject buo = new BranchUniversalObject()
                .setCanonicalIdentifier("game/" + gameId)
                .setTitle(getString(R.string.share_title))
                .setContentDescription(getString(R.string.share_desc))
                .setContentImageUrl(getString(R.string.share_image_url))
                .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PRIVATE)
                .addContentMetadata("gameKey",game.key)
                .addContentMetadata("promo", AppSetup.userSession.getDisplayName());
        // The share text is built only once the short link is ready; if link creation fails,
        // nothing is shown.
        buo.generateShortUrl(this, new LinkProperties().setChannel("whatsapp").setFeature("sharing"), new Branch.BranchLinkCreateListener() {
            @Override
            public void onLinkCreate(String url, BranchError error) {
                if (error != null) return;
                Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
                whatsappIntent.setType("text/plain");
                whatsappIntent.putExtra(Intent.EXTRA_TEXT,
                        getString(R.string.whatsapp_share, url));
                startActivity(Intent.createChooser(whatsappIntent, getString(R.string.share_game_chooser)));
            }
        });

    }

    /**
     * On success, the response's resultId becomes gameId and the game loads with the slide
     * animation.
     */
    private void joinGame(final String key) {
        AppSetup.api.joinGame(key).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                int resultCode = response.code();

                // For a 200, an error found by hasError goes to onFailure with a null Throwable,
                // which skips logging. Other codes pick the message: 401 and 404 show no such
                // game, 403 a full game, and anything else the undefined error.
                if (resultCode == 200) {
                    if (ApiErrorHandler.hasError(response, ApiErrorHandler.RequestType.JOIN_GAME)) {
                        onFailure(call, null);
                    } else {
                        gameId = response.body().resultId;
                        loadGame(true, new Runnable() {
                            @Override
                            public void run() {
                                showFragment(R.string.err_no_game);
                            }
                        });
                        // The join is logged as soon as loadGame is queued, before the game itself
                        // has loaded.
                        AnalyticsHelper.logGameJoin(Game.GameMode.WHATSAPP);
                    }
                } else {
                    showFragment(resultCode == 401 || resultCode == 404 ? R.string.err_no_game :
                            resultCode == 403 ? R.string.err_game_full : R.string.err_undefined);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                if (t != null) {
                    ApiErrorHandler.logFailure(t, ApiErrorHandler.RequestType.JOIN_GAME);
                }

                showFragment(R.string.err_undefined);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        // Each value is stored under the key that onCreate reads back when the fragments are
        // restored.
        outState.putString("id", gameId);
        outState.putString("game", gson.toJson(game));
        if (gameState != null) {
            outState.putString("cache", gson.toJson(gameState));
            outState.putString("cache_response", gson.toJson(gameState.quiz));
            outState.putBoolean("cache_roundChanged", gameState.roundEnded);
        }

        super.onSaveInstanceState(outState);
    }

    public List<Player> sortedPlayers() {
        // Arrays.asList is backed by game.players, so the sort below reorders that array itself.
        List<Player> players = Arrays.asList(game.players);
        // current user first
        Collections.sort(players, new Comparator<Player>() {
            @Override
            public int compare(Player p1, Player p2) {
                boolean self1 = AppSetup.isCurrentUser(p1);
                // Two players who are both, or both not, the current user compare equal. Since the
                // sort is stable, the others keep their order: [B, me, C] becomes [me, B, C].
                return self1 == AppSetup.isCurrentUser(p2) ? 0 : self1 ? -1 : 1;
            }
        });

        return players;
    }

    void handleRemoteMessage(RemoteMessage message) {
        // Messages for other games are ignored, and all while no game is open.
        if (gameId == null || !gameId.equals(message.getData().get("game"))) return;

        String event = message.getData().get("event");
        // While the overview shows, a change or join by another player reloads the game without
        // animation and with no error screen if the load fails.
        if (fragment instanceof OverviewFragment) {
            if ((event.equals("ev_changed") || event.equals("ev_joined")) &&
                    !AppSetup.userSession.getUserId().equals(message.getData().get("actor"))) {
                loadGame(false, null);
            }
        } else {
            if (event.equals("ev_attacked")) {
                // The attack value is split on commas. Part 0 goes into TimeLimit first, part 1 is
                // compared with the user id, and parts 2 and 3 are parsed as integers. Only the
                // targeted user replaces the quiz's time limit.
                String[] attack = message.getData().get("attack").split(",");
                if (AppSetup.userSession.getUserId().equals(attack[1])) {
                    gameState.quiz.timeLimit = new TimeLimit(attack[0], Integer.valueOf(attack[2]), Integer.valueOf(attack[3]));
                    // Only when a GameFragment is showing is the distraction scheduled right away.
                    if (fragment instanceof GameFragment) {
                        ((GameFragment) fragment).scheduleDistraction();
                    }
                }
            }
        }
    }
}
