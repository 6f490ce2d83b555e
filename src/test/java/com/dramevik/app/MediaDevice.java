package com.dramevik.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Does the phone's media part, which Robolectric has not: its decoders read the real files, here
 * with Debian's ffprobe (duration, picture size) for MediaMetadataRetriever (as this shadow, named in
 * the test's @Config) and MediaPlayer (install()). Frames are blank pictures of the video's size.
 * Also makes test videos with ffmpeg.
 */
@Implements(MediaMetadataRetriever.class)
public class MediaDevice extends ShadowMediaMetadataRetriever {

    private String path;

    /** Lets MediaPlayer open any real media file at its real duration. */
    public static void install() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            String p = ReflectionHelpers.getField(ds, "dataSource");
            Map<Integer, String> m = probe(p);
            return m == null ? null : new ShadowMediaPlayer.MediaInfo(Integer.parseInt(
                    m.get(MediaMetadataRetriever.METADATA_KEY_DURATION)), 0);
        });
    }

    @Implementation
    protected void setDataSource(String p) {
        if (probe(p) == null) throw new IllegalArgumentException("No media at " + p);
        path = p;
    }

    @Implementation
    protected void setDataSource(Context context, Uri uri) {
        setDataSource(uri.getPath());
    }

    @Implementation
    protected String extractMetadata(int key) {
        return probe(path).get(key);
    }

    @Implementation
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        Map<Integer, String> m = probe(path);
        String w = m.get(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        return w == null ? null : Bitmap.createBitmap(Integer.parseInt(w),
                Integer.parseInt(m.get(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)), Bitmap.Config.ARGB_8888);
    }

    @Implementation
    protected Bitmap getFrameAtTime() {
        return getFrameAtTime(0, 0);
    }

    /** Duration (ms), width and height of a media file as the retriever's keys; null if it is none. */
    public static Map<Integer, String> probe(String p) {
        if (p == null) return null;
        if (p.startsWith("file://")) p = Uri.parse(p).getPath();
        if (!new File(p).isFile()) return null;
        Map<Integer, String> m = new HashMap<>();
        for (String line : run("ffprobe", "-v", "error", "-show_entries", "format=duration:stream=width,height",
                "-of", "default=nw=1", p).split("\n")) {
            String[] kv = line.split("=", 2);
            if (kv.length < 2 || kv[1].equals("N/A")) continue;
            if (kv[0].equals("duration")) m.put(MediaMetadataRetriever.METADATA_KEY_DURATION,
                    String.valueOf(Math.round(Double.parseDouble(kv[1]) * 1000)));
            if (kv[0].equals("width")) m.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, kv[1]);
            if (kv[0].equals("height")) m.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, kv[1]);
        }
        return m.containsKey(MediaMetadataRetriever.METADATA_KEY_DURATION) ? m : null;
    }

    /** A test-pattern video with a tone: seconds long, w x h, a key frame each second. */
    public static File video(File file, int seconds, int w, int h) {
        return video(file, seconds, "testsrc=size=" + w + "x" + h + ":rate=25");
    }

    /** A video of the given lavfi picture source (e.g. "color=c=black:size=320x240:rate=25") with a tone. */
    public static File video(File file, double seconds, String picture) {
        file.getParentFile().mkdirs();
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", picture + ":duration=" + seconds, "-f", "lavfi",
                "-i", "sine=duration=" + seconds, "-shortest", "-g", "25", "-pix_fmt", "yuv420p", file.getPath());
        return file;
    }

    public static String run(String... command) {
        try {
            Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
            StringBuilder out = new StringBuilder();
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                for (String line; (line = r.readLine()) != null; ) out.append(line).append('\n');
            }
            p.waitFor();
            return out.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
