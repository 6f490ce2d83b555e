/*
 * Tests the username step shown after a Facebook signup. setUp registers an email user named fay,
 * logs in a Facebook user and opens FbEditProfileActivity with isFromFB set. The saved login
 * points at id 2. chooseName types a name and next presses Next, and each runs the looper so
 * server replies land. Tests cover name suggestions, refusals of empty, malformed and taken names,
 * removal of the counter receiver on destroy, and the progress dialog after a refused update.
 */
package com.dramevik.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dramevik.app.AppStart;
import com.dramevik.app.MyService.UserCounterService;
import com.dramevik.app.R;
import com.dramevik.server.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FbEditProfileActivityTest {

    /**
     * Repeating this login returns the Facebook user's record, which the tests read for its
     * active_screen and username.
     */
    static final String FB_LOGIN = "new_app_service.php?do=LoginFacebook&email=fay@example.com&password=10001&first_name=Fay";
    AppServer server;
    ActivityController<FbEditProfileActivity> controller;
    Activity screen;

    @Before
    public void setUp() throws Exception {
        server = AppStart.startServer();
        // This registration takes the name fay, so it counts as taken later.
        AppStart.call("new_app_service.php?do=Registration&email=ann@example.com&username=fay&password=secret1");
        AppStart.call(FB_LOGIN);
        // Signed up with Facebook a moment ago, as NewLoginFragment saves it.
        AppStart.saveLogin("id=2,first_name=Fay,FBlogin=true");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), FbEditProfileActivity.class).putExtra("isFromFB", true);
        controller = Robolectric.buildActivity(FbEditProfileActivity.class, start).setup();
        screen = controller.get();
        // Running the looper lets the screen's startup requests finish.
        AppStart.run(1000);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void chooseName(String name) throws Exception {
        ((EditText) screen.findViewById(R.id.ed_username)).setText(name);
        AppStart.run(500);
    }

    private void next() throws Exception {
        screen.findViewById(R.id.btn_Next).performClick();
        AppStart.run(1500);
    }

    @Test
    public void chooseUsernameFromSuggestions() throws Exception {
        // Before any name is chosen, the Facebook user's active_screen is "2".
        assertTrue(AppStart.call(FB_LOGIN).contains("\"active_screen\":\"2\""));
        // The screen started UserCounterService; the test runs it by hand from that intent so its
        // result reaches the screen's receiver.
        Robolectric.buildIntentService(UserCounterService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().handleIntent();
        chooseName("fay");
        assertEquals("2", ((TextView) screen.findViewById(R.id.userCount)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sug_lay).getVisibility());
        // Typing the taken name shows suggestions, and picking the second one fills in fay2.
        screen.findViewById(R.id.tv_sug2).performClick();
        assertEquals("fay2", ((EditText) screen.findViewById(R.id.ed_username)).getText().toString());
        next();

        Intent onward = shadowOf(screen).getNextStartedActivity();
        assertEquals(FirstAddFriend.class.getName(), onward.getComponent().getClassName());
        // The flags must be exactly CLEAR_TOP with nothing else set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, onward.getFlags());
        // After Next, the server's record carries the new username.
        assertTrue(AppStart.call(FB_LOGIN).contains("\"username\":\"fay2\""));
        SharedPreferences login = PreferenceManager.getDefaultSharedPreferences(screen);
        assertEquals(2, login.getInt("activeScreen", 0));
    }

    @Test
    public void emptyInvalidAndTakenUsernamesAreRefused() throws Exception {
        chooseName("");
        next();
        // Checks run in this order: empty, then format (a space breaks the rule in the message),
        // then taken on the server.
        assertEquals("Username can't be empty", String.valueOf(((EditText) screen.findViewById(R.id.ed_username)).getError()));
        chooseName("fay bee");
        next();
        assertEquals("Username should be 2-15 characters in length & no special characters except underscore.",
                String.valueOf(((EditText) screen.findViewById(R.id.ed_username)).getError()));
        chooseName("fay");
        next();
        assertEquals("UserName already exists", String.valueOf(((EditText) screen.findViewById(R.id.ed_username)).getError()));
        // No screen starts after refusals, and the server's username stays empty.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(AppStart.call(FB_LOGIN).contains("\"username\":\"\""));
    }

    @Test
    public void closingTheScreenUnregistersItsCounterReceiver() {
        // Taking the screen through pause, stop and destroy must remove its receiver for the
        // counter service's action.
        controller.pause().stop().destroy();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication())
                .hasReceiverForIntent(new Intent("com.dramevik.app.MyService.UserCounterService")));
    }

    @Test
    public void aRefusedUpdateTakesDownTheProgressDialog() throws Exception {
        // The saved login now points at id 99, which setUp never created, so the update is
        // refused.
        AppStart.saveLogin("id=99,first_name=Fay,FBlogin=true");
        chooseName("gus");
        next();
        assertEquals("Something wrong happened", ShadowToast.getTextOfLatestToast());
        // The refusal still dismisses the progress dialog and shows a toast.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
