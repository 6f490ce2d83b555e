/*
 * Drives the main activity's camera tab under Robolectric: recording with the shadow cameras and
 * opening the result in the editor, and importing gallery files, where file size decides between
 * the editor, a purchase dialog and a refusal toast. setUp sets up a phone with two cameras, a
 * torch, mounted storage and granted permissions, then opens the camera tab. Because no camera
 * writes real footage, the recording test writes the file itself with MediaDevice. Started
 * activities are read back from the application shadow, skipping intents that have no component.
 */
package com.dramevik.app.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramevik.app.AppStart;
import com.dramevik.app.MediaDevice;
import com.dramevik.app.R;
import com.dramevik.app.activities.MainActivity;
import com.dramevik.app.activities.VideoProcess;
import com.dramevik.app.recorder.DefaultVideoRecorder;
import com.dramevik.server.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;

import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaDevice.class)
public class CameraOneFragmentTest {

    AppServer server;
    Activity main;
    Application app = RuntimeEnvironment.getApplication();

    /** The phone: a back camera with a torch and a front one, storage, permissions; then the camera tab. */
    @Before
    public void setUp() throws Exception {
        server = AppStart.startServer();
        AppStart.saveLogin("id=1,userName=ann,activeScreen=5");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The permissions are granted up front, so the tab can open without asking for them.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // Camera 0 faces back and camera 1 faces front, matching CAMERA_FACING_BACK and
        // CAMERA_FACING_FRONT, and both are mounted at 90 degrees.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            info.orientation = 90;
            ShadowCamera.addCameraInfo(id, info);
            // Each camera gets a high-quality recording profile: 640x480 video at 30 fps with mono
            // 44100 Hz audio.
            ShadowCamcorderProfile.addProfile(id, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(
                    0, CamcorderProfile.QUALITY_HIGH, 2, 2, 2000000, 30, 640, 480, 2, 96000, 44100, 1));
        }
        MediaDevice.install();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // toggle_cam switches to the camera tab, and half a second lets it open a camera.
        main.findViewById(R.id.toggle_cam).performClick();
        AppStart.run(500);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Intent nextActivity() {
        Intent next;
        // Skips started intents with no component and returns the first explicit one, or null when
        // none is left; each call removes what it reads.
        do next = shadowOf(app).getNextStartedActivity(); while (next != null && next.getComponent() == null);
        return next;
    }

    @Test
    public void recordsAVideoAndOpensItInTheEditor() throws Exception {
        // The first switch opens camera 1, the front one, and the second switches back before the
        // torch is tried.
        main.findViewById(R.id.switch_camera).performClick();
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
        main.findViewById(R.id.switch_camera).performClick();
        main.findViewById(R.id.hard_flash_light).performClick();
        // The torch button's image must now come from flash_iv.
        assertEquals(R.drawable.flash_iv, shadowOf(((ImageView) main.findViewById(R.id.hard_flash_light))
                .getDrawable()).getCreatedFromResId());

        main.findViewById(R.id.button_record).performClick();
        AppStart.run(1200);
        // After 1.2 s the timer must read between 00:00 and 00:09.
        assertTrue(((TextView) main.findViewById(R.id.record_time)).getText().toString().matches("00:0[0-9]"));
        // The device's camera writes the recording where the recorder was told to.
        CameraOneFragment camera = (CameraOneFragment) main.getFragmentManager().findFragmentById(R.id.main_frame);
        // mRecorder is private, so reflection fetches the recorder to learn its output file.
        File recorded = ((DefaultVideoRecorder) ReflectionHelpers.getField(camera, "mRecorder")).getOutputFile();
        MediaDevice.video(recorded, 3, 320, 240);
        // Stopping the recording hands that file to the editor.
        main.findViewById(R.id.button_record).performClick();

        Intent edit = nextActivity();
        assertEquals(VideoProcess.class.getName(), edit.getComponent().getClassName());
        assertEquals(recorded.getPath(), edit.getStringExtra("videoPath"));
        assertTrue(edit.getBooleanExtra("isCam", false));
        Robolectric.buildActivity(VideoProcess.class, edit).setup();
        AppStart.run(1000);
        // The editor's working copy keeps the 3 s length.
        assertEquals("3000", MediaDevice.probe(VideoProcess.tempPath).get(METADATA_KEY_DURATION));
    }

    /** A (sparse) file of the given size in the gallery's folder. */
    private static File sized(String name, long bytes) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Movies/" + name);
        file.getParentFile().mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
            // setLength reserves the size without writing data, so large files cost no disk space;
            // 150L << 20 is 157286400 bytes.
            f.setLength(bytes);
        }
        return file;
    }

    /** Picks a file from the gallery, as the chooser hands it back. */
    private void pick(File file) throws Exception {
        main.findViewById(R.id.get_gallery).performClick();
        // The gallery button starts a chooser for a result, which is answered with the file's Uri.
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        AppStart.run(1500);
    }

    @Test
    public void importsAVideoUpTo100MbIntoTheEditor() throws Exception {
        pick(MediaDevice.video(new File(Environment.getExternalStorageDirectory(), "Movies/my clip.mp4"), 4, 320, 240));
        Intent edit = nextActivity();
        assertEquals(VideoProcess.class.getName(), edit.getComponent().getClassName());
        // The space in "my clip.mp4" is gone from the path the editor receives, Movies/myclip.mp4.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Movies/myclip.mp4").getPath(),
                edit.getStringExtra("videoPath"));
        assertTrue(edit.getBooleanExtra("isGallery", false));
        Robolectric.buildActivity(VideoProcess.class, edit).setup();
        AppStart.run(1000);
        assertEquals("4000", MediaDevice.probe(VideoProcess.tempPath).get(METADATA_KEY_DURATION));
    }

    @Test
    public void unpaidImportOf100To300MbShowsThePurchaseDialogAndNoEditor() throws Exception {
        // 150 MiB lies between the 100 and 300 MiB limits, so without a purchase the pick shows
        // the purchase dialog and starts no editor.
        pick(sized("big.mp4", 150L << 20));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Contribute $20", ((TextView) dialog.findViewById(R.id.payBtn)).getText().toString());
        assertNull(nextActivity());
    }

    @Test
    public void refusesVideosOver300MbAndEmptyFiles() throws Exception {
        // 301L << 20 is just over the 300 MiB limit and gets one toast; a 0-byte file gets a
        // different toast; neither pick starts the editor.
        pick(sized("huge.mp4", 301L << 20));
        assertEquals("Video Larger than 300MB isn't permissible to edit", ShadowToast.getTextOfLatestToast());
        pick(sized("empty.mp4", 0));
        assertEquals("Video doesn't exists\nTry using File Manager or refresh Gallery", ShadowToast.getTextOfLatestToast());
        assertNull(nextActivity());
    }
}
