/*
 * Covers the way into the app under Robolectric. It checks which screen the launcher opens with
 * and without a logged-in user, and that a login pulls data and lands on the DCR list. It also
 * covers refused logins, logout, and a login without network by a user who logged in before. The
 * tests rely on the base class's login, launch, next, idle and idleUntil helpers, and read the
 * logged-in user from User.getLoggedUser().
 */
package br.com.selrelor.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import br.com.selrelor.controller.activity.DcrListActivity;
import br.com.selrelor.controller.activity.LoginActivity;
import br.com.selrelor.model.Project;
import br.com.selrelor.model.User;
import br.com.selrelor.model.UserConfiguration;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void launcherOpensTheLoginWhenNobodyIsLoggedIn() {
        LoginActivity login = assertScreen(LoginActivity.class, launch());

        // With nobody logged in before, the email field starts empty.
        assertEquals("", ((EditText) login.findViewById(R.id.login_edittext_email)).getText().toString());
    }

    @Test
    public void loginSyncsAndLandsOnTheDcrList() {
        DcrListActivity list = login();

        assertEquals(EMAIL, User.getLoggedUser().getEmail());
        assertFalse(list.isFinishing());
        assertEquals(list.getString(R.string.dcr_list_title), list.getTitle().toString());

        // The pull brought the client's configuration and its project from the stand-in.
        Project project = UserConfiguration.getProject();
        assertEquals("Residencial Jardim das Flores", project.getDescription());
    }

    @Test
    public void emptyOrWrongPasswordShowsItsErrorAndStays() {
        LoginActivity login = (LoginActivity) launch();
        type(login, R.id.login_edittext_email, EMAIL);
        EditText password = login.findViewById(R.id.login_edittext_password);

        // This first click has no password typed, which must give the password error at once,
        // without waiting.
        login.findViewById(R.id.login_button_login).performClick();
        idle();
        assertEquals(login.getString(R.string.login_error_password), String.valueOf(password.getError()));

        type(login, R.id.login_edittext_password, "wrong-password");
        login.findViewById(R.id.login_button_login).performClick();
        // The wrong password needs an answer from the server, so the test idles until the error
        // text changes instead of idling once.
        idleUntil(() -> String.valueOf(password.getError()).equals(login.getString(R.string.login_error_failed)));

        assertFalse(login.isFinishing());
        // Neither failed attempt logs anybody in.
        assertNull(User.getLoggedUser());
    }

    @Test
    public void logoutReturnsToTheLoginAndARelaunchStartsThere() {
        login();
        // Logged in, the launcher goes straight to the DCR list.
        DcrListActivity list = assertScreen(DcrListActivity.class, launch());

        list.findViewById(R.id.nav_menu_item_logout).performClick();
        LoginActivity login = assertScreen(LoginActivity.class, next());

        assertNull(User.getLoggedUser());
        // The email is remembered for the next login.
        assertEquals(EMAIL, ((EditText) login.findViewById(R.id.login_edittext_email)).getText().toString());
        // The logged-out state holds across a relaunch.
        assertScreen(LoginActivity.class, launch());
    }

    @Test
    public void offlineAUserWhoLoggedInBeforeGetsBackInAfterLogout() {
        login().findViewById(R.id.nav_menu_item_logout).performClick();
        LoginActivity login = assertScreen(LoginActivity.class, next());
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the device looks offline, so this login cannot reach the server.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        // Only the password is typed, because the email field still holds the remembered address.
        type(login, R.id.login_edittext_password, PASSWORD);
        login.findViewById(R.id.login_button_login).performClick();

        // The offline login has to finish the login screen, which idleUntil waits for, before the
        // DCR list counts as started.
        idleUntil(() -> login.isFinishing());
        assertScreen(DcrListActivity.class, next());
        assertEquals(EMAIL, User.getLoggedUser().getEmail());
    }
}
