/*
 * Tests the hashtag screen. Opened from a feed row's tag, it loads that tag's videos newest first
 * in pages of 10 and fetches the rest on scrolling to the end. It also lists trending tags, and
 * clicking one reloads the list for that tag. A second test opens two tag screens at once and
 * checks that paging one leaves the other's list alone. Waits go through Seed.until, and tag.Feed_
 * is read directly as the loaded list.
 */
package com.dramevik.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dramevik.app.AppStart;
import com.dramevik.app.R;
import com.dramevik.app.Seed;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.dramevik.app.Seed.row;
import static com.dramevik.app.Seed.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShowSelectedTagVideosTest {

    @Rule
    public final Seed seed = new Seed();

    @Test
    public void videosOfAHashtagWithPagingAndTheTrendingTags() throws Exception {
        Seed.follow(seed.ann, seed.bob);
        // cid's twelve videos carry unique tags such as #x3 and #y3, so trending shows tags
        // besides #fun; bob's twelve #fun clips fill ann's feed, since she follows bob.
        for (int i = 1; i <= 12; i++) Seed.video(seed.cid, "old " + i + " #x" + i + " #y" + i, "");
        for (int i = 1; i <= 12; i++) Seed.video(seed.bob, "clip " + i + " #fun", "");
        Activity main = Seed.main();
        assertEquals("#fun", text(row(main, 0), R.id.scrollText1));
        row(main, 0).findViewById(R.id.scrollText1).performClick();
        ShowSelectedTagVideos tag = Robolectric.buildActivity(ShowSelectedTagVideos.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View page = tag.getWindow().getDecorView();
        // The 12 matching videos give a first page of 10; the text check also waits for the
        // trending list to be filled.
        Seed.until(() -> tag.Feed_.size() == 10 && text(page, R.id.scrollText1).equals("#fun"));
        assertEquals("#fun", text(page, R.id.tv_text));
        assertEquals("clip 12 #fun", tag.Feed_.get(0).getStory());
        ((RecyclerView) tag.findViewById(R.id.feed_list)).scrollBy(0, 100000);
        Seed.until(() -> tag.Feed_.size() == 12);
        assertEquals("clip 1 #fun", tag.Feed_.get(11).getStory());
        String picked = text(page, R.id.scrollText20);
        page.findViewById(R.id.scrollText20).performClick();
        Seed.until(() -> tag.Feed_.size() == 1);
        assertEquals(picked, text(page, R.id.tv_text));
        // The picked tag is one of cid's unique tags, so exactly one video matches. The appended
        // space keeps "#x1" from matching inside "#x12".
        assertTrue(picked.matches("#[xy]\\d+") && (tag.Feed_.get(0).getStory() + " ").contains(picked + " "));
    }

    private static int shown(Activity tag) {
        // Reads each screen's own adapter, so the two screens' lists are counted apart.
        return ((RecyclerView) tag.findViewById(R.id.feed_list)).getAdapter().getItemCount();
    }

    @Test
    public void aSecondTagScreenLeavesTheFirstOnesListAlone() throws Exception {
        for (int i = 1; i <= 12; i++) Seed.video(seed.bob, "clip " + i + " #fun", "");
        Seed.video(seed.bob, "solo #x", "");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ShowSelectedTagVideos.class);
        Activity fun = Robolectric.buildActivity(ShowSelectedTagVideos.class, open.putExtra("tag", "#fun")).setup().get();
        Seed.until(() -> shown(fun) == 10);
        Activity x = Robolectric.buildActivity(ShowSelectedTagVideos.class, new Intent(open).putExtra("tag", "#x")).setup().get();
        Seed.until(() -> shown(x) == 1);
        ((RecyclerView) fun.findViewById(R.id.feed_list)).scrollBy(0, 100000);
        // Nothing marks the end of paging here, so a fixed run gives the second page time to
        // arrive before both counts are read.
        AppStart.run(3000);
        assertEquals(12, shown(fun));
        assertEquals(1, shown(x));
    }
}
