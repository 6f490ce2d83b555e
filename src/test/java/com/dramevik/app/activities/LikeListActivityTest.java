/*
 * Checks the lists of who liked or shared a feed video. The Seed rule supplies the test users and
 * server calls. The test first checks that tapping a zero count opens nothing, then has two users
 * like and share the video, refreshes the feed and opens both lists through open.
 */
package com.dramevik.app.activities;

import android.app.Activity;
import android.widget.ListView;

import com.dramevik.app.R;
import com.dramevik.app.Seed;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static com.dramevik.app.Seed.row;
import static com.dramevik.app.Seed.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Who liked or shared a video, opened from its counts in the feed. */
@RunWith(RobolectricTestRunner.class)
public class LikeListActivityTest {

    /**
     * Holds the ids of the test users (ann, bob, cid) that the server calls are made with.
     */
    @Rule
    public final Seed seed = new Seed();

    /** Taps the count: the list's title, then the names it shows. */
    private static List<String> open(Activity main, int count) throws Exception {
        row(main, 0).findViewById(count).performClick();
        Activity list = Robolectric.buildActivity(LikeListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView names = list.findViewById(R.id.lvList);
        // The names load after the screen opens, so the helper polls until the adapter has rows.
        Seed.until(() -> names.getAdapter().getCount() > 0);
        List<String> out = Seed.names(names, R.id.likers_textview_name);
        // The title goes in front, so a result reads as the title followed by the names.
        out.add(0, text(list.getWindow().getDecorView(), R.id.tv_text));
        return out;
    }

    @Test
    public void likersAndSharersOfAVideo() throws Exception {
        Seed.follow(seed.ann, seed.bob);
        String v = Seed.video(seed.bob, "popular one", "");
        Activity main = Seed.main();
        // Before anyone shares the video, tapping its share count must start nothing.
        row(main, 0).findViewById(R.id.tv_share_count).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        // Both users like and share the video, so each list should name the same two users in this
        // order.
        for (String u : new String[]{seed.ann, seed.cid}) {
            Seed.call("new_app_service.php", "do", "Like", "video_id", v, "user_id", u, "status", "like");
            Seed.call("new_app_service.php", "do", "InsertShareVideos", "user_id", u, "share_video_id", v);
        }
        // Reloads the feed so its first row carries the new counts before they are tapped.
        Seed.pull(main);
        assertEquals(Arrays.asList("LIKES", "ann", "cid"), open(main, R.id.tv_like_count));
        assertEquals(Arrays.asList("SHARES", "ann", "cid"), open(main, R.id.tv_share_count));
    }
}
