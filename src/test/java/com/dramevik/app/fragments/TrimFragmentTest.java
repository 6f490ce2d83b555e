/*
 * Checks that dragging the two thumbs of TrimFragment's RangeSeekBar selects the
 * quarter-to-three-quarters cut of an 8-second clip. Robolectric's media shadows are given the
 * clip's duration and frames, and the fragment is added to a bare Activity with the path as its
 * videoPath argument. The bar, TrimFragment's static progress fields and the start and end labels
 * are then checked.
 */
package com.dramevik.app.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dramevik.app.AppStart;
import com.dramevik.app.R;
import com.dramevik.app.vtool.RangeSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TrimFragmentTest {

    /**
     * Sends a down, a move to the midpoint and an up, 50 ms apart, at the bar's vertical middle,
     * as one gesture that shares the down time t.
     */
    private static void drag(View bar, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void draggingTheThumbsSelectsTheCut() throws Exception {
        // The device's part: an 8-second video that the retriever and the player know.
        String path = "/sdcard/testifyDir/clip.mp4";
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
        // Frame times are in microseconds: x = 0 gives 1000 us and x = 7 gives 7,001,000 us, so
        // there is one frame per second of the clip.
        for (int x = 0; x < 8; x++)
            ShadowMediaMetadataRetriever.addFrame(path, 1000 + x * 1000000L, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        // MediaInfo takes the duration in ms and a preparation delay, here 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(8000, 0));

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(host);
        frame.setId(R.id.frame_layout);
        host.setContentView(frame);
        TrimFragment trim = new TrimFragment();
        Bundle args = new Bundle();
        args.putString("videoPath", path);
        trim.setArguments(args);
        // commitNow runs the transaction at once, so the fragment's views exist before the bar is
        // looked up.
        host.getFragmentManager().beginTransaction().replace(R.id.frame_layout, trim).commitNow();
        AppStart.run(200);

        RangeSeekBar<?> bar = host.findViewById(R.id.seekbarDouble);
        // r is 10 dp in pixels and w is the width between the two insets, so r + 0.25w and r +
        // 0.75w map to 2000 and 6000 of the 8000 ms. For a 320 px bar at density 1, r = 10 and w =
        // 300, so the thumbs move to 85 and 235.
        float r = 10 * host.getResources().getDisplayMetrics().density, w = bar.getWidth() - 2 * r;
        drag(bar, r, r + 0.25f * w);
        drag(bar, r + w, r + 0.75f * w);

        assertEquals(2000, bar.getSelectedMinValue());
        assertEquals(6000, bar.getSelectedMaxValue());
        assertEquals(2000, TrimFragment.leftProgress);
        assertEquals(6000, TrimFragment.rightProgress);
        assertEquals("0:02", ((TextView) host.findViewById(R.id.v_start)).getText().toString());
        assertEquals("0:06", ((TextView) host.findViewById(R.id.v_end)).getText().toString());
        assertEquals(View.GONE, host.findViewById(R.id.pseudo_stick_left).getVisibility());
    }
}
