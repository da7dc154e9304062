/*
 * Drives the real screens inside a Robolectric-hosted app. Each test types into fields, clicks
 * buttons and waits through AppHost until the expected activity or toast appears. It then checks
 * stored preferences, the session and direct API calls. newDevice wipes the preferences and
 * restarts the host, so only what the server holds carries over, and a test can check what a
 * second device would see.
 */
package com.dorradex.rocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.dorradex.rocks.helper.AppSetup;
import com.facebook.login.LoginManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The account jobs from the app's start: register, secure the account, log in with a password or
 * Facebook, reset a password, log out.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * One host per test, closed in stop after each test.
     */
    private final AppHost host = new AppHost();

    @After
    public void stop() {
        host.close();
    }

    /** A user can only press an enabled button, and not twice in one frame. */
    private void click(Activity screen, int id) {
        // Runs pending work first, so the enabled check sees the state left by earlier typing or
        // clicks.
        AppHost.idle();
        View view = screen.findViewById(id);
        assertTrue(view.isEnabled());
        view.performClick();
    }

    /** Follows the app until the screen is in front, however long the server and threads take. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T reach(Class<T> screen) {
        // Polls until follow() returns an activity of exactly this class; subclasses do not match.
        host.waitUntil(() -> host.follow().getClass() == screen);
        return (T) host.current;
    }

    private void toast(int id) {
        // Waits until the newest toast shows this string resource, read through the current
        // activity.
        host.waitUntil(() -> host.current.getString(id).equals(ShadowToast.getTextOfLatestToast()));
    }

    private SecureAccActivity register(String name) {
        host.launch(null);
        RegisterActivity register = reach(RegisterActivity.class);
        register.username.setText(name);
        click(register, R.id.register);
        return reach(SecureAccActivity.class);
    }

    /** Registers and adds an e-mail and password through SecureAccActivity; lands on Home. */
    private void secure(String name, String email, String password) {
        click(register(name), R.id.secure_password);
        LoginActivity login = reach(LoginActivity.class);
        login.username.setText(email);
        login.password.setText(password);
        click(login, R.id.login);
        reach(HomeActivity.class);
    }

    /** The same user on a new device: nothing stored, the app starts at Register. */
    private RegisterActivity newDevice() {
        // commit, unlike apply, writes synchronously, so the restart sees empty preferences.
        AppSetup.prefs.edit().clear().commit();
        host.restart();
        host.launch(null);
        return reach(RegisterActivity.class);
    }

    @Test
    public void registerStoresTheAccountAndRefusesBadNames() {
        host.launch(null);
        RegisterActivity register = reach(RegisterActivity.class);
        // Non-ASCII input disables the button as soon as it is typed, with no click needed.
        register.username.setText("Jürgen");
        assertFalse(register.register.isEnabled());
        toast(R.string.err_not_ascii);
        // Trimmed, this is three letters, which is too short.
        register.username.setText("  Abc ");
        click(register, R.id.register);
        toast(R.string.err_username_too_short);
        // The dot and exclamation mark are refused characters.
        register.username.setText("ab.c!");
        click(register, R.id.register);
        toast(R.string.err_invalid_username);

        register.username.setText(" Alice ");
        click(register, R.id.register);
        reach(SecureAccActivity.class);
        // The stored name is trimmed and lower-cased.
        assertEquals("alice", AppSetup.prefs.getString("displayName", null));

        register = newDevice();
        register.username.setText("alice");
        click(register, R.id.register);
        // Names are unique on the server whatever the local state, and a refused name leaves no
        // api key behind.
        toast(R.string.err_username_taken);
        assertEquals(RegisterActivity.class, host.follow().getClass());
        assertEquals("", AppSetup.prefs.getString("apiKey", ""));
    }

    @Test
    public void securingWithAPasswordSendsItsHashAndRefusesATakenEmail() throws Exception {
        secure("alice", "alice@mail.example", "secret");
        // The plain password is refused, which shows the app sends only its hash.
        assertEquals(401, AppSetup.api.loginWithPassword("alice", "secret").execute().code());
        // what the server holds is the password's SHA-256, lower-case hex of its UTF-8 bytes
        assertEquals(200, AppSetup.api.loginWithPassword("alice", "2bb1b87d13acad6621975845e70f331de99e587ba9d7a8235e210fccde5a0411").execute().code());

        newDevice();
        click(register("bobby"), R.id.secure_password);
        LoginActivity login = reach(LoginActivity.class);
        login.username.setText("alice@mail.example");
        // A three-letter password keeps the login button disabled.
        login.password.setText("abc");
        assertFalse(login.login.isEnabled());
        login.password.setText("other");
        click(login, R.id.login);
        toast(R.string.err_email_taken);
        assertEquals(LoginActivity.class, host.follow().getClass());
    }

    @Test
    public void logInWithNameAndPasswordShowsThatAccountsGames() throws Exception {
        secure("alice", "alice@mail.example", "secret");
        // The created game's second player is the opponent whose name the home list must show
        // later.
        String opponent = AppSetup.api.createRandomGame().execute().body().players[1].username;

        click(newDevice(), R.id.already_registered);
        LoginActivity login = reach(LoginActivity.class);
        // The name is matched after trimming and regardless of case.
        login.username.setText(" Alice ");
        login.password.setText("wrong");
        click(login, R.id.login);
        toast(R.string.err_invalid_credentials);
        assertEquals(LoginActivity.class, host.follow().getClass());
        login.password.setText("secret");
        click(login, R.id.login);
        HomeActivity home = reach(HomeActivity.class);
        host.waitUntil(() -> AppHost.text(home).contains(opponent));
    }

    @Test
    public void facebookLinkedWhenSecuringLogsInOnANewDevice() {
        // A token is handed over before each Facebook press; using the same one on the new device
        // must find the same account.
        LoginManager.handToken("fb-token-alice");
        click(register("alice"), R.id.secure_facebook);
        reach(HomeActivity.class);
        String userId = AppSetup.userSession.getUserId();

        click(newDevice(), R.id.already_registered);
        LoginManager.handToken("fb-token-alice");
        click(reach(LoginActivity.class), R.id.facebook_connect);
        reach(HomeActivity.class);
        // The same user id means the Facebook login found the linked account rather than creating
        // a new one.
        assertEquals(userId, AppSetup.userSession.getUserId());
        assertEquals("alice", AppSetup.userSession.getDisplayName());
    }

    @Test
    public void forgottenPasswordIsSentToAKnownEmailOnly() {
        secure("alice", "alice@mail.example", "secret");
        click(newDevice(), R.id.already_registered);
        LoginActivity login = reach(LoginActivity.class);
        click(login, R.id.forgot_password);
        // Forgot password opens a second LoginActivity, used to request the reset mail;
        // assertNotEquals proves it is a new instance.
        LoginActivity reset = reach(LoginActivity.class);
        assertNotEquals(login, reset);
        reset.username.setText("nobody@mail.example");
        click(reset, R.id.login);
        toast(R.string.err_email_not_taken);
        assertFalse(reset.isFinishing());
        reset.username.setText("alice@mail.example");
        click(reset, R.id.login);
        toast(R.string.password_email_send);
        // Only a successful request closes the reset screen.
        assertTrue(reset.isFinishing());
    }

    @Test
    public void logOutFromSettingsClearsTheAccountAndReturnsToRegister() {
        // Skipping the securing step is enough to reach Home with a fresh account.
        click(register("alice"), R.id.skip);
        click(reach(HomeActivity.class), R.id.profile_button);
        click(reach(ProfileActivity.class), R.id.settings);
        click(reach(SettingsActivity.class), R.id.logout);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Logout happens only after the confirm dialog's positive button is pressed.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        reach(RegisterActivity.class);
        assertFalse(AppSetup.userSession.hasApiKey());
        assertEquals("", AppSetup.prefs.getString("apiKey", ""));
    }
}
