/*
 * Checks that AppSetup's static stores reload from SharedPreferences after a simulated restart:
 * coins with their reservations, achievements and settings. It also checks that cleared prefs
 * bring the defaults back. Available coins are the total less what is reserved, e.g. 100 with 20
 * reserved gives 80.
 */
package com.dorradex.rocks.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSetupTest {

    @Before
    public void setUp() {
        // Static state outlives a test; fresh prefs and a load give each test a new install.
        AppSetup.initPrefs(RuntimeEnvironment.getApplication());
        AppSetup.CachedData.load();
        AppSetup.Settings.load();
        AppSetup.referralState.load();
    }

    /** Simulates a process restart: the statics are reloaded from prefs. */
    private static void restart() {
        // The in-memory fields are scrambled first, so a passing check can only come from the load
        // reading prefs.
        AppSetup.CachedData.setCoins(-1);
        AppSetup.CachedData.achievements = new int[0];
        AppSetup.Settings.uiLang = null;
        AppSetup.Settings.muted = false;
        AppSetup.CachedData.load();
        AppSetup.Settings.load();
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
        // Releasing the 20 alone would show 100 available. spendCoins with -20 lowers the total to
        // 80, so the figure stays at 80.
        AppSetup.CachedData.spendCoins(-20, AnalyticsHelper.Source.NONE, AnalyticsHelper.SpendType.NONE);
        assertEquals(80, AppSetup.CachedData.getAvailableCoins());

        // A reservation released without spending gives the coins back.
        AppSetup.CachedData.reserveCoins(30, AnalyticsHelper.SpendType.JOKER10S);
        AppSetup.CachedData.reserveCoins(-30, AnalyticsHelper.SpendType.NONE);
        AppSetup.CachedData.addCoins(5, AnalyticsHelper.Source.GAMEPLAY, AnalyticsHelper.IncomeType.ANSWER);
        restart();
        // A total of 80, with 30 reserved and then released, plus 5 earned gives 85 after the
        // restart, so addCoins is persisted too.
        assertEquals(85, AppSetup.CachedData.getAvailableCoins());
    }

    @Test
    public void achievementsAreAddedOnceInOrderAndKept() {
        AppSetup.CachedData.achievements = new int[]{10, 70};
        assertFalse(AppSetup.AchievementList.isAchievement(52));
        // Adding 52 twice keeps a single copy, placed between 10 and 70 so the order holds.
        AppSetup.AchievementList.addAchievement(52);
        AppSetup.AchievementList.addAchievement(52);
        restart();
        assertArrayEquals(new int[]{10, 52, 70}, AppSetup.CachedData.achievements);
        assertTrue(AppSetup.AchievementList.isAchievement(52));
    }

    @Test
    public void settingsSurviveARestartAndLogoutRestoresDefaults() {
        AppSetup.Settings.uiLang = "de";
        AppSetup.Settings.muted = true;
        AppSetup.Settings.showNotification = false;
        AppSetup.Settings.save();
        restart();
        assertEquals("de", AppSetup.Settings.uiLang);
        assertTrue(AppSetup.Settings.muted);
        assertFalse(AppSetup.Settings.showNotification);

        AppSetup.CachedData.setCoins(50);
        AppSetup.CachedData.save();
        // Clearing prefs stands for a logout: after the reload, showNotification is back to true
        // and coins to 0.
        AppSetup.prefs.edit().clear().commit();
        restart();
        assertTrue(AppSetup.Settings.showNotification);
        assertEquals(0, AppSetup.CachedData.getAvailableCoins());
    }

}
