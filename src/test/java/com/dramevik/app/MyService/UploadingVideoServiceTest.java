/*
 * Drives VideoPosting against the local AppServer to check how the background upload and the
 * user's post meet. Each test opens a posting and runs the services until a Utils flag shows the
 * upload's outcome. It then fills in the story, taps post, and waits until ann's videos on the
 * server list one with that story.
 */
package com.dramevik.app.MyService;

import android.widget.EditText;

import com.dramevik.app.AppStart;
import com.dramevik.app.R;
import com.dramevik.app.activities.VideoPosting;
import com.dramevik.app.activities.VideoPostingTest;
import com.dramevik.app.utils.Utils;
import com.dramevik.server.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;

import static com.dramevik.app.activities.VideoPostingTest.click;
import static com.dramevik.app.activities.VideoPostingTest.runServices;
import static com.dramevik.app.activities.VideoPostingTest.videosOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The two ways the upload meets the user's post: done before it, or failed and retried by it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoPostingTest.RealMedia.class)
public class UploadingVideoServiceTest {

    AppServer server;
    String ann;

    @Before
    public void setUp() throws Exception {
        // The server must be running before users are registered on it. ann's login is saved here,
        // before any test opens the posting screen.
        server = AppStart.startServer();
        VideoPostingTest.device();
        ann = VideoPostingTest.user("ann");
        AppStart.saveLogin("id=" + ann + ",userName=ann,activeScreen=5");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void post(VideoPosting posting, String title) {
        ((EditText) posting.findViewById(R.id.post_story)).setText(title);
        click(posting, R.id.post_detail_video);
    }

    @Test
    public void uploadDoneBeforePostWaitsForIt() throws Exception {
        VideoPosting posting = VideoPostingTest.openPosting(2);
        runServices(() -> Utils.isUploaded);
        assertEquals(0, videosOf(ann).length());

        post(posting, "Early upload");
        runServices(() -> videosOf(ann).length() > 0);
        assertEquals("Early upload", videosOf(ann).getJSONObject(0).getString("story"));
    }

    @Test
    public void failedUploadIsRetriedOnPost() throws Exception {
        VideoPosting posting = VideoPostingTest.openPosting(2);
        // Points the HTTP proxy at a port that was bound and then released when the try block
        // closed it, so connections there fail and the upload sets isInternetUploadfail.
        String port = System.getProperty("http.proxyPort");
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        runServices(() -> Utils.isInternetUploadfail);
        // The original proxy port is restored before the post, so the retried upload reaches the
        // server.
        System.setProperty("http.proxyPort", port);

        post(posting, "Second try");
        runServices(() -> videosOf(ann).length() > 0);
        assertEquals("Second try", videosOf(ann).getJSONObject(0).getString("story"));
        // The failure flag must be cleared once the retried upload succeeds.
        assertFalse(Utils.isInternetUploadfail);
    }
}
