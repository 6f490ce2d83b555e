/*
 * Tests the follow steps after a Facebook login: popular users first, then Facebook friends, then
 * main. setUp registers two email users and logs in two Facebook users, naming each through
 * update_profile with the id parsed from the login reply. It saves a login as id 4, whose
 * following list is checked at the end. tick presses follow buttons on given rows and returns
 * their names, and tearDown resets the fake Facebook answers before stopping the server.
 */
package com.dramevik.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dramevik.app.AppStart;
import com.dramevik.app.R;
import com.dramevik.app.fragments.NewLoginFragmentTest;
import com.dramevik.server.AppServer;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.dramevik.app.AppStart.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirstAddFriendTest {

    AppServer server;

    @Before
    public void setUp() throws Exception {
        server = AppStart.startServer();
        call("new_app_service.php?do=Registration&email=carl@example.com&username=carl&password=secret1");
        call("new_app_service.php?do=Registration&email=dana@example.com&username=dana&password=secret1");
        for (String[] fb : new String[][]{{"erin", "20002"}, {"ann", "10001"}}) {
            // The regex keeps only the digits of regestration_id; if the field is absent,
            // replaceAll returns the whole reply unchanged.
            String id = call("new_app_service.php?do=LoginFacebook&email=" + fb[0] + "@example.com&password=" + fb[1])
                    .replaceAll(".*\"regestration_id\":\"(\\d+)\".*", "$1");
            call("new_app_service.php?do=update_profile&user_id=" + id + "&username=" + fb[0]);
        }
        AppStart.saveLogin("id=4,userName=ann,FBlogin=true");
    }

    @After
    public void tearDown() {
        NewLoginFragmentTest.facebookAnswers();
        server.stop();
    }

    private static String tick(Activity screen, int list, int... rows) throws Exception {
        RecyclerView users = (RecyclerView) screen.findViewById(list);
        StringBuilder names = new StringBuilder();
        for (int row : rows) {
            // Names are gathered in row order, space separated, and trimmed before return.
            users.getChildAt(row).findViewById(R.id.ff_button).performClick();
            names.append(((TextView) users.getChildAt(row).findViewById(R.id.ff_name)).getText()).append(' ');
        }
        // Running the looper lets the follow requests reach the server.
        AppStart.run(500);
        return names.toString().trim();
    }

    @Test
    public void followPopularUsersThenFacebookFriendsThenMain() throws Exception {
        Activity popular = Robolectric.buildActivity(FirstAddFriend.class).setup().get();
        AppStart.run(1500);
        // The dialog shown on entry is closed with its ok button before the list is used.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertEquals(4, ((RecyclerView) popular.findViewById(R.id.first_following_list)).getAdapter().getItemCount());
        assertEquals("carl dana", tick(popular, R.id.first_following_list, 0, 1));
        // The label has two spaces around the count.
        assertEquals("Followed  2  People", ((TextView) popular.findViewById(R.id.status_count)).getText().toString());
        popular.findViewById(R.id.tv_next).performClick();
        AppStart.run(1000);
        Intent next = shadowOf(popular).getNextStartedActivity();
        assertEquals(FacebookList.class.getName(), next.getComponent().getClassName());
        assertEquals(5, next.getIntExtra("openFragment", 0));
        // Finishing the popular step sets the account's active_screen to "3"; the friends step
        // later sets it to "4".
        assertTrue(call("new_app_service.php?do=LoginFacebook&password=10001").contains("\"active_screen\":\"3\""));

        // Still signed in to Facebook from the login screen; the friend who uses the app is Erin.
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        AccessToken.setCurrentAccessToken(NewLoginFragmentTest.facebookToken("10001"));
        NewLoginFragmentTest.facebookAnswers("me/friends", "{\"data\":[{\"id\":\"20002\",\"name\":\"Erin Fox\"}]}");
        Activity friends = Robolectric.buildActivity(FacebookList.class, next).setup().get();
        AppStart.run(1500);
        assertEquals("erin", tick(friends, R.id.f_list, 0));
        // txtVisible stays hidden once a friend is listed.
        assertEquals(View.GONE, friends.findViewById(R.id.txtVisible).getVisibility());
        assertEquals("Followed  1  People", ((TextView) friends.findViewById(R.id.status_count_fb)).getText().toString());
        friends.findViewById(R.id.tv).performClick();
        AppStart.run(1000);
        Intent main = shadowOf(friends).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The flags must be exactly NEW_TASK and CLEAR_TASK.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
        assertEquals(5, main.getIntExtra("openFragment", 0));

        String following = call("new_v_api.php?do=following_list&user_id=4");
        // All three users ticked across both steps end up in the following list of id 4.
        for (String name : new String[]{"carl", "dana", "erin"}) assertTrue(following.contains("\"username\":\"" + name + "\""));
        assertTrue(call("new_app_service.php?do=LoginFacebook&password=10001").contains("\"active_screen\":\"4\""));
    }

    @Test
    public void nextAfterTheListFailedToLoadMovesOn() throws Exception {
        // The server is stopped before the screen is built, so its list fails to load, yet Next
        // still moves on to FacebookList.
        server.stop();
        Activity popular = Robolectric.buildActivity(FirstAddFriend.class).setup().get();
        AppStart.run(1000);
        popular.findViewById(R.id.tv_next).performClick();
        AppStart.run(1000);
        assertEquals(FacebookList.class.getName(), shadowOf(popular).getNextStartedActivity().getComponent().getClassName());
    }
}
