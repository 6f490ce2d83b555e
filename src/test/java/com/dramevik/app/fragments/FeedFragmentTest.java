/*
 * Tests the home feed, using the Seed rule for the users ann and bob and for its helpers that open
 * the main screen, find rows, pull to refresh and wait on a condition. FeedFragment.Feed_ is the
 * static list behind the feed, and the tests read it for page sizes. They cover a 10-video first
 * page, a second page and a refresh; the rows shown when ann follows no one, with following from a
 * row; the promotion banner and its closing, which stays in effect; and an ad on every fourth row,
 * together with a view being counted.
 */
package com.dramevik.app.fragments;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.dramevik.app.AppStart;
import com.dramevik.app.R;
import com.dramevik.app.Seed;
import com.dramevik.app.activities.BannerBroadcast;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.dramevik.app.Seed.main;
import static com.dramevik.app.Seed.pull;
import static com.dramevik.app.Seed.row;
import static com.dramevik.app.Seed.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedFragmentTest {

    @Rule
    public final Seed seed = new Seed();

    @Test
    public void firstPageNextPageAndPullToRefresh() throws Exception {
        // ann follows bob so that bob's videos reach ann's feed.
        Seed.follow(seed.ann, seed.bob);
        for (int i = 1; i <= 12; i++) Seed.video(seed.bob, "clip " + i, "");
        Activity main = main();
        // The first page holds 10 videos, newest first.
        assertEquals(10, FeedFragment.Feed_.size());
        assertEquals("clip 12", text(row(main, 0), R.id.tv_story));
        ((RecyclerView) main.findViewById(R.id.feed_list)).scrollBy(0, 100000);
        // Scrolling far down should load the last two.
        Seed.until(() -> FeedFragment.Feed_.size() == 12);
        assertEquals("clip 1", text(row(main, 11), R.id.tv_story));
        // ann's own new video must appear at the top after a refresh.
        Seed.video(seed.ann, "my own clip", "");
        pull(main);
        // Refreshing goes back to a single page of 10.
        assertEquals(10, FeedFragment.Feed_.size());
        assertEquals("my own clip", text(row(main, 0), R.id.tv_story));
    }

    @Test
    public void editorsChoiceWhenTheFeedAnswers3AndFollowFromARow() throws Exception {
        // ann follows no one here, yet bob's video is still expected as the first row.
        String v = Seed.video(seed.bob, "bob's pick", "");
        Activity main = main();
        View row = row(main, 0);
        assertEquals("bob's pick", text(row, R.id.tv_story));
        row.findViewById(R.id.iv_isfollow_status).performClick();
        // Waits until the server's detail for the video reports follow_status "1".
        Seed.until(() -> "1".equals(Seed.detail(v).getJSONObject("Videos").getString("follow_status")));
        pull(main);
        // After a refresh, the follow icon is drawn from tickblue.
        assertEquals(R.drawable.tickblue, shadowOf(((ImageView) row(main, 0).findViewById(R.id.iv_isfollow_status))
                .getDrawable()).getCreatedFromResId());
    }

    @Test
    public void promotionOpensTheBannerAndClosesForGood() throws Exception {
        Activity main = main();
        Seed.until(() -> main.findViewById(R.id.lay_promo).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.img_promo).performClick();
        Activity b = Robolectric.buildActivity(BannerBroadcast.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View page = b.getWindow().getDecorView();
        // Waits for the banner text to change from its "Announcement" placeholder.
        Seed.until(() -> !"Announcement".equals(text(page, R.id.banner_text)));
        assertEquals("Make a video, tag your friends and join this week's challenge.", text(page, R.id.banner_text));
        // Closing hides the promotion and stores actiPromo as false.
        main.findViewById(R.id.close_prom).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.lay_promo).getVisibility());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("actiPromo", true));
        // Reopening the feed through the menu must still leave the promotion hidden, because the
        // stored flag persists.
        main.findViewById(R.id.content_hamburger).performClick();
        main.findViewById(R.id.feed_group).performClick();
        AppStart.run(3000);
        assertEquals(View.GONE, main.findViewById(R.id.lay_promo).getVisibility());
    }

    @Test
    public void rowsPlayCountAViewAndEveryFourthRowHoldsAnAd() throws Exception {
        Seed.follow(seed.ann, seed.bob);
        for (int i = 1; i <= 9; i++) Seed.video(seed.bob, "clip " + i, "");
        Activity main = main();
        // With 9 rows, the ad view is visible at positions 0, 4 and 8 and gone on every other row.
        for (int p = 0; p < 9; p++)
            assertEquals("row " + p, p % 4 == 0 ? View.VISIBLE : View.GONE, row(main, p).findViewById(R.id.admobView).getVisibility());
        // Video 9, the newest and first row, must have its view count rise above "0" once rows
        // play.
        Seed.until(() -> !"0".equals(Seed.detail("9").getJSONObject("Videos").getString("view")));
    }
}
