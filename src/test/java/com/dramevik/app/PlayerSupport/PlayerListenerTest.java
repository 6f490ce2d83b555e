/*
 * Plays a two-second media through PlayerListener built on ExtractorRendererBuilder and records
 * each playback state its listener reports. ShadowMediaPlayer is given the media's info, a 2000 ms
 * length and a 100 ms preparation, keyed by the URI with a User-Agent of Dramevik. That is the
 * same agent string the builder gets. Idling the main looper for three seconds covers the 100 ms
 * of preparing plus the two seconds of playback.
 */
package com.dramevik.app.PlayerSupport;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.google.android.exoplayer.ExoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerListenerTest {

    @Test
    public void playingAVideoToItsEndReportsPreparingReadyEnded() {
        Context context = RuntimeEnvironment.getApplication();
        Uri uri = Uri.parse("http://sampleapp.example/uploads/login_video.mp4");
        // The device's decoder: a two-second media that takes 100 ms to prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri,
                Collections.singletonMap("User-Agent", "Dramevik")), new ShadowMediaPlayer.MediaInfo(2000, 100));

        final List<Integer> states = new ArrayList<>();
        PlayerListener player = new PlayerListener(new ExtractorRendererBuilder(context, "Dramevik", uri));
        player.addListener(new PlayerListener.Listener() {
            @Override
            public void onStateChanged(boolean playWhenReady, int playbackState) {
                states.add(playbackState);
            }

            @Override
            public void onError(Exception e) {
                // Any error fails the test at once, instead of only leaving the state list short.
                throw new AssertionError(e);
            }

            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            }
        });
        player.prepare();
        player.setPlayWhenReady(true);
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);

        // Comparing the whole list rules out repeated or extra states. Exactly these three
        // transitions, in this order, must be reported.
        assertEquals(Arrays.asList(ExoPlayer.STATE_PREPARING, ExoPlayer.STATE_READY, ExoPlayer.STATE_ENDED), states);
        assertEquals(ExoPlayer.STATE_ENDED, player.getPlaybackState());
        player.release();
    }
}
