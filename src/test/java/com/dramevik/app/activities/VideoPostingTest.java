/*
 * Tests posting a video from the editor through to the feed, and holds the set-up other tests
 * reuse. Device media is answered from real files. The RealMedia shadow and the media player's
 * info provider run ffprobe and ffmpeg as subprocesses, so durations, sizes and frames come from
 * the videos themselves. Helpers register users, make test clips, post videos over HTTP and run
 * started services, which Robolectric only records. The main test fills in the caption, emoji,
 * category, tagged friend and place, then posts. It runs the upload services and checks the stored
 * video, its size, its thumbnails and where it appears. The other test refuses a 61-second clip.
 */
package com.dramevik.app.activities;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dramevik.app.AppStart;
import com.dramevik.app.R;
import com.dramevik.app.adapter.FeedAdapter;
import com.dramevik.app.utils.Utils;
import com.dramevik.server.AppServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoPostingTest.RealMedia.class)
public class VideoPostingTest {

    AppServer server;

    @Before
    public void setUp() throws Exception {
        // Started before and stopped after each test, so each test talks to its own server.
        server = AppStart.startServer();
        device();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // ---- shared set-up (the device's part and the server's users); ExportVideoActivityTest etc. reuse it

    /** The phone's part: mounted storage, and media read from the files (or streams) themselves with ffprobe/ffmpeg. */
    public static void device() {
        // Mounted storage lets code that checks the external storage state go on.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Resets the static upload flags, so each test starts with none set.
        Utils.isPost = Utils.isUploaded = Utils.isInternetUploadfail = false;
        // Each data source the player gets reports its real duration; ffprobe prints seconds, for
        // example "2.040000", which becomes 2040 ms, and 0 is the preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(
                (int) (Double.parseDouble(probe(path(ds), "format=duration")) * 1000), 0));
    }

    /** MediaMetadataRetriever answering from the file: duration, size, and frames made by ffmpeg. */
    @Implements(MediaMetadataRetriever.class)
    public static class RealMedia extends ShadowMediaMetadataRetriever {
        /**
         * Set by either setDataSource overload and used by each query.
         */
        String path;

        @Implementation
        protected void setDataSource(String p) {
            path = p;
        }

        @Implementation
        protected void setDataSource(Context c, Uri uri) {
            // The Uri's path part is used as the file path, and the context is not used.
            path = uri.getPath();
        }

        @Implementation
        protected String extractMetadata(int key) {
            // The duration is answered in milliseconds as text: "2.500000" seconds gives "2500".
            if (key == MediaMetadataRetriever.METADATA_KEY_DURATION)
                return String.valueOf((long) (Double.parseDouble(probe(path, "format=duration")) * 1000));
            // ffprobe answers "width,height", such as "320,240"; the width key gets "320", the
            // height key "240", and any other key null, after the probe has run.
            String[] wh = probe(path, "stream=width,height").split(",");
            return key == MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH ? wh[0]
                    : key == MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT ? wh[1] : null;
        }

        @Implementation
        protected Bitmap getFrameAtTime(long us, int option) {
            // Microseconds become seconds with six decimals in the root locale, so the separator
            // is a dot: 1500000 gives "1.500000". One frame is written as PNG to stdout and
            // decoded into a Bitmap, and option is not used.
            byte[] png = exec("ffmpeg", "-v", "error", "-ss", String.format(java.util.Locale.ROOT, "%.6f", us / 1e6), "-i", path,
                    "-frames:v", "1", "-f", "image2pipe", "-vcodec", "png", "-");
            return BitmapFactory.decodeByteArray(png, 0, png.length);
        }
    }

    static String path(DataSource ds) {
        try {
            // DataSource keeps its source string in a private field, which is read by reflection.
            Field f = DataSource.class.getDeclaredField("dataSource");
            f.setAccessible(true);
            String source = (String) f.get(ds);
            // HTTP sources go to ffprobe as URLs, and anything else is parsed as a URI whose path
            // is used, so a file URI becomes a plain path.
            return source.startsWith("http") ? source : Uri.parse(source).getPath();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One ffprobe entry of the first video stream or of the format, e.g. "format=duration" -> "5.000000". */
    public static String probe(String file, String entries) {
        // csv=p=0 prints bare values without section names, comma-separated when several entries
        // are asked for.
        List<String> cmd = new ArrayList<>(Arrays.asList("ffprobe", "-v", "error", "-show_entries", entries, "-of", "csv=p=0"));
        // Stream entries are limited to the first video stream, so an audio stream adds no line.
        if (entries.startsWith("stream")) cmd.addAll(Arrays.asList("-select_streams", "v:0"));
        cmd.add(file);
        // Trimming drops the newline the tool ends its output with.
        return new String(exec(cmd.toArray(new String[0]))).trim();
    }

    public static byte[] exec(String... cmd) {
        try {
            // Error output goes to the test's own stderr, so only stdout is collected.
            ProcessBuilder pb = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT);
            // The tools' HTTP goes through the same proxy port as the JVM's, taken from
            // http.proxyPort.
            pb.environment().put("http_proxy", "http://127.0.0.1:" + System.getProperty("http.proxyPort"));
            Process p = pb.start();
            // Closing stdin at once means a tool that reads input sees its end.
            p.getOutputStream().close();
            // stdout is read fully before waitFor, so the process is not left blocked on a full
            // pipe.
            byte[] out = read(p.getInputStream());
            p.waitFor();
            return out;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Copies 8 KiB at a time until read gives no more bytes, then closes the stream.
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        in.close();
        return b.toByteArray();
    }

    /** A test video of the given length, 320x240 with sound. */
    public static File video(String name, int seconds) {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // lavfi makes a 320x240, 25 fps test pattern and a sine tone of the same length; -shortest
        // ends at the shorter input, and -y overwrites a file of the same name.
        exec("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=" + seconds + ":size=320x240:rate=25",
                "-f", "lavfi", "-i", "sine=duration=" + seconds, "-shortest", f.getPath());
        return f;
    }

    /** A GET of the app's server replacement (through the proxy), answering its body. */
    public static String get(String query) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://sampleapp.example/sample_api/" + query).openConnection();
        // The body is decoded as UTF-8 whatever the response says.
        return new String(read(c.getInputStream()), "UTF-8");
    }

    /** Registers a user and answers its id. */
    public static String user(String name) throws Exception {
        String json = get("new_app_service.php?do=Registration&first_name=" + name + "&last_name=Doe&username=" + name
                + "&email=" + name + "@example.org&password=secret");
        // The Registration answer is JSON whose user_id names the new user.
        return new JSONObject(json).getString("user_id");
    }

    /** Does what the system does with started services: starts each (and those they start) until done, at most a minute. */
    public static void runServices(BooleanSupplier done) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each pass starts every queued service, including those queued by services started in the
        // same pass, then runs the looper for 200 ms; 300 passes make the minute.
        for (int t = 0; t < 300 && !done.getAsBoolean(); t++) {
            Intent next;
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                // Intents without a component name no class, so they are dropped.
                if (next.getComponent() == null) continue;
                Class<? extends Service> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Service.class);
                // Calls create and then startCommand with flags 0 and start id 1, as a system
                // start would.
                Robolectric.buildService(cls, next).create().startCommand(0, 1);
            }
            AppStart.run(200);
        }
        // Fails when done is still false after the last pass.
        assertTrue(done.getAsBoolean());
    }

    /** From the editor (VideoProcess) with a new video of the given length to its posting screen. */
    public static VideoPosting openPosting(int seconds) throws Exception {
        Activity process = Robolectric.buildActivity(VideoProcess.class,
                new Intent().putExtra("videoPath", video("in.mp4", seconds).getPath())).setup().get();
        AppStart.run(1000);
        // Clicking post starts VideoPosting, and that recorded intent builds the returned
        // activity.
        click(process, R.id.tv_post_video);
        return Robolectric.buildActivity(VideoPosting.class, shadowOf(process).getNextStartedActivity()).setup().get();
    }

    /** A video already posted (it and its thumbnail uploaded, its details sent), as the upload services leave it; answers its id. */
    public static String posted(String user, File file, String story) throws Exception {
        // The thumbnail is the clip's first frame, written as JPEG next to it.
        File thumb = new File(file.getPath() + ".jpg");
        exec("ffmpeg", "-y", "-v", "error", "-i", file.getPath(), "-frames:v", "1", thumb.getPath());
        upload("fileuploads3.php", file);
        upload("image_large.php", thumb);
        // time_duration is the probed length rounded to whole seconds, so 2.04 s gives 2; the
        // category id is fixed.
        return new JSONObject(get("new_app_service.php?do=InsertVideos&user_id=" + user + "&story=" + story
                + "&catg_id=11&time_duration=" + Math.round(Double.parseDouble(probe(file.getPath(), "format=duration")))
                + "&video_name=" + file.getName() + "&thumb_name=" + thumb.getName())).getString("video_id");
    }

    static void upload(String script, File file) throws Exception {
        // The file is sent as the multipart form field "file" with a generic binary type.
        okhttp3.RequestBody body = new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM).addFormDataPart("file",
                file.getName(), okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/octet-stream"), file)).build();
        new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url("http://sampleapp.example/sample_api/" + script).post(body).build()).execute().close();
    }

    /** The poster's videos as the server lists them (none: empty). */
    public static JSONArray videosOf(String user) {
        try {
            return new JSONObject(get("vab_api.php?do=other_user_post&other_user_id=" + user + "&main_user_id=" + user
                    + "&id=0&status=down")).optJSONArray("Videos");
        } catch (Exception e) {
            // Failures become unchecked, so callers such as lambdas need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    // ---- the job

    @Test
    public void postsVideoWithCaptionCategoryTagsAndPlace() throws Exception {
        String ann = user("ann"), bob = user("bob");
        get("new_app_service.php?do=Follow_request&from_id=" + ann + "&to_id=" + bob);
        AppStart.saveLogin("id=" + ann + ",userName=ann,activeScreen=5");
        VideoPosting posting = openPosting(5);

        EditText story = posting.findViewById(R.id.post_story);
        // The trailing space and the caret at the end place the emoji after "#beach ", as the
        // expected story shows.
        story.setText("Sunset run #beach ");
        story.setSelection(story.length());
        click(posting, R.id.keyBord);
        AppStart.run(300);
        // The first item of the first GridView in the emoji panel is clicked, appending the emoji
        // that ends the expected story.
        find(posting.findViewById(R.id.emojicons), GridView.class).performItemClick(null, 0, 0);

        click(posting, R.id.lay_category);
        AppStart.run(1000);
        GridView cats = ShadowDialog.getLatestDialog().findViewById(R.id.cat_grid_view);
        // Item 1 of the category grid is chosen; the test expects it to show "Dance" and be stored
        // as catg_id "2".
        cats.performItemClick(null, 1, 1);

        click(posting, R.id.lay_tag_person);
        AppStart.run(1000);
        Dialog tag = ShadowDialog.getLatestDialog();
        GridView people = tag.findViewById(R.id.tag_grid_view);
        // The first friend's cell is built and clicked, picking bob, whom ann follows.
        people.getAdapter().getView(0, null, people).performClick();
        tag.findViewById(R.id.tag_frnd_collect).performClick();
        AppStart.run(100);
        assertEquals(Arrays.asList("bob Doe"), AppStart.texts(posting.findViewById(R.id.horizontallistviewtag), new ArrayList<String>()));
        assertEquals("Dance", ((TextView) posting.findViewById(R.id.tv_cat_name)).getText().toString());

        click(posting, R.id.lay_tag_loc);
        Intent pick = shadowOf(posting).getNextStartedActivityForResult().intent;
        // The place picker does not run; a RESULT_OK carrying a place id, name and coordinates is
        // fed back as its answer.
        shadowOf(posting).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("place_id", "p1")
                .putExtra("place_name", "Bondi Beach").putExtra("place_latitude", -33.89).putExtra("place_longitude", 151.27));

        click(posting, R.id.post_detail_video);
        Activity main = Robolectric.buildActivity(MainActivity.class, shadowOf(posting).getNextStartedActivity()).setup().get();
        TextView progress = main.findViewById(R.id.tv_upload_progress);
        // Waits until the upload services are done: the progress text reads "Finishing Up" and the
        // progress layout is gone.
        runServices(() -> "Finishing Up".equals(progress.getText().toString())
                && main.findViewById(R.id.lay_upload_progress).getVisibility() == View.GONE);

        JSONObject v = videosOf(ann).getJSONObject(0);
        assertEquals("Sunset run #beach \uD83D\uDE00", v.getString("story"));
        assertEquals("2", v.getString("catg_id"));
        assertEquals("bob", v.getString("tag_names"));
        assertEquals("Bondi Beach", new JSONObject(v.getString("location")).getString("NAME"));
        File got = new File(RuntimeEnvironment.getApplication().getCacheDir(), "got.mp4");
        Files.write(got.toPath(), read(new URL(v.getString("video_path")).openStream()));
        // The 320x240 source comes back 240x240, and the 5-second length must hold within half a
        // second.
        assertEquals("240,240", probe(got.getPath(), "stream=width,height"));
        assertEquals(5, Double.parseDouble(probe(got.getPath(), "format=duration")), 0.5);
        // The large thumbnail is 480 wide, and the medium one, at the same path with /medium, is
        // 240 wide.
        assertEquals(480, ImageIO.read(new URL(v.getString("thumb_path"))).getWidth());
        assertEquals(240, ImageIO.read(new URL(v.getString("thumb_path").replace("/large", "/medium"))).getWidth());

        Activity feed = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppStart.run(1500);
        List<String> shown = AppStart.texts(feed.getWindow().getDecorView(), new ArrayList<String>());
        assertTrue(shown.contains(v.getString("story")) && shown.contains("#beach") && shown.contains("Bondi Beach"));
        RecyclerView rows = feed.findViewById(R.id.feed_list);
        // The first feed row's holder carries the posted video's id.
        assertEquals(v.getString("id"), ((FeedAdapter.CustomViewHolder) rows.findViewHolderForAdapterPosition(0)).videoID);
        Activity videos = Robolectric.buildActivity(UserVideoActivity.class, new Intent().putExtra("user_id", ann)).setup().get();
        AppStart.run(1500);
        assertTrue(AppStart.texts(videos.getWindow().getDecorView(), new ArrayList<String>()).contains(v.getString("story")));
    }

    @Test
    public void overSixtySecondsIsRefused() throws Exception {
        AppStart.saveLogin("id=" + user("ann") + ",activeScreen=5");
        Activity process = Robolectric.buildActivity(VideoProcess.class,
                new Intent().putExtra("videoPath", video("long.mp4", 61).getPath())).setup().get();
        AppStart.run(1000);
        click(process, R.id.tv_post_video);
        // A 61-second clip starts no activity; an alert with the max_sixty_error text appears
        // instead.
        assertNull(shadowOf(process).getNextStartedActivity());
        assertEquals(process.getString(R.string.max_sixty_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    static <T extends View> T find(View v, Class<T> cls) {
        // Depth-first search that checks the view itself before its children and returns the first
        // match of the class, or null.
        if (cls.isInstance(v)) return cls.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), cls);
            if (t != null) return t;
        }
        return null;
    }
}
