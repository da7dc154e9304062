/*
 * Holds process-wide services and persisted state as statics and builds them lazily. initPrefs
 * opens the preferences file. init loads Settings and CachedData, then creates the session, the
 * Retrofit API, three object caches and Picasso, each behind its own null check. CachedData,
 * Settings, AchievementList, Storage and ReferralState all share one prefs object; their save and
 * load return at once while prefs is null, so calls before initPrefs change memory only. Picasso
 * rewrites remote image requests to imageBaseUrl, and every API request reads the stored api key
 * when it is sent.
 */
package com.dorradex.rocks.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.dorradex.rocks.api.ApiService;
import com.dorradex.rocks.api.model.Game;
import com.dorradex.rocks.api.model.GameSummary;
import com.dorradex.rocks.api.model.Player;
import com.dorradex.rocks.api.model.Prices;
import com.dorradex.rocks.api.model.Profile;
import com.dorradex.rocks.helper.cache.GameState;
import com.dorradex.rocks.helper.cache.ObjectCache;
import com.dorradex.rocks.helper.cache.ResultGrid;
import com.dorradex.rocks.helper.gcm.DorraDexInstanceIDListenerService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;

import io.branch.referral.Branch;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * App-wide state: prefs, session, REST client, billing, image loader, caches, cached user data,
 * settings and referral state. Settings, cached data and referral state are static with defaults,
 * so they can be read before init has finished.
 */
public class AppSetup {

    /**
     * Base URL of the game server, ending with "/". A setting: by default the server stand-in on
     * this machine; the start example and tests set it before init.
     */
    public static String apiBaseUrl = System.getProperty("rocks.apiBaseUrl", "http://127.0.0.1:8080/");

    /**
     * Image server, ending with "/". Picasso sends every remote image URL here, keeping its path.
     */
    public static String imageBaseUrl = System.getProperty("rocks.imageBaseUrl", "http://127.0.0.1:8080/img/");

    /**
     * Seven days in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000, given to all three object
     * caches.
     */
    private static final long CACHE_MAX_AGE = 7L * 24 * 60 * 60 * 1000;

    /**
     * Null until initPrefs or init has run; the save and load methods below check for that.
     */
    public static SharedPreferences prefs;
    /**
     * These stay null until init, initBilling or initTracking has run.
     */
    public static ApiService api;
    public static AccountManager userSession;
    public static BillingManager billingHelper;
    public static Picasso picasso;
    public static ObjectCache<GameState> roundCache;
    public static ObjectCache<Game> gameCache;
    public static ObjectCache<ResultGrid> gameHistoryCache;
    public static StartupTracker startupTracker;
    /**
     * Exists from class load, so deep-link code can fill it before init; it reads prefs only when
     * load is called.
     */
    public static final ReferralState referralState = new ReferralState();

    /**
     * Always the application context, so this static holds no activity.
     */
    private static Context appContext;
    /**
     * Kept so that clearMemoryCache can empty the same cache Picasso uses.
     */
    private static LruCache memoryCache;
    /**
     * volatile because isInitialized reads it without the lock that init holds.
     */
    private static volatile boolean initialized = false;
    private static final Gson gson = new Gson();

    public static void initPrefs(Context context) {
        appContext = context.getApplicationContext();
        prefs = appContext.getSharedPreferences("appPrefs", Context.MODE_PRIVATE);
    }

    /**
     * Builds the session, the API, the caches and Picasso, each only once. context must be an
     * Activity: the session's logout starts the register screen from it.
     */
    public static synchronized void init(Context context) {
        // Prefs come first because Settings, CachedData and the object caches all read them.
        if (prefs == null)
            initPrefs(context);
        // Loaded on the first call only, so a later init does not overwrite in-memory values that
        // were changed but not yet saved.
        if (!initialized) {
            Settings.load();
            CachedData.load();
        }
        // synchronized plus a null check per service means concurrent or repeated calls build each
        // one once; a later call with another context keeps the first session.
        if (userSession == null)
            userSession = AccountManager.create(context);
        if (api == null)
            initApi();
        if (roundCache == null) {
            roundCache = ObjectCache.create(GameState.class, prefs, "roundCache", CACHE_MAX_AGE);
            gameCache = ObjectCache.create(Game.class, prefs, "gameCache", CACHE_MAX_AGE);
            gameHistoryCache = ObjectCache.create(ResultGrid.class, prefs, "gameHistoryCache", CACHE_MAX_AGE);
        }
        if (picasso == null) {
            memoryCache = new LruCache(appContext);
            picasso = new Picasso.Builder(appContext).memoryCache(memoryCache)
                    .requestTransformer(new Picasso.RequestTransformer() {
                        @Override
                        public Request transformRequest(Request request) {
                            return toImageServer(request);
                        }
                    }).build();
        }
        // Set last, so isInitialized turns true only after every part above exists.
        initialized = true;
    }

    /**
     * The code names its image host in several spellings; every remote image goes to imageBaseUrl
     * with the same path instead.
     */
    private static Request toImageServer(Request request) {
        Uri uri = request.uri;
        // Left as is: requests without a URI such as resource ids, ones already on the image
        // server, and non-web schemes such as file or content.
        if (uri == null || uri.toString().startsWith(imageBaseUrl)
                || !("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())))
            return request;
        // Only the path is carried over; host, query and fragment are dropped. A path of
        // /avatars/a.png becomes imageBaseUrl followed by avatars/a.png, with the leading slash
        // stripped to avoid a double slash.
        String path = uri.getEncodedPath() == null ? "" : uri.getEncodedPath();
        return request.buildUpon().setUri(Uri.parse(imageBaseUrl + path.replaceFirst("^/", ""))).build();
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * The api key is read from prefs for each request, so a login or logout applies at once.
     */
    public static void initApi() {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                okhttp3.Request request = chain.request();
                // Read per request, so a key stored after login is sent on the next call; an empty
                // or missing key sends the request without the header.
                String apiKey = prefs != null ? prefs.getString("apiKey", "") : "";
                if (apiKey != null && !apiKey.isEmpty())
                    request = request.newBuilder().header("X-Api-Key", apiKey).build();
                return chain.proceed(request);
            }
        }).build();
        // Callbacks touch views: they run on the main thread, as Retrofit does by itself on a device.
        final Handler main = new Handler(Looper.getMainLooper());
        // apiBaseUrl is read only here, so a later change needs another initApi. Retrofit rejects
        // a base URL that does not end in a slash.
        api = new Retrofit.Builder().baseUrl(apiBaseUrl).client(client).callbackExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                main.post(command);
            }
        }).addConverterFactory(GsonConverterFactory.create()).build().create(ApiService.class);
    }

    public static void initBilling(Context context) {
        // Created once; a later call with another context keeps the first manager.
        if (billingHelper == null)
            billingHelper = new BillingManager(context);
    }

    public static void initTracking(Context context) {
        if (startupTracker == null)
            startupTracker = new StartupTracker(context);
    }

    /**
     * Uploads the push token for the session that has just logged in.
     */
    public static void startNotifications(Context context) {
        DorraDexInstanceIDListenerService.refreshToken(false);
    }

    /**
     * Reads the Branch parameters of the link that opened the activity. A game key that arrives
     * before the user has an account is marked as just registered, so it is joined from the home
     * list after registration.
     */
    public static void handleDeepLink(Activity activity) {
        JSONObject params = Branch.getInstance().getReferringParams(activity);
        // optString with a null fallback gives null for a missing key, so a link carrying neither
        // parameter leaves the state unchanged.
        String gameKey = params.optString("gameKey", null);
        String referralCode = params.optString("promo", null);
        if (gameKey == null && referralCode == null)
            return;
        if (referralCode != null)
            referralState.referralCode = referralCode;
        // An empty stored api key means no one is logged in, e.g. a fresh install opened by a game
        // link stores the key with justRegistered true. setGameKey saves by itself; the else
        // branch saves a new referral code on its own.
        if (gameKey != null)
            referralState.setGameKey(gameKey, prefs.getString("apiKey", "").isEmpty());
        else
            referralState.save();
        // Posted after the state is saved, so subscribers read the new values.
        EventBus.getDefault().post(new ReferralState.ReferralEvent());
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static boolean isCurrentUser(Player player) {
        // False for a null player or id, and before a session exists.
        return player != null && player.playerId != null && userSession != null
                && player.playerId.equals(userSession.getUserId());
    }

    /**
     * Drops the images Picasso holds in memory.
     */
    public static void clearMemoryCache() {
        if (memoryCache != null)
            memoryCache.clear();
    }

    /**
     * The user's data as last synced, kept in prefs. Coins reserved during a game are not
     * available, and are booked as spent when the game is submitted.
     */
    public static class CachedData {
        /**
         * All coins as last known, reserved ones included; the spendable amount is coins minus
         * reservedCoins.
         */
        private static int coins = 0;
        private static int reservedCoins = 0;
        public static Prices priceList = new Prices();
        public static int[] achievements = new int[0];
        public static boolean isPremium = false;
        public static int localRank = 0;
        public static int rankPoints = 0;
        public static boolean optIn1 = false;
        public static boolean optIn2 = false;
        public static int sale = 0;
        public static int team = 0;
        public static List<String> languageList = null;
        public static boolean showedUnsupportedLanguage = false;
        public static String premiumPrice = null;
        public static String premiumPriceOld = null;
        public static Profile user = null;
        public static GameSummary[] cachedGames = null;
        public static HashMap<String, Player> userDatabase = null;
        public static Player[] cachedFriends = null;
        public static boolean rated = false;
        public static int rateCountdown = 2;
        public static int videoCounter = 0;
        public static long lastVideoTimestamp = 0;
        public static int solutionPremiumCountdown = 3;

        /**
         * E.g. 120 coins with 30 reserved gives 90.
         */
        public static synchronized int getAvailableCoins() {
            return coins - reservedCoins;
        }

        /**
         * Replaces the total without saving; the value reaches prefs with the next save of any
         * cached field.
         */
        public static synchronized void setCoins(int serverCoins) {
            coins = serverCoins;
        }

        public static void addCoins(int amount, AnalyticsHelper.Source source, AnalyticsHelper.IncomeType type) {
            // Only the sum is under the lock; save takes the lock again, and analytics runs
            // outside it.
            synchronized (CachedData.class) {
                coins += amount;
            }
            save();
            AnalyticsHelper.recordIncome(amount, source, type);
        }

        /**
         * amount is signed: callers pass the price negated.
         */
        public static void spendCoins(int amount, AnalyticsHelper.Source source, AnalyticsHelper.SpendType type) {
            synchronized (CachedData.class) {
                // A price of 50 arrives as -50 and lowers coins by 50; analytics records the same
                // signed amount.
                coins += amount;
            }
            save();
            AnalyticsHelper.recordCoinSpend(amount, source, type);
        }

        /**
         * A negative amount releases a reservation. The spend is recorded here, when the joker is
         * used; the booking at submit passes NONE and records nothing.
         */
        public static void reserveCoins(int amount, AnalyticsHelper.SpendType type) {
            synchronized (CachedData.class) {
                // Reserving 20 and later passing -20 returns reservedCoins to its earlier value.
                reservedCoins += amount;
            }
            save();
            AnalyticsHelper.recordCoinSpend(amount, AnalyticsHelper.Source.GAMEPLAY, type);
        }

        public static void setPriceList(Prices prices) {
            // Never null afterwards, so callers read priceList fields without a check.
            priceList = prices != null ? prices : new Prices();
        }

        public static void setUser(Profile profile) {
            user = profile;
            save();
        }

        public static void setCachedGames(GameSummary[] games, HashMap<String, Player> players) {
            cachedGames = games;
            userDatabase = players;
            save();
        }

        public static void setFriends(Player[] friends) {
            cachedFriends = friends;
            save();
        }

        /**
         * Writes every field in one editor and applies it, so prefs hold a single snapshot; apply
         * updates the in-memory prefs at once and writes to disk in the background. Objects go
         * through Gson; a null one is stored as the text null and loads back as null.
         */
        public static synchronized void save() {
            if (prefs == null)
                return;
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt("cd_coins", coins);
            edit.putInt("cd_reservedCoins", reservedCoins);
            edit.putString("cd_priceList", gson.toJson(priceList));
            // A null array is stored as empty.
            UiHelper.putIntArray(edit, "cd_achievements", achievements != null ? achievements : new int[0]);
            edit.putBoolean("cd_isPremium", isPremium);
            edit.putInt("cd_localRank", localRank);
            edit.putInt("cd_rankPoints", rankPoints);
            edit.putBoolean("cd_optIn1", optIn1);
            edit.putBoolean("cd_optIn2", optIn2);
            edit.putInt("cd_sale", sale);
            edit.putInt("cd_team", team);
            edit.putString("cd_languageList", gson.toJson(languageList));
            edit.putBoolean("cd_showedUnsupportedLanguage", showedUnsupportedLanguage);
            edit.putString("cd_premiumPrice", premiumPrice);
            edit.putString("cd_premiumPriceOld", premiumPriceOld);
            edit.putString("cd_user", gson.toJson(user));
            edit.putString("cd_cachedGames", gson.toJson(cachedGames));
            edit.putString("cd_userDatabase", gson.toJson(userDatabase));
            edit.putString("cd_cachedFriends", gson.toJson(cachedFriends));
            edit.putBoolean("cd_rated", rated);
            edit.putInt("cd_rateCountdown", rateCountdown);
            edit.putInt("cd_videoCounter", videoCounter);
            edit.putLong("cd_lastVideoTimestamp", lastVideoTimestamp);
            edit.putInt("cd_solutionPremiumCountdown", solutionPremiumCountdown);
            edit.apply();
        }

        /**
         * Missing keys load as the defaults, so after logout cleared the prefs nothing of the old
         * user is left.
         */
        public static synchronized void load() {
            // Each key and default must match save and the field initializers above, e.g.
            // rateCountdown 2 and solutionPremiumCountdown 3.
            if (prefs == null)
                return;
            coins = prefs.getInt("cd_coins", 0);
            reservedCoins = prefs.getInt("cd_reservedCoins", 0);
            setPriceList(fromJson("cd_priceList", Prices.class));
            achievements = UiHelper.getIntArray(prefs, "cd_achievements");
            isPremium = prefs.getBoolean("cd_isPremium", false);
            localRank = prefs.getInt("cd_localRank", 0);
            rankPoints = prefs.getInt("cd_rankPoints", 0);
            optIn1 = prefs.getBoolean("cd_optIn1", false);
            optIn2 = prefs.getBoolean("cd_optIn2", false);
            sale = prefs.getInt("cd_sale", 0);
            team = prefs.getInt("cd_team", 0);
            languageList = fromJson("cd_languageList", new TypeToken<List<String>>() {
            }.getType());
            showedUnsupportedLanguage = prefs.getBoolean("cd_showedUnsupportedLanguage", false);
            premiumPrice = prefs.getString("cd_premiumPrice", null);
            premiumPriceOld = prefs.getString("cd_premiumPriceOld", null);
            user = fromJson("cd_user", Profile.class);
            cachedGames = fromJson("cd_cachedGames", GameSummary[].class);
            userDatabase = fromJson("cd_userDatabase", new TypeToken<HashMap<String, Player>>() {
            }.getType());
            cachedFriends = fromJson("cd_cachedFriends", Player[].class);
            rated = prefs.getBoolean("cd_rated", false);
            rateCountdown = prefs.getInt("cd_rateCountdown", 2);
            videoCounter = prefs.getInt("cd_videoCounter", 0);
            lastVideoTimestamp = prefs.getLong("cd_lastVideoTimestamp", 0);
            solutionPremiumCountdown = prefs.getInt("cd_solutionPremiumCountdown", 3);
        }

        /**
         * A missing key gives null; the result is cast to whatever type the caller assigns it to.
         */
        private static <T> T fromJson(String key, Type type) {
            String json = prefs.getString(key, null);
            return json == null ? null : gson.<T>fromJson(json, type);
        }
    }

    /**
     * User settings, kept in prefs.
     */
    public static class Settings {
        /**
         * A forced UI language; null follows the device.
         */
        public static String uiLang = null;
        public static String gameLang = null;
        public static boolean muted = false;
        public static boolean showNotification = true;

        public static void setGameLang(String language) {
            gameLang = language;
            save();
        }

        /**
         * Writes all four settings together, so a caller can change one field and call save
         * without losing the others.
         */
        public static void save() {
            if (prefs == null)
                return;
            prefs.edit().putString("set_uiLang", uiLang).putString("set_gameLang", gameLang)
                    .putBoolean("set_muted", muted).putBoolean("set_showNotification", showNotification).apply();
        }

        public static void load() {
            if (prefs == null)
                return;
            uiLang = prefs.getString("set_uiLang", null);
            gameLang = prefs.getString("set_gameLang", null);
            muted = prefs.getBoolean("set_muted", false);
            showNotification = prefs.getBoolean("set_showNotification", true);
        }
    }

    /**
     * Achievement ids of the user, held in CachedData.achievements in ascending order.
     */
    public static class AchievementList {
        public static boolean isAchievement(int id) {
            for (int achievement : CachedData.achievements)
                if (achievement == id)
                    return true;
            return false;
        }

        /**
         * Keeps the array ascending and free of duplicates. Adding 7 to [2, 5, 9]: the loop copies
         * 2 and 5 and stops at 9 with i = 2. Then 7 goes to slot 2 and arraycopy moves 9 to slot
         * 3, giving [2, 5, 7, 9].
         */
        public static void addAchievement(int id) {
            if (isAchievement(id))
                return;
            int[] old = CachedData.achievements;
            int[] added = new int[old.length + 1];
            int i = 0;
            for (; i < old.length && old[i] < id; i++)
                added[i] = old[i];
            added[i] = id;
            System.arraycopy(old, i, added, i + 1, old.length - i);
            CachedData.achievements = added;
            CachedData.save();
        }
    }

    public static class Storage {
        public static void markGameOpened(String gameId) {
            if (prefs == null)
                return;
            // The set returned by getStringSet must not be modified, so a copy is changed and
            // written back.
            Set<String> opened = new HashSet<>(prefs.getStringSet("openedGames", new HashSet<String>()));
            opened.add(gameId);
            prefs.edit().putStringSet("openedGames", opened).apply();
        }
    }

    /**
     * The game key and referral code of the deep link that opened the app, kept in prefs until
     * they are used.
     */
    public static class ReferralState {
        private String gameKey;
        private boolean justRegistered;
        private String referralCode;

        /**
         * Posted when a deep link has filled the state.
         */
        public static class ReferralEvent {
        }

        public void load() {
            if (prefs == null)
                return;
            gameKey = prefs.getString("ref_gameKey", null);
            justRegistered = prefs.getBoolean("ref_justRegistered", false);
            referralCode = prefs.getString("ref_code", null);
        }

        /**
         * Package-private so handleDeepLink can call it when only a referral code arrived.
         */
        void save() {
            if (prefs == null)
                return;
            prefs.edit().putString("ref_gameKey", gameKey).putBoolean("ref_justRegistered", justRegistered)
                    .putString("ref_code", referralCode).apply();
        }

        public boolean hasGameKey() {
            // An empty key counts as no key.
            return gameKey != null && !gameKey.isEmpty();
        }

        public String getGameKey() {
            return gameKey;
        }

        /**
         * justRegistered: the key arrived before the user had an account.
         */
        public void setGameKey(String key, boolean justRegistered) {
            this.gameKey = key;
            this.justRegistered = justRegistered;
            save();
        }

        public boolean isJustRegistered() {
            return justRegistered;
        }

        public String getReferralCode() {
            return referralCode;
        }
    }
}
