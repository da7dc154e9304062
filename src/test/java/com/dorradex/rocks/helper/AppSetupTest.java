package com.dorradex.rocks.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dorradex.rocks.api.model.Player;
import com.squareup.picasso.Request;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppSetupTest {

    @Before
    public void setUp() {
        // Static state outlives a test; fresh prefs and a load give each test a new install.
        AppSetup.initPrefs(RuntimeEnvironment.getApplication());
        AppSetup.CachedData.load();
        AppSetup.Settings2.load();
        AppSetup.referralState.load();
    }

    /** Simulates a process restart: the statics are reloaded from prefs. */
    private static void restart() {
        AppSetup.CachedData.setCoins(-1);
        AppSetup.CachedData.achievements = new int[0];
        AppSetup.Settings2.uiLang = null;
        AppSetup.Settings2.muted = false;
        AppSetup.CachedData.load();
        AppSetup.Settings2.load();
        AppSetup.referralState.load();
    }

    @Test
    public void reservedCoinsAreUnavailableUntilBookedAsSpentOrReleased() {
        AppSetup.CachedData.setCoins(100);
        AppSetup.CachedData.reserveCoins(20, AnalyticsHelper.SpendType.JOKER_SET);
        assertEquals(80, AppSetup.CachedData.getAvailableCoins());
        restart();
        assertEquals("a reservation outlives a restart", 80, AppSetup.CachedData.getAvailableCoins());

        // Submit: the reservation is released and the same amount booked as spent.
        AppSetup.CachedData.reserveCoins(-20, AnalyticsHelper.SpendType.NONE);
        AppSetup.CachedData.spendCoins(-20, AnalyticsHelper.Source.NONE, AnalyticsHelper.SpendType.NONE);
        assertEquals(80, AppSetup.CachedData.getAvailableCoins());

        // A reservation released without spending gives the coins back.
        AppSetup.CachedData.reserveCoins(30, AnalyticsHelper.SpendType.JOKER10S);
        AppSetup.CachedData.reserveCoins(-30, AnalyticsHelper.SpendType.NONE);
        AppSetup.CachedData.addCoins(5, AnalyticsHelper.Source.GAMEPLAY, AnalyticsHelper.IncomeType.ANSWER);
        restart();
        assertEquals(85, AppSetup.CachedData.getAvailableCoins());
    }

    @Test
    public void achievementsAreAddedOnceInOrderAndKept() {
        AppSetup.CachedData.achievements = new int[]{10, 70};
        assertFalse(AppSetup.AchievementList.isAchievement(52));
        AppSetup.AchievementList.addAchievement(52);
        AppSetup.AchievementList.addAchievement(52);
        restart();
        assertArrayEquals(new int[]{10, 52, 70}, AppSetup.CachedData.achievements);
        assertTrue(AppSetup.AchievementList.isAchievement(52));
    }

    @Test
    public void settingsSurviveARestartAndLogoutRestoresDefaults() {
        AppSetup.Settings2.uiLang = "de";
        AppSetup.Settings2.muted = true;
        AppSetup.Settings2.showNotification = false;
        AppSetup.Settings2.save();
        restart();
        assertEquals("de", AppSetup.Settings2.uiLang);
        assertTrue(AppSetup.Settings2.muted);
        assertFalse(AppSetup.Settings2.showNotification);

        AppSetup.CachedData.setCoins(50);
        AppSetup.CachedData.save();
        AppSetup.prefs.edit().clear().commit();
        restart();
        assertTrue(AppSetup.Settings2.showNotification);
        assertEquals(0, AppSetup.CachedData.getAvailableCoins());
    }

    @Test
    public void deepLinkBeforeAnAccountIsKeptForAfterRegistration() {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://link.example/game/g1?gameKey=abcd1234&promo=alice"));
        Activity activity = Robolectric.buildActivity(Activity.class, intent).get();
        AppSetup.handleDeepLink(activity);
        restart();
        assertEquals("abcd1234", AppSetup.referralState.getGameKey());
        assertTrue(AppSetup.referralState.isJustRegistered());
        assertEquals("alice", AppSetup.referralState.getReferralCode());
    }

    @Test
    public void requestsCarryTheApiKeyStoredAtRequestTime() throws Exception {
        final List<String> keys = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            keys.add(exchange.getRequestHeaders().getFirst("X-Api-Key"));
            byte[] body = "{}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String baseUrl = AppSetup.apiBaseUrl;
        try {
            AppSetup.apiBaseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            AppSetup.initApi();
            AppSetup.api.getProfile().execute();
            AppSetup.prefs.edit().putString("apiKey", "k2").commit();
            AppSetup.api.getProfile().execute();
        } finally {
            server.stop(0);
            AppSetup.apiBaseUrl = baseUrl;
            AppSetup.api = null;
        }
        assertNull(keys.get(0));
        assertEquals("k2", keys.get(1));
    }

    @Test
    public void imagesOfTheCodedHostGoToTheImageServer() {
        Request request = new Request.Builder(Uri.parse("https://img.picquiz.example/a1.webp")).build();
        assertEquals(AppSetup.imageBaseUrl + "a1.webp", AppSetup.toImageServer(request).uri.toString());
    }

    @Test
    public void isCurrentUserAcceptsNull() {
        assertFalse(AppSetup.isCurrentUser(null));
        assertFalse(AppSetup.isCurrentUser(new Player(null, "x", null, 0, false, false, null)));
    }
}
