/*
 * Drives the explore screen's category sub-tab under Robolectric against a server held up by the
 * AppStart.Server rule. The single test seeds two users and twelve videos, opens the tab, and
 * checks three things in order: the recent-videos grid loading a second page, a thumbnail opening
 * the single-video screen, and a chosen category narrowing the grid. Each click or drag is
 * followed by AppStart.run so queued work and server answers settle before the next assertion.
 */
package com.dramevik.app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dramevik.app.AppStart;
import com.dramevik.app.R;
import com.dramevik.app.activities.SingleVideoPlayNotify;
import com.dramevik.app.utils.Feed;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExploreCategoryTest {

    /**
     * The rule wraps each test in a running AppStart.Server, which every ExploreTestData call
     * below depends on.
     */
    @Rule
    public final AppStart.Server server = new AppStart.Server();

    /** A finger drawn up the grid, as a user scrolls it. */
    private static void dragUp(View v) {
        // DOWN, each MOVE and UP share downTime t; event times step 10 ms apart, and UP comes at t
        // + 300.
        long t = SystemClock.uptimeMillis();
        // The drag starts at the horizontal centre, 10 px above the bottom edge.
        float x = v.getWidth() / 2f, y = v.getHeight() - 10;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            // y -= 30 is evaluated before the event is built, so the 20 moves carry the finger 600
            // px up from its start.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y -= 30, 0));
            // Idling the main looper after each move lets the view handle the scroll work for that
            // event before the next one arrives.
            shadowOf(Looper.getMainLooper()).idle();
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void recentVideosLoadMoreAndCategories() throws Exception {
        String ann = ExploreTestData.user("ann"), bob = ExploreTestData.user("bob");
        // Even-numbered clips get category "2" and odd ones "3", six of each; the ids are expected
        // to run 1 to 12 in posting order.
        for (int i = 1; i <= 12; i++) ExploreTestData.video(bob, "clip " + i, i % 2 == 0 ? "2" : "3");
        // Video 1 ("clip 1") is liked by ann, which the like flag checked after paging must
        // reflect.
        ExploreTestData.call("new_app_service.php", "do=Like&video_id=1&user_id=" + ann + "&status=like");
        Activity main = ExploreTestData.explore(ann, R.id.explr_category);
        GridView recent = main.findViewById(R.id.grid_feedList), categories = main.findViewById(R.id.category_grid);
        // The first page holds 10 of the 12 videos.
        assertEquals(10, recent.getAdapter().getCount());
        assertEquals(11, categories.getAdapter().getCount());

        // The selector toggles the category grid; this first click hides it.
        main.findViewById(R.id.rl_sel_category).performClick();
        assertEquals(View.GONE, categories.getVisibility());
        AppStart.run(300);
        // Dragging to the end of the grid should load the remaining two videos.
        dragUp(recent);
        AppStart.run(1000);
        assertEquals(12, recent.getAdapter().getCount());
        // feedList is the static list behind the grid, newest first, so index 11 is the oldest
        // video, clip 1.
        Feed oldest = ExploreCategory.feedList.get(11);
        assertEquals("clip 1", oldest.getStory());
        assertEquals("1", oldest.getIsLike());

        recent.getChildAt(0).findViewById(R.id.grid_imageview_thumb).performClick();
        Intent single = shadowOf(main).getNextStartedActivity();
        assertEquals(SingleVideoPlayNotify.class.getName(), single.getComponent().getClassName());
        // getChildAt(0) is the view at the first visible position, so the extra must be that
        // feed's object id.
        assertEquals(ExploreCategory.feedList.get(recent.getFirstVisiblePosition()).getObjectId(), single.getStringExtra("video_id"));

        main.findViewById(R.id.rl_sel_category).performClick();
        assertEquals(View.VISIBLE, categories.getVisibility());
        AppStart.run(300);
        // Position 1, the second category, is expected to be labelled Dance and to hold the videos
        // posted with category "2".
        categories.performItemClick(categories.getChildAt(1), 1, 1);
        AppStart.run(1000);
        assertEquals("Dance", ((TextView) main.findViewById(R.id.tv_category_selected)).getText().toString());
        assertEquals(View.GONE, categories.getVisibility());
        assertEquals(6, recent.getAdapter().getCount());
        // Every remaining video id is even, matching the six clips posted with category "2".
        for (Feed f : ExploreCategory.feedList) assertEquals(0, Integer.parseInt(f.getObjectId()) % 2);
    }
}
