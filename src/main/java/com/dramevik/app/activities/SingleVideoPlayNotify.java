/*
 * Shows one video by id and plays it in a loop. onCreate reads the extras, hides or wires the
 * challenge link, then builds the detail URL and starts VideoDetail on the thread pool. The URL
 * uses the private or public endpoint chosen by itsPrivate, then the video id and the user id from
 * default preferences "id". VideoDetail downloads the JSON in the background and, on the main
 * thread, either fills a Feed and passes it to showVideo or shows the unavailable text. showVideo
 * fills the texts and images and starts loading the stream. The poster and progress bar stay on
 * screen until the player is prepared.
 */
package com.dramevik.app.activities;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.squareup.picasso.Picasso;
import com.dramevik.app.R;
import com.dramevik.app.common.URLSupporter;
import com.dramevik.app.fragments.FeedFragment;
import com.dramevik.app.utils.Feed;
import com.dramevik.app.utils.Utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays one video, opened from a notification or an explore row with the extras "video_id",
 * "ch_id" and "itsPrivate" (int, 1 = private video). Its detail comes from the server's single
 * video call; the screen shows the poster until the video plays, with its user, caption, likes and
 * views, and a way to the challenge the video answers.
 */
public class SingleVideoPlayNotify extends AppCompatActivity {

    private static final String TAG = SingleVideoPlayNotify.class.getSimpleName();
    VideoView videoView;
    ImageView iv_poster, iv_user;
    ProgressBar pbar;
    TextView tv_username, tv_story, tv_likes, tv_views, tv_challenge;
    String video_id, ch_id;
    /**
     * Only an "itsPrivate" extra of exactly 1 gives true; a missing extra defaults to 0, which
     * means public.
     */
    Boolean itsPrivate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_video_notify);

        videoView = (VideoView) findViewById(R.id.single_video_view);
        iv_poster = (ImageView) findViewById(R.id.single_video_poster);
        iv_user = (ImageView) findViewById(R.id.single_video_user_image);
        pbar = (ProgressBar) findViewById(R.id.single_video_progress);
        tv_username = (TextView) findViewById(R.id.single_video_username);
        tv_story = (TextView) findViewById(R.id.single_video_story);
        tv_likes = (TextView) findViewById(R.id.single_video_likes);
        tv_views = (TextView) findViewById(R.id.single_video_views);
        tv_challenge = (TextView) findViewById(R.id.single_video_challenge);
        Utils.appfont(tv_username, this);
        Utils.appfont(tv_story, this);
        Utils.appfont(tv_likes, this);
        Utils.appfont(tv_views, this);
        Utils.appfont(tv_challenge, this);
        findViewById(R.id.single_video_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        video_id = getIntent().getStringExtra("video_id");
        ch_id = getIntent().getStringExtra("ch_id");
        itsPrivate = getIntent().getIntExtra("itsPrivate", 0) == 1;

        // A missing, "0" or empty challenge id means the video answers no challenge, so the link
        // is hidden. Otherwise a tap asks a new FeedFragment instance to fetch that challenge's
        // details, with this activity as context.
        if (ch_id == null || ch_id.equalsIgnoreCase("0") || ch_id.equalsIgnoreCase("")) {
            tv_challenge.setVisibility(View.GONE);
        } else {
            tv_challenge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new FeedFragment().getChallengeDetail(ch_id, SingleVideoPlayNotify.this);
                }
            });
        }

        SharedPreferences prefs1 = PreferenceManager.getDefaultSharedPreferences(this);
        // For example, video_id "57" and stored id "9" give the chosen endpoint followed by
        // "57&user_id=9". The endpoint constants must therefore end where a video id belongs.
        String url = (itsPrivate ? URLSupporter.SinglePrivateVideoDetail : URLSupporter.SingleVideoDetail)
                + video_id + "&user_id=" + prefs1.getString("id", "");
        new VideoDetail().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is paused when the screen leaves the foreground.
        videoView.pause();
    }

    private void showVideo(Feed feed) {
        tv_username.setText(feed.getUserName());
        tv_story.setText(feed.getStory());
        tv_likes.setText(getString(R.string.screens_likes, feed.getLikeCount()));
        tv_views.setText(getString(R.string.screens_views, feed.getChainVideoViews()));
        // With a blank thumbnail address, the poster keeps whatever the layout shows; otherwise
        // blur_img is shown while Picasso loads.
        if (feed.getThumbImageUrl().trim().length() > 0) {
            Picasso.with(this).load(feed.getThumbImageUrl()).placeholder(R.drawable.blur_img).into(iv_poster);
        }
        String userImage = feed.getProfile_image();
        if (userImage.trim().length() > 0) {
            // Facebook graph avatars are switched to https. Only a leading "http:" is replaced, so
            // an address that is already https is left unchanged.
            if (userImage.indexOf("graph.facebook.com") != -1) {
                userImage = userImage.replaceFirst("^http:", "https:");
            }
            Picasso.with(this).load(userImage).placeholder(R.drawable.default_avatar).into(iv_user);
        }

        // The listener is set before setVideoURI so it is in place when preparing finishes.
        // Looping is set on the prepared player, and the poster and progress bar are hidden only
        // when playback can start.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
                iv_poster.setVisibility(View.GONE);
                pbar.setVisibility(View.GONE);
                videoView.start();
            }
        });
        // The stream address is the thumbnailUrl field, which VideoDetail fills from "video_path".
        videoView.setVideoURI(Uri.parse(feed.getThumbnailUrl()));
    }

    private class VideoDetail extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Starts empty, so a failed request returns "". JSONObject rejects that, and the catch
            // branch shows the unavailable text.
            String contentAsString = "";
            HttpURLConnection conn = null;
            try {
                Log.d(TAG, params[0]);
                conn = (HttpURLConnection) new URL(params[0]).openConnection();
                conn.connect();
                contentAsString = Utils.responseServer(conn.getInputStream());
            } catch (IOException io) {
                io.printStackTrace();
            } finally {
                if (conn != null) {
                    // Disconnected in finally, so the connection is released on both success and
                    // failure.
                    conn.disconnect();
                }
            }
            return contentAsString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                JSONObject responsejson = new JSONObject(result);
                // Only a ResponseCode of "1" shows the video; any other code hides the progress
                // bar and shows the unavailable text.
                if (responsejson.getString("ResponseCode").equalsIgnoreCase("1")) {
                    JSONObject mJsonObject = responsejson.getJSONObject("Videos");
                    Feed feed = new Feed();
                    feed.setObjectId(mJsonObject.getString("id"));
                    feed.setUser_id(mJsonObject.getString("user_id"));
                    feed.setUserName(mJsonObject.getString("main_username"));
                    // Every "/large" in the avatar path becomes "/small", so ".../large/a.jpg"
                    // loads as ".../small/a.jpg".
                    feed.setProfile_image(mJsonObject.getString("user_imagepath").replace("/large", "/small"));
                    feed.setStory(mJsonObject.getString("story"));
                    feed.setThumbImageUrl(mJsonObject.getString("thumb_path"));
                    feed.setThumbnailUrl(mJsonObject.getString("video_path"));
                    feed.setLikeCount(mJsonObject.getString("like_count"));
                    feed.setChainVideoViews(mJsonObject.getString("view"));
                    showVideo(feed);
                } else {
                    pbar.setVisibility(View.GONE);
                    tv_story.setText(R.string.screens_video_unavailable);
                }
            } catch (JSONException je) {
                je.printStackTrace();
                pbar.setVisibility(View.GONE);
                tv_story.setText(R.string.screens_video_unavailable);
            }
        }
    }
}
