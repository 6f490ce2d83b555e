/*
 * Checks under Robolectric that SubtitleMergeAndReplaceService burns one caption into a real
 * video. ffmpeg first makes a two-second test clip. The service is then started with the
 * URL-encoded caption list and the clip's path as extras, and the test waits for its final
 * progress broadcast. Finally ffprobe confirms that the file changed in place and still holds a
 * video stream lasting past the caption's end.
 */
package com.dramevik.app.MyService;

import android.content.Intent;

import com.dramevik.app.AppStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SubtitleMergeAndReplaceServiceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Runs an external tool with stderr merged into stdout and answers the trimmed output. A
     * non-zero exit code fails the test, with that output as the failure message.
     */
    private static String run(String... command) throws Exception {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = org.apache.commons.io.IOUtils.toString(p.getInputStream(), "UTF-8");
        assertEquals(out, 0, p.waitFor());
        return out.trim();
    }

    @Test
    public void burnsTheCaptionsIntoTheVideoInPlace() throws Exception {
        File video = new File(tmp.getRoot(), "clip.mp4");
        run("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=duration=2:size=320x240:rate=25", "-f", "lavfi", "-i",
                "sine=duration=2", "-shortest", video.getPath());
        byte[] before = Files.readAllBytes(video.toPath());

        // As SubFragment sends it: the first caption's times in milliseconds, URL-encoded.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SubtitleMergeAndReplaceService.class)
                .putExtra("Subtitle", URLEncoder.encode("[{\"start\":\"0\",\"end\":\"1500\",\"title\":\"Hello there\"}]", "UTF-8"))
                .putExtra("videoPath", video.getPath());
        Robolectric.buildService(SubtitleMergeAndReplaceService.class, start).create().startCommand(0, 1);

        Intent done = null;
        // Checks up to 1200 times, calling AppStart.run(50) between checks, and keeps the first
        // ACTION_MyUpdate broadcast whose EXTRA_BLOCK is true. Other broadcasts of that action are
        // passed over.
        for (int i = 0; i < 1200 && done == null; i++) {
            AppStart.run(50);
            for (Intent b : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
                if (SubtitleMergeAndReplaceService.ACTION_MyUpdate.equals(b.getAction()) && b.getBooleanExtra("EXTRA_BLOCK", false)) done = b;
        }
        assertNotNull("no final broadcast", done);
        assertEquals(100, done.getIntExtra("EXTRA_PROGRESS", -1));
        // The clip's bytes from before the service ran must differ, so the result was written back
        // to the same path.
        assertFalse(Arrays.equals(before, Files.readAllBytes(video.toPath())));
        List<String> probe = Arrays.asList(run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=codec_type:format=duration", "-of", "default=nw=1:nk=1", video.getPath()).split("\\s+"));
        assertEquals("video", probe.get(0));
        // The probe output splits into the codec type and then the duration in seconds. The
        // duration must exceed 1.5, the caption's end of 1500 ms.
        assertTrue(probe.toString(), Double.parseDouble(probe.get(1)) > 1.5);
        // Only clip.mp4 may remain in the temporary folder, so no other file the service writes
        // may be left behind at the final broadcast.
        assertEquals(1, tmp.getRoot().list().length);
    }
}
