/*
 * Tests the comment screen using users prepared by the Seed rule. open makes ann follow bob and
 * posts a bob video that cid has commented on. It then opens the main feed, taps the comment
 * button of row 0, and starts CommentActivity from the intent that tap produced. shown reads the
 * comment texts on screen and held reads the server's Comment_list, and each test compares both
 * after posting, deleting or refusing a comment. grid finds the emoji GridView inside the emoji
 * keyboard.
 */
package com.dramevik.app.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.dramevik.app.AppStart;
import com.dramevik.app.R;
import com.dramevik.app.Seed;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static com.dramevik.app.Seed.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

    @Rule
    public final Seed seed = new Seed();
    /**
     * Set by open and read by held, so held only works after open has run.
     */
    String video;

    /** bob's video, which cid has commented on, opened from ann's feed. */
    private Activity open() throws Exception {
        // Following bob puts bob's new video in the main feed, where row 0 is used below.
        Seed.follow(seed.ann, seed.bob);
        video = Seed.video(seed.bob, "talk about it", "");
        Seed.call("new_app_service.php", "do", "comment", "user_id", seed.cid, "video_id", video, "comment", "first!");
        Activity main = Seed.main();
        row(main, 0).findViewById(R.id.comment_).performClick();
        // Reusing the intent from the tap gives CommentActivity the same extras the feed passed.
        Activity c = Robolectric.buildActivity(CommentActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Comments load asynchronously; waiting for at least one row means cid's comment has
        // arrived.
        Seed.until(() -> shown(c).length > 0);
        return c;
    }

    private static Object[] shown(Activity c) {
        // Texts come out in list order, top row first.
        return Seed.names(c.findViewById(R.id.activity_comment_listview), R.id.comment_textview_comment).toArray();
    }

    private JSONArray held() throws Exception {
        return Seed.call("new_app_service.php", "do", "Comment_list", "video_id", video).getJSONArray("Comments");
    }

    private static GridView grid(View v) {
        // The search is depth first, returns the first GridView met, and gives null when the tree
        // holds none.
        if (v instanceof GridView) return (GridView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (grid(((ViewGroup) v).getChildAt(i)) != null) return grid(((ViewGroup) v).getChildAt(i));
        return null;
    }

    @Test
    public void postWithAnEmojiAndDeleteOwnComment() throws Exception {
        Activity c = open();
        ListView list = c.findViewById(R.id.activity_comment_listview);
        // cid's comment, seen by another user, shows no delete button.
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.del_commnt).getVisibility());
        c.findViewById(R.id.keyBord).performClick();
        View keyboard = c.findViewById(R.id.emojicons);
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        // Running the looper lets the emoji keyboard finish setting up before its grid is
        // searched.
        AppStart.run(500);
        EditText edit = c.findViewById(R.id.activity_comment_edittext);
        edit.setText("nice ");
        // Placing the cursor after "nice " makes the emoji land at the end of the text.
        edit.setSelection(5);
        GridView emoji = grid(keyboard);
        // The expected text is built from the same adapter item 0 that is clicked, so the check
        // does not depend on which emoji is first.
        emoji.performItemClick(emoji.getAdapter().getView(0, null, emoji), 0, 0);
        String text = "nice " + emoji.getAdapter().getItem(0);
        c.findViewById(R.id.activity_comment_button).performClick();
        // The edit field is cleared once the post goes through, which marks when to check.
        Seed.until(() -> edit.getText().length() == 0);
        // The newest comment is listed first, above cid's "first!".
        assertEquals(Arrays.asList(text, "first!"), Arrays.asList(shown(c)));
        assertEquals(text, held().getJSONObject(0).getString("comment"));
        // A fresh view for row 0 is the user's own comment, so its delete button is usable; the
        // confirm dialog's positive button carries out the delete.
        list.getAdapter().getView(0, null, list).findViewById(R.id.del_commnt).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Seed.until(() -> shown(c).length == 1);
        assertEquals(Arrays.asList("first!"), Arrays.asList(shown(c)));
        assertEquals(1, held().length());
    }

    @Test
    public void anEmptyCommentIsNotSent() throws Exception {
        Activity c = open();
        ((EditText) c.findViewById(R.id.activity_comment_edittext)).setText("   ");
        // Text of only spaces counts as empty: an "Insert comment" dialog appears and neither
        // screen nor server gains a comment.
        c.findViewById(R.id.activity_comment_button).performClick();
        AppStart.run(1000);
        assertEquals("Insert comment", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1, held().length());
        assertEquals(1, shown(c).length);
    }
}
