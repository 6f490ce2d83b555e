/*
 * Tests the password-reset screen against a local app server. setUp starts the server, creates one
 * email account and one Facebook-login account through service calls, then builds the screen. Each
 * test feeds an email through reset and checks the toast, the alert dialog, the inline response
 * text and the next started activity. tearDown stops the server, so the next test's setUp can
 * start a fresh one.
 */
package com.dramevik.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForgetActivityTest {

    /**
     * Started anew in setUp and stopped in tearDown, so each test has its own server.
     */
    AppServer server;
    Activity screen;

    @Before
    public void setUp() throws Exception {
        server = AppStart.startServer();
        AppStart.call("new_app_service.php?do=Registration&email=ann@example.com&username=ann&password=secret1");
        // A Facebook-login account, which the screen must refuse to reset by email.
        AppStart.call("new_app_service.php?do=LoginFacebook&email=fb@example.com&password=10001&first_name=Fay");
        // Built only after both accounts exist; setup() takes the activity through create, start
        // and resume.
        screen = Robolectric.buildActivity(ForgetActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Types the email, taps the button, then calls AppStart.run(1500) before returning, so the
     * checks that follow see the screen after the request.
     */
    private void reset(String email) throws Exception {
        ((EditText) screen.findViewById(R.id.userForgetPass)).setText(email);
        screen.findViewById(R.id.forget_button).performClick();
        AppStart.run(1500);
    }

    @Test
    public void passwordIsSentForARegisteredEmail() throws Exception {
        reset("ann@example.com");
        assertEquals("Password Sent to your email.", ShadowToast.getTextOfLatestToast());
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertEquals(NewLoginActivity.class.getName(), back.getComponent().getClassName());
        // assertEquals compares the whole flag word, so any extra flag on the intent fails this
        // check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
    }

    @Test
    public void emptyUnknownAndFacebookEmailsAreRefused() throws Exception {
        // An empty email is refused on the screen itself: the response text turns visible and no
        // dialog appears.
        reset("");
        TextView response = (TextView) screen.findViewById(R.id.response);
        assertEquals(View.VISIBLE, response.getVisibility());
        assertEquals("Please enter email address first.", response.getText().toString());
        assertNull(ShadowDialog.getLatestDialog());

        reset("nobody@example.com");
        // getLatestAlertDialog returns the newest alert, so each check reads the dialog raised by
        // the reset just before it.
        assertEquals("Your email address not registered.", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        reset("fb@example.com");
        assertEquals("Your email address is already registered with facebook login",
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        // After all three refusals there is still no toast and no started activity.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
