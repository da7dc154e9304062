/*
 * Checks where a launch lands: a fresh install opens RegisterActivity, while registering,
 * restarting and launching again opens HomeActivity. Registration itself first leads on to
 * SecureAccActivity. The second test creates a random game through the api right after
 * registering, so the Home text it waits for must contain that game's opponent.
 */
package com.dorradex.rocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dorradex.rocks.helper.AppSetup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final AppHost host = new AppHost();

    @After
    public void stop() {
        host.close();
    }

    @Test
    public void freshInstallLandsOnRegister() {
        assertEquals(RegisterActivity.class, host.launch(null).getClass());
    }

    @Test
    public void storedAccountLandsOnHomeWithItsGames() throws Exception {
        RegisterActivity register = (RegisterActivity) host.launch(null);
        register.username.setText("alice");
        register.register.performClick();
        assertEquals(SecureAccActivity.class, host.follow().getClass());
        String opponent = AppSetup.api.createRandomGame().execute().body().players[1].username;

        host.restart();
        final Activity home = host.launch(null);
        assertEquals(HomeActivity.class, home.getClass());
        host.waitUntil(() -> AppHost.text(home).contains(opponent));
    }
}
