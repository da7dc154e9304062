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
import com.dorradex.rocks.helper.StringUtils;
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
    private final AppHost host = new AppHost();

    @After
    public void stop() {
        host.close();
    }

    /** A user can only press an enabled button. */
    private Activity click(Activity screen, int id) {
        View view = screen.findViewById(id);
        assertTrue(view.isEnabled());
        view.performClick();
        return host.follow();
    }

    private String toast(int id) {
        host.waitUntil(() -> host.current.getString(id).equals(ShadowToast.getTextOfLatestToast()));
        return ShadowToast.getTextOfLatestToast();
    }

    private SecureAccActivity register(String name) {
        RegisterActivity register = (RegisterActivity) host.launch(null);
        register.username.setText(name);
        return (SecureAccActivity) click(register, R.id.register);
    }

    /** Registers and adds an e-mail and password through SecureAccActivity; lands on Home. */
    private Activity secure(String name, String email, String password) {
        LoginActivity login = (LoginActivity) click(register(name), R.id.secure_password);
        login.username.setText(email);
        login.password.setText(password);
        return click(login, R.id.login);
    }

    /** The same user on a new device: nothing stored, the app starts at Register. */
    private Activity newDevice() {
        AppSetup.prefs.edit().clear().commit();
        host.restart();
        return host.launch(null);
    }

    @Test
    public void registerStoresTheAccountAndRefusesBadNames() {
        RegisterActivity register = (RegisterActivity) host.launch(null);
        register.username.setText("Jürgen");
        assertFalse(register.register.isEnabled());
        toast(R.string.err_not_ascii);
        register.username.setText("  Abc ");
        click(register, R.id.register);
        toast(R.string.err_username_too_short);
        register.username.setText("ab.c!");
        click(register, R.id.register);
        toast(R.string.err_invalid_username);

        register.username.setText(" Alice ");
        assertEquals(SecureAccActivity.class, click(register, R.id.register).getClass());
        assertEquals("alice", AppSetup.prefs.getString("displayName", null));

        register = (RegisterActivity) newDevice();
        register.username.setText("alice");
        assertEquals(RegisterActivity.class, click(register, R.id.register).getClass());
        toast(R.string.err_username_taken);
        assertEquals("", AppSetup.prefs.getString("apiKey", ""));
    }

    @Test
    public void securingWithAPasswordSendsItsHashAndRefusesATakenEmail() throws Exception {
        assertEquals(HomeActivity.class, secure("alice", "alice@mail.example", "secret").getClass());
        assertEquals(401, AppSetup.api.loginWithPassword("alice", "secret").execute().code());
        assertEquals(200, AppSetup.api.loginWithPassword("alice", StringUtils.sha256("secret")).execute().code());

        newDevice();
        LoginActivity login = (LoginActivity) click(register("bobby"), R.id.secure_password);
        login.username.setText("alice@mail.example");
        login.password.setText("abc");
        assertFalse(login.login.isEnabled());
        login.password.setText("other");
        assertEquals(LoginActivity.class, click(login, R.id.login).getClass());
        toast(R.string.err_email_taken);
    }

    @Test
    public void logInWithNameAndPasswordShowsThatAccountsGames() throws Exception {
        secure("alice", "alice@mail.example", "secret");
        String opponent = AppSetup.api.createRandomGame().execute().body().players[1].username;

        LoginActivity login = (LoginActivity) click(newDevice(), R.id.already_registered);
        login.username.setText(" Alice ");
        login.password.setText("wrong");
        assertEquals(LoginActivity.class, click(login, R.id.login).getClass());
        toast(R.string.err_invalid_credentials);
        login.password.setText("secret");
        Activity home = click(login, R.id.login);
        assertEquals(HomeActivity.class, home.getClass());
        host.waitUntil(() -> AppHost.text(home).contains(opponent));
    }

    @Test
    public void facebookLinkedWhenSecuringLogsInOnANewDevice() {
        LoginManager.handToken("fb-token-alice");
        assertEquals(HomeActivity.class, click(register("alice"), R.id.secure_facebook).getClass());
        String userId = AppSetup.userSession.getUserId();

        LoginActivity login = (LoginActivity) click(newDevice(), R.id.already_registered);
        LoginManager.handToken("fb-token-alice");
        assertEquals(HomeActivity.class, click(login, R.id.facebook_connect).getClass());
        assertEquals(userId, AppSetup.userSession.getUserId());
        assertEquals("alice", AppSetup.userSession.getDisplayName());
    }

    @Test
    public void forgottenPasswordIsSentToAKnownEmailOnly() {
        secure("alice", "alice@mail.example", "secret");
        LoginActivity login = (LoginActivity) click(newDevice(), R.id.already_registered);
        LoginActivity reset = (LoginActivity) click(login, R.id.forgot_password);
        assertNotEquals(login, reset);
        reset.username.setText("nobody@mail.example");
        click(reset, R.id.login);
        toast(R.string.err_email_not_taken);
        assertFalse(reset.isFinishing());
        reset.username.setText("alice@mail.example");
        click(reset, R.id.login);
        toast(R.string.password_email_send);
        assertTrue(reset.isFinishing());
    }

    @Test
    public void logOutFromSettingsClearsTheAccountAndReturnsToRegister() {
        Activity home = click(register("alice"), R.id.skip);
        Activity settings = click(click(home, R.id.profile_button), R.id.settings);
        assertEquals(SettingsActivity.class, settings.getClass());
        click(settings, R.id.logout);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(RegisterActivity.class, host.follow().getClass());
        assertFalse(AppSetup.userSession.hasApiKey());
        assertEquals("", AppSetup.prefs.getString("apiKey", ""));
    }
}
