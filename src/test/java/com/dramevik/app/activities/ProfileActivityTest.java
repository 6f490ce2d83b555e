/*
 * Tests the profile screen against the rule's server: opening one's own profile from the main tab,
 * viewing another user's profile with a linked about text, following and unfollowing through the
 * followers dialog, the limits on private accounts, and logging out. register signs users up
 * through AppStart.call. setInStore and makePrivate write server-side state that no app call
 * creates, by reflection on the server's store. profile builds the screen for a user id and waits
 * until the user name has loaded. until polls with a hard timeout. ResetPasActivityTest reuses
 * register and until.
 */
package com.dramevik.app.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dramevik.app.AppStart;
import com.dramevik.app.R;
import com.dramevik.server.AppServer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import static com.dramevik.app.AppStart.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    /**
     * Besides serving the calls, the rule exposes its AppServer as server.server, which
     * makePrivate needs.
     */
    @Rule
    public final AppStart.Server server = new AppStart.Server();

    /** Signs a user up (password "secret1", last name Lee) and returns the new id. */
    public static String register(String name, String about) throws Exception {
        // about_me is passed without encoding, so callers pre-encode it, as with "%20" for spaces.
        // The mail.example address and password "secret1" are what ResetPasActivityTest logs in
        // with.
        return new JSONObject(call("new_app_service.php?do=Registration&email=" + name + "@mail.example&username=" + name
                + "&password=secret1&first_name=" + name + "&last_name=Lee&gender=Female&imagepath=avatar.png&about_me="
                + about)).getString("user_id");
    }

    /** The server's side of a private account (no app call makes one). */
    public static void makePrivate(AppServer server, String id) throws Exception {
        setInStore(server, "users", id, "isPrivate", true);
    }

    /** Sets a field of the entry under key in one of the server store's maps, for data that no app call makes. */
    public static void setInStore(AppServer server, String map, Object key, String field, Object value) throws Exception {
        // store is a public field of AppServer, but the maps inside it are private fields looked
        // up by exact name, so map must name one of them.
        Object store = AppServer.class.getField("store").get(server);
        Field entries = store.getClass().getDeclaredField(map);
        entries.setAccessible(true);
        // The key must equal a map key of the same type; for "users" the id is a String. An
        // unknown key gives null, and the next line then throws NullPointerException.
        Object entry = ((Map<?, ?>) entries.get(store)).get(key);
        // getDeclaredField looks only at the entry's own class, not its superclasses, and value
        // must fit the field's type; a Boolean true is unboxed into a boolean field.
        Field f = entry.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(entry, value);
    }

    /** Runs the main looper until the condition holds (at most ten seconds). */
    public static void until(Callable<Boolean> done) throws Exception {
        // One hundred slices of 100 ms make the ten seconds; unlike the helper in
        // OpenChallengesListActivityTest, this one fails the test with "timed out" when time runs
        // out.
        for (int i = 0; i < 100 && !done.call(); i++) AppStart.run(100);
        assertTrue("timed out", done.call());
    }

    public static Activity profile(String userId) throws Exception {
        final Activity a = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("user_id", userId)).setup().get();
        // The loaded profile is recognised by the user-name view no longer reading "@username".
        until(() -> !text(a, R.id.tv_user_name).equals("@username"));
        return a;
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void seesOwnProfileFromTheTabAndAnothersWithLinks() throws Exception {
        String ann = register("ann", "Me%20at%20http://ann.example/page");
        String bob = register("bob", "");
        // bob is logged in, so the profile tab must open bob's own profile.
        AppStart.saveLogin("id=" + bob + ",activeScreen=5");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.profile_grp).performClick();
        AppStart.run(300);
        Intent own = shadowOf(main).getNextStartedActivity();
        // Other activities may be recorded before the profile; this skips them until the
        // ProfileActivity intent. If none is recorded, the call returns null and the loop throws.
        while (!own.getComponent().getClassName().equals(ProfileActivity.class.getName()))
            own = shadowOf(main).getNextStartedActivity();
        assertEquals(bob, own.getStringExtra("user_id"));
        Activity a = profile(ann);
        // First and last names are shown together in upper case: "ann" and "Lee" give "ANN LEE".
        assertEquals("ANN LEE", text(a, R.id.tv_user_fl_name));
        assertEquals("0", text(a, R.id.user_followers));
        final TextView about = a.findViewById(R.id.tv_about);
        // The URL in the about text must become a ClickableSpan; clicking the first span must
        // start an intent whose data is that URL.
        ClickableSpan[] links = ((Spanned) about.getText()).getSpans(0, about.length(), ClickableSpan.class);
        links[0].onClick(about);
        assertEquals("http://ann.example/page", shadowOf(a).getNextStartedActivity().getDataString());
        final ImageView avatar = a.findViewById(R.id.user_image);
        // The avatar loads asynchronously; the class is compared by simple name, so no Picasso
        // type is needed here.
        until(() -> avatar.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
    }

    @Test
    public void followShowsInTheirFollowersAndARowOpensThatProfile() throws Exception {
        String ann = register("ann", "");
        String bob = register("bob", "Hi");
        AppStart.saveLogin("id=" + bob);
        Activity a = profile(ann);
        a.findViewById(R.id.follow_tick).performClick();
        // The label changes right away on the click; the profile rebuilt after 500 ms then shows
        // that the server recorded the follow.
        assertEquals("FOLLOWING", text(a, R.id.follow_tick));
        AppStart.run(500);
        a = profile(ann);
        assertEquals("FOLLOWING", text(a, R.id.follow_tick));
        assertEquals("1", text(a, R.id.user_followers));
        a.findViewById(R.id.profile_follow_layout).performClick();
        // The followers list sits in the dialog that the click opens and fills asynchronously, so
        // the test waits for its single row.
        final ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.feed_data);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // A null convertView makes the adapter build a fresh row.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("bob", ((TextView) row.findViewById(R.id.ff_name)).getText().toString());
        // The row click loads bob into the same activity, which is why the wait below is on the
        // existing screen.
        row.findViewById(R.id.lay_userData).performClick();
        final Activity shown = a;
        until(() -> text(shown, R.id.tv_user_name).equals("bob"));
        assertEquals("1", text(shown, R.id.user_following));

        a = profile(ann);
        // A second click on a followed user unfollows; the rebuilt profile then shows no
        // followers.
        a.findViewById(R.id.follow_tick).performClick();
        assertEquals("FOLLOW", text(a, R.id.follow_tick));
        AppStart.run(500);
        a = profile(ann);
        assertEquals("0", text(a, R.id.user_followers));
        a.findViewById(R.id.profile_follow_layout).performClick();
        // With no followers, the click shows this toast instead of a dialog.
        assertEquals("No followers yet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void asksAPrivateUserAndRequestsAVideo() throws Exception {
        String carl = register("carl", "");
        String bob = register("bob", "");
        makePrivate(server.server, carl);
        AppStart.saveLogin("id=" + bob);
        Activity a = profile(carl);
        // A private profile the viewer doesn't follow refuses the panel tap with this toast.
        a.findViewById(R.id.parent_panel_layout).performClick();
        assertEquals("Cant't access private profile", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.follow_tick).performClick();
        // Following a private user becomes a request.
        assertEquals("REQUESTED", text(a, R.id.follow_tick));
        a.findViewById(R.id.btnRequest).performClick();
        AppStart.run(500);
        assertEquals("REQUEST SENT", text(a, R.id.btnRequest));
        a.findViewById(R.id.follow_tick).performClick();
        // A second follow tap while the request is pending gives this toast.
        assertEquals("Follow request already sent", ShadowToast.getTextOfLatestToast());
        String requests = call("vab_api.php?do=Private_requestlist&user_id=" + carl);
        // Checks on the server side that the follow request and the video-request notification
        // reached carl.
        assertTrue(requests, requests.contains("\"user_id\":\"" + bob + "\""));
        String notes = call("new_v_api.php?do=notifications_new&user_id=" + carl);
        assertTrue(notes, notes.contains("bob requested a video"));
    }

    @Test
    public void aPrivateUserOpenedFromAFollowersRowIsLocked() throws Exception {
        String ann = register("ann", "");
        String carl = register("carl", "");
        String bob = register("bob", "");
        makePrivate(server.server, carl);
        // carl follows ann with result=1, so carl is ann's only follower, which the dialog below
        // lists.
        call("new_app_service.php?do=Follow_request&from_id=" + carl + "&to_id=" + ann + "&result=1");
        AppStart.saveLogin("id=" + bob);
        Activity a = profile(ann);
        a.findViewById(R.id.profile_follow_layout).performClick();
        final ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.feed_data);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.lay_userData).performClick();
        until(() -> text(a, R.id.tv_user_name).equals("carl"));
        // Opened from the followers row, the private profile still refuses its videos.
        a.findViewById(R.id.profile_videos_layout).performClick();
        assertEquals("Cant't access private profile", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logsOutFromOwnProfile() throws Exception {
        String ann = register("ann", "");
        AppStart.saveLogin("id=" + ann + ",userName=ann,activeScreen=5");
        Activity a = profile(ann);
        // On one's own profile the follow button is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.follow_tick).getVisibility());
        a.findViewById(R.id.tv_more).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // The report option is hidden in the menu of one's own profile.
        assertEquals(View.GONE, d.findViewById(R.id.tv_report).getVisibility());
        d.findViewById(R.id.tv_logout).performClick();
        // Logout empties all default shared preferences; the test waits for that before checking
        // the next screen.
        until(() -> PreferenceManager.getDefaultSharedPreferences(a).getAll().isEmpty());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The flags must be exactly these two, so the back stack is cleared and login cannot go
        // back to the profile.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }
}
