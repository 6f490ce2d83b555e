/*
 * Drives the two-step sign-up screen. Step one takes the names, an about text (with an emoji
 * picker) and a gender; step two takes the user name, email and password. setUp starts a fresh
 * server and builds the screen for each test, and tearDown stops the server. type fills a field
 * with the caret at its end, and next presses the shared button and lets the app work for 1500 ms.
 * One test expects a full sign-up to open FirstAddFriend and save the login; the other walks
 * through the input checks and confirms the server got no user.
 */
package com.dramevik.app.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    AppServer server;
    Activity screen;

    @Before
    public void setUp() throws Exception {
        // Each test gets an empty server, so the first sign-up is expected to get id "1".
        server = AppStart.startServer();
        screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        AppStart.run(500);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void type(int id, String text) {
        EditText field = (EditText) screen.findViewById(id);
        field.setText(text);
        // Puts the caret at the end, so an emoji picked later is inserted after the typed text, as
        // the about text check expects.
        field.setSelection(text.length());
    }

    private void stepOne(String first, String about) throws Exception {
        type(R.id.reg_first_name, first);
        type(R.id.reg_last_name, "Lee");
        type(R.id.about_me, about);
    }

    private void next() throws Exception {
        // The same button ends step one and submits step two.
        screen.findViewById(R.id.reg_button).performClick();
        AppStart.run(1500);
    }

    /**
     * Depth-first search that returns the first GridView under v, or null if there is none.
     */
    private static GridView emojiGrid(View v) {
        if (v instanceof GridView) return (GridView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            GridView g = emojiGrid(((ViewGroup) v).getChildAt(i));
            if (g != null) return g;
        }
        return null;
    }

    @Test
    public void twoStepSignUpWithEmojiAbout() throws Exception {
        stepOne("Ann", "Hello there ");
        screen.findViewById(R.id.keyBord).performClick();
        AppStart.run(500);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.emojicons).getVisibility());
        GridView grid = emojiGrid(screen.findViewById(R.id.emojicons));
        // Clicks grid position 0 with no item view and id 0.
        grid.performItemClick(null, 0, 0);
        String about = "Hello there " + grid.getItemAtPosition(0);
        assertEquals(about, ((EditText) screen.findViewById(R.id.about_me)).getText().toString());
        // The counter shows the characters left out of 50: "Hello there " is 12 characters, so an
        // emoji item of length L leaves 38 - L.
        assertEquals(String.valueOf(50 - about.length()), ((TextView) screen.findViewById(R.id.caption_count)).getText().toString());
        screen.findViewById(R.id.checkBoxFemale).performClick();
        next();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.scroll_child2).getVisibility());
        type(R.id.userName_reg, "ann");
        type(R.id.email_reg, "ann@example.com");
        type(R.id.userPass_reg, "secret1");
        next();

        // After step two, the next screen started is FirstAddFriend.
        assertEquals(FirstAddFriend.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences login = PreferenceManager.getDefaultSharedPreferences(screen);
        assertEquals("1", login.getString("id", ""));
        assertEquals("ann", login.getString("userName", ""));
        // The gender is saved in lower case from the Female box.
        assertEquals("female", login.getString("gender", ""));
        assertEquals(about, login.getString("about_me", ""));
    }

    @Test
    public void inputChecksShowTheirMessageAndMakeNoCall() throws Exception {
        stepOne("", "Hi");
        next();
        // String.valueOf turns a missing error into "null", so the failure message stays readable.
        assertEquals("First name can't be blank", String.valueOf(((TextInputLayout) screen.findViewById(R.id.input_firstname)).getError()));
        stepOne("Ann", "Hi");
        next();
        // With names filled but no gender chosen, step one stops with this toast.
        assertEquals("Select Gender", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.checkBoxMale).performClick();
        next();
        type(R.id.userName_reg, "ann");
        type(R.id.email_reg, "ann@example.com");
        type(R.id.userPass_reg, "short");
        next();
        // A five-character password is refused; the minimum is six.
        assertEquals("Password's minimum length should be 6", String.valueOf(((TextInputLayout) screen.findViewById(R.id.input_pass)).getError()));
        type(R.id.userPass_reg, "secret1");
        type(R.id.email_reg, "ann.example.com");
        next();
        // An email without "@" is refused after the password passes.
        assertEquals("please enter valid email", String.valueOf(((TextInputLayout) screen.findViewById(R.id.input_email)).getError()));
        // No dialog was opened at any point.
        assertNull(ShadowDialog.getLatestDialog());
        // The famous-user list is still empty, which shows that no registration reached the
        // server.
        assertTrue(AppStart.call("new_v_api.php?do=famous_user").contains("\"most_populer\":[]"));
    }
}
