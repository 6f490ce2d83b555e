/*
 * Exercises a user's own video list against a local server. Twelve posts show as a count on the
 * profile. They open in UserVideoActivity newest first, in a page of 10, and the last two arrive
 * after scrolling. A like, a playback view and a delete are each checked in the list and on the
 * server. postVideo and video are static helpers: one posts through the server's store, and the
 * other reads a single video's details.
 */
package com.dramevik.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.dramevik.app.AppStart;
import com.dramevik.app.R;
import com.dramevik.server.AppServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Method;

import static com.dramevik.app.AppStart.call;
import static com.dramevik.app.activities.ProfileActivityTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserVideoActivityTest {

    AppServer server;

    @Before
    public void setUp() throws Exception {
        server = AppStart.startServer();
        // The device plays every video (a long one, so that it is viewed once).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Posts a video as the user's phone does: its files are uploaded first, then InsertVideos; returns its id. */
    public static String postVideo(AppServer server, String userId, String story) throws Exception {
        // The public store field is read, and its declared addFile method is opened with
        // setAccessible, so both files exist before InsertVideos names them.
        Object store = AppServer.class.getField("store").get(server);
        Method addFile = store.getClass().getDeclaredMethod("addFile", String.class, byte[].class);
        addFile.setAccessible(true);
        // File names follow the story: "clip3" gives "vclip3.mp4" and "tclip3.png", so each post
        // has its own files.
        addFile.invoke(store, "v" + story + ".mp4", new byte[]{0, 0, 0, 24});
        addFile.invoke(store, "t" + story + ".png", new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        return new JSONObject(call("new_app_service.php?do=InsertVideos&user_id=" + userId + "&video_name=v" + story
                + ".mp4&thumb_name=t" + story + ".png&story=" + story)).getString("video_id");
    }

    static JSONObject video(String id, String viewer) throws Exception {
        String json = call("new_v_api.php?do=single_video_detail&video_id=" + id + "&user_id=" + viewer);
        // optJSONObject gives null when the answer has no Videos object, and the delete check
        // relies on that.
        return new JSONObject(json).optJSONObject("Videos");
    }

    @Test
    public void pagesLikesCountsViewsAndDeletesOwnVideo() throws Exception {
        String ann = ProfileActivityTest.register("ann", "");
        for (int i = 1; i <= 12; i++) postVideo(server, ann, "clip" + i);
        AppStart.saveLogin("id=" + ann);
        Activity profile = ProfileActivityTest.profile(ann);
        assertEquals("12", ProfileActivityTest.text(profile, R.id.user_videos));
        profile.findViewById(R.id.profile_videos_layout).performClick();
        Intent open = shadowOf(profile).getNextStartedActivity();
        Activity a = Robolectric.buildActivity(UserVideoActivity.class, open).setup().get();
        // Feed_ is a static list of UserVideoActivity, read directly as the loaded rows.
        until(() -> UserVideoActivity.Feed_.size() == 10);
        assertEquals("clip12", UserVideoActivity.Feed_.get(0).getStory());
        RecyclerView list = a.findViewById(R.id.feed_list);
        list.scrollBy(0, 100000);
        until(() -> UserVideoActivity.Feed_.size() == 12);
        assertEquals("clip1", UserVideoActivity.Feed_.get(11).getStory());

        list.scrollToPosition(0);
        AppStart.run(300);
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        first.itemView.findViewById(R.id.like_).performClick();
        // Waits for the row's like count, then checks the server's is_like for the same user.
        until(() -> UserVideoActivity.Feed_.get(0).getLikeCount().equals("1"));
        String id = UserVideoActivity.Feed_.get(0).getObjectId();
        assertEquals("1", video(id, ann).getString("is_like"));
        // The view is counted only after playback, so this waits rather than asserting at once.
        until(() -> video(id, ann).getInt("view") >= 1);

        first.itemView.findViewById(R.id.more_).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.del_yes).performClick();
        until(() -> UserVideoActivity.Feed_.size() == 11);
        // After the delete, the detail call has no Videos entry, so video() gives null.
        assertEquals(null, video(id, ann));
        // The owner's post list must still hold clip11, the next-newest video.
        assertTrue(call("vab_api.php?do=other_user_post&main_user_id=" + ann + "&other_user_id=" + ann + "&id=0&status=up")
                .contains("clip11"));
    }
}
