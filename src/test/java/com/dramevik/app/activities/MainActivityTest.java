/*
 * Tests how MainActivity hosts its fragments. start builds the activity with an openFragment extra
 * and waits, and shown reads the fragment that sits in main_frame. The tests walk every menu tab
 * and watch the notification badge, open the notification views through openFragment 4 and 44, and
 * run UploadingVideoService to drive the upload progress bar.
 */
package com.dramevik.app.activities;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;

import com.dramevik.app.AppStart;
import com.dramevik.app.MyService.UploadingVideoService;
import com.dramevik.app.R;
import com.dramevik.app.Seed;
import com.dramevik.app.fragments.CameraOneFragment;
import com.dramevik.app.fragments.ExplorePopular;
import com.dramevik.app.fragments.FeedFragment;
import com.dramevik.app.fragments.NotificationFragment;
import com.dramevik.app.fragments.SettingFragment;
import com.dramevik.app.fragments.UserProfile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import static com.dramevik.app.Seed.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public final Seed seed = new Seed();

    /**
     * openFragment picks the first fragment: 0 gives the feed, while 4 and 44 give the
     * notifications, as the tests here show.
     */
    private MainActivity start(int openFragment) throws Exception {
        Intent i = new Intent().putExtra("openFragment", openFragment);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, i).setup().get();
        AppStart.run(2000);
        return main;
    }

    private Fragment shown(MainActivity main) {
        return main.getFragmentManager().findFragmentById(R.id.main_frame);
    }

    @Test
    public void menuTabsOpenTheirFragmentsAndTheNotificationCountShows() throws Exception {
        // One follow gives one notification, so the badge should come to read "1".
        Seed.follow(seed.bob, seed.ann);
        MainActivity main = start(0);
        assertTrue(shown(main) instanceof FeedFragment);
        Seed.until(() -> "1".equals(text(main.getWindow().getDecorView(), R.id.notifyText)));
        // The menu is the parent of the feed tab, and it starts hidden.
        View menu = (View) main.findViewById(R.id.feed_group).getParent();
        assertEquals(View.GONE, menu.getVisibility());
        // These three arrays run in parallel: tab t must show fragments[t] under the header
        // headers[t], so they must keep the same length and order.
        int[] tabs = {R.id.explore_grp, R.id.notify_grp, R.id.settings_group, R.id.feed_group, R.id.cam_grp, R.id.profile_grp};
        Class<?>[] fragments = {ExplorePopular.class, NotificationFragment.class, SettingFragment.class, FeedFragment.class,
                CameraOneFragment.class, UserProfile.class};
        int[] headers = {R.string.explore, R.string.notification, R.string.settings, R.string.feed, R.string.camera, R.string.profile};
        for (int t = 0; t < tabs.length; t++) {
            // The menu has to be reopened each round, because picking a tab hides it again.
            main.findViewById(R.id.content_hamburger).performClick();
            assertEquals(View.VISIBLE, menu.getVisibility());
            main.findViewById(tabs[t]).performClick();
            AppStart.run(500);
            assertEquals(fragments[t], shown(main).getClass());
            assertEquals(main.getString(headers[t]), text(main.getWindow().getDecorView(), R.id.toolbar_header));
            assertEquals(View.GONE, menu.getVisibility());
        }
        // Once the notifications tab has been visited, the badge is cleared to an empty string.
        assertEquals("", text(main.getWindow().getDecorView(), R.id.notifyText));
    }

    @Test
    public void openFragment4And44OpenTheNotificationsAndTheFollowRequests() throws Exception {
        Seed.call("vab_api.php", "do", "Follow_request_private", "from_id", seed.bob, "to_id", seed.ann, "result", "2");
        for (int open : new int[]{4, 44}) {
            MainActivity main = start(open);
            assertTrue(shown(main) instanceof NotificationFragment);
            // Open 4 shows the request in one wording and 44 in another; the test polls until the
            // matching text appears.
            String text = open == 4 ? "bob sent a Follow Request" : "bob X sent you a follow request";
            Seed.until(() -> AppStart.texts(main.getWindow().getDecorView(), new ArrayList<String>()).contains(text));
        }
    }

    @Test
    public void uploadProgressFromTheUploadService() throws Exception {
        MainActivity main = start(0);
        File video = new File(main.getCacheDir(), "up.mp4");
        Files.write(video.toPath(), "mp4data".getBytes());
        Intent upload = new Intent().putExtra("videopath", video.getPath());
        // handleIntent runs the service on the test thread; while the file exists, the bar must
        // show "Finishing Up".
        Robolectric.buildIntentService(UploadingVideoService.class, upload).create().handleIntent();
        AppStart.run(300);
        View bar = main.findViewById(R.id.lay_upload_progress);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("Finishing Up", text(bar, R.id.tv_upload_progress));
        // When the service runs again with the file gone, the bar must end up hidden.
        video.delete();
        Robolectric.buildIntentService(UploadingVideoService.class, upload).create().handleIntent();
        AppStart.run(300);
        assertEquals(View.GONE, bar.getVisibility());
    }
}
