/*
 * Checks the open-challenges screen reached from the main drawer against the server that the
 * AppStart.Server rule provides. The static helpers seed server data over plain HTTP (get, user,
 * challenge), open a screen by clicking a drawer entry and building the activity it asks for
 * (fromDrawer), and poll the screen's visible text (until, texts). The test posts one challenge
 * that ends in two days and one that ended two days ago. It expects only the live one to be listed
 * with the spinner hidden, and a pull-to-refresh to pick up a challenge posted afterwards.
 */
package com.dramevik.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ProgressBar;

import com.dramevik.app.AppStart;
import com.dramevik.app.R;
import com.github.ybq.android.spinkit.style.ThreeBounce;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OpenChallengesListActivityTest {

    /**
     * Every helper below reaches the server over HTTP, so the helpers only work inside a test,
     * where JUnit applies this rule.
     */
    @Rule
    public final AppStart.Server server = new AppStart.Server();

    /** Asks the server replacement, as the app does, e.g. "vab_api.php?do=challenge_list". */
    public static JSONObject get(String call) throws Exception {
        // The call string is appended raw to the fixed base address, so the caller must URL-encode
        // any parameter that needs it; challenge encodes the rules and reward but passes the title
        // and host as they are.
        HttpURLConnection c = (HttpURLConnection) new URL("http://sampleapp.example/sample_api/" + call).openConnection();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            // Collects the whole body as bytes before decoding, so a multi-byte UTF-8 character
            // split across reads is still decoded correctly at the next step.
            for (int b; (b = in.read()) != -1; ) out.write(b);
        }
        // The answer must be a single JSON object; anything else throws JSONException and fails
        // the calling test.
        return new JSONObject(out.toString("UTF-8"));
    }

    /** Signs up a user (server side) and gives its id. */
    public static String user(String name) throws Exception {
        // getString throws if the answer has no "user_id", so a failed sign-up stops the test
        // here; the email is built from the name, so each name must be new within one test's
        // server.
        return get("new_app_service.php?do=Registration&email=" + name + "@example.com&username=" + name
                + "&password=secret").getString("user_id");
    }

    /** A challenge of host whose last day is days from today (server side); gives its id. */
    public static String challenge(String host, String title, int days) throws Exception {
        // Cuts the current time down to the start of the current UTC day in seconds, then adds
        // whole days; for example, 129600000 ms / 86400000 = 1, times 86400 gives 86400 s, and
        // days = 2 gives 259200. A negative days gives a past date, and the long multiplication
        // keeps large values from overflowing.
        long lastDay = System.currentTimeMillis() / 86400000L * 86400L + days * 86400L;
        return get("vab_api.php?do=challenge_post&title=" + title + "&ch_user_id=" + host + "&rules="
                + URLEncoder.encode("<p>Dance on a table</p>", "UTF-8") + "&last_date=" + lastDay
                + "&reward=" + URLEncoder.encode("<p>A cake</p>", "UTF-8")).getString("ch_id");
    }

    /** Starts the activity MainActivity's drawer entry starts. */
    public static Activity fromDrawer(int entry) throws Exception {
        // setup creates, starts and resumes MainActivity before any drawer entry is clicked.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs AppStart.run for 500 ms before the click, giving the main screen's start-up work
        // time to settle.
        AppStart.run(500);
        main.findViewById(entry).performClick();
        // Under Robolectric the click only records the intent; the helper then builds that
        // activity itself from the same intent so its extras are kept. If the click started
        // nothing, next is null and the next line throws.
        Intent next = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
    }

    /** Lets the app work (looper and background tasks) until cond holds, at most 30 s. */
    public static void until(BooleanSupplier cond) throws InterruptedException {
        // The condition is checked before each 100 ms slice, so a condition that already holds
        // returns at once; on timeout it returns quietly and the caller's later assertions report
        // the failure.
        for (long end = System.currentTimeMillis() + 30000; !cond.getAsBoolean() && System.currentTimeMillis() < end; )
            AppStart.run(100);
    }

    public static List<String> texts(Activity a) {
        // Gathers the strings shown anywhere in the window's view tree into a fresh list on each
        // call.
        return AppStart.texts(a.getWindow().getDecorView(), new ArrayList<String>());
    }

    @Test
    public void listsOpenChallengesAndRefreshesOnPull() throws Exception {
        String host = user("hana");
        // The host is saved as the logged-in user before any activity is built, so the screens
        // opened afterwards run as that user.
        AppStart.saveLogin("id=" + host + ",userName=hana,activeScreen=5");
        challenge(host, "tabledance", 2);
        // Its last day is two days in the past, and the assertion below expects it not to be
        // listed.
        challenge(host, "bygone", -2);
        Activity list = fromDrawer(R.id.challenges_grp);
        // The list fills asynchronously; titles are expected to appear with a leading "#".
        until(() -> texts(list).contains("#tabledance"));

        List<String> shown = texts(list);
        // The whole list is the failure message. The reward is matched anywhere in the joined
        // text, while "0" must be one complete shown string.
        assertTrue(shown.toString(), shown.contains("#tabledance") && shown.toString().contains("A cake") && shown.contains("0"));
        assertFalse(shown.contains("#bygone"));
        ProgressBar spinner = list.findViewById(R.id.spin_kit);
        assertTrue(spinner.getIndeterminateDrawable() instanceof ThreeBounce);
        // The spinner must be hidden once the list has loaded.
        assertEquals(View.GONE, spinner.getVisibility());

        // Posted by a second user after the first load, so only a refresh can bring it onto the
        // screen.
        challenge(user("ivo"), "skysing", 5);
        // SwipeRefreshLayout keeps its listener in the private field mListener; reading it by
        // reflection and calling onRefresh runs the screen's refresh code without simulating the
        // swipe gesture.
        Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(list.findViewById(R.id.swipeRefreshLayout))).onRefresh();
        until(() -> texts(list).contains("#skysing"));
        shown = texts(list);
        // After the refresh, the earlier challenge must still be listed next to the new one.
        assertTrue(shown.toString(), shown.contains("#skysing") && shown.contains("#tabledance"));
    }
}
