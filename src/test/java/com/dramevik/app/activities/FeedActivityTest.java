/*
 * Tests FeedActivity's full-screen lists with videos posted through Seed. FeedActivity.Feed_ is
 * the static list the screen fills. row looks up a video by its story there, scrolls the
 * RecyclerView to it and returns its bound item view. One test opens Popular from main, likes and
 * follows from a row, waits for a counted view and deletes the user's own video. The other opens
 * Recent and Editor's choice from explore through chain extras.
 */
package com.dramevik.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dramevik.app.AppStart;
import com.dramevik.app.R;
import com.dramevik.app.Seed;
import com.dramevik.app.fragments.ExploreCategory;
import com.dramevik.app.utils.Feed;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.dramevik.app.Seed.text;
import static org.junit.Assert.assertEquals;

/** The full-screen lists (Popular, Recent, Editor's choice) and what a user does with their videos. */
@RunWith(RobolectricTestRunner.class)
public class FeedActivityTest {

    @Rule
    public final Seed seed = new Seed();

    private static JSONObject video(String id) throws Exception {
        return Seed.detail(id).getJSONObject("Videos");
    }

    private static Feed feed(String story) {
        // Linear search by story; with no match it returns null, which makes indexOf give -1 in
        // row.
        for (Feed f : FeedActivity.Feed_) if (f.getStory().equals(story)) return f;
        return null;
    }

    /** The row of the video with the given story, scrolled into view. */
    private static View row(Activity a, String story) throws Exception {
        int p = FeedActivity.Feed_.indexOf(feed(story));
        RecyclerView list = a.findViewById(R.id.feed_list);
        // The row is scrolled to and the looper run, because findViewHolderForAdapterPosition only
        // finds rows that are laid out.
        list.scrollToPosition(p);
        AppStart.run(500);
        return list.findViewHolderForAdapterPosition(p).itemView;
    }

    @Test
    public void popularFromExploreLikeFollowCountAViewAndDeleteOwn() throws Exception {
        String bobs = Seed.video(seed.bob, "bob's", ""), mine = Seed.video(seed.ann, "mine", "");
        Activity pop = Seed.popular(Seed.main());
        assertEquals("POPULAR VIDEOS", text(pop.getWindow().getDecorView(), R.id.tv_text));
        row(pop, "bob's").findViewById(R.id.like_).performClick();
        // A like first updates the Feed item's count, then the server's like_count is checked.
        Seed.until(() -> "1".equals(feed("bob's").getLikeCount()));
        assertEquals("1", video(bobs).getString("like_count"));
        // Opening the list makes the server count a view of bob's video.
        Seed.until(() -> !"0".equals(video(bobs).getString("view")));
        row(pop, "bob's").findViewById(R.id.iv_isfollow_status).performClick();
        Seed.until(() -> "1".equals(video(bobs).getString("follow_status")));
        row(pop, "mine").findViewById(R.id.more_).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.del_yes).performClick();
        // Deleting removes the video from Feed_, leaving only bob's.
        Seed.until(() -> FeedActivity.Feed_.size() == 1);
        // The detail call for the deleted video now answers with ResponseCode "2".
        assertEquals("2", Seed.detail(mine).getString("ResponseCode"));
    }

    @Test
    public void recentAndEditorsChoiceListTheServersVideos() throws Exception {
        Seed.video(seed.bob, "bob's", "");
        Seed.video(seed.ann, "mine", "");
        Activity main = Seed.explore(Seed.main(), R.id.explr_category);
        // Explore's list is loaded first, so the later check can show the full-screen lists leave
        // it unchanged.
        Seed.until(() -> ExploreCategory.feedList.size() == 2);
        // chains and titles pair by index: chain "2" shows Recent, chain "1" shows Editor's
        // choice.
        String[] chains = {"2", "1"}, titles = {"RECENT VIDEOS", "EDITOR'S CHOICE"};
        for (int c = 0; c < 2; c++) {
            // pos "0" and the chain value are the extras the list reads to choose what to show.
            Intent i = new Intent(main, FeedActivity.class).putExtra("pos", "0").putExtra("chain", chains[c]);
            Activity list = Robolectric.buildActivity(FeedActivity.class, i).setup().get();
            Seed.until(() -> FeedActivity.Feed_.size() == 2);
            assertEquals(titles[c], text(list.getWindow().getDecorView(), R.id.tv_text));
            assertEquals("mine", text(row(list, "mine"), R.id.tv_story));
            assertEquals("bob's", text(row(list, "bob's"), R.id.tv_story));
        }
        // Opening these lists leaves explore's feedList at its two videos.
        assertEquals(2, ExploreCategory.feedList.size());
    }
}
