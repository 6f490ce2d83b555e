/*
 * Drives the video editor activity end to end under Robolectric, with MediaDevice installed as a
 * shadow and ffmpeg running as child processes. Each test writes a synthetic clip and opens it as
 * a gallery pick. It then clicks the editor's tools, waits until no ffmpeg child is left running,
 * and probes the editor's working copy at VideoProcess.tempPath. setUp starts a server, saves a
 * login and resets the editor's static flags; tearDown winds the activity down and stops the
 * server. Services the editor starts are run by hand, and the last test checks that paid edits
 * stop at a purchase dialog.
 */
package com.dramevik.app.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dramevik.app.AppStart;
import com.dramevik.app.MediaDevice;
import com.dramevik.app.MyService.SubtitleMergeAndReplaceService;
import com.dramevik.app.MyService.VideoSubtitleMergeService;
import com.dramevik.app.R;
import com.dramevik.server.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaDevice.class)
public class VideoProcessTest {

    /**
     * A fresh server for each test, started in setUp and stopped in tearDown.
     */
    AppServer server;
    /**
     * Set by open; it stays null if a test fails before a video is opened, which tearDown checks
     * for.
     */
    ActivityController<VideoProcess> controller;
    /**
     * The running editor taken from controller, used for clicks, dialogs and string resources.
     */
    Activity editor;

    @Before
    public void setUp() throws Exception {
        server = AppStart.startServer();
        AppStart.saveLogin("id=1,userName=ann,activeScreen=5");
        // Storage must report mounted because the input clip and the export folder both sit under
        // getExternalStorageDirectory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaDevice.install();
        // A fresh app process: no unapplied edit is left over from an earlier test.
        VideoProcess.warning = false;
        VideoProcess.blockAPPLY = false;
        VideoProcess.isMuted = false;
        VideoProcess.audioMute = false;
    }

    @After
    public void tearDown() {
        // Ends the activity in the lifecycle order a device would use: pause, then stop, then
        // destroy.
        if (controller != null) controller.pause().stop().destroy();
        server.stop();
    }

    /** Opens a test video of the given length from the gallery in the editor, as CameraOneFragment does. */
    private void open(int seconds) throws Exception {
        // The default picture is a 320x240 test pattern at 25 fps; tests that measure brightness
        // pass a black picture instead.
        open(seconds, "testsrc=size=320x240:rate=25");
    }

    private void open(double seconds, String picture) throws Exception {
        // MediaDevice.video writes the clip to Movies/in.mp4; seconds may be fractional, as in the
        // 0.5 s subtitle test.
        File video = MediaDevice.video(new File(Environment.getExternalStorageDirectory(), "Movies/in.mp4"), seconds, picture);
        // The two extras are what a gallery pick hands the editor; setup() takes the activity
        // through create, start and resume before any click.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoProcess.class)
                .putExtra("videoPath", video.getPath()).putExtra("isGallery", true);
        controller = Robolectric.buildActivity(VideoProcess.class, intent).setup();
        editor = controller.get();
        // Gives the editor a second to prepare the working copy at tempPath that probe reads.
        AppStart.run(1000);
    }

    /** Lets the app run until no ffmpeg it started is left running. */
    private void settle() throws Exception {
        // A 60 s cap, so a hung ffmpeg makes the assertions fail instead of stalling the run.
        long end = System.currentTimeMillis() + 60000;
        // The loop needs three polls in a row with no live child process, at least 600 ms of
        // quiet, because one tool may start its next ffmpeg just after the last one exits. Any
        // live child resets the count to 0.
        for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; ) {
            AppStart.run(200);
            quiet = ProcessHandle.current().children().anyMatch(ProcessHandle::isAlive) ? 0 : quiet + 1;
        }
    }

    private void click(int id) {
        // performClick calls the view's click listener directly, with no touch events.
        editor.findViewById(id).performClick();
    }

    private static Map<Integer, String> probe() {
        return MediaDevice.probe(VideoProcess.tempPath);
    }

    private static int duration() {
        // The duration is in milliseconds, so a 6 s clip reads 6000.
        return Integer.parseInt(probe().get(METADATA_KEY_DURATION));
    }

    /** Drags a range seek bar's thumb from one place to another (fractions of the bar). */
    static void drag(View bar, float from, float to) {
        // r is a 10 dp margin in pixels at each end of the bar, and w is the track between the
        // margins. Example: density 1 and width 320 give r = 10 and w = 300, so fraction 0.34
        // lands at x = 10 + 102 = 112.
        float r = 10 * bar.getResources().getDisplayMetrics().density, w = bar.getWidth() - 2 * r;
        long t = SystemClock.uptimeMillis();
        // Down at the old spot, then move and up at the new one, 10 ms apart with a shared down
        // time; y = 10 keeps the touch inside the bar.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r + from * w, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, r + to * w, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, r + to * w, 10, 0));
    }

    private void trimToTheMiddleThird() throws Exception {
        click(R.id.edit_cut);
        // Lets the trim panel show and lay out, because drag measures the bar's width.
        AppStart.run(500);
        View bar = editor.findViewById(R.id.seekbarDouble);
        // The left thumb goes from 0 to 0.34 and the right from 1 to 0.69, a span of 0.35 of the
        // bar, which the tests expect to cut a 6 s clip to about 2 s.
        drag(bar, 0, 0.34f);
        drag(bar, 1, 0.69f);
        click(R.id.trim_done);
        // trim_done starts ffmpeg; settle waits for it to finish before tempPath is probed.
        settle();
    }

    @Test
    public void trimsBetweenTwoPoints() throws Exception {
        open(6);
        trimToTheMiddleThird();
        // The third argument is the tolerance, so anything from 1900 to 2100 ms passes.
        assertEquals(2000, duration(), 100);
    }

    @Test
    public void refusesToTrimAVideoUnderTwoSeconds() throws Exception {
        // A 1 s clip is under the two-second minimum, so edit_cut shows an alert instead of the
        // trim panel, and the latest shadow dialog is that alert.
        open(1);
        click(R.id.edit_cut);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(editor.getString(R.string.video_short_error),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void rotatesAQuarterTurn() throws Exception {
        open(3);
        click(R.id.edit_rota);
        AppStart.run(300);
        // One left turn of a 320x240 clip swaps its sides, so the probe expects 240 wide and 320
        // high.
        click(R.id.rot_left);
        click(R.id.rot_done);
        settle();
        assertEquals("240", probe().get(METADATA_KEY_VIDEO_WIDTH));
        assertEquals("320", probe().get(METADATA_KEY_VIDEO_HEIGHT));
    }

    @Test
    public void undoAllEditingBringsBackTheOriginal() throws Exception {
        open(6);
        trimToTheMiddleThird();
        // trim_undo asks first; confirming with the positive button must bring back the 6 s input,
        // checked after a fixed 1.5 s wait.
        click(R.id.trim_undo);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStart.run(1500);
        assertEquals(6000, duration(), 100);
    }

    @Test
    public void savesTheEditedVideoInTheExportFolder() throws Exception {
        open(3);
        click(R.id.save_edited_file);
        AppStart.run(500);
        // The saved copy keeps the working copy's file name inside testifyDir/Export.
        File saved = new File(Environment.getExternalStorageDirectory(), "testifyDir/Export/" + new File(VideoProcess.tempPath).getName());
        // The export's duration must equal the working copy's exactly.
        assertEquals(duration(), Integer.parseInt(MediaDevice.probe(saved.getPath()).get(METADATA_KEY_DURATION)));
        assertEquals("Video saved in testifyDir Export folder", ShadowToast.getTextOfLatestToast());
    }

    private static String audioRate(String path) {
        // csv=p=0 prints one bare sample rate per audio stream, so a clip with no audio stream
        // yields nothing after trim.
        return MediaDevice.run("ffprobe", "-v", "error", "-select_streams", "a", "-show_entries", "stream=sample_rate",
                "-of", "csv=p=0", path).trim();
    }

    /** The brightest luma of any frame: 16 for a black video, far more where text or a sticker is drawn. */
    private static int maxLuma(String path) {
        int max = 0;
        // signalstats measures each frame and metadata=print writes its YMAX to stdout. The
        // 23-character key prefix is cut off and the largest value is kept; if no line matches,
        // the result is 0.
        for (String line : MediaDevice.run("ffmpeg", "-v", "error", "-i", path, "-vf",
                "signalstats,metadata=print:key=lavfi.signalstats.YMAX:file=-", "-f", "null", "-").split("\n"))
            if (line.startsWith("lavfi.signalstats.YMAX=")) max = Math.max(max, Integer.parseInt(line.substring(23)));
        return max;
    }

    private static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void mutesAndAddsAnEcho() throws Exception {
        open(3);
        click(R.id.volume_video);
        // Muting removes the audio stream, so audioRate comes back empty; volume_video5, pressed
        // afterwards, must give the working copy audio again at 22050 Hz.
        click(R.id.mute_done);
        settle();
        assertEquals("", audioRate(VideoProcess.tempPath));
        click(R.id.volume_video5);
        settle();
        assertEquals("22050", audioRate(VideoProcess.tempPath));
    }

    @Test
    public void aVolumeButtonKeepsTheWorkingVideoForTheOtherTools() throws Exception {
        open(6);
        // After a volume edit the working copy must still exist, and the trim tool must still cut
        // it to about 2 s.
        click(R.id.volume_video1);
        settle();
        assertTrue(new File(VideoProcess.tempPath).exists());
        trimToTheMiddleThird();
        assertEquals(2000, duration(), 100);
    }

    @Test
    public void speedsUpAndSlowsDown() throws Exception {
        open(6);
        click(R.id.edit_fast_slow);
        AppStart.run(300);
        // Each speed button asks in a dialog, and tv_proceed starts the change. Double speed takes
        // 6 s to 3 s, and the slow button then doubles it back, checked with a wider 300 ms
        // tolerance.
        click(R.id.ff_2x);
        latestDialog().findViewById(R.id.tv_proceed).performClick();
        settle();
        assertEquals(3000, duration(), 150);
        click(R.id.slo_2x);
        latestDialog().findViewById(R.id.tv_proceed).performClick();
        settle();
        assertEquals(6000, duration(), 300);
    }

    @Test
    public void replacesTheSoundWithATrimmedTrack() throws Exception {
        open(6);
        click(R.id.edit_dubs);
        AppStart.run(300);
        File tone = new File(Environment.getExternalStorageDirectory(), "Music/tone.mp3");
        tone.getParentFile().mkdirs();
        // Writes an 8 s, 880 Hz sine tone as mp3 under Music for the chooser to hand back.
        MediaDevice.run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=880:duration=8", tone.getPath());
        click(R.id.tv_pick_music);
        // The editor starts a chooser for a result, and the test answers it with the tone's file
        // Uri, as a picker would.
        Intent chooser = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(tone)));
        // Robolectric records the trimmer the editor launches but does not start it, so the test
        // builds the activity from that recorded intent.
        Activity trimmer = Robolectric.buildActivity(AudioTrimActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        AppStart.run(300);
        View bar = trimmer.findViewById(R.id.seekbarDouble);
        // Thumbs at 0.125 and 0.625 of an 8 s track keep 1 s to 5 s, 4 s of sound, and the 6 s
        // video is expected to end up at 4000 ms.
        drag(bar, 0, 0.125f);
        drag(bar, 1, 0.625f);
        // Cutting runs ffmpeg first; only after that settles does proceed hand the track to the
        // editor, and the trimmer then finishes.
        trimmer.findViewById(R.id.iv_cut_initiate).performClick();
        settle();
        trimmer.findViewById(R.id.iv_proceed).performClick();
        settle();
        assertTrue(trimmer.isFinishing());
        assertEquals(4000, duration(), 300);
        assertEquals("22050", audioRate(VideoProcess.tempPath));
    }

    @Test
    public void soundTabDoneWithNoTrackKeepsTheVideo() throws Exception {
        open(3);
        click(R.id.edit_dubs);
        AppStart.run(300);
        // Pressing done with no track picked must leave the 3 s video as it was.
        click(R.id.ar_done);
        settle();
        assertEquals(3000, duration(), 150);
    }

    @Test
    public void putsAStickerOnTheVideo() throws Exception {
        // A black picture, so maxLuma can tell drawn pixels from the background.
        open(3, "color=c=black:size=320x240:rate=25");
        click(R.id.edit_smiley);
        settle();
        RecyclerView stickers = (RecyclerView) editor.findViewById(R.id.recycle_stickers);
        assertEquals(4, stickers.getAdapter().getItemCount());
        // Tapping the first sticker and confirming must give a 240x240 video from the 320x240
        // input, with sticker pixels brighter than 100 on the black.
        stickers.getChildAt(0).findViewById(R.id.sticker_grid_img).performClick();
        click(R.id.sticker_done);
        settle();
        assertEquals("240", probe().get(METADATA_KEY_VIDEO_WIDTH));
        assertEquals("240", probe().get(METADATA_KEY_VIDEO_HEIGHT));
        assertTrue(maxLuma(VideoProcess.tempPath) > 100);
    }

    /** Types a caption for each next one-second frame of the subtitle tab. */
    private void caption(String... texts) {
        for (String text : texts) {
            ((EditText) editor.findViewById(R.id.et_caption)).setText(text);
            click(R.id.caption_cirnfirm);
        }
    }

    /** Does the system's part: runs the service the app started. */
    private void runStartedService(Class<? extends Service> service) {
        // getNextStartedService takes the intent off Robolectric's queue, so each started service
        // is found and run only once.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(service.getName(), started.getComponent().getClassName());
        // Calls onCreate and then onStartCommand with flags 0 and start id 1, as the system does
        // on a first start.
        Robolectric.buildService(service, started).create().startCommand(0, 1);
    }

    @Test
    public void burnsSubtitlesIntoTheVideo() throws Exception {
        open(4, "color=c=black:size=320x240:rate=25");
        click(R.id.edit_subt);
        settle();
        // Captions for the first two seconds; apply starts the merge-and-replace service, which
        // the test then runs itself.
        caption("Hello", "there");
        click(R.id.tv_sub_apply);
        runStartedService(SubtitleMergeAndReplaceService.class);
        settle();
        // Burned-in text lights pixels of the black clip, and the length stays at 4 s.
        assertTrue(maxLuma(VideoProcess.tempPath) > 100);
        assertEquals(4000, duration(), 100);
    }

    @Test
    public void subtitleStripLabelsEachSecondAndTakesATapOnItsFirstFrame() throws Exception {
        open(4);
        click(R.id.edit_subt);
        settle();
        ViewGroup strip = (ViewGroup) editor.findViewById(R.id.lay_load_thumb);
        // One thumbnail for each second of a 4 s clip, labelled 0s-1s through 3s-4s.
        assertEquals(4, strip.getChildCount());
        for (int i = 0; i < 4; i++)
            assertEquals(i + "s-" + (i + 1) + "s", ((TextView) strip.getChildAt(i).findViewById(R.id.tv_time_frame)).getText().toString());
        // No assertion follows; the test passes if tapping the first frame throws nothing.
        strip.getChildAt(0).performClick();
    }

    @Test
    public void subtitleTabOpensForAVideoUnderASecond() throws Exception {
        open(0.5, "testsrc=size=320x240:rate=25");
        click(R.id.edit_subt);
        settle();
        // Half a second still yields one thumbnail.
        assertEquals(1, ((ViewGroup) editor.findViewById(R.id.lay_load_thumb)).getChildCount());
    }

    @Test
    public void savesWithUnappliedSubtitlesThroughTheMergeService() throws Exception {
        open(3, "color=c=black:size=320x240:rate=25");
        click(R.id.edit_subt);
        settle();
        // The caption is typed but not applied, so saving must start VideoSubtitleMergeService
        // rather than the replace service.
        caption("Hello");
        click(R.id.save_edited_file);
        AppStart.run(300);
        runStartedService(VideoSubtitleMergeService.class);
        settle();
        // The export folder must hold exactly one file, with the text burned in, while the working
        // copy stays black below 50.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "testifyDir/Export").listFiles();
        assertEquals(1, saved.length);
        assertTrue(maxLuma(saved[0].getPath()) > 100);
        assertTrue(maxLuma(VideoProcess.tempPath) < 50);
    }

    @Test
    public void customTextStickersAndNonLatinSubtitlesStayBehindThePaymentGate() throws Exception {
        open(4, "color=c=black:size=320x240:rate=25");
        click(R.id.edit_smiley);
        settle();
        // Builds a custom text sticker reading Hi through the sticker dialog; confirming it must
        // bring up the yearly purchase dialog.
        click(R.id.sel_gallery_sticker);
        latestDialog().findViewById(R.id.edit_profile_user).performClick();
        ((EditText) latestDialog().findViewById(R.id.edit_tv)).setText("Hi");
        latestDialog().findViewById(R.id.custom_sticker_ok).performClick();
        AppStart.run(1500);
        assertEquals("$20 for a year", ((TextView) latestDialog().findViewById(R.id.btn_yearly)).getText().toString());
        // While that purchase is pending no sticker counts as selected, so sticker_done only shows
        // a toast.
        click(R.id.sticker_done);
        assertEquals("Please select sticker first", ShadowToast.getTextOfLatestToast());

        // Closes the purchase dialog before moving on to subtitles.
        latestDialog().dismiss();
        click(R.id.edit_subt);
        settle();
        caption("Привет"); // the first caption the user types
        // A Cyrillic caption brings up the daily purchase dialog instead: no service is started
        // and the working copy stays black.
        click(R.id.tv_sub_apply);
        AppStart.run(1500);
        assertEquals("$1 for one day", ((TextView) latestDialog().findViewById(R.id.btn_daily)).getText().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertTrue(maxLuma(VideoProcess.tempPath) < 50);
    }
}
