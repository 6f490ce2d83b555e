/*
 * Tests the sign-up screen. setUp starts the server, clears the static player and registers one
 * account, so its username is already taken. The first test serves the login video, runs the
 * user-counter service, checks the counter and the player, then walks through the email and
 * username checks, a suggested name and Next, and ends on onboarding with the new login saved and
 * accepted by the server. The second test runs a table of bad inputs and a taken username, and
 * expects no account to be made.
 */
package com.dramevik.app.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramevik.app.AppStart;
import com.dramevik.app.MyService.UserCounterService;
import com.dramevik.app.R;
import com.dramevik.server.AppServer;
import com.google.android.exoplayer.ExoPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;


import static com.dramevik.app.AppStart.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewUserLoginActivityTest {

    AppServer server;
    Activity screen;

    @Before
    public void setUp() throws Exception {
        server = AppStart.startServer();
        NewUserLoginActivity.player = null; // a screen an earlier test left open keeps its static player
        // This account makes "bob" a taken username and is the one counted by the user counter.
        call("new_app_service.php?do=Registration&email=bob@example.com&username=bob&password=secret1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Waits after each edit so the checks the screen runs on changed text can finish.
     */
    private void type(int id, String text) throws Exception {
        ((EditText) screen.findViewById(id)).setText(text);
        AppStart.run(500);
    }

    /** Whether the image view comes to show the drawable (Picasso sets it from its own threads). */
    private boolean shows(int imageView, int drawable) throws Exception {
        ImageView view = (ImageView) screen.findViewById(imageView);
        // Polls up to 50 times, running 100 between tries, which gives about 5000 in all; the
        // bitmaps are compared pixel by pixel with sameAs because Picasso's drawable is a
        // different object from the decoded resource.
        for (int i = 0; i < 50; i++, AppStart.run(100))
            if (view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap()
                    .sameAs(BitmapFactory.decodeResource(screen.getResources(), drawable))) return true;
        return false;
    }

    private CharSequence error(int id) {
        // Returns null when the field shows no error, which String.valueOf turns into "null" in
        // the checks.
        return ((EditText) screen.findViewById(id)).getError();
    }

    @Test
    public void signUpWithEmailLeadsToOnboarding() throws Exception {
        server.addFile("login_video.mp4", new byte[]{0, 0, 0, 24});
        // Registers a 10000 ms length for the video's URL, so the shadow media player can prepare
        // the served file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://sampleapp.example/uploads/login_video.mp4"),
                new ShadowMediaPlayer.MediaInfo(10000, 0));
        screen = Robolectric.buildActivity(NewUserLoginActivity.class).setup().get();
        // The device runs the service the screen starts.
        Robolectric.buildIntentService(UserCounterService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().handleIntent();
        // Polls up to 100 times, 200 per try; the loop never fails on its own, so the check below
        // decides.
        for (int i = 0; i < 100 && screen.findViewById(R.id.img_placeholder).getVisibility() != View.GONE; i++)
            AppStart.run(200);
        // One registered account, so the counter reads "1".
        assertEquals("1", ((TextView) screen.findViewById(R.id.userCount)).getText().toString());
        assertEquals(ExoPlayer.STATE_READY, NewUserLoginActivity.player.getPlaybackState());
        assertEquals(View.GONE, screen.findViewById(R.id.img_placeholder).getVisibility());

        type(R.id.ed_email, "ann@example.com");
        assertTrue(shows(R.id.iv_useremail, R.drawable.ic_check_circle_black_24dp));
        type(R.id.ed_username, "bob");
        // A taken name gets the cancel icon and brings up the suggestions; the first suggestion is
        // "bob1".
        assertTrue(shows(R.id.iv_username, R.drawable.ic_cancel_black_24dp));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sug_lay).getVisibility());
        screen.findViewById(R.id.tv_sug1).performClick();
        AppStart.run(500);
        assertEquals("bob1", ((EditText) screen.findViewById(R.id.ed_username)).getText().toString());
        assertTrue(shows(R.id.iv_username, R.drawable.ic_check_circle_black_24dp));
        type(R.id.ed_password, "secret2");
        screen.findViewById(R.id.btn_Next).performClick();
        AppStart.run(2000);

        assertEquals(FirstAddFriend.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences login = PreferenceManager.getDefaultSharedPreferences(screen);
        // The new account gets id "2" because setUp made the first one, and sign-up saves
        // activeScreen 0.
        assertEquals("2", login.getString("id", ""));
        assertEquals("bob1", login.getString("userName", ""));
        assertEquals(0, login.getInt("activeScreen", -1));
        // Logging in on the server with the new email and password returns username bob1, which
        // shows the account was created there.
        assertTrue(call("new_app_service.php?do=Login&email=ann@example.com&password=secret2").contains("\"username\":\"bob1\""));
    }

    @Test
    public void inputChecksShowTheirMessageAndMakeNoCall() throws Exception {
        screen = Robolectric.buildActivity(NewUserLoginActivity.class).setup().get();
        AppStart.run(500);
        // Each row holds the email, username and password, the field's id name, and the error that
        // field must show.
        String[][] cases = {
                {"", "ann", "secret2", "ed_email", "Email can't be empty"},
                {"ann@example", "ann", "secret2", "ed_email", "please enter valid email"},
                {"ann@example.com", "ann", "", "ed_password", "Passsword can't be empty"},
                {"ann@example.com", "ann!", "secret2", "ed_username", "Username should be 2-15 characters in length & no special characters except underscore."}};
        for (String[] c : cases) {
            type(R.id.ed_email, c[0]);
            type(R.id.ed_username, c[1]);
            type(R.id.ed_password, c[2]);
            screen.findViewById(R.id.btn_Next).performClick();
            AppStart.run(500);
            // The id name is turned into an id with getIdentifier, so the error is read from the
            // field the row names.
            assertEquals(c[4], String.valueOf(error(screen.getResources().getIdentifier(c[3], "id", screen.getPackageName()))));
            // No dialog appears for any row.
            assertNull(ShadowDialog.getLatestDialog());
        }
        // A taken username: the server's check refuses it, and no account is made.
        type(R.id.ed_username, "bob");
        screen.findViewById(R.id.btn_Next).performClick();
        AppStart.run(1000);
        assertEquals("Username already registered.", String.valueOf(error(R.id.ed_username)));
        assertEquals("Username already registered.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // The server's just_check for the email must answer ResponseCode "0" after the refusal.
        assertTrue(call("new_v_api.php?do=just_check&user_email=ann@example.com").contains("\"ResponseCode\":\"0\""));
    }
}
