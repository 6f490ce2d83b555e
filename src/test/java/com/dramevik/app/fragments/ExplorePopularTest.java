/*
 * Tests the explore screen's default sub-tab, which holds three horizontal rails: videos, people
 * and a "chain" rail that the test name calls editors' choice. The first test taps each rail in
 * turn: a video opens FeedActivity scrolled to the tapped position, a person opens that user's
 * profile, and the chain rail loads a second page when scrolled and opens a single-video screen.
 * The second test writes a url straight into the server's store and checks that the feed's link
 * icon opens it as a view intent with an http scheme added. Started screens are built from the
 * intents captured by the Robolectric shadow.
 */
package com.dramevik.app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dramevik.app.AppStart;
import com.dramevik.app.R;
import com.dramevik.app.activities.FeedActivity;
import com.dramevik.app.activities.ProfileActivity;
import com.dramevik.app.activities.ProfileActivityTest;
import com.dramevik.app.activities.SingleVideoPlayNotify;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExplorePopularTest {

    @Rule
    public final AppStart.Server server = new AppStart.Server();

    /**
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, so the
     * rail must already have scrolled the position into view.
     */
    private static void tap(RecyclerView rail, int position) {
        rail.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.img_Thumbnail).performClick();
    }

    /**
     * Collects the texts shown anywhere in the activity's window, for containment checks.
     */
    private static List<String> texts(Activity a) {
        return AppStart.texts(a.getWindow().getDecorView(), new ArrayList<String>());
    }

    @Test
    public void popularVideosPeopleAndEditorsChoice() throws Exception {
        String ann = ExploreTestData.user("ann"), bob = ExploreTestData.user("bob");
        // All twelve videos share category "1".
        for (int i = 1; i <= 12; i++) ExploreTestData.video(bob, "clip " + i, "1");
        // Video 1 gets one view through the server before the screen opens.
        ExploreTestData.call("new_v_api.php", "do=video_view&video_id=1");
        Activity main = ExploreTestData.explore(ann, 0);
        RecyclerView videos = main.findViewById(R.id.recycle_video), people = main.findViewById(R.id.recycle_people),
                chain = main.findViewById(R.id.recycle_chain);
        // The videos rail holds all twelve at once, unlike the 10-item pages elsewhere.
        assertEquals(12, videos.getAdapter().getItemCount());
        assertTrue(texts(main).containsAll(Arrays.asList("clip 1", "clip 12", "bob")));

        // Position 1 is the second video in the rail.
        tap(videos, 1);
        Intent feed = shadowOf(main).getNextStartedActivity();
        assertEquals(FeedActivity.class.getName(), feed.getComponent().getClassName());
        Activity feedScreen = Robolectric.buildActivity(FeedActivity.class, feed).setup().get();
        AppStart.run(1000);
        RecyclerView list = feedScreen.findViewById(R.id.feed_list);
        assertEquals(12, list.getAdapter().getItemCount());
        // The feed opens scrolled to index 1, the same position that was tapped in the rail.
        assertEquals(1, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        assertTrue(texts(feedScreen).contains("clip 12"));

        tap(people, 0);
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The profile intent carries the tapped person's id, here bob's.
        assertEquals(bob, profile.getStringExtra("user_id"));

        // The chain rail's first page holds 10 entries.
        assertEquals(10, chain.getAdapter().getItemCount());
        // Scrolling 5000 px right reaches the end of the rail and should fetch the last two
        // entries.
        chain.scrollBy(5000, 0);
        AppStart.run(1000);
        assertEquals(12, chain.getAdapter().getItemCount());
        // A second scroll brings position 11 into layout so that tap can find its view holder.
        chain.scrollBy(5000, 0);
        AppStart.run(500);
        tap(chain, 11);
        Intent single = shadowOf(main).getNextStartedActivity();
        // The last of the twelve chain entries is expected to be video 2.
        assertEquals("2", single.getStringExtra("video_id"));
        Activity singleScreen = Robolectric.buildActivity(SingleVideoPlayNotify.class, single).setup().get();
        AppStart.run(1000);
        assertTrue(texts(singleScreen).contains("clip 2"));
    }

    @Test
    public void linkIconOpensTheVideosLink() throws Exception {
        String ann = ExploreTestData.user("ann"), bob = ExploreTestData.user("bob");
        // Sets the "url" field of the new video's record directly in the server's store, with no
        // scheme.
        ProfileActivityTest.setInStore(server.server, "videos", Integer.valueOf(ExploreTestData.video(bob, "clip", "1")), "url", "example.com");
        Activity main = ExploreTestData.explore(ann, 0);
        // The only video sits at position 0.
        tap((RecyclerView) main.findViewById(R.id.recycle_video), 0);
        Activity feedScreen = Robolectric.buildActivity(FeedActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        AppStart.run(1000);
        ((RecyclerView) feedScreen.findViewById(R.id.feed_list)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.link).performClick();
        Intent link = shadowOf(feedScreen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://example.com", link.getDataString());
    }
}
