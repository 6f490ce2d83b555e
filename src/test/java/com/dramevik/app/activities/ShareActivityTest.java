/*
 * Drives a whole share flow against a locally started server. A logged-in user's posted clip is
 * exported from the feed's more menu, and the export services are run until the export
 * notification exists. The notification's saved intent then opens ShareActivity. The messaging
 * share is checked through its ACTION_SEND intent, whose stream must be a byte-for-byte copy of
 * the uploaded clip. The Facebook share is followed until the SDK's login activity is started.
 * setUp starts the server and the media shadows before each test, and tearDown stops the server
 * after it.
 */
package com.dramevik.app.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.dramevik.app.AppStart;
import com.dramevik.app.R;
import com.dramevik.server.AppServer;
import com.facebook.FacebookActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import static com.dramevik.app.activities.VideoPostingTest.click;
import static com.dramevik.app.activities.VideoPostingTest.read;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoPostingTest.RealMedia.class)
public class ShareActivityTest {

    AppServer server;

    @Before
    public void setUp() throws Exception {
        server = AppStart.startServer();
        VideoPostingTest.device();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void sharesExportedPostToAppsAndFacebook() throws Exception {
        String ann = VideoPostingTest.user("ann");
        AppStart.saveLogin("id=" + ann + ",userName=ann,activeScreen=5");
        VideoPostingTest.posted(ann, VideoPostingTest.video("clip.mp4", 2), "Beach day");
        Activity feed = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppStart.run(1500);
        click(feed, R.id.more_);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_export_svdo).performClick();
        // Robolectric only records started services, so runServices starts them itself until
        // ExportVideoActivityTest.done() reports a notification.
        VideoPostingTest.runServices(() -> ExportVideoActivityTest.done() != null);

        // The notification's content intent is a PendingIntent; its shadow gives back the Intent
        // it wraps, which is what tapping the notification would start.
        Intent opened = shadowOf(ExportVideoActivityTest.done().contentIntent).getSavedIntent();
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, opened).setup().get();
        AppStart.run(1000);
        click(share, R.id.share_wht);
        Intent send = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("video/mp4", send.getType());
        File copy = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The shared file must hold exactly the bytes the server serves for the uploaded clip, so
        // a partial or altered copy fails here.
        assertArrayEquals(read(new URL("http://sampleapp.example/uploads/clip.mp4").openStream()), Files.readAllBytes(copy.toPath()));

        // Facebook: its login screen is started; a cancelled login shares nothing.
        click(share, R.id.share_fb);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.run(200);
        Intent login;
        // Other activities may be started for a result before the login screen, so intents are
        // drained until one names FacebookActivity; an intent with no component compares as null
        // and is skipped.
        do login = shadowOf(share).getNextStartedActivityForResult().intent;
        while (!FacebookActivity.class.getName().equals(login.getComponent() == null ? null : login.getComponent().getClassName()));
        // The toast count is taken before the cancelled result is delivered, so the assert shows
        // the cancel raised no toast.
        int toasts = ShadowToast.shownToastCount();
        shadowOf(share).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }
}
