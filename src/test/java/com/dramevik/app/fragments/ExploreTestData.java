package com.dramevik.app.fragments;

import android.app.Activity;

import com.dramevik.app.AppStart;
import com.dramevik.app.R;
import com.dramevik.app.activities.MainActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Set-up shared by the explore tests: data put on the server through its own calls, and the explore tab opened. */
final class ExploreTestData {

    private static int files;

    /** Calls the server as the app does (through the proxy setting) and returns its JSON answer. */
    static JSONObject call(String script, String query) throws Exception {
        return new JSONObject(request("http://sampleapp.example/sample_api/" + script + "?" + query, null));
    }

    static String user(String name) throws Exception {
        return call("new_app_service.php", "do=Registration&username=" + name + "&email=" + name + "@mail.example"
                + "&password=pw&first_name=" + name.toUpperCase() + "&about_me=about+" + name).getString("user_id");
    }

    /** Uploads a video and its poster, then posts it; returns the video's id. */
    static String video(String userId, String story, String category) throws Exception {
        String name = "v" + (++files);
        upload(name + ".mp4");
        upload(name + ".png");
        return call("new_app_service.php", "do=InsertVideos&user_id=" + userId + "&video_name=" + name + ".mp4&thumb_name="
                + name + ".png&time_duration=5&catg_id=" + category + "&story=" + URLEncoder.encode(story, "UTF-8"))
                .getString("video_id");
    }

    /** Logs in as userId, starts MainActivity and opens the explore tab, then the sub-tab (0 for the default). */
    static Activity explore(String userId, int subTab) throws Exception {
        AppStart.saveLogin("id=" + userId + ",activeScreen=5");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppStart.run(1000);
        main.findViewById(R.id.explore_grp).performClick();
        AppStart.run(1000);
        if (subTab != 0) {
            main.findViewById(subTab).performClick();
            AppStart.run(1000);
        }
        return main;
    }

    private static void upload(String fileName) throws Exception {
        String b = "----b";
        String body = "--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\ndata of " + fileName + "\r\n--" + b + "--\r\n";
        request("http://sampleapp.example/sample_api/fileuploads3.php", new String[]{b, body});
    }

    private static String request(String url, String[] multipart) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (multipart != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + multipart[0]);
            try (OutputStream out = c.getOutputStream()) {
                out.write(multipart[1].getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
            return b.toString("UTF-8");
        } finally {
            c.disconnect();
        }
    }
}
