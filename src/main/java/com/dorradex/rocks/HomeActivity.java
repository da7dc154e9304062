/*
 * Drives the home screen, which is a list of game rows with account rows above them, loaded from
 * the games sync endpoint page by page as the user scrolls. A reload builds the new rows in a
 * separate list while the games and profile requests run. It counts finished requests, and only
 * when all expected ones have reported does it swap that list into the adapter's list in one step.
 * The first sync page also writes account data into the shared AppSetup.CachedData and settings,
 * and adds the daily, team, sale, referral and request rows before the games. Row taps start other
 * screens or claim and request calls, which reload or edit the list when they finish.
 */
package com.dorradex.rocks;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.anjlab.android.iab.v3.SkuDetails;
import com.dorradex.rocks.api.model.Actor;
import com.dorradex.rocks.api.model.ApiResponse;
import com.dorradex.rocks.api.model.Game;
import com.dorradex.rocks.api.model.GameSummary;
import com.dorradex.rocks.api.model.Player;
import com.dorradex.rocks.api.model.Profile;
import com.dorradex.rocks.api.model.SyncResponse;
import com.dorradex.rocks.api.model.UserUpdates;
import com.dorradex.rocks.adapter.HomeAdapter;
import com.dorradex.rocks.dialog.TutorialDialog;
import com.dorradex.rocks.helper.AnalyticsHelper;
import com.dorradex.rocks.helper.ApiErrorHandler;
import com.dorradex.rocks.helper.AppSetup;
import com.dorradex.rocks.helper.HomeRow;
import com.dorradex.rocks.helper.UiHelper;
import com.dorradex.rocks.helper.ViewUtils;
import com.dorradex.rocks.view.FancyButton;
import com.dorradex.rocks.view.IntroView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, HomeAdapter.OnRowActionListener {

    /**
     * Backing list given to the adapter, so it is only changed in place and then followed by an
     * adapter notify call.
     */
    private ArrayList<HomeRow> items;
    private HomeAdapter adapter;

    @BindView(R.id.refresh_layout) public SwipeRefreshLayout refreshLayout;
    @BindView(R.id.content_view) public RecyclerView contentView;
    @BindView(R.id.no_games) public View noGames;
    @BindView(R.id.error_text) public TextView errorText;
    @BindView(R.id.new_game_button) public FancyButton newGameButton;

    /**
     * Set while a games page is in flight, so the scroll listener does not start a second page
     * request.
     */
    private boolean loadingMore = false;
    /**
     * Number of game rows added so far, also sent as the paging offset to getGames; header rows
     * are not counted.
     */
    private int loadedCount = 0;
    private int totalCount = 0;
    /**
     * 0 means no error, 1 means a failed request (shown as the internet error) and 2 means an
     * error response (shown as the server error); read by updateEmptyState.
     */
    private int errorState = 0;

    /**
     * Maps a player id to its Player, filled from every sync page and passed to
     * HomeRow.fromSummary to build game rows.
     */
    private HashMap<String, Player> gamesById = new HashMap<>();

    /**
     * The games request in flight. A reload cancels it, since its page belongs to the old rows.
     */
    private Call<SyncResponse> gamesCall;

    @Override protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ButterKnife.bind(this);

        AppSetup.initTracking(this);

        View profileButton = findViewById(R.id.profile_button);
        if (profileButton != null) profileButton.setVisibility(View.VISIBLE);
        View hBack = findViewById(R.id.header_back);
        if (hBack != null) hBack.setVisibility(View.GONE);

        refreshLayout.setOnRefreshListener(this);
        items = new ArrayList<>();
        contentView.setAdapter(adapter = new HomeAdapter(items));
        contentView.setLayoutManager(new LinearLayoutManager(this));

        final LinearLayoutManager layoutManager = (LinearLayoutManager) contentView.getLayoutManager();
        contentView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // True once the last item is visible: with 10 items, 4 attached children and first
                // visible position 6, 4 + 6 >= 10 starts a page load.
                if (layoutManager.getChildCount() + layoutManager.findFirstVisibleItemPosition() >= layoutManager.getItemCount()) {
                    if (!loadingMore && loadedCount < totalCount && !contentView.isComputingLayout()) {
                        // The copy is taken before the loading row is added, so the page is
                        // appended to rows without it and the swap in the callback removes the
                        // spinner.
                        final ArrayList<HomeRow> newItems = new ArrayList<>(items);
                        final HomeRow loadingRow = HomeRow.loading();

                        items.add(loadingRow);
                        adapter.notifyItemInserted(items.size()-1);

                        fetchGames(newItems, new Runnable() {
                            @Override public void run() {
                                // remove loading
                                items.remove(loadingRow);

                                //readd items
                                items.clear();
                                items.addAll(newItems);
                                adapter.notifyDataSetChanged();
                            }
                        }, false);
                    }
                }
            }
        });
        adapter.setListener(this);

        if (ViewUtils.isOnline(this)) {
            // Posted so the spinner is set once the layout has been attached, not during onCreate.
            refreshLayout.post(new Runnable() {
                @Override public void run() {
                    refreshLayout.setRefreshing(true);
                }
            });
        }

        // Shows the cached first page right away; a reload replaces it when the network results
        // arrive.
        if (AppSetup.CachedData.cachedGames != null && AppSetup.CachedData.userDatabase != null) {
            for (GameSummary g : AppSetup.CachedData.cachedGames) {
                addGameRow(items, g);
            }
            gamesById.putAll(AppSetup.CachedData.userDatabase);
            adapter.notifyDataSetChanged();
        }
        // Counts launches and lets the rating prompt appear from the fifth launch with no minimum
        // install days; the next call shows it if those conditions hold now.
        hotchemi.android.rate.AppRate.with((Context) this).setInstallDays(0).setLaunchTimes(5).setRemindInterval(2).setShowLaterButton(true).setDebug(false).setOnClickButtonListener(new hotchemi.android.rate.OnClickButtonListener() {
            @Override public void onClickButton(int which) {

            }
        }).monitor();
        hotchemi.android.rate.AppRate.showRateDialogIfMeetsConditions(this);
    }

    @OnClick(R.id.new_game_button) public void newGame() {
        startActivity(new Intent(this, NewGameActivity.class));
    }

    @Override protected void onResume() {
        super.onResume();
        // Every resume rebuilds the list, so games changed on other screens show up when returning
        // here.
        reloadList();

        // EventBus refuses a second registration of the same subscriber, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        final IntroView.Builder avatarIntro = new IntroView.Builder(this)
                .setPreferenceKey("eng_avatar")
                .addRectTarget(findViewById(R.id.profile_button))
                .setTargetRadius("4dp")
                .setTitle(R.string.engagement_7_title)
                .setDescription(R.string.engagement_7_desc);

        if (CoreApplication.sessionStarted) {
            new IntroView.Builder(this)
                    .setPreferenceKey("eng_coins")
                    .addRectTarget(findViewById(R.id.coins_wrapper))
                    .setTargetRadius("4dp")
                    .setTitle(R.string.engagement_6_title)
                    .setDescription(R.string.engagement_6_desc)
                    .setOnDismiss(new Runnable() {
                        @Override public void run() {
                            // On dismissal of the coins intro, the avatar intro follows on about
                            // half of the dismissals.
                            if (new Random(System.currentTimeMillis()).nextBoolean()) {
                                avatarIntro.show();
                            }
                        }
                    })
                    .show();
        }
    }

    @Override protected void onPause() {
        super.onPause();
        // Unregistering here stops referral events from reaching the activity while it is paused.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override public void onRefresh() {
        reloadList();
    }

    @Override public void onRowClick(final HomeRow row, final View view) {
        switch (row.type) {
            case ENGAGEMENT:
            case SALE:
                startActivity(new Intent(this, IAPActivity.class));
                break;
            case REFERRALS:
                // Swaps the tapped button for the loading indicator in the same parent; the
                // failure path swaps them back.
                ViewUtils.swapViews(view, ((View)view.getParent()).findViewById(R.id.loading_indicator));

                AppSetup.api.claimReward().enqueue(new Callback<ApiResponse>() {
                    @Override public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                        if (ApiErrorHandler.hasError(response, ApiErrorHandler.RequestType.CLAIM_REFERRALS)) {
                            onFailure(call, null);
                            return;
                        }

                        // The reward is 50 coins per referred friend, so a row with 3 friends adds
                        // 150.
                        AppSetup.CachedData.addCoins(50 * row.friends.length, AnalyticsHelper.Source.BONUS,  AnalyticsHelper.IncomeType.REFER);
                        refreshCoins();

                        int index = items.indexOf(row);
                        if (index >= 0) {
                            items.remove(index);
                            adapter.notifyItemRemoved(index);
                        }
                        updateEmptyState();
                    }
                    @Override public void onFailure(Call<ApiResponse> call, Throwable t) {
                        ApiErrorHandler.logFailure(t, ApiErrorHandler.RequestType.CLAIM_REFERRALS);
                        HomeActivity.this.runOnUiThread(new Runnable() {
                            @Override public void run() {
                                ViewUtils.swapViews(((View)view.getParent()).findViewById(R.id.loading_indicator), view);
                                UiHelper.showUndefinedError(HomeActivity.this);
                            }
                        });
                    }
                });
                break;
            case DAILY:
                ViewUtils.swapViews(view, ((View)view.getParent()).findViewById(R.id.loading_indicator));

                AppSetup.api.claimDaily().enqueue(new Callback<ApiResponse>() {
                    @Override public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                        if (!ApiErrorHandler.hasError(response, ApiErrorHandler.RequestType.CLAIM_DAILY)) {
                            AppSetup.CachedData.addCoins(10, AnalyticsHelper.Source.GAMEPLAY,  AnalyticsHelper.IncomeType.DAILY);
                            refreshCoins();
                        }

                        // The daily row is removed once the server has answered, even when it
                        // answered with an error, but coins are only added on success.
                        int index = items.indexOf(row);
                        if (index != -1) {
                            items.remove(index);
                            adapter.notifyItemRemoved(index);
                            updateEmptyState();
                        }
                    }
                    @Override public void onFailure(Call<ApiResponse> call, Throwable t) {
                        ApiErrorHandler.logFailure(t, ApiErrorHandler.RequestType.CLAIM_DAILY);
                        HomeActivity.this.runOnUiThread(new Runnable() {
                            @Override public void run() {
                                ViewUtils.swapViews(((View)view.getParent()).findViewById(R.id.loading_indicator), view);
                                UiHelper.showUndefinedError(HomeActivity.this);
                            }
                        });
                    }
                });
                break;
            case TEAM:
                startActivity(new Intent(this, TeamActivity.class));
                break;
            case REQUEST:
                // The accept and decline buttons sit one level deeper than the wrapper and loading
                // views they share.
                final View parent = (View)view.getParent().getParent();
                final View wrapper = parent.findViewById(R.id.request_button_wrapper);
                final View loading = parent.findViewById(R.id.loading_request);
                final Callback<ApiResponse> callback = new Callback<ApiResponse>() {
                    @Override public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                        if (ApiErrorHandler.hasError(response, ApiErrorHandler.RequestType.ACCEPT_DECLINE_REQUEST)) {
                            onFailure(null, null);
                            return;
                        }
                        reloadList();
                    }
                    @Override public void onFailure(Call<ApiResponse> call, Throwable t) {
                        if (t != null) {
                            ApiErrorHandler.logFailure(t, ApiErrorHandler.RequestType.ACCEPT_DECLINE_REQUEST);
                        }
                        HomeActivity.this.runOnUiThread(new Runnable() {
                            @Override public void run() {
                                ViewUtils.swapViews(loading, wrapper);
                                UiHelper.showUndefinedError(HomeActivity.this);
                            }
                        });
                    }
                };

                // Only reacts to the accept and decline buttons, and only when the button's alpha
                // is at least 0.95, so a dimmed button ignores taps.
                if ((view.getId() == R.id.accept || view.getId() == R.id.decline) && view.getAlpha() >= 0.95f) {
                    // The wrapper is made invisible instead of gone, which keeps its space in the
                    // row while the spinner shows.
                    ViewUtils.swapViewsWithVisibility(wrapper, loading, View.INVISIBLE);
                    if (view.getId() == R.id.accept) {
                        AppSetup.api.acceptRequest(row.requestId).enqueue(callback);
                        AnalyticsHelper.logAcceptGame();
                    }
                    else {
                        AppSetup.api.declineRequest(row.requestId).enqueue(callback);
                        AnalyticsHelper.logDeclineGame();
                    }
                }
                break;
            case GAME:
            case GAME_OVER:
                Intent intent = new Intent(this, GameActivity.class);
                intent.putExtra("extra_gameID", row.summary.gameId);
                startActivity(intent);
                break;
        }
    }

    @Override public boolean onRowLongClick(final HomeRow row, View view) {
        // Only running games can be left; a RANDOM game qualifies only once its scores list holds
        // two entries.
        if (row.type == HomeRow.RowType.GAME && (row.summary.getMode() != Game.GameMode.RANDOM || row.summary.scores.size() == 2)) {
            new android.support.v7.app.AlertDialog.Builder(this)
                    .setPositiveButton(R.string.cancel, null)
                    .setNegativeButton(R.string.leave, new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            AppSetup.api.deleteGame(row.summary.gameId).enqueue(new Callback<ApiResponse>() {
                                @Override public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                                    if (ApiErrorHandler.hasError(response, ApiErrorHandler.RequestType.REMOVE_GAME)) {
                                        UiHelper.showUndefinedError(HomeActivity.this);
                                    }
                                    // The game's round, history and game caches are dropped and
                                    // the list reloaded once the server has answered, error or
                                    // not.
                                    AppSetup.roundCache.remove(row.summary.gameId);
                                    AppSetup.gameHistoryCache.remove(row.summary.gameId);
                                    AppSetup.gameCache.remove(row.summary.gameId);
                                    HomeActivity.this.runOnUiThread(new Runnable() {
                                        @Override public void run() {
                                            onRefresh();
                                        }
                                    });
                                }
                                @Override public void onFailure(Call<ApiResponse> call, Throwable t) {
                                    ApiErrorHandler.logFailure(t, ApiErrorHandler.RequestType.REMOVE_GAME);
                                    UiHelper.showUndefinedError(HomeActivity.this);
                                }
                            });
                        }
                    }).setTitle(R.string.leave_game).setMessage(getString(R.string.leave_game_desc, 10)).create().show();
            return true;
        }
        return false;
    }

    void refreshIfEmpty() {
        // At most 10 loaded game rows counts as empty enough to reload the whole list.
        if (loadedCount <= 10) reloadList();
    }

    private void reloadList() {
        // Offline, the current rows stay on screen and the internet error is shown only if there
        // are none.
        if (!ViewUtils.isOnline(this)) {
            refreshLayout.setRefreshing(false);
            ViewUtils.fadeOut(noGames);
            if (items.size() == 0) {
                errorText.setText(R.string.err_internet);
                errorText.setVisibility(View.VISIBLE);
            }
            return;
        }

        final ArrayList<HomeRow> newItems = new ArrayList<>();
        // Cancelling the old call means its page is not added to the rebuilt rows; fetchGames
        // ignores the cancelled failure.
        if (gamesCall != null) gamesCall.cancel();
        loadedCount = 0;
        errorState = 0;
        contentView.scrollToPosition(0);
        // Each finished request calls onLoaded once; the swap into items happens when completed
        // reaches expected. With no game key and no cached user, expected is 2 and the swap
        // happens on the second call.
        final AtomicInteger completed = new AtomicInteger(0);
        final AtomicInteger expected = new AtomicInteger(0);
        final Runnable onLoaded = new Runnable() {
            @Override public void run() {
                refreshCoins();
                if (completed.incrementAndGet() >= expected.get()) {
                    items.clear();
                    items.addAll(newItems);
                    adapter.notifyDataSetChanged();
                    updateEmptyState();
                    refreshLayout.post(new Runnable() {
                        @Override public void run() {
                            refreshLayout.setRefreshing(false);
                        }
                    });
                }
            }
        };

        if (AppSetup.referralState.hasGameKey()) {
            if (!AppSetup.referralState.isJustRegistered()) {
                // A game key whose registration is not fresh only opens GameActivity here, without
                // a games request.
                startActivity(new Intent(this, GameActivity.class));
            }
            else {
                AppSetup.api.joinGame(AppSetup.referralState.getGameKey()).enqueue(new Callback<ApiResponse>() {
                    @Override public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                        // The join result does not matter: both outcomes go on to the games
                        // request, so a failed join still loads the list.
                        expected.incrementAndGet();
                        fetchGames(newItems, onLoaded, true);
                        AnalyticsHelper.logGameJoin(Game.GameMode.WHATSAPP);
                    }
                    @Override public void onFailure(Call<ApiResponse> call, Throwable t) {
                        expected.incrementAndGet();
                        fetchGames(newItems, onLoaded, true);
                    }
                });
                // The key is cleared right after the join request is queued, so a later reload
                // does not join again.
                AppSetup.referralState.setGameKey(null, false);
            }
        }
        else {
            expected.incrementAndGet();
            fetchGames(newItems, onLoaded, true);
        }

        // The profile is loaded only when none is cached, adding a second request for onLoaded to
        // wait for.
        if (AppSetup.CachedData.user == null) {
            expected.incrementAndGet();
            AppSetup.api.getProfile().enqueue(new Callback<Profile>() {
                @Override public void onResponse(Call<Profile> call, Response<Profile> response) {
                    if (ApiErrorHandler.hasError(response, ApiErrorHandler.RequestType.GET_MY_USER)) {
                        errorState = 2;
                        HomeActivity.this.runOnUiThread(onLoaded);
                    }
                    else {
                        AppSetup.CachedData.setUser(response.body());
                        HomeActivity.this.runOnUiThread(onLoaded);
                    }

                }
                @Override public void onFailure(Call<Profile> call, Throwable t) {
                    errorState = 1;
                    HomeActivity.this.runOnUiThread(onLoaded);
                }
            });
        }
    }

    /**
     * Adds one sync page of game rows to rows and then runs onDone on the main thread. When
     * updates is true the server is asked for account data and the account rows are added first;
     * paging passes false.
     */
    private void fetchGames(final ArrayList<HomeRow> rows, final Runnable onDone, final boolean updates) {
        loadingMore = true;

        // A missing API client is rebuilt first, with a full setup if the app setup has not run
        // yet.
        if (AppSetup.api == null) {
            if (!AppSetup.isInitialized()) AppSetup.init(this);
            else AppSetup.initApi();
        }

        (gamesCall = AppSetup.api.getGames(loadedCount, updates)).enqueue(new Callback<SyncResponse>() {
            @Override public void onResponse(Call<SyncResponse> call, final Response<SyncResponse> response) {
                // process the response on the main thread, which owns the rows and the counters
                HomeActivity.this.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        if (response.code() == 401) {
                            // login again
                            AppSetup.userSession.logout();
                        }
                        else {
                            if (!ApiErrorHandler.hasError(response, ApiErrorHandler.RequestType.GET_GAMES)) {
                                totalCount = response.body().count;
                                SyncResponse body = response.body();

                                for (Player p : body.players) {
                                    gamesById.put(p.playerId, p);
                                }

                                // Only the first page is written to the cache that onCreate shows
                                // on the next start.
                                if (loadedCount == 0) {
                                    AppSetup.CachedData.setCachedGames(body.games, gamesById);
                                }

                                for (GameSummary s : body.games) {
                                    addGameRow(rows, s);
                                }

                                if (updates) {
                                    applyUserData(rows, body.updates);
                                }
                            }
                            else {
                                errorState = 2;
                            }

                            loadingMore = false;
                            if (onDone != null) {
                                HomeActivity.this.runOnUiThread(onDone);
                            }
                        }
                    }
                });
            }
            @Override public void onFailure(Call<SyncResponse> call, Throwable t) {
                // A cancelled call belongs to an abandoned reload, so it must not set an error or
                // run that reload's onDone.
                if (call.isCanceled()) return;
                loadingMore = false;
                errorState = 1;
                if (onDone != null) {
                    HomeActivity.this.runOnUiThread(onDone);
                }
            }
        });
    }

    /**
     * Copies the sync's account data into CachedData and settings, then puts the account rows in
     * front of the games in currentList.
     */
    private void applyUserData(ArrayList<HomeRow> currentList, UserUpdates u) {
        ArrayList<Integer> currentAchievements = new ArrayList<>();
        for (int achievement : AppSetup.CachedData.achievements) {
            currentAchievements.add(achievement);
        }

        for (int achievement : u.achievements) {
            if (!currentAchievements.contains(achievement)) {
            }
        }

        AppSetup.CachedData.setPriceList(u.prices);
        AppSetup.CachedData.achievements = u.achievements;
        AppSetup.CachedData.setCoins(u.coins);
        AppSetup.CachedData.isPremium = u.premium;
        AppSetup.CachedData.localRank = u.rankLocal;
        AppSetup.CachedData.rankPoints = u.rewardPoints;
        AppSetup.CachedData.optIn1 = u.optIn;
        AppSetup.CachedData.optIn2 = u.optInAlt;
        AppSetup.CachedData.sale = u.sale;
        AppSetup.CachedData.team = u.team;
        AppSetup.CachedData.save();
        AppSetup.Settings.gameLang = u.language;
        AppSetup.Settings.save();
        // Sorts the array just assigned from u.achievements, so the cached copy and the sync's own
        // array both end up sorted.
        Arrays.sort(AppSetup.CachedData.achievements);

        ArrayList<HomeRow> tempRows = new ArrayList<>();

        if (u.dailyAvailable) {
            tempRows.add(HomeRow.daily());
        }

        // The sync carries the user's team of the running season, 0 until one is chosen.
        tempRows.add(HomeRow.team(u.team == 0 ? R.string.team_step_1 : u.team == 1 ? R.string.team_1 : R.string.team_2));

        AppSetup.CachedData.languageList = u.languages;

        String lang = ViewUtils.getDeviceLanguage().toLowerCase();
        // The unsupported-language note appears only once; the flag is saved before the dialog is
        // posted.
        if (!u.languages.contains(lang) && !AppSetup.CachedData.showedUnsupportedLanguage) {
            AppSetup.CachedData.showedUnsupportedLanguage = true;
            AppSetup.CachedData.save();

            HomeActivity.this.runOnUiThread(new Runnable() {
                @Override public void run() {
                    new AlertDialog.Builder(HomeActivity.this).setTitle(R.string.note)
                            .setMessage(R.string.language_not_supported)
                            .setPositiveButton(R.string.ok, null).show();
                }
            });
        }

        // Two fixed decimals, so 4.5 becomes "4.50".
        DecimalFormat formatter = new DecimalFormat("#.00");

        String originalPrice;
        List<SkuDetails> skus = AppSetup.billingHelper.billing.a(new ArrayList<>(Arrays.asList(new String[]{
            "10011",
            "10012",
        })));
        // The regular price comes from the first product returned by billing, and falls back to
        // the cached premium price.
        if (skus != null && skus.size() >= 1) {
            originalPrice = Currency.getInstance(skus.get(0).e).getSymbol() + formatter.format(skus.get(0).f.floatValue());
        }
        else {
            originalPrice = AppSetup.CachedData.premiumPrice;
        }

        // On sale, non-premium users get a sale row. When both products return, the second one's
        // price becomes the current price and the regular price becomes the old one.
        if (u.sale > 0) {
            if (!AppSetup.CachedData.isPremium) {
                tempRows.add(HomeRow.sale(u.sale));
            }
            if (skus != null && skus.size() == 2) {
                AppSetup.CachedData.premiumPrice = Currency.getInstance(skus.get(1).e).getSymbol() + formatter.format(skus.get(1).f.floatValue());
                AppSetup.CachedData.premiumPriceOld = originalPrice;
                AppSetup.CachedData.save();
            }
        }
        else if (skus != null && skus.size() >= 1) {
            AppSetup.CachedData.premiumPriceOld = originalPrice;
            AppSetup.CachedData.premiumPrice = originalPrice;
            AppSetup.CachedData.save();
        }

        if (u.referrals != null && u.referrals.length > 0) {
            tempRows.add(HomeRow.referrals(u.referrals));
        }

        for (Map.Entry<String, Actor> e : u.requests.entrySet()) {
            // One row per pending request, keyed by the request id that acceptRequest and
            // declineRequest take.
            tempRows.add(HomeRow.request(e.getValue().actorName, e.getKey()));
        }

        if (currentList.size() > 0 || tempRows.size() > 0) {
            // The banner is chosen at random from 8 values (0 to 7) and goes first, ahead of the
            // daily row.
            tempRows.add(0, HomeRow.banner(new Random().nextInt(8)));
        }

        // Final order: banner, daily, team, sale, referrals, requests, then the games already in the
        // list.
        currentList.addAll(0, tempRows);
    }

    /**
     * Appends a game row, with a section header before it when the previous row is not a game row
     * or differs in overIndicator or yourTurn. Your-turn games A and B followed by waiting game C
     * give a your-turn header, A, B, a waiting header, then C.
     */
    private void addGameRow(ArrayList<HomeRow> rows, GameSummary s) {
        if (rows.size() == 0 || (rows.get(rows.size()-1).type != HomeRow.RowType.GAME && rows.get(rows.size()-1).type != HomeRow.RowType.GAME_OVER) ||
                rows.get(rows.size()-1).summary.overIndicator() != s.overIndicator() || rows.get(rows.size()-1).summary.yourTurn != s.yourTurn) {

            String title; int color, darkColor;

            if (s.getStatus() == Game.GameStatus.OVER) {
                // Finished games are split into two sections: ones where it is the user's turn get
                // the claim-bonus title, the rest are titled finished.
                title = getString(s.yourTurn ? R.string.claim_bonus : R.string.finished_games);
                color = UiHelper.getColor(R.color.finishedGameHeader);
                darkColor = UiHelper.getColor(R.color.finishedGameHeaderDark);
            }
            else if (s.yourTurn) {
                title = getString(R.string.your_turn);
                color = UiHelper.getColor(R.color.yourTurnHeader);
                darkColor = UiHelper.getColor(R.color.yourTurnHeaderDark);
            }
            else {
                title = getString(R.string.waiting_opponent);
                color = UiHelper.getColor(R.color.waitingOpponentHeader);
                darkColor = UiHelper.getColor(R.color.waitingOpponentHeaderDark);
            }

            rows.add(HomeRow.header(title, color, darkColor));
        }
        rows.add(HomeRow.fromSummary(s, gamesById));
        loadedCount++;
    }

    /**
     * Errors take priority over the empty view; the empty view fades in only when there are no
     * rows and no error.
     */
    private void updateEmptyState() {
        if (errorState > 0) {
            ViewUtils.fadeOut(noGames);

            if (errorState == 1) errorText.setText(R.string.err_internet);
            else if (errorState == 2) errorText.setText(R.string.err_server_issue);

            errorText.setVisibility(View.VISIBLE);
        }
        else {
            errorText.setVisibility(View.GONE);

            if (items.size() == 0) {
                if (noGames.getVisibility() != View.VISIBLE) {
                    ViewUtils.fadeIn(noGames);
                }
            }
            else {
                ViewUtils.fadeOut(noGames);
            }
        }

        // The tutorial is shown once, after the user profile is loaded, and only while the
        // activity is still alive.
        if (!destroyed && !isFinishing() && AppSetup.CachedData.user != null && !IntroView.isShown("tut_start")) {
            IntroView.setShown("tut_start");
            new TutorialDialog(this).show();
        }
    }

    /**
     * Delivered on the main thread; a referral event reloads only when it left a game key to join
     * or open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBranchCallback(AppSetup.ReferralState.ReferralEvent e) {
        if (AppSetup.referralState.hasGameKey()) {
            reloadList();
        }
    }

}
