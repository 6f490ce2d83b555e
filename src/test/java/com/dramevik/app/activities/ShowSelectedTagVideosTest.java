package com.dramevik.app.activities;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dramevik.app.R;
import com.dramevik.app.Seed;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.dramevik.app.Seed.row;
import static com.dramevik.app.Seed.text;
import static com.dramevik.app.activities.ShowSelectedTagVideos.Feed_;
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
        for (int i = 1; i <= 12; i++) Seed.video(seed.cid, "old " + i + " #x" + i + " #y" + i, "");
        for (int i = 1; i <= 12; i++) Seed.video(seed.bob, "clip " + i + " #fun", "");
        Activity main = Seed.main();
        assertEquals("#fun", text(row(main, 0), R.id.scrollText1));
        row(main, 0).findViewById(R.id.scrollText1).performClick();
        Activity tag = Robolectric.buildActivity(ShowSelectedTagVideos.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View page = tag.getWindow().getDecorView();
        Seed.until(() -> Feed_.size() == 10 && text(page, R.id.scrollText1).equals("#fun"));
        assertEquals("#fun", text(page, R.id.tv_text));
        assertEquals("clip 12 #fun", Feed_.get(0).getStory());
        ((RecyclerView) tag.findViewById(R.id.feed_list)).scrollBy(0, 100000);
        Seed.until(() -> Feed_.size() == 12);
        assertEquals("clip 1 #fun", Feed_.get(11).getStory());
        String picked = text(page, R.id.scrollText20);
        page.findViewById(R.id.scrollText20).performClick();
        Seed.until(() -> Feed_.size() == 1);
        assertEquals(picked, text(page, R.id.tv_text));
        assertTrue(picked.matches("#[xy]\\d+") && (Feed_.get(0).getStory() + " ").contains(picked + " "));
    }
}
