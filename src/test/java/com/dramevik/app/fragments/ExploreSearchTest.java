/*
 * Tests the explore search sub-tab against a server started before each test and stopped after it.
 * setUp registers three users and posts three videos: one by carl whose story is "sunset" followed
 * by nineteen one-off tags, and two tagged #fun, one by carl and one by bobby. It then opens the
 * search sub-tab and keeps the result list. The search helper types into the box and presses the
 * search button, and the tests use it to cover people search with follow toggling, video search
 * with liking, playback and following, the first trending hashtag, and an empty query.
 */
package com.dramevik.app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.VideoView;

import com.dramevik.app.AppStart;
import com.dramevik.app.R;
import com.dramevik.app.activities.ShowSelectedTagVideos;
import com.dramevik.server.AppServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExploreSearchTest {

    /**
     * JUnit builds a new instance for each test, so these fields are filled by setUp and hold
     * state for one test only.
     */
    AppServer server;
    String ann, bobby, carl;
    Activity main;
    RecyclerView results;

    @Before
    public void setUp() throws Exception {
        // The server is started here rather than by a rule, and tearDown must stop it.
        server = AppStart.startServer();
        ann = ExploreTestData.user("ann");
        bobby = ExploreTestData.user("bobby");
        carl = ExploreTestData.user("carl");
        StringBuilder tags = new StringBuilder("sunset");
        // Builds "sunset #t1 #t2 … #t19": nineteen distinct tags, each used once, while #fun is
        // the one tag used on two videos.
        for (int i = 1; i <= 19; i++) tags.append(" #t").append(i);
        ExploreTestData.video(carl, tags.toString(), "1");
        ExploreTestData.video(carl, "walk on the beach #fun", "1");
        ExploreTestData.video(bobby, "beach party #fun", "1");
        // Opens explore, then its search sub-tab.
        main = ExploreTestData.explore(ann, R.id.explr_search);
        results = main.findViewById(R.id.search_list);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Each search waits 1000 ms for the server's answer before returning.
     */
    private void search(String text) throws Exception {
        ((EditText) main.findViewById(R.id.ed_searchbox)).setText(text);
        main.findViewById(R.id.btn).performClick();
        AppStart.run(1000);
    }

    /**
     * The row must be laid out; otherwise the view holder lookup returns null.
     */
    private View row(int position, int id) {
        return results.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /**
     * Returns the follower list JSON as text, so callers can look for the "username":"ann"
     * substring.
     */
    private static String followers(String user) throws Exception {
        return ExploreTestData.call("new_v_api.php", "do=follower_list&user_id=" + user).toString();
    }

    /**
     * Only texts inside the result list are collected, not the whole window.
     */
    private List<String> shown() {
        return AppStart.texts(results, new ArrayList<String>());
    }

    @Test
    public void searchPeopleThenFollowAndUnfollow() throws Exception {
        // In the default people mode, "bob" matches bobby only.
        search("bob");
        assertEquals(1, results.getAdapter().getItemCount());
        assertTrue(shown().contains("bobby"));
        // The same button follows on the first click and unfollows on the second.
        row(0, R.id.iv_followButton).performClick();
        AppStart.run(1000);
        assertTrue(followers(bobby).contains("\"username\":\"ann\""));
        row(0, R.id.iv_followButton).performClick();
        AppStart.run(1000);
        assertFalse(followers(bobby).contains("\"username\":\"ann\""));
    }

    @Test
    public void searchVideosThenLikeViewAndFollow() throws Exception {
        // Switches the search to videos.
        main.findViewById(R.id.video_Search).performClick();
        search("beach");
        // Two stories contain "beach"; row 0 is bobby's "beach party #fun", which is video 3, the
        // newest.
        assertEquals(2, results.getAdapter().getItemCount());
        assertTrue(shown().contains("beach party #fun"));

        row(0, R.id.like_).performClick();
        AppStart.run(1000);
        // The like must reach the server for video 3.
        assertTrue(ExploreTestData.call("new_app_service.php", "do=like_users_list&video_id=3").toString().contains("\"ann\""));

        row(0, R.id.placeholder).performClick();
        VideoView player = (VideoView) row(0, R.id.VideoViewList);
        // Robolectric does not prepare the video on its own, so the prepared callback is fired by
        // hand to let playback proceed.
        shadowOf(player).getOnPreparedListener().onPrepared(new MediaPlayer());
        AppStart.run(1000);
        JSONObject video = ExploreTestData.call("new_v_api.php", "do=single_video_detail&video_id=3").getJSONObject("Videos");
        assertEquals(video.getString("video_path"), shadowOf(player).getVideoURIString());
        // Playing the row counts one view on the server.
        assertEquals("1", video.getString("view"));

        // Following from a video row follows that video's author, bobby.
        row(0, R.id.iv_isfollow_status).performClick();
        AppStart.run(1000);
        assertTrue(followers(bobby).contains("\"username\":\"ann\""));
    }

    @Test
    public void trendingHashtagOpensItsVideos() throws Exception {
        // scrollText1 is the first trending slot, expected to hold #fun.
        main.findViewById(R.id.scrollText1).performClick();
        Intent tag = shadowOf(main).getNextStartedActivity();
        assertEquals("#fun", tag.getStringExtra("tag"));
        Activity tagScreen = Robolectric.buildActivity(ShowSelectedTagVideos.class, tag).setup().get();
        AppStart.run(1000);
        List<String> texts = AppStart.texts(tagScreen.getWindow().getDecorView(), new ArrayList<String>());
        assertTrue(texts.contains("beach party #fun"));
    }

    @Test
    public void emptySearchMakesNoCallAndLeadingHashIsDropped() throws Exception {
        main.findViewById(R.id.video_Search).performClick();
        // "#beach" finds the same two videos as "beach", so the leading # is dropped before
        // searching.
        search("#beach");
        assertEquals(2, results.getAdapter().getItemCount());
        EditText box = main.findViewById(R.id.ed_searchbox);
        // An empty query is submitted both by the button and by the keyboard's search action.
        box.setText("");
        main.findViewById(R.id.btn).performClick();
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The progress bar stays GONE, so neither submission started a request.
        assertEquals(View.GONE, main.findViewById(R.id.pbar).getVisibility());
        AppStart.run(1000);
        // After waiting, the earlier two results are still shown.
        assertEquals(2, results.getAdapter().getItemCount());
    }
}
