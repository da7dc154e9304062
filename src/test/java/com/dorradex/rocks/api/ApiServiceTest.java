package com.dorradex.rocks.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorradex.rocks.AppHost;
import com.dorradex.rocks.api.model.Account;
import com.dorradex.rocks.api.model.Game;
import com.dorradex.rocks.api.model.QuizCategory;
import com.dorradex.rocks.helper.AppSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's own ApiService, as AppSetup builds it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest {

    @Test
    public void registersPlaysARandomGameAndFetchesItsRound() throws Exception {
        AppHost host = new AppHost();
        try {
            AppSetup.init(RuntimeEnvironment.getApplication());
            Account account = AppSetup.api.register("bob1", "device", "en", null).execute().body();
            AppSetup.prefs.edit().putString("apiKey", account.apiKey).commit();

            Game game = AppSetup.api.createRandomGame().execute().body();
            assertTrue(game.yourTurn);
            assertEquals(200, AppSetup.api.playTurn(game.gameId, 0, false).execute().code());
            QuizCategory round = AppSetup.api.getGameState(game.gameId).execute().body();
            assertEquals(0, round.categoryId);
            assertEquals(3, round.quizzes.length);
            assertEquals(4, round.quizzes[0].images.length);
        } finally {
            host.close();
        }
    }
}
