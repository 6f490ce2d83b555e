/*
 * Checks what taps on home-feed rows do, against the server set up by the Seed rule: liking and
 * unliking a followed user's video, the once-a-day made-my-day badge, and deleting the user's own
 * video and own share. Each test seeds follows and videos, opens the main activity and clicks
 * inside a row. It then waits with Seed.until for FeedFragment's static Feed_ list or the toast
 * count to change before checking the server through detail.
 */
package com.dramevik.app.adapter;

import android.app.Activity;

import com.dramevik.app.R;
import com.dramevik.app.Seed;
import com.dramevik.app.fragments.FeedFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.dramevik.app.Seed.detail;
import static com.dramevik.app.Seed.main;
import static com.dramevik.app.Seed.pull;
import static com.dramevik.app.Seed.row;
import static com.dramevik.app.Seed.text;
import static org.junit.Assert.assertEquals;

/** What a user does with a video in the home feed (FeedAdapter's rows acting through FeedFragment). */
@RunWith(RobolectricTestRunner.class)
public class FeedAdapterTest {

    /**
     * A JUnit rule applied around each test; it supplies the seeded users.
     */
    @Rule
    public final Seed seed = new Seed();

    private String likes(String video) throws Exception {
        // Reads the count from the server's detail answer rather than from the row, so it shows
        // what was stored.
        return detail(video).getJSONObject("Videos").getString("like_count");
    }

    @Test
    public void likeAndUnlikeAreCountedAndShownAfterARefresh() throws Exception {
        Seed.follow(seed.ann, seed.bob);
        String v = Seed.video(seed.bob, "like me", "");
        Activity main = main();
        row(main, 0).findViewById(R.id.like_).performClick();
        // Waits for the feed model to change before asking the server, so the check does not race
        // the like request.
        Seed.until(() -> "1".equals(FeedFragment.Feed_.get(0).getLikeCount()));
        assertEquals("1", likes(v));
        // After a pull to refresh, the row's count is read from the server again.
        pull(main);
        assertEquals("1", text(row(main, 0), R.id.tv_like_count));
        row(main, 0).findViewById(R.id.like_).performClick();
        Seed.until(() -> "0".equals(FeedFragment.Feed_.get(0).getLikeCount()));
        assertEquals("0", likes(v));
    }

    @Test
    public void madeMyDayOnceADay() throws Exception {
        Seed.follow(seed.ann, seed.bob);
        Seed.video(seed.bob, "first", "");
        Seed.video(seed.bob, "second", "");
        Activity main = main();
        row(main, 0).findViewById(R.id.trophy).performClick();
        Seed.until(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("Successfully given this video a made my day badge", ShadowToast.getTextOfLatestToast());
        // A second badge on the same day, even for another video, is refused; waiting on the toast
        // count tells the two answers apart.
        row(main, 1).findViewById(R.id.trophy).performClick();
        Seed.until(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Made my day badge can be given once in a day. Try again the next day.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteOwnVideoAndOwnShare() throws Exception {
        Seed.follow(seed.ann, seed.bob);
        String orig = Seed.video(seed.bob, "bob's", "");
        // The logged-in user shares the followed user's video, so the feed holds three rows: the
        // user's own video, the share and the original.
        Seed.call("new_app_service.php", "do", "InsertShareVideos", "user_id", seed.ann, "share_video_id", orig);
        String mine = Seed.video(seed.ann, "mine", "");
        Activity main = main();
        assertEquals(3, FeedFragment.Feed_.size());
        // Deletes the top row twice, each time through the more menu's confirm button, waiting
        // until Feed_ shrinks to 2 and then to 1. n copies left because the lambda needs an
        // effectively final value.
        for (int left = 2; left > 0; left--) {
            row(main, 0).findViewById(R.id.more_).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.del_yes).performClick();
            int n = left;
            Seed.until(() -> FeedFragment.Feed_.size() == n);
        }
        // The detail call then answers ResponseCode 2 for the deleted video, only the original
        // remains, and its share count is back to 0.
        assertEquals("2", detail(mine).getString("ResponseCode"));
        assertEquals("bob's", FeedFragment.Feed_.get(0).getStory());
        assertEquals("0", detail(orig).getJSONObject("Videos").getString("share_count"));
    }
}
