/*
 * Tests Facebook sign-in from both login screens without reaching Facebook. facebookAnswers
 * installs a JVM-wide https handler that serves Graph API paths from system properties, and
 * signInWithFacebook hands the SDK's pending login request a successful result that carries a
 * token made by facebookToken. These public static helpers are also meant for other tests. The
 * tests check that a new Facebook user is sent to FbEditProfileActivity with login preferences
 * saved, that a user who already has a username goes to MainActivity, and that a profile with no
 * email leads to a prompt to sign up by email. tearDown clears the answers and stops the server.
 */
package com.dramevik.app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import com.dramevik.app.AppStart;
import com.dramevik.app.R;
import com.dramevik.app.activities.FbEditProfileActivity;
import com.dramevik.app.activities.LoginActivity;
import com.dramevik.app.activities.MainActivity;
import com.dramevik.app.activities.NewLoginActivity;
import com.dramevik.app.activities.NewUserLoginActivity;
import com.dramevik.server.AppServer;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.login.LoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;

import static com.dramevik.app.AppStart.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewLoginFragmentTest {

    AppServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh app server for each test; tearDown stops it.
        server = AppStart.startServer();
    }

    @After
    public void tearDown() {
        // Clearing the answers makes Graph requests in later tests fail as if offline.
        facebookAnswers();
        server.stop();
    }

    /**
     * Facebook's part, which can't be reached here: its Graph API answers the SDK's requests for the given paths
     * ("me", "me/friends") with what Facebook holds for the signed-in user; others fail as with no network.
     * No arguments: forget the answers. (The handler is set once for the JVM; the answers live in system properties.)
     */
    public static void facebookAnswers(String... pathsAndAnswers) {
        // Old answers are removed first, so each call replaces the set rather than adding to it.
        System.getProperties().keySet().removeIf(k -> k.toString().startsWith("graph:"));
        // Arguments come in path/answer pairs; an odd count reads past the end of the array.
        for (int i = 0; i < pathsAndAnswers.length; i += 2) System.setProperty("graph:" + pathsAndAnswers[i], pathsAndAnswers[i + 1]);
        try {
            // Returning null for any protocol other than https leaves those protocols, including
            // plain http to the app server, on the JVM's default handlers.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                protected URLConnection openConnection(URL u) throws IOException {
                    // Strips leading slashes and an optional version segment of "v", digits and
                    // dots, so "/me/friends" and a versioned "/…/me/friends" both look up
                    // "graph:me/friends".
                    String answer = System.getProperty("graph:" + u.getPath().replaceFirst("^/+(v[0-9.]+/+)?", ""));
                    // A path with no answer, or a host not starting with "graph.", fails with
                    // UnknownHostException, as when there is no network.
                    if (answer == null || !u.getHost().startsWith("graph.")) throw new UnknownHostException(u.getHost());
                    // The connection opens no socket: connect does nothing, the code is always 200
                    // and the body is the stored answer.
                    return new HttpURLConnection(u) {
                        public void connect() { }
                        public void disconnect() { }
                        public boolean usingProxy() { return false; }
                        public int getResponseCode() { return 200; }
                        public InputStream getInputStream() { return new ByteArrayInputStream(answer.getBytes(StandardCharsets.UTF_8)); }
                    };
                }
            });
        } catch (Error alreadySet) {
        }
    }

    /** The token of a Facebook sign-in, good for an hour. */
    public static AccessToken facebookToken(String fbId) {
        // The same instant, one hour from now, is used for both expiry dates, and the last refresh
        // is set to now.
        Date hour = new Date(System.currentTimeMillis() + 3600000);
        // The token carries the app's own facebook_app_id, the given user id and permissions that
        // include email and user_friends.
        return new AccessToken("token-" + fbId, RuntimeEnvironment.getApplication().getString(R.string.facebook_app_id), fbId,
                Arrays.asList("public_profile", "email", "user_friends"), null, AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                hour, new Date(), hour);
    }

    /** Facebook's sign-in screen (FacebookActivity) answers the SDK's request with a signed-in user. */
    public static void signInWithFacebook(Activity activity, String fbId) {
        // Clicking the Facebook button started an activity for result; its intent holds the SDK's
        // request.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The original login request is written back into the result, alongside the token.
        Parcelable loginRequest = request.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        Parcel p = Parcel.obtain(); // a LoginClient.Result (a class the SDK keeps to itself): success with a token
        // The class name comes first so that readParcelable can find that class's CREATOR; the
        // fields follow in the order it reads them.
        p.writeString("com.facebook.login.LoginClient$Result");
        p.writeString("SUCCESS");
        p.writeParcelable(facebookToken(fbId), 0);
        p.writeString(null);
        p.writeString(null);
        p.writeParcelable(loginRequest, 0);
        p.writeInt(-1); // no logging extras
        p.writeInt(-1); // no extra data
        // The parcel is rewound before it is read back.
        p.setDataPosition(0);
        // AccessToken's class loader is the SDK's, so it can load the hidden result class named in
        // the parcel.
        Parcelable result = p.readParcelable(AccessToken.class.getClassLoader());
        // The result is delivered as the activity result, under the key the login fragment reads.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("com.facebook.LoginFragment:Result", result));
    }

    /**
     * The Graph "me" answer for a user who has an email.
     */
    private static final String ANN = "{\"id\":\"10001\",\"name\":\"Ann Lee\",\"first_name\":\"Ann\",\"last_name\":\"Lee\","
            + "\"email\":\"ann@example.com\",\"gender\":\"female\"}";

    private Intent signIn() throws Exception {
        facebookAnswers("me", ANN, "me/friends", "{\"data\":[{\"id\":\"20002\",\"name\":\"Erin Fox\"}]}");
        NewLoginActivity screen = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        // Any token left from an earlier test is cleared so the button starts a new login.
        LoginManager.getInstance().logOut(); // no one is signed in to Facebook yet
        AppStart.run(500);
        screen.findViewById(R.id.fb_login).performClick();
        // The signed-in id matches the id in the ANN answer.
        signInWithFacebook(screen, "10001");
        // Waits for the Graph calls and the app server's answer.
        AppStart.run(2000);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void newFacebookUserChoosesAUsernameNext() throws Exception {
        Intent next = signIn();
        assertEquals(FbEditProfileActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isFromFB", false));
        SharedPreferences login = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The first user created on the fresh server gets id "1".
        assertEquals("1", login.getString("id", ""));
        assertEquals("Ann", login.getString("first_name", ""));
        // The picture url is built from the Facebook id.
        assertEquals("http://graph.facebook.com/10001/picture?type=large", login.getString("pic", ""));
        assertTrue(login.getBoolean("FBlogin", false));
    }

    @Test
    public void returningFacebookUserGoesToTheSavedScreen() throws Exception {
        // Creates the Facebook account beforehand with the same email and fb id, gives it a
        // username and saves 5 as its active screen, so signIn meets an existing user.
        call("new_app_service.php?do=LoginFacebook&email=ann@example.com&password=10001");
        call("new_app_service.php?do=update_profile&user_id=1&username=ann");
        call("new_v_api.php?do=active_screen&user_id=1&screen=5");
        assertEquals(MainActivity.class.getName(), signIn().getComponent().getClassName());
        SharedPreferences login = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        assertEquals("1", login.getString("id", ""));
        assertEquals("ann", login.getString("userName", ""));
    }

    @Test
    public void facebookUserWithoutEmailMaySignUpWithEmail() throws Exception {
        // This profile has no email field.
        facebookAnswers("me", "{\"id\":\"10003\",\"name\":\"Cy Moe\",\"gender\":\"male\"}");
        NewLoginActivity start = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        // tv_oldUser opens LoginActivity, whose intent is captured and built as the second screen.
        start.findViewById(R.id.tv_oldUser).performClick();
        Activity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        for (Activity screen : new Activity[]{start, login}) { // the same question on both sign-in screens
            // Each round signs out first so the Facebook button starts a fresh login.
            LoginManager.getInstance().logOut();
            AppStart.run(500);
            // The Facebook button has a different id on each screen.
            screen.findViewById(screen == start ? R.id.fb_login : R.id.imgFacebook).performClick();
            signInWithFacebook(screen, "10003"); // not 10001, whose profile the SDK keeps cached from the other tests
            AppStart.run(2000);
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("We can not get Email ID from your facebook account. Would like to Signup ?",
                    String.valueOf(shadowOf(ask).getMessage()));
            // Agreeing to the prompt opens NewUserLoginActivity from the same screen.
            ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            AppStart.run(100);
            assertEquals(NewUserLoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
