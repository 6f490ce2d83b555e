package com.dramevik.app.activities;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.dramevik.app.R;
import com.dramevik.app.vtool.ScalableVideoView;

/**
 * Plays the video whose address comes in the "videoUrl" extra, starting playback once preparation
 * completes. Tapping the view starts it again if it is not playing. Any exception while setting up
 * is printed, and the screen is left without a video.
 */
public class PlayVideo extends AppCompatActivity {

    ScalableVideoView video_view;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);

        video_view=(ScalableVideoView)findViewById(R.id.video_scalable);

        try {
            video_view.setDataSource(PlayVideo.this,
                    Uri.parse(getIntent().getStringExtra("videoUrl")));

            // Playback starts from the prepared callback, since starting before the player is
            // prepared has no media to play.
            video_view.prepare(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    video_view.start();
                }
            });
            video_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checking isPlaying first means a tap during playback does nothing, while a
                    // tap after the video ends or stops starts it again.
                    if(!video_view.isPlaying()) {
                        video_view.start();
                    }
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
