/*
 * Tests email login on the login screen. setUp registers an account, stores screen 5 as that
 * user's active screen on the server, and reaches LoginActivity through the first screen's "old
 * user" link. logIn fills both fields, taps the button and waits. The tests check where the screen
 * goes next and what it leaves in the default shared preferences.
 */
package com.dramevik.app.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import com.dramevik.app.AppStart;
import com.dramevik.app.R;
import com.dramevik.server.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    AppServer server;
    Activity screen;

    @Before
    public void setUp() throws Exception {
        server = AppStart.startServer();
        AppStart.call("new_app_service.php?do=Registration&email=ann@example.com&username=ann&password=secret1");
        // User 1 is the account registered just above; login should bring back this screen 5 as
        // activeScreen.
        AppStart.call("new_v_api.php?do=active_screen&user_id=1&screen=5");
        // The login screen's "old user" link opens the email login.
        Activity first = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        // Gives the first screen time to settle before its link is tapped.
        AppStart.run(500);
        first.findViewById(R.id.tv_oldUser).performClick();
        Intent login = shadowOf(first).getNextStartedActivity();
        // The test stops here if the link no longer leads to LoginActivity.
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        AppStart.run(500);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sets both fields, taps login, then calls AppStart.run(1500) so the reply is handled before
     * any checks run.
     */
    private void logIn(String email, String password) throws Exception {
        ((EditText) screen.findViewById(R.id.ed_username)).setText(email);
        ((EditText) screen.findViewById(R.id.ed_password)).setText(password);
        screen.findViewById(R.id.btn_login).performClick();
        AppStart.run(1500);
    }

    @Test
    public void logInWithEmailGoesToTheSavedScreen() throws Exception {
        logIn("ann@example.com", "secret1");
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences login = PreferenceManager.getDefaultSharedPreferences(screen);
        // The id is stored as a string, while activeScreen is stored as an int.
        assertEquals("1", login.getString("id", ""));
        assertEquals("ann", login.getString("userName", ""));
        assertEquals("ann@example.com", login.getString("email", ""));
        assertEquals(5, login.getInt("activeScreen", 0));
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreRefused() throws Exception {
        // An empty email or an empty password is caught on its own field's TextInputLayout error.
        logIn("", "secret1");
        assertEquals("Fill your email ID", String.valueOf(((TextInputLayout) screen.findViewById(R.id.input_username)).getError()));
        logIn("ann@example.com", "");
        assertEquals("Fill your password", String.valueOf(((TextInputLayout) screen.findViewById(R.id.input_password)).getError()));
        // Neither empty-field case shows a dialog.
        assertNull(ShadowDialog.getLatestDialog());

        // A wrong password gets an alert, starts no screen and stores no id, so getString falls
        // back to its "" default.
        logIn("ann@example.com", "secret2");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Email ID or password is invalid", String.valueOf(shadowOf(alert).getMessage()));
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(screen).getString("id", ""));
    }
}
