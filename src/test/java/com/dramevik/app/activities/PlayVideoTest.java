/*
 * Checks that the video screen plays the clip named in its "videoUrl" extra and starts it again on
 * a tap once it has ended. Robolectric's ShadowMediaPlayer is told the clip lasts 2000 ms, so
 * after 500 ms of run time the view is playing, and after 2000 ms more it has stopped.
 */
package com.dramevik.app.activities;

import android.content.Intent;
import android.net.Uri;

import com.dramevik.app.AppStart;
import com.dramevik.app.R;
import com.dramevik.app.vtool.ScalableVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlayVideoTest {

    @Test
    public void playsFullScreenAndResumesOnTap() throws Exception {
        // The device's part: the clip the screen is given (on the web) lasts two seconds.
        String clip = "http://sampleapp.example/uploads/7.mp4";
        // MediaInfo(2000, 0) gives a 2000 ms duration and no preparation delay; the data source
        // must match the URI that the screen hands to the player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(clip)),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        PlayVideo play = Robolectric.buildActivity(PlayVideo.class,
                new Intent(RuntimeEnvironment.getApplication(), PlayVideo.class).putExtra("videoUrl", clip)).setup().get();
        ScalableVideoView video = play.findViewById(R.id.video_scalable);
        AppStart.run(500);
        assertTrue(video.isPlaying());
        AppStart.run(2000);
        assertFalse(video.isPlaying());
        // The tap alone must restart playback, with no extra run time before the check.
        video.performClick();
        assertTrue(video.isPlaying());
    }
}
