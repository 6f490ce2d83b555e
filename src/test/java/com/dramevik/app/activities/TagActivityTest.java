/*
 * Posts a video by bob that tags ann and cid, then opens its tag list from the row on the popular
 * screen. It checks the row's count of "2", the list's title and the tagged names in order.
 */
package com.dramevik.app.activities;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.dramevik.app.R;
import com.dramevik.app.Seed;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.dramevik.app.Seed.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TagActivityTest {

    @Rule
    public final Seed seed = new Seed();

    @Test
    public void whoIsTaggedInAVideo() throws Exception {
        // The tagged people are passed as a comma-joined list of their ids.
        Seed.video(seed.bob, "with friends", seed.ann + "," + seed.cid);
        Activity pop = Seed.popular(Seed.main());
        View row = ((RecyclerView) pop.findViewById(R.id.feed_list)).getChildAt(0);
        assertEquals("2", text(row, R.id.tv_tag_count));
        row.findViewById(R.id.tag_lay).performClick();
        Activity tags = Robolectric.buildActivity(TagActivity.class, shadowOf(pop).getNextStartedActivity()).setup().get();
        ListView list = tags.findViewById(R.id.lvList);
        // The list fills after a server call, so the title and names are read only once the
        // adapter has rows.
        Seed.until(() -> list.getAdapter().getCount() > 0);
        assertEquals("TAG PEOPLE", text(tags.getWindow().getDecorView(), R.id.tv_text));
        assertEquals(Arrays.asList("ann", "cid"), Seed.names(list, R.id.likers_textview_name));
    }
}
