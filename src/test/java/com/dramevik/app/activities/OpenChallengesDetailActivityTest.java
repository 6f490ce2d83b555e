/*
 * Tests the challenge detail screen end to end against the server from the AppStart.Server rule.
 * The static helpers open the first challenge from the drawer's list, set up a challenge with one
 * response, fake a recorded video on the device, and find the last start of a given service. The
 * first test takes part in a challenge, posts the video through the posting screen and both upload
 * services, then checks as a third user that the response is listed and that its author can be
 * followed. The other two tests check that reopening lists each response once and that a like is
 * counted.
 */
package com.dramevik.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dramevik.app.AppStart;
import com.dramevik.app.MyService.UploadingFinalService;
import com.dramevik.app.MyService.UploadingVideoService;
import com.dramevik.app.R;
import com.dramevik.app.Seed;
import com.dramevik.app.fragments.CameraOneFragment;
import com.dramevik.app.utils.Utils;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static com.dramevik.app.activities.OpenChallengesListActivityTest.challenge;
import static com.dramevik.app.activities.OpenChallengesListActivityTest.fromDrawer;
import static com.dramevik.app.activities.OpenChallengesListActivityTest.get;
import static com.dramevik.app.activities.OpenChallengesListActivityTest.texts;
import static com.dramevik.app.activities.OpenChallengesListActivityTest.until;
import static com.dramevik.app.activities.OpenChallengesListActivityTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OpenChallengesDetailActivityTest {

    /**
     * Runs the server for each test; the helpers and tests reach it through get, user, challenge
     * and the Seed calls.
     */
    @Rule
    public final AppStart.Server server = new AppStart.Server();

    /** Opens the first open challenge from the list, as the user taps it. */
    static Activity openFirstChallenge() throws Exception {
        Activity list = fromDrawer(R.id.challenges_grp);
        RecyclerView rows = list.findViewById(R.id.recycler_open_challenges);
        // Rows load after the list opens, so the helper waits for at least one before tapping.
        until(() -> rows.getChildCount() > 0);
        rows.getChildAt(0).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(OpenChallengesDetailActivity.class, next).setup().get();
    }

    /** Opens, as ivo, a challenge of hana's that has one response of hers. */
    static Activity openChallengeWithOneResponse() throws Exception {
        String host = user("hana"), fan = user("ivo");
        String ch = challenge(host, "tabledance", 3);
        get("vab_api.php?do=challenge_participate_notification&ch_id=" + ch + "&user_id=" + host
                + "&video_id=" + Seed.video(host, "first", ""));
        // The login is saved after the setup calls, so the screen opens as the fan.
        AppStart.saveLogin("id=" + fan + ",userName=ivo,activeScreen=5");
        return openFirstChallenge();
    }

    /** Does the device's part for a recorded video: its file, first frame and length. */
    static String recordedVideo() throws Exception {
        File video = new File(Environment.getExternalStorageDirectory(), "testifyDir/Testify/take1.mp4");
        video.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(video)) {
            // A 2048-byte empty body is enough; the frame and the length below come from the
            // shadows, not from the file.
            out.write(new byte[2048]);
        }
        new File(Environment.getExternalStorageDirectory(), "testifyDir/Temp").mkdirs();
        // Registers a frame at 500 and a 6000 ms length, so the thumbnail and duration code find
        // the recorded video.
        ShadowMediaMetadataRetriever.addFrame(RuntimeEnvironment.getApplication(), Uri.parse(video.getPath()), 500,
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse(video.getPath())), new ShadowMediaPlayer.MediaInfo(6000, 0));
        return video.getPath();
    }

    /** The last start of the given service (the device runs it). */
    static Intent started(Class<?> service) {
        Intent found = null;
        // Drains every started service and keeps the last one that matches, returning null if none
        // does; draining also means a later call sees only newer starts.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(service.getName())) found = i;
        return found;
    }

    @Test
    public void aVideoPostedAfterParticipatingIsAResponseOthersSeeAndFollow() throws Exception {
        String host = user("hana"), fan = user("ivo"), zoe = user("zoe");
        String ch = challenge(host, "tabledance", 3);
        AppStart.saveLogin("id=" + fan + ",userName=ivo,activeScreen=5");

        Activity detail = openFirstChallenge();
        until(() -> texts(detail).contains("hana"));
        // The message lists every text on the screen; the "0" is the challenge's response count
        // before taking part.
        assertTrue(texts(detail).toString(), texts(detail).contains("#tabledance") && texts(detail).contains("0"));
        detail.findViewById(R.id.button_participate).performClick();
        Intent main = shadowOf(detail).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Activity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        AppStart.run(500);
        assertTrue(home.getFragmentManager().findFragmentById(R.id.main_frame) instanceof CameraOneFragment);

        // The camera and editor (with no subtitles) hand the recorded video on to the posting screen.
        VideoProcess.subDetail = new ArrayList<>();
        Intent posting = new Intent(home, VideoPosting.class).putExtra("videopath", recordedVideo());
        Activity post = Robolectric.buildActivity(VideoPosting.class, posting).setup().get();
        // Taking part fills the caption with the challenge's hashtag.
        assertEquals("#tabledance", ((EditText) post.findViewById(R.id.post_story)).getText().toString());
        Utils.isInternetUploadfail = true;
        post.findViewById(R.id.post_detail_video).performClick();
        // Runs the video upload, then the final upload, each from the last intent the posting
        // screen started for it.
        Robolectric.buildIntentService(UploadingVideoService.class, started(UploadingVideoService.class)).create().handleIntent();
        Robolectric.buildIntentService(UploadingFinalService.class, started(UploadingFinalService.class)).create().handleIntent();
        // The next video taken is an ordinary post again: its caption starts empty.
        Activity next = Robolectric.buildActivity(VideoPosting.class, posting).setup().get();
        assertEquals("", ((EditText) next.findViewById(R.id.post_story)).getText().toString());
        // Asked as the third user, the challenge should list exactly the one new response.
        JSONArray responses = get("vab_api.php?do=challenge_response_list&ch_id=" + ch + "&user_id=" + zoe)
                .getJSONArray("challenge_response_list");
        assertEquals(1, responses.length());

        AppStart.saveLogin("id=" + zoe + ",userName=zoe");
        // Gives the response's video a length, so its player prepares and the row's placeholder
        // can hide.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(responses.getJSONObject(0).getString("video_path")),
                new ShadowMediaPlayer.MediaInfo(6000, 0));
        Activity seen = openFirstChallenge();
        until(() -> texts(seen).contains("ivo"));
        assertTrue(texts(seen).toString(), texts(seen).contains("#tabledance") && texts(seen).contains("1"));
        RecyclerView rows = seen.findViewById(R.id.search_list);
        until(() -> rows.getChildAt(0).findViewById(R.id.placeholder).getVisibility() == View.GONE);
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.placeholder).getVisibility());
        // The follow request goes through in the background, so the following list is polled, and
        // a failed call counts as not yet.
        rows.getChildAt(0).findViewById(R.id.iv_isfollow_status).performClick();
        until(() -> {
            try {
                return get("new_v_api.php?do=following_list&user_id=" + zoe).toString().contains("\"ivo\"");
            } catch (Exception e) {
                return false;
            }
        });
        assertTrue(get("new_v_api.php?do=following_list&user_id=" + zoe).toString().contains("\"ivo\""));
    }

    @Test
    public void reopeningAfterTakingPartListsEachResponseOnce() throws Exception {
        Activity detail = openChallengeWithOneResponse();
        // Waits until loading ends, so the response is listed before the participate tap.
        until(() -> detail.findViewById(R.id.pbar).getVisibility() == View.GONE);
        detail.findViewById(R.id.button_participate).performClick();
        Activity again = openFirstChallenge();
        until(() -> again.findViewById(R.id.pbar).getVisibility() == View.GONE);
        // After taking part and reopening, the single response must appear once, not twice.
        assertEquals(1, ((RecyclerView) again.findViewById(R.id.search_list)).getAdapter().getItemCount());
    }

    @Test
    public void likingAResponseCountsTheLike() throws Exception {
        Activity detail = openChallengeWithOneResponse();
        RecyclerView rows = detail.findViewById(R.id.search_list);
        until(() -> rows.getChildCount() > 0);
        rows.getChildAt(0).findViewById(R.id.like_).performClick();
        // The like goes through in the background; the count is polled until it reads "1".
        until(() -> "1".equals(((TextView) rows.getChildAt(0).findViewById(R.id.tv_like_count)).getText().toString()));
        assertEquals("1", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_like_count)).getText().toString());
    }
}
