/*
 * Tests the path from a push message to the screen it opens. pushAndTap runs GCMIntentService with
 * a message, checks the posted notification's text, fires its content intent, then builds the
 * splash screen and MainActivity from the intents each one starts. The test registers two users on
 * the server replacement, has one send the other a follow request, logs in as the receiver, and
 * checks that a follow-request message opens MainActivity with openFragment 44 showing one request
 * while another message opens it with openFragment 4 and one notification.
 */
package com.dramevik.app;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dramevik.app.activities.MainActivity;
import com.dramevik.app.activities.SplashScreenActivity;
import com.dramevik.app.fragments.NotificationFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.dramevik.app.AppStart.call;
import static com.dramevik.app.activities.ProfileActivityTest.register;
import static com.dramevik.app.activities.ProfileActivityTest.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

    /**
     * The server replacement runs around each test, and the app's HTTP calls reach it through the
     * proxy settings.
     */
    @Rule
    public final AppStart.Server server = new AppStart.Server();

    /** The device delivers a push message to the service, the user taps its notification, the app opens. */
    static Activity pushAndTap(String message) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(GCMIntentService.class, new Intent().putExtra("from", "12345").putExtra("message", message))
                .create().startCommand(0, 1);
        // The service's notification is looked up under id 0.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals(message, shadowOf(n).getContentText().toString());
        n.contentIntent.send();
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, tap).setup().get();
        // Runs the main looper for 4.1 s so the splash screen's pending work finishes before its
        // next activity is read.
        AppStart.run(4100);
        Intent main = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    @Test
    public void aFollowRequestOpensTheRequestsAndOthersTheNotifications() throws Exception {
        String ann = register("ann", "");
        String bob = register("bob", "");
        // Records a follow request from bob to ann on the server, so ann's request list has one
        // entry.
        call("vab_api.php?do=Follow_request_private&from_id=" + bob + "&to_id=" + ann + "&result=2");
        // Logs the device in as ann before the tap, so the app opens as her.
        AppStart.saveLogin("id=" + ann + ",activeScreen=5");
        Activity a = pushAndTap("bob sent a Follow Request");
        // A follow-request message must lead to openFragment 44 and a visible request list with
        // exactly bob's request.
        assertEquals(44, a.getIntent().getIntExtra("openFragment", 0));
        until(() -> a.findViewById(R.id.following_request_list).getVisibility() == View.VISIBLE
                && ((android.support.v7.widget.RecyclerView) a.findViewById(R.id.following_request_list)).getAdapter().getItemCount() == 1);

        Activity b = pushAndTap("carl liked your video");
        assertEquals(4, b.getIntent().getIntExtra("openFragment", 0));
        // Any other message must lead to openFragment 4, with NotificationFragment.Notify holding
        // one entry and the list shown.
        until(() -> NotificationFragment.Notify.size() == 1 && b.findViewById(R.id.following_list).getVisibility() == View.VISIBLE);
    }
}
