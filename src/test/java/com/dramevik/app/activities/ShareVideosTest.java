/*
 * Checks sharing a followed user's video from the feed against the seeded server. An unticked
 * timeline share leaves share_count at "0", while a ticked one raises it to "1" and gives the
 * sharer's follower a notification. A repeat share is refused with a toast and leaves the count at
 * "1". The Seed rule supplies the users and the server calls, and share() drives one pass through
 * the share screen, then waits on the caller's condition.
 */
package com.dramevik.app.activities;

import android.app.Activity;
import android.widget.CheckBox;

import com.dramevik.app.AppStart;
import com.dramevik.app.R;
import com.dramevik.app.Seed;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static com.dramevik.app.Seed.row;
import static com.dramevik.app.Seed.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareVideosTest {

    @Rule
    public final Seed seed = new Seed();

    private static String shares(String video) throws Exception {
        // share_count comes back as the server's string, so the test compares "0" and "1" as text.
        return Seed.detail(video).getJSONObject("Videos").getString("share_count");
    }

    /** cid's notifications (cid follows ann). */
    private JSONArray notes() throws Exception {
        return Seed.call("new_v_api.php", "do", "notifications_new", "user_id", seed.cid).getJSONArray("data");
    }

    /** Opens the share screen from the feed row's share button, unticks "share on my timeline" or not, and leaves by Skip. */
    private static void share(Activity main, boolean timeline, Callable<Boolean> then) throws Exception {
        row(main, 0).findViewById(R.id.share_).performClick();
        Activity share = Robolectric.buildActivity(ShareVideos.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Waits until the screen shows the video's story, so the checkbox and Skip act on a loaded
        // screen.
        Seed.until(() -> "share me".equals(text(share.getWindow().getDecorView(), R.id.tv_story)));
        if (!timeline) ((CheckBox) share.findViewById(R.id.chkbutton)).setChecked(false);
        share.findViewById(R.id.share_skip).performClick();
        Seed.until(then);
    }

    @Test
    public void shareWithFollowersOnceAndNotWhenUnticked() throws Exception {
        Seed.follow(seed.ann, seed.bob);
        Seed.follow(seed.cid, seed.ann);
        String v = Seed.video(seed.bob, "share me", "");
        Activity main = Seed.main();
        // This pass has no condition to wait on, so a fixed 3000 ms run gives any request time to
        // finish before the count is read.
        share(main, false, () -> true);
        AppStart.run(3000);
        assertEquals("0", shares(v));
        // Waits until cid has a notification, which only a counted timeline share produces here.
        share(main, true, () -> notes().length() > 0);
        assertEquals("1", shares(v));
        assertEquals("ann shared a video", notes().getJSONObject(0).getString("text"));
        int toasts = ShadowToast.shownToastCount();
        // The wait compares against the count from before this pass, so it ends only on a new
        // toast.
        share(main, true, () -> ShadowToast.shownToastCount() > toasts);
        assertEquals("1", shares(v));
        assertEquals("You have already shared this video", ShadowToast.getTextOfLatestToast());
    }
}
