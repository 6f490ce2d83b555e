/*
 * Runs one caption burn per start. onStartCommand picks a random temp name, puts the .srt and the
 * output .mp4 beside the source video, writes the captions with writeSrt and hands burnCommand to
 * FFmpeg's asynchronous execute. The response handler reads FFmpeg's log lines: it takes the total
 * length from the first Duration line and turns each time= stamp into a percentage. onFinish,
 * reached after success or failure, deletes the .srt and then either swaps the output in for the
 * source or deletes the output. getTempName, loadBinary, burnCommand and writeSrt are static, so
 * VideoSubtitleMergeService runs the same steps.
 */
package com.dramevik.app.MyService;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.dramevik.app.common.TitleJson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Burns SubFragment's captions (extra "Subtitle", URL-encoded TitleJson) into the video at
 * "videoPath" with FFmpeg and puts the result in place of that file. Broadcasts EXTRA_PROGRESS
 * (0..99) while it runs, then EXTRA_BLOCK true with 100 when done or 0 when it failed.
 */
public class SubtitleMergeAndReplaceService extends Service {

    public static final String ACTION_MyUpdate = "com.dramevik.app.MyService.SubtitleMergeAndReplaceService";
    public static final String EXTRA_BLOCK = "EXTRA_BLOCK";
    public static final String EXTRA_PROGRESS = "EXTRA_PROGRESS";
    static final String TAG = SubtitleMergeAndReplaceService.class.getSimpleName();

    /**
     * Both patterns capture hours, minutes and seconds with an optional fraction, for example
     * "Duration: 00:01:23.45" or "time=00:00:10.00"; seconds() turns the three groups into one
     * number.
     */
    static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    /**
     * These are fields so the FFmpeg callbacks, which run after onStartCommand has returned, can
     * still reach the paths.
     */
    String videoPath = "", proPath = "", srtPath = "";
    /**
     * Total length in seconds, read from FFmpeg's log; while it is 0 it has not been seen yet, and
     * no progress is sent until it is known.
     */
    double duration = 0;
    FFmpeg fFmpeg;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        videoPath = intent.getStringExtra("videoPath");
        String name = getTempName();
        proPath = new File(videoPath).getParent() + "/" + name + ".mp4";
        srtPath = new File(videoPath).getParent() + "/" + name + ".srt";

        fFmpeg = FFmpeg.getInstance(this);
        loadBinary(fFmpeg);
        try {
            writeSrt(intent.getStringExtra("Subtitle"), new File(srtPath));
            fFmpeg.execute(burnCommand(videoPath, srtPath, proPath), new ExecuteBinaryResponseHandler() {
                // Only onSuccess sets this; onFinish reads it to choose between replacing the
                // source and throwing the output away.
                boolean success = false;

                @Override
                public void onSuccess(String s) {
                    success = true;
                }

                @Override
                public void onFailure(String s) {
                    Log.e(TAG, "onFailure " + s);
                }

                @Override
                public void onProgress(String s) {
                    Matcher d = DURATION.matcher(s);
                    // Only the first Duration match is kept, so later log lines cannot change the
                    // total.
                    if (duration == 0 && d.find()) duration = seconds(d);
                    Matcher t = TIME.matcher(s);
                    if (duration > 0 && t.find()) {
                        // Capped at 99 so that 100 is only sent, with block true, at the end.
                        // Example: a duration of 40 s and time=00:00:10.00 give 10 * 100 / 40 =
                        // 25.
                        sendProgressBroadcast(false, (int) Math.min(99, seconds(t) * 100 / duration));
                    }
                }

                @Override
                public void onFinish() {
                    new File(srtPath).delete();
                    if (success) {
                        // The source is deleted before the rename because the output takes over
                        // its exact path.
                        new File(videoPath).delete();
                        new File(proPath).renameTo(new File(videoPath));
                        sendProgressBroadcast(true, 100);
                    } else {
                        new File(proPath).delete();
                        sendProgressBroadcast(true, 0);
                    }
                    stopSelf();
                }
            });
        } catch (IOException | FFmpegCommandAlreadyRunningException e) {
            // Reached when the .srt cannot be written or FFmpeg is already running a command. The
            // burn never started, so only the .srt is removed, and failure (block true, 0) is
            // reported at once.
            Log.e(TAG, "" + e.getMessage());
            new File(srtPath).delete();
            sendProgressBroadcast(true, 0);
            stopSelf();
        }
        // With START_NOT_STICKY the system does not recreate the service after its process is
        // killed, so onStartCommand never gets a null intent from a restart.
        return START_NOT_STICKY;
    }

    static String getTempName() {
        // Gives a number from 9999 to 1000009997, used as the base name of the temp .srt and .mp4.
        return String.valueOf(new Random().nextInt(999999999) + 9999);
    }

    /**
     * Installs FFmpeg's binary for this device. A load failure is only logged, and a device FFmpeg
     * does not support is logged at info level.
     */
    static void loadBinary(FFmpeg fFmpeg) {
        try {
            fFmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    Log.e(TAG, "failure");
                }
            });
        } catch (FFmpegNotSupportedException e) {
            Log.i(TAG, "" + e.getMessage());
        }
    }

    /**
     * The FFmpeg command that draws the .srt captions onto the video. It has no spaces inside an
     * argument, so the paths must have none either.
     */
    static String burnCommand(String inPath, String srtPath, String outPath) {
        // -y overwrites the output, -r 25 sets 25 frames per second, and -acodec copy keeps the
        // audio as it is while libx264 re-encodes the video.
        return "-y -i " + inPath + " -vf subtitles=" + srtPath
                + " -r 25 -vcodec libx264 -preset ultrafast -crf 22 -acodec copy " + outPath;
    }

    /**
     * Writes the captions with text of a URL-encoded TitleJson array as an .srt file and returns
     * how many it wrote. The callers give the first frame's start and end in milliseconds (they
     * divide it by 1000, the others by 1000000) and the others in seconds.
     */
    static int writeSrt(String subtitle, File srtFile) throws IOException {
        // The extra is URL-decoded as UTF-8 before TitleJson parses it. getTiles may return null,
        // and the loop then treats the list as empty.
        ArrayList<TitleJson.TitleFrame> tiles = new TitleJson(URLDecoder.decode(subtitle, "UTF-8")).getTiles();
        StringBuilder srt = new StringBuilder();
        int count = 0;
        for (int i = 0; tiles != null && i < tiles.size(); i++) {
            TitleJson.TitleFrame frame = tiles.get(i);
            // Blank captions are skipped and get no cue number, so the numbers stay consecutive
            // from 1.
            if (frame.getTitle().trim().equals("")) continue;
            double unit = i == 0 ? 1000.0 : 1.0;
            count++;
            srt.append(count).append("\n")
                    .append(srtTime(Double.parseDouble(frame.getStart()) / unit)).append(" --> ")
                    .append(srtTime(Double.parseDouble(frame.getEnd()) / unit)).append("\n")
                    .append(frame.getTitle().trim()).append("\n\n");
        }
        // An empty .srt is still written when no caption has text, so callers can delete srtFile
        // afterwards in every case.
        Writer writer = new OutputStreamWriter(new FileOutputStream(srtFile), "UTF-8");
        writer.write(srt.toString());
        writer.close();
        return count;
    }

    static String srtTime(double seconds) {
        // Example: 83.5 s becomes 83500 ms and then "00:01:23,500". Locale.US keeps the digits
        // ASCII.
        long ms = Math.round(seconds * 1000);
        return String.format(Locale.US, "%02d:%02d:%02d,%03d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000);
    }

    static double seconds(Matcher m) {
        // Hours and minutes are parsed as integers and seconds as a double, so 00:01:23.45 gives
        // 83.45.
        return Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60 + Double.parseDouble(m.group(3));
    }

    /**
     * block true marks the final message; progress sent during the run carries block false.
     */
    private void sendProgressBroadcast(Boolean block, int progress) {
        Intent intentUpdate = new Intent();
        intentUpdate.setAction(ACTION_MyUpdate);
        intentUpdate.addCategory(Intent.CATEGORY_DEFAULT);
        intentUpdate.putExtra(EXTRA_BLOCK, block);
        intentUpdate.putExtra(EXTRA_PROGRESS, progress);
        sendBroadcast(intentUpdate);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}
