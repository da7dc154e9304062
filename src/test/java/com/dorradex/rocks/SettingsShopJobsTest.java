/*
 * Runs the app end to end under Robolectric through an AppHost that launches screens, follows the
 * one each click opens, restarts, and holds a server the tests can stop or tell to accept an
 * order. The helpers chain together: home registers a user and relaunches into Home, settings and
 * shop click on from there, and shop first primes c_2 with listings and at most one payable
 * purchase. Checks compare the static AppSetup caches with the server's own view from serverUser.
 * Billing entries, the sale property and the locale outlast a test, so stop() resets them before
 * it closes the host.
 */
package com.dorradex.rocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.anjlab.android.iab.v3.c_2;
import com.dorradex.rocks.api.model.Game;
import com.dorradex.rocks.api.model.UserUpdates;
import com.dorradex.rocks.dialog.YouReceiveDialog;
import com.dorradex.rocks.helper.AppSetup;
import com.dorradex.rocks.helper.HomeRow;
import com.dorradex.rocks.helper.gcm.DorraDexGcmListenerService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class SettingsShopJobsTest {
    /**
     * These are the ids that shop() relists and stop() resets. 10002 to 10008 are the seven coin
     * packs of c_2's catalogue (10002 + i for i 0..6), and 10011 is premium at 4.99. The sale
     * premium 10012 is not in the list, so it keeps its catalogue listing.
     */
    private static final String[] SHOP = {"10002", "10003", "10004", "10005", "10006", "10007", "10008", "10011"};
    private final AppHost host = new AppHost();

    @After
    public void stop() {
        // c_2 keeps listings and purchases in static maps. Each id is therefore put back to a null
        // listing, which falls back to the catalogue, and a null purchase, which is refused.
        // Without this, a pack made payable in one test would still pay in the next.
        for (String sku : SHOP)
            c_2.setPurchase(sku, null, null);
        System.clearProperty("rocks.sale");
        Locale.setDefault(Locale.US);
        host.close();
    }

    /** Registers a user from the app's start and lands on Home with the synced user. */
    private Activity home(String name) {
        // The first launch with no account opens RegisterActivity, and follow moves past the
        // screen that registering opens. Only the restart and the second launch reach Home with
        // the stored account. Waiting for languageList means callers start after the start-up data
        // has arrived.
        RegisterActivity register = (RegisterActivity) host.launch(null);
        register.username.setText(name);
        register.register.performClick();
        host.follow();
        host.restart();
        Activity home = host.launch(null);
        assertEquals(HomeActivity.class, home.getClass());
        host.waitUntil(() -> AppSetup.CachedData.languageList != null);
        return home;
    }

    /**
     * Returns the activity the click started, as host.follow resolves it, so calls chain screen by
     * screen, e.g. Home, then profile, then settings.
     */
    private Activity click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return host.follow();
    }

    private Activity settings(String name) {
        Activity settings = click(click(home(name), R.id.profile_button), R.id.settings);
        assertEquals(SettingsActivity.class, settings.getClass());
        return settings;
    }

    /** The shop with every product listed by the billing stand-in; buyable is bought if clicked. */
    private IAPActivity shop(Activity home, String buyable, String orderId) {
        // Every SHOP id is listed as "Pack (Rocks)" at EUR 1.99 in place of its catalogue entry.
        // Only buyable also gets purchase JSON: buyable 10004 with order-1 gives
        // {"orderId":"order-1","productId":"10004"}. A null buyable leaves every purchase refused.
        for (String sku : SHOP)
            c_2.setPurchase(sku, new SkuDetails("Pack (Rocks)", "EUR", 1.99), !sku.equals(buyable) ? null
                    : new TransactionDetails(new PurchaseInfo("{\"orderId\":\"" + orderId + "\",\"productId\":\"" + sku + "\"}", "sig")));
        IAPActivity shop = (IAPActivity) click(home, R.id.coins_wrapper);
        host.waitUntil(() -> shop.content.getVisibility() == View.VISIBLE);
        return shop;
    }

    private static UserUpdates serverUser() throws Exception {
        return AppSetup.api.getGames(0, true).execute().body().updates;
    }

    private static String toast() {
        // String.valueOf turns a missing toast into the text "null", so waits that call equals or
        // startsWith on it never throw.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** Waits out the dialog's opening guard and taps it away. */
    private void dismissYouReceive() throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof YouReceiveDialog);
        // This is a real sleep, not a looper idle, so the tap lands after the guard; a tap during
        // the guard would leave the dialog showing.
        Thread.sleep(2600);
        ((YouReceiveDialog) dialog).onClick(null);
        AppHost.idle();
        assertFalse(dialog.isShowing());
    }

    private void redeem(Activity settings, String code) {
        // Types the code into the first EditText of the dialog's view tree and confirms. The code
        // goes in exactly as given, spaces and case included.
        settings.findViewById(R.id.redeem_code).performClick();
        AppHost.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) find(dialog.getWindow().getDecorView(), v -> v instanceof EditText)).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
    }

    private static View find(View view, Predicate<View> test) {
        // Searches depth-first and pre-order: a view is tested before its children, and the first
        // match in child order is returned. Gives null when nothing in the tree matches.
        if (test.test(view))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), test);
                if (found != null)
                    return found;
            }
        return null;
    }

    private static void deliver(Map<String, String> data) {
        // Creates the listener service through Robolectric and passes it a message that carries
        // only the data map. The idle lets work posted to the main looper finish before the caller
        // checks.
        Robolectric.setupService(DorraDexGcmListenerService.class).onMessageReceived(new RemoteMessage("sender", data));
        AppHost.idle();
    }

    @Test
    public void settingsChoicesSurviveARestart() throws Exception {
        Activity settings = settings("alice");
        String before = AppSetup.Settings.gameLang;

        settings.findViewById(R.id.game_lang).findViewWithTag("game_lang_fr").performClick();
        // The click alone leaves gameLang unchanged. It changes only after the server confirms,
        // which the next line waits for and serverUser then checks.
        assertEquals(before, AppSetup.Settings.gameLang);
        host.waitUntil(() -> "fr".equals(AppSetup.Settings.gameLang));
        assertEquals("fr", serverUser().language);
        // Volume and notifications are each toggled once from a fresh install, so after the
        // restart muted must be true and showNotification false.
        settings.findViewById(R.id.volume).performClick();
        AppHost.idle();
        settings.findViewById(R.id.notifications).performClick();
        AppHost.idle();
        settings.findViewById(R.id.rate).performClick();
        assertEquals("market://details?id=com.dorradex.rocks",
                shadowOf(settings).getNextStartedActivity().getData().toString());
        settings.findViewById(R.id.ui_lang).findViewWithTag("ui_lang_de").performClick();
        AppHost.idle();

        // Only saved choices survive the restart. The German "Neues Spiel" on Home shows that the
        // UI language reaches the resources, not just the stored setting.
        host.restart();
        Activity home = host.launch(null);
        assertEquals("de", AppSetup.Settings.uiLang);
        assertEquals("fr", AppSetup.Settings.gameLang);
        assertTrue(AppSetup.Settings.muted);
        assertFalse(AppSetup.Settings.showNotification);
        assertEquals("de", home.getResources().getConfiguration().locale.getLanguage());
        assertTrue(AppHost.text(home), AppHost.text(home).contains("Neues Spiel"));
    }

    @Test
    public void gameLanguageStaysWhenTheServerCannotAnswer() {
        Activity settings = settings("alan");
        String before = AppSetup.Settings.gameLang;
        // With the server stopped the request fails, so the app must show err_internet and keep
        // the previous game language instead of setting it locally.
        host.server.stop();
        settings.findViewById(R.id.game_lang).findViewWithTag("game_lang_it").performClick();
        host.waitUntil(() -> toast().equals(settings.getString(R.string.err_internet)));
        assertEquals(before, AppSetup.Settings.gameLang);
    }

    @Test
    public void saleRowLeadsToTheListedShopWhoseUnpaidPurchaseIsRefused() throws Exception {
        System.setProperty("rocks.sale", "1");
        HomeActivity home = (HomeActivity) home("bella");
        host.waitUntil(() -> AppHost.text(home).contains("Premium on sale: €2.99 instead of €4.99!"));
        HomeJobsTest.row(home, r -> r.type == HomeRow.RowType.SALE, R.id.sale_button).performClick();
        IAPActivity shop = (IAPActivity) host.follow();
        host.waitUntil(() -> shop.content.getVisibility() == View.VISIBLE);
        String text = AppHost.text(shop);
        // No setPurchase was made here, so the shop shows c_2's catalogue: pack 10004 at 3.99, and
        // premium as the sale product 10012 at 2.99 rather than 10011 at 4.99.
        assertTrue(text, text.contains("2500 coins\n3.99\n€") && text.contains("Premium \n€\n2.99"));
        assertEquals("buy_10012", shop.buyPremiumButton.getTag());
        assertTrue(shop.freeCoins.findViewWithTag("free_2").isEnabled());

        // A catalogue product has no purchase details, so c_2 refuses it with error 3. No reward
        // dialog appears, and the starting 200 coins stay on both server and cache.
        shop.buyCoins.findViewWithTag("buy_10004").performClick();
        AppHost.idle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof YouReceiveDialog);
        assertEquals(200, serverUser().coins);
        assertEquals(200, AppSetup.CachedData.getAvailableCoins());
    }

    @Test
    public void verifiedPurchaseCreditsItsCoins() throws Exception {
        IAPActivity shop = shop(home("bruno"), "10004", "order-1");
        // A purchase pays only when c_2 returns its transaction and the server accepts the order
        // id. Without this line the click fails, as in the next test.
        host.server.acceptPurchase("order-1");
        shop.buyCoins.findViewWithTag("buy_10004").performClick();
        host.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof YouReceiveDialog);
        // 200 starting coins plus 2500 for pack 10004 gives 2700, already on the server while the
        // dialog is still open.
        assertEquals(2700, serverUser().coins);
        dismissYouReceive();
        assertEquals(2700, AppSetup.CachedData.getAvailableCoins());

        c_2.setPurchase("10011", new SkuDetails("Premium", "EUR", 4.99),
                new TransactionDetails(new PurchaseInfo("{\"orderId\":\"order-3\",\"productId\":\"10011\"}", "sig")));
        host.server.acceptPurchase("order-3");
        shop.buyPremiumButton.performClick();
        host.waitUntil(() -> AppSetup.CachedData.isPremium);
        assertTrue(serverUser().premium);
        assertEquals(shop.getString(R.string.premium),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.what)).getText().toString());
    }

    @Test
    public void purchaseTheServerRefusesStaysOwnedForARetry() throws Exception {
        IAPActivity shop = shop(home("bruce"), "10002", "order-2");
        View pack = shop.buyCoins.findViewWithTag("buy_10002");
        // c_2 hands over order-2, which the server has not accepted, so the app shows a redeem
        // error and coins stay at 200.
        pack.performClick();
        host.waitUntil(() -> toast().startsWith("Could not redeem purchase"));
        assertEquals(200, serverUser().coins);
        assertFalse(ShadowDialog.getLatestDialog() instanceof YouReceiveDialog);

        // c_2 still holds order-2 because only consuming removes a purchase there. Once the server
        // accepts it, a second click pays: 200 plus 750 for pack 10002 gives 950.
        host.server.acceptPurchase("order-2");
        pack.performClick();
        host.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof YouReceiveDialog);
        assertEquals(950, serverUser().coins);
    }

    @Test
    public void shareRowPaysOnceAndVideoLocksAfterThree() throws Exception {
        IAPActivity shop = shop(home("cora"), null, null);
        View facebook = shop.freeCoins.findViewWithTag("free_2");
        facebook.performClick();
        assertTrue(shadowOf(shop).getNextStartedActivity().getData().getHost().endsWith("facebook.com"));
        // Each poll moves the main looper one second of fake time forward, so delayed work after
        // the share can run. The wait ends when the share button disables.
        host.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return !facebook.isEnabled();
        });
        // 200 starting coins plus 30 for the share gives 230, in the cache and on the server.
        assertEquals(230, AppSetup.CachedData.getAvailableCoins());
        assertEquals(230, serverUser().coins);

        View video = shop.freeCoins.findViewWithTag("free_1");
        for (int i = 0; i < 3; i++) {
            assertTrue(video.isEnabled());
            video.performClick();
            AppHost.idle();
        }
        assertFalse(video.isEnabled());

        // After a restart and a fresh shop, both used rows stay locked while free_3, never
        // clicked, is still enabled. The limits therefore outlive the process.
        host.restart();
        IAPActivity again = shop(host.launch(null), null, null);
        assertFalse(again.freeCoins.findViewWithTag("free_2").isEnabled());
        assertTrue(again.freeCoins.findViewWithTag("free_3").isEnabled());
        assertFalse(again.freeCoins.findViewWithTag("free_1").isEnabled());
    }

    @Test
    public void redeemedCodeCreditsItsCoins() throws Exception {
        Activity settings = settings("dora");
        // Surrounding spaces and capitals in the typed code are still accepted: 200 plus 250 gives
        // 450 in the cache and on the server.
        redeem(settings, " Coins250 ");
        host.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof YouReceiveDialog);
        dismissYouReceive();
        assertEquals(450, AppSetup.CachedData.getAvailableCoins());
        assertEquals(450, serverUser().coins);
    }

    @Test
    public void redeemRefusesShortUnknownAndUsedCodes() throws Exception {
        Activity settings = settings("dino");
        redeem(settings, "coins25");
        // The too-short code is refused without a wait. The unknown and the used code both need
        // the server's answer, hence the waits below.
        assertEquals(settings.getString(R.string.err_redeem_code_too_short), toast());
        redeem(settings, "coins999");
        host.waitUntil(() -> toast().equals(settings.getString(R.string.err_redeem_code_invalid)));
        // Redeeming coins100 straight through the api uses it up and credits 100. The UI attempt
        // then fails with err_undefined, and coins end at 200 plus 100, which is 300.
        AppSetup.api.redeemCode("coins100").execute();
        redeem(settings, "coins100");
        host.waitUntil(() -> toast().equals(settings.getString(R.string.err_undefined)));
        assertEquals(300, serverUser().coins);
    }

    @Test
    public void helpAndLegalPagesLoad() throws Exception {
        Activity settings = settings("emma");
        Activity help = click(settings, R.id.help);
        String url = shadowOf((WebView) help.findViewById(R.id.webview_help)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://help.game.example/?user_name=emma&version=50&os=android"));
        WebView page = help.findViewById(R.id.webview_help); // the page asks for a picture, the user cancels
        Uri[][] chosen = {new Uri[0]};
        // The page's file request starts a picker activity. Cancelling it must hand null to the
        // callback, replacing the empty array preset in chosen.
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, uris -> chosen[0] = uris, null);
        shadowOf(help).receiveResult(shadowOf(help).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNull(chosen[0]);
        help.onBackPressed();
        Activity terms = click(settings, R.id.use_terms);
        url = shadowOf((WebView) terms.findViewById(R.id.webview_help)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://help.game.example/terms-and-conditions/?"));
        Activity licenses = click(settings, R.id.licenses);
        assertEquals(LicenseActivity.class, licenses.getClass());
        assertEquals("file:///android_asset/licenses.html",
                shadowOf((WebView) licenses.findViewById(R.id.webview_help)).getLastLoadedUrl());
        // A first byte above zero shows the bundled licenses asset is present and not empty.
        assertTrue(licenses.getAssets().open("licenses.html").read() > 0);
    }

    @Test
    public void pushTokenIsSentAndAClosedAppNotifies() throws Exception {
        home("fred");
        // The push token counts as sent once the app stores the sentTokenToServer flag in prefs.
        host.waitUntil(() -> AppSetup.prefs.getBoolean("sentTokenToServer", false));
        host.background();

        Map<String, String> data = new HashMap<>();
        data.put("title_loc_key", "app_name");
        data.put("body_loc_key", "err_undefined");
        deliver(data);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Map<String, String> untitled = new HashMap<>(); // a push with a body and no title
        untitled.put("body_loc_key", "err_undefined");
        deliver(untitled);
        assertEquals(2, shadowOf(manager).getAllNotifications().size());
        for (Notification shown : shadowOf(manager).getAllNotifications()) { // each tap opens the app
            shown.contentIntent.send();
            assertEquals(SplashActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                    .getNextStartedActivity().getComponent().getClassName());
        }

        // With notifications switched off and saved, the same message adds nothing, and the count
        // stays at 2.
        AppSetup.Settings.showNotification = false;
        AppSetup.Settings.save();
        deliver(data);
        assertEquals(2, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void pushUpdatesTheOpenGameOnOthersMoves() throws Exception {
        home("gina");
        Game created = AppSetup.api.createRandomGame().execute().body();
        AppSetup.api.playTurn(created.gameId, 0, false).execute();
        host.restart();
        Activity home = host.launch(null);
        host.waitUntil(() -> AppHost.text(home).contains(created.players[1].username));
        View row = find(home.findViewById(android.R.id.content), v -> v instanceof TextView
                && created.players[1].username.equals(((TextView) v).getText().toString()));
        // Climbs from the opponent's name label to the nearest ancestor with a click listener,
        // which is the row that opens the game.
        while (!row.hasOnClickListeners())
            row = (View) row.getParent();
        row.performClick();
        GameActivity game = (GameActivity) host.follow();
        host.waitUntil(() -> game.game != null);

        Map<String, String> data = new HashMap<>();
        data.put("game", created.gameId);
        data.put("event", "ev_changed");
        // An event whose actor is this user must be ignored, so the same Game object stays on
        // screen.
        data.put("actor", AppSetup.userSession.getUserId());
        Game shown = game.game;
        deliver(data);
        AppHost.idle();
        assertSame(shown, game.game);
        // The same event from the opponent makes the screen reload, which shows up as a new Game
        // object.
        data.put("actor", created.players[1].playerId);
        deliver(data);
        host.waitUntil(() -> game.game != shown);

        game.findViewById(R.id.play).performClick();
        host.waitUntil(() -> game.gameState != null);
        data.put("event", "ev_attacked");
        // The attack is sent as the opponent's id, this user's id, 2 and 0; the 2 must arrive as
        // the quiz time limit's level.
        data.put("attack", created.players[1].playerId + "," + AppSetup.userSession.getUserId() + ",2,0");
        deliver(data);
        assertEquals(2, game.gameState.quiz.timeLimit.level);
    }
}
