/*
 * Tests MainActivity's notifications tab and follow-request tab, opened through the openFragment
 * extra as 4 and 44. setUp starts the server, gives every media source a fixed duration, registers
 * ann, bob and carl, makes ann private and saves ann's login. The first test pages through twelve
 * like notifications, watches the server's unseen count fall as pages load, opens a notification's
 * video so the server marks it seen, and refreshes so one row is reused for another user. The
 * second test approves one private follow request and declines another.
 * NotificationFragment.Notify is the static list behind the notification rows.
 */
package com.dramevik.app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dramevik.app.AppStart;
import com.dramevik.app.R;
import com.dramevik.app.Seed;
import com.dramevik.app.activities.MainActivity;
import com.dramevik.app.activities.SingleVideoPlayNotify;
import com.dramevik.app.utils.Notification;
import com.dramevik.server.AppServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import static com.dramevik.app.AppStart.call;
import static com.dramevik.app.activities.ProfileActivityTest.register;
import static com.dramevik.app.activities.ProfileActivityTest.until;
import static com.dramevik.app.activities.UserVideoActivityTest.postVideo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationFragmentTest {

    AppServer server;
    String ann, bob, carl;

    @Before
    public void setUp() throws Exception {
        server = AppStart.startServer();
        // Robolectric's MediaPlayer shadow needs media info for a data source; here every source
        // reports 600000 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        ann = register("ann", "");
        bob = register("bob", "");
        carl = register("carl", "");
        // ann's account is made private, so follow requests to ann wait for approval.
        com.dramevik.app.activities.ProfileActivityTest.makePrivate(server, ann);
        AppStart.saveLogin("id=" + ann + ",activeScreen=5");
        // ProfileType 1 is written to the default preferences next to the saved login.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("ProfileType", 1).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * openFragment chooses the tab MainActivity opens; these tests use 4 for notifications and 44
     * for follow requests.
     */
    static MainActivity main(int openFragment) {
        return Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("openFragment", openFragment)).setup().get();
    }

    /**
     * Reads the server's NotificationCount for the user.
     */
    static int unseen(String user) throws Exception {
        return new JSONObject(call("new_v_api.php?do=notification_cart_count&user_id=" + user)).getInt("NotificationCount");
    }

    @Test
    public void pagesMarksSeenAndOpensAVideo() throws Exception {
        // Twelve videos by ann, each liked by bob, produce twelve notifications for ann.
        for (int i = 1; i <= 12; i++) {
            String video = postVideo(server, ann, "clip" + i);
            call("new_app_service.php?do=Like&video_id=" + video + "&user_id=" + bob + "&status=like");
        }
        MainActivity a = main(4);
        // The first page holds 10, newest first.
        until(() -> NotificationFragment.Notify.size() == 10);
        assertEquals("bob liked your video", NotificationFragment.Notify.get(0).getText());
        // Loading the first page marks those 10 seen, leaving 2 of 12 unseen.
        until(() -> unseen(ann) == 2);
        RecyclerView list = a.findViewById(R.id.following_list);
        // Scrolling loads the last two; once they are seen the count reaches 0.
        list.scrollBy(0, 100000);
        until(() -> NotificationFragment.Notify.size() == 12);
        until(() -> unseen(ann) == 0);

        list.scrollToPosition(0);
        AppStart.run(300);
        Notification first = NotificationFragment.Notify.get(0);
        // The right-hand image of the top row opens that notification's video.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rightNavLogoImageView).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(first.getVideo_id(), open.getStringExtra("video_id"));
        Activity video = Robolectric.buildActivity(SingleVideoPlayNotify.class, open).setup().get();
        // The newest notification is for clip12.
        until(() -> ((TextView) video.findViewById(R.id.single_video_story)).getText().toString().equals("clip12"));
        // The exact substring fixes the field order, so the server must list this notification
        // with post_seen "1" right after its text.
        until(() -> call("new_v_api.php?do=notifications_new&user_id=" + ann).contains("\"id\":\"" + first.getId() + "\",\"from_id\":\""
                + bob + "\",\"user_id\":\"" + ann + "\",\"text\":\"bob liked your video\",\"post_seen\":\"1\""));

        // A refresh puts carl's row where dan's, with no picture, was shown.
        for (String user : new String[]{Seed.user("dan"), carl}) {
            // Each like puts a new notification on top; clicking general_notification refreshes,
            // and the wait ends when row 0 comes from this user.
            call("new_app_service.php?do=Like&video_id=" + first.getVideo_id() + "&user_id=" + user + "&status=like");
            a.findViewById(R.id.general_notification).performClick();
            until(() -> NotificationFragment.Notify.get(0).getFrom_id().equals(user));
            AppStart.run(300);
        }
        // After the reuse, the left-hand picture of the top row must be visible rather than keep
        // the state left by dan's row.
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.leftNavLogoImageView).getVisibility());
    }

    @Test
    public void approvesAndDeclinesFollowRequests() throws Exception {
        // Both bob and carl send ann a private follow request with result 2.
        call("vab_api.php?do=Follow_request_private&from_id=" + bob + "&to_id=" + ann + "&result=2");
        call("vab_api.php?do=Follow_request_private&from_id=" + carl + "&to_id=" + ann + "&result=2");
        MainActivity a = main(44);
        RecyclerView list = a.findViewById(R.id.following_request_list);
        // Waits until both rows are bound, so that position 1 can be tapped.
        until(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null);
        // The view is kept so its text can be checked after it changes in place.
        TextView bobRow = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_follower);
        assertEquals("bob Lee sent you a follow request", bobRow.getText().toString());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.approve_follow_request).performClick();
        until(() -> "Follow request approved successfully".equals(ShadowToast.getTextOfLatestToast()));
        // Position 1 is carl's request.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.decline_follow_request).performClick();
        until(() -> "Follow request declined successfully".equals(ShadowToast.getTextOfLatestToast()));
        AppStart.run(200);
        // bob's row text changes in place once the request is approved.
        assertEquals("Follow request approved", bobRow.getText().toString());
        String followers = call("new_v_api.php?do=follower_list&user_id=" + ann);
        assertTrue(followers, followers.contains("\"username\":\"bob\""));
        // Only the approved user, bob, joins ann's followers.
        assertFalse(followers, followers.contains("\"username\":\"carl\""));
        assertTrue(call("vab_api.php?do=Private_requestlist&user_id=" + ann).contains("\"ResponseCode\":\"2\""));
    }
}
