/*
 * Opens screens with the input their callers would give and checks that they show it, and
 * smoke-tests the app as a whole. setUp starts a fresh server and makes Robolectric's media player
 * accept any video as 2000 ms long. call makes a server request as another phone would and asserts
 * success; register and open build on it, and shows polls the screen's text. The last test starts
 * every app activity outside NEED_CALLER, then inflates every layout file with the main screen's
 * theme, and gathers all failures so that one report lists them.
 */
package com.dramevik.app.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dramevik.app.AppStart;
import com.dramevik.app.R;
import com.dramevik.app.fragments.NewLoginFragment;
import com.dramevik.server.AppServer;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens written from their callers open on the input they are given and show it. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * CHAT ends in "do=", so each use appends only the action name and its parameters.
     */
    private static final String API = "http://sampleapp.example/sample_api/", CHAT = "http://sampleapp.example/samplechat/chat_api.php?do=";
    /** Opened only by their callers, with the extras these give (user_id, tag, the video, the challenge, ...). */
    private static final List<String> NEED_CALLER = Arrays.asList("ProfileActivity", "ShowSelectedTagVideos", "VideoPosting",
            "OpenChallengesDetailActivity", "FeedActivity", "VideoProcess", "ShareActivity");
    /**
     * The Robolectric application that every intent, preference and resource lookup here uses.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        // A new server per test, so ids and data don't carry over between tests.
        server = AppStart.startServer();
        // The device's decoder plays any video it is given.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A server call as another phone makes it; returns the answer, which must succeed. */
    private static JSONObject call(String url) throws Exception {
        // The whole body is read as UTF-8 and parsed; any answer whose ResponseCode isn't "1"
        // fails the test, with the answer as the message.
        JSONObject answer = new JSONObject(IOUtils.toString(new URL(url).openStream(), "UTF-8"));
        assertEquals(answer.toString(), "1", answer.getString("ResponseCode"));
        return answer;
    }

    private static String register(String name) throws Exception {
        return call(API + "new_app_service.php?do=Registration&email=" + name + "@mail.example&username=" + name
                + "&password=secret").getString("user_id");
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) throws Exception {
        // setup creates, starts and resumes the activity; the 500 ms of run time lets its first
        // loading work proceed.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        AppStart.run(500);
        return activity;
    }

    /** Runs the looper until the screen shows all the texts (at most 30 s), and returns what it shows. */
    private static List<String> shows(Activity activity, String... expected) throws Exception {
        List<String> shown = new ArrayList<>();
        // The run step sits in the loop's update part, so the first snapshot is taken at once.
        // containsAll ignores order and extra texts, and the first snapshot that has all of them
        // is returned.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; AppStart.run(100)) {
            shown = AppStart.texts(activity.getWindow().getDecorView(), new ArrayList<String>());
            if (shown.containsAll(Arrays.asList(expected))) return shown;
        }
        // On timeout the message carries the last snapshot, so the failure shows what the screen
        // did display.
        throw new AssertionError(activity.getClass().getSimpleName() + " shows " + shown + ", not all of " + Arrays.asList(expected));
    }

    @Test
    public void updateAndLoginScreensShowWhatTheyAreGiven() throws Exception {
        // commit writes the message synchronously, so UpdateActivity finds it when it starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ResponseMsg", "Please update the app.").commit();
        Activity update = open(UpdateActivity.class, new Intent(app, UpdateActivity.class));
        assertEquals("Please update the app.", ((TextView) update.findViewById(R.id.tv_update_msg)).getText().toString());

        // openFragment 44 must bring up NewLoginFragment in the content frame and then be passed
        // on unchanged to LoginActivity.
        NewLoginActivity login = open(NewLoginActivity.class, new Intent(app, NewLoginActivity.class).putExtra("openFragment", 44));
        assertTrue(login.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof NewLoginFragment);
        login.findViewById(R.id.tv_oldUser).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(44, next.getIntExtra("openFragment", 0));
    }

    @Test
    public void profileVideoAndChatScreensShowTheServersData() throws Exception {
        String ann = register("ann"), bob = register("bob");
        AppStart.saveLogin("id=" + ann + ",userName=ann,activeScreen=5");

        MainActivity main = open(MainActivity.class, new Intent(app, MainActivity.class));
        main.findViewById(R.id.profile_grp).performClick();
        AppStart.run(500);
        // The profile tab must start ProfileActivity for the logged-in user, ann.
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(ann, profile.getStringExtra("user_id"));
        shows(open(ProfileActivity.class, profile), "ann");

        // A tiny upload under the field name "uploaded_file"; InsertVideos then refers to it by
        // the same file name.
        RequestBody file = RequestBody.create(MediaType.parse("video/mp4"), new byte[]{0, 0, 0, 24});
        new OkHttpClient().newCall(new Request.Builder().url("http://sampleapp.example/uploadfile.php").post(new MultipartBody.Builder()
                .setType(MultipartBody.FORM).addFormDataPart("uploaded_file", "sunset.mp4", file).build()).build()).execute().close();
        // bob posts the video, so the video screen must show bob's name with the story.
        String video = call(API + "new_app_service.php?do=InsertVideos&user_id=" + bob
                + "&video_name=sunset.mp4&story=Sunset%20at%20the%20pier").getString("video_id");
        shows(open(SingleVideoPlayNotify.class, new Intent(app, SingleVideoPlayNotify.class)
                .putExtra("video_id", video).putExtra("ch_id", "0")), "bob", "Sunset at the pier");

        // bob asks ann to chat, ann accepts with status=1, and bob sends the message the chat
        // screen must show.
        call(CHAT + "chat_request&sender_id=" + bob + "&receiver_id=" + ann);
        call(CHAT + "chat_request&sender_id=" + ann + "&receiver_id=" + bob + "&status=1");
        call(CHAT + "chat_user_post&sender_id=" + bob + "&receiver_id=" + ann + "&message=Hi%20ann");
        Activity chat = open(ChatScreenActivity.class, new Intent(app, ChatScreenActivity.class)
                .putExtra("position", 0).putExtra("sender", bob).putExtra("receiver", ann).putExtra("status", "1"));
        shows(chat, "Hi ann");
        ((EditText) chat.findViewById(R.id.chat_screen_message)).setText("Hello bob");
        chat.findViewById(R.id.chat_screen_send).performClick();
        // The message sent from the screen must appear beside the one already received.
        shows(chat, "Hi ann", "Hello bob");
    }

    @Test
    public void everyScreenStartsAndEveryLayoutInflates() throws Exception {
        AppStart.saveLogin("id=" + register("ann") + ",userName=ann,activeScreen=5");
        // A Vector, because the handler below may add entries from background threads while the
        // main thread adds its own.
        final List<String> failed = new java.util.Vector<>();
        // A background task that throws ends the app on a phone.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> failed.add(thread.getName() + ": " + e.getCause()));
        Activity themed = null;
        // Walks every activity declared in the app's manifest.
        for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            // Skips activities outside the app's package and those in NEED_CALLER, matched by the
            // part of the class name after the last dot.
            if (!info.name.startsWith("com.dramevik.app.") || NEED_CALLER.contains(info.name.substring(info.name.lastIndexOf('.') + 1))) continue;
            try {
                Class<? extends Activity> cls = Class.forName(info.name).asSubclass(Activity.class);
                Activity a = open(cls, new Intent(app, cls));
                // MainActivity is kept as the context for inflating layouts, so they resolve the
                // app's theme attributes.
                if (a instanceof MainActivity) themed = a;
            } catch (Throwable t) {
                // Any throwable, including errors, is recorded and the loop goes on, so every
                // failing screen is reported.
                failed.add(info.name + ": " + t);
            }
        }
        // The path is relative to the working directory, the module folder, and lists the layout
        // source files; each file name without ".xml" is looked up as a layout resource.
        for (String file : new File("src/main/res/layout").list()) {
            String name = file.replace(".xml", "");
            try {
                // A FrameLayout parent with attachToRoot false lets the root's layout parameters
                // resolve without adding the view anywhere.
                LayoutInflater.from(themed).inflate(app.getResources().getIdentifier(name, "layout", app.getPackageName()),
                        new FrameLayout(themed), false);
            } catch (Throwable t) {
                failed.add("layout/" + name + ": " + t);
            }
        }
        // Restores the default handler so that later tests are not affected.
        Thread.setDefaultUncaughtExceptionHandler(null);
        // Both sides are ArrayLists, so a failure prints every recorded problem in one message.
        assertEquals(new ArrayList<String>(), new ArrayList<>(failed));
    }
}
