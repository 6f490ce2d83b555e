/*
 * Tests exporting a chain of posted videos into one MP4. A server is started before each test and
 * stopped after, and VideoPostingTest.device with the RealMedia shadow prepares the device and
 * media handling. One test opens the export screen with two video ids, drags the first clip below
 * the second, exports and checks the service's URL order and the output file. The other reaches
 * export from a feed row's menu after putting a chain into the server's store. done polls the
 * notification manager; the finished notification's content intent opens ShareActivity with the
 * file path.
 */
package com.dramevik.app.activities;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import com.dramevik.app.AppStart;
import com.dramevik.app.R;
import com.dramevik.server.AppServer;
import com.woxthebox.draglistview.DragListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.dramevik.app.activities.VideoPostingTest.posted;
import static com.dramevik.app.activities.VideoPostingTest.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoPostingTest.RealMedia.class)
public class ExportVideoActivityTest {

    /**
     * Created in setUp and stopped in tearDown, so each test gets a fresh server.
     */
    AppServer server;

    @Before
    public void setUp() throws Exception {
        server = AppStart.startServer();
        VideoPostingTest.device();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The export's notification (id 12) once it is done, else null. */
    static Notification done() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(12);
        // Only a notification titled "Done export" counts; any other title under the same id gives
        // null, so done can serve as the stop condition for runServices.
        return n != null && "Done export".equals(n.extras.getString(Notification.EXTRA_TITLE)) ? n : null;
    }

    static void touch(View v, int action, float x, float y) {
        // Event times are zero, and recycle hands the event back to the pool once it is
        // dispatched.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
        // Idling the main looper 20 ms after each event lets delayed drag callbacks run before the
        // next event.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(20, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    @Test
    public void exportsChainInDraggedOrderAsOneMp4() throws Exception {
        String ann = VideoPostingTest.user("ann");
        String a = posted(ann, video("a.mp4", 2), "First"), b = posted(ann, video("b.mp4", 3), "Second");
        Activity export = Robolectric.buildActivity(ExportVideoActivity.class,
                new Intent().putExtra("chainList", a + "," + b).putExtra("chainTitle", "Two clips")).setup().get();
        AppStart.run(1500);
        // The first twelve texts are the title and the EXPORT button, then five texts for each
        // clip in order: position, name, handle, duration and a count.
        assertEquals(Arrays.asList("Two clips", "EXPORT", "1", "ann Doe", "@ann", "Duration : 2sec", "0", "2", "ann Doe", "@ann",
                "Duration : 3sec", "0"), AppStart.texts(export.getWindow().getDecorView(), new ArrayList<String>()).subList(0, 12));

        // drag the first clip below the second
        DragListView list = export.findViewById(R.id.drag_list_view);
        View first = list.getRecyclerView().getChildAt(0), second = list.getRecyclerView().getChildAt(1);
        // The touch starts at the centre of the first row.
        float x = first.getWidth() / 2f, y = first.getTop() + first.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        // The long click starts the drag; MOVE events then step down 10 pixels at a time until
        // they pass the second row's bottom, and UP drops the clip there.
        first.findViewById(R.id.item_layout).performLongClick();
        for (; y < second.getBottom(); y += 10) touch(list, MotionEvent.ACTION_MOVE, x, y);
        touch(list, MotionEvent.ACTION_UP, x, y);
        AppStart.run(1000);

        VideoPostingTest.click(export, R.id.expo_butn);
        assertTrue(export.isFinishing());
        // The service receives the uploads' URLs in the dragged order, b before a.
        assertEquals(Arrays.asList("http://sampleapp.example/uploads/b.mp4", "http://sampleapp.example/uploads/a.mp4"),
                shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService().getStringArrayListExtra("expoVideoList"));
        // Started services are run until the done notification appears.
        VideoPostingTest.runServices(() -> done() != null);
        File[] out = new File(Environment.getExternalStorageDirectory(), "testifyDir/Export").listFiles((d, n) -> n.startsWith("TEV_"));
        assertEquals(1, out.length);
        assertEquals("720,720", VideoPostingTest.probe(out[0].getPath(), "stream=width,height"));
        // The output lasts the sum of the clips, 2 + 3 = 5 seconds, within 0.3 s.
        assertEquals(5, Double.parseDouble(VideoPostingTest.probe(out[0].getPath(), "format=duration")), 0.3);
        Intent share = shadowOf(done().contentIntent).getSavedIntent();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("file://" + out[0].getPath(), share.getStringExtra("VideoPath"));
    }

    @Test
    public void exportsTheWholeChainOfAFeedRow() throws Exception {
        String ann = VideoPostingTest.user("ann");
        AppStart.saveLogin("id=" + ann + ",userName=ann,activeScreen=5");
        String a = posted(ann, video("a.mp4", 2), "First"), b = posted(ann, video("b.mp4", 3), "Second");
        // Video b's chain field is set to "a,b", so its feed row stands for both clips.
        ProfileActivityTest.setInStore(server, "videos", Integer.valueOf(b), "chain", a + "," + b); // no app call makes a chain
        Activity feed = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppStart.run(1500);
        VideoPostingTest.click(feed, R.id.more_);
        // The more button of the feed row opens a dialog whose export entry starts the export
        // screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_export_cvdo).performClick();
        Activity export = Robolectric.buildActivity(ExportVideoActivity.class, shadowOf(feed).getNextStartedActivity()).setup().get();
        AppStart.run(1500);
        List<String> shown = AppStart.texts(export.getWindow().getDecorView(), new ArrayList<String>());
        // Both clips of the chain are listed, shown by their two durations.
        assertTrue(shown.contains("Duration : 2sec") && shown.contains("Duration : 3sec"));
        VideoPostingTest.click(export, R.id.expo_butn);
        VideoPostingTest.runServices(() -> done() != null);
        File[] out = new File(Environment.getExternalStorageDirectory(), "testifyDir/Export").listFiles((d, n) -> n.startsWith("TEV_"));
        assertEquals(1, out.length);
        // The whole chain is exported: 2 + 3 = 5 seconds within 0.3 s.
        assertEquals(5, Double.parseDouble(VideoPostingTest.probe(out[0].getPath(), "format=duration")), 0.3);
    }
}
