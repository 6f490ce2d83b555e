package com.dramevik.app;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dramevik.app.activities.FeedActivity;
import com.dramevik.app.activities.MainActivity;
import com.dramevik.app.activities.SplashScreenActivity;
import com.dramevik.server.AppServer;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test set-up as a rule: the server replacement (behind the proxy AppStart.startServer sets) holding users ann, bob
 * and cid, ann logged in, and media the player can open. Data is put through the server's own calls; the other
 * helpers are the steps of a user reaching and reading the home feed.
 */
public final class Seed extends ExternalResource {

    private static final String API = "http://sampleapp.example/sample_api/";
    private AppServer server;
    public String ann, bob, cid;

    @Override
    protected void before() throws Throwable {
        server = AppStart.startServer();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ann = user("ann");
        bob = user("bob");
        cid = user("cid");
        AppStart.saveLogin("id=" + ann + ",userName=ann,activeScreen=5");
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** GETs script?query (values given raw, encoded here) and answers the JSON. */
    public static JSONObject call(String script, String... kv) throws Exception {
        StringBuilder q = new StringBuilder(API + script + "?");
        for (int i = 0; i < kv.length; i += 2)
            q.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        return new JSONObject(read((HttpURLConnection) new URL(q.toString()).openConnection()));
    }

    /** Registers a user and answers the id. */
    public static String user(String name) throws Exception {
        return call("new_app_service.php", "do", "Registration", "email", name + "@mail.example", "username", name,
                "password", "secret1", "first_name", name, "last_name", "X").getString("user_id");
    }

    /** Uploads a small video file and its thumbnail and posts them with the story and tagged ids; answers the video id. */
    public static String video(String userId, String story, String tagIds) throws Exception {
        String name = "v" + System.nanoTime();
        upload(name + ".mp4", "mp4data".getBytes(StandardCharsets.UTF_8));
        upload(name + ".png", java.util.Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
        return call("new_app_service.php", "do", "InsertVideos", "user_id", userId, "video_name", name + ".mp4",
                "thumb_name", name + ".png", "story", story, "tag_ids", tagIds).getString("video_id");
    }

    private static void upload(String name, byte[] bytes) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(API + "fileuploads3.php").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=BB");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("--BB\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name + "\"\r\n\r\n")
                    .getBytes(StandardCharsets.UTF_8));
            out.write(bytes);
            out.write("\r\n--BB--\r\n".getBytes(StandardCharsets.UTF_8));
        }
        read(c);
    }

    /** A video's details as the server holds them, seen by ann (id 1). */
    public static JSONObject detail(String video) throws Exception {
        return call("new_v_api.php", "do", "single_video_detail", "video_id", video, "user_id", "1");
    }

    public static void follow(String from, String to) throws Exception {
        call("new_app_service.php", "do", "Follow_request", "from_id", from, "to_id", to, "result", "1");
    }

    /** From the start (the splash screen) to the main screen, whose first tab is the feed. */
    public static Activity main() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        AppStart.run(4100);
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        AppStart.run(1000);
        until(() -> main.findViewById(R.id.p_bar).getVisibility() == View.GONE);
        return main;
    }

    /** The user's pull on the list: the SwipeRefreshLayout calls its listener. */
    public static void pull(Activity main) throws Exception {
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(main.findViewById(R.id.swipeRefreshLayout))).onRefresh();
        until(() -> main.findViewById(R.id.p_bar).getVisibility() == View.GONE);
    }

    public static View row(Activity main, int position) throws Exception {
        RecyclerView list = main.findViewById(R.id.feed_list);
        list.scrollToPosition(position);
        AppStart.run(500);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The texts (textId) of a list's rows. */
    public static List<String> names(ListView list, int textId) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(text(list.getAdapter().getView(i, null, list), textId));
        return out;
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Opens the explore tab's sub-tab (explr_popular, explr_category, explr_search) from the menu. */
    public static Activity explore(Activity main, int tab) throws Exception {
        main.findViewById(R.id.content_hamburger).performClick();
        main.findViewById(R.id.explore_grp).performClick();
        AppStart.run(1000);
        main.findViewById(tab).performClick();
        AppStart.run(1000);
        return main;
    }

    /** Taps the first popular video of the explore tab: the full-screen list (FeedActivity) it opens. */
    public static Activity popular(Activity main) throws Exception {
        explore(main, R.id.explr_popular);
        RecyclerView videos = main.findViewById(R.id.recycle_video);
        until(() -> videos.getChildCount() > 0);
        videos.getChildAt(0).findViewById(R.id.img_Thumbnail).performClick();
        Activity a = Robolectric.buildActivity(FeedActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        AppStart.run(3000);
        return a;
    }

    /** Idles the main looper until the condition holds (for at most about half a minute). */
    public static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) AppStart.run(1000);
    }

    private static String read(HttpURLConnection c) throws Exception {
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
