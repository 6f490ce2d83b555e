/*
 * Drives chat invitations end to end. askToChat saves a login, opens another user's profile, taps
 * its chat button and waits until the button shows the expected answer. The test has one user
 * invite another and has the invitee ask back, which opens a chat. It sets an ignored state
 * through a direct API call, then opens the chat list from the drawer and taps a row with raw
 * touch events. Users, polling, raw server requests and screen text come from static helpers of
 * OpenChallengesListActivityTest.
 */
package com.dramevik.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.dramevik.app.AppStart;
import com.dramevik.app.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.dramevik.app.activities.OpenChallengesListActivityTest.fromDrawer;
import static com.dramevik.app.activities.OpenChallengesListActivityTest.get;
import static com.dramevik.app.activities.OpenChallengesListActivityTest.texts;
import static com.dramevik.app.activities.OpenChallengesListActivityTest.until;
import static com.dramevik.app.activities.OpenChallengesListActivityTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatUsersActivityTest {

    /**
     * JUnit applies this rule around each test method; nothing else in this class sets up a
     * server.
     */
    @Rule
    public final AppStart.Server server = new AppStart.Server();

    /** As user me, taps CHAT on the profile of user other; gives the profile once the button shows the answer. */
    static Activity askToChat(String me, String other, String answer) throws Exception {
        // The login is saved before the activity is built, so the profile screen starts as user
        // me.
        AppStart.saveLogin("id=" + me + ",activeScreen=5");
        Intent profile = new Intent().putExtra("user_id", other);
        Activity screen = Robolectric.buildActivity(ProfileActivity.class, profile).setup().get();
        Button chat = screen.findViewById(R.id.btn_chat);
        chat.performClick();
        // The server's answer to the click arrives asynchronously, so the label is polled; the
        // assert after it reports the real label if the wait ended without a match.
        until(() -> answer.contentEquals(chat.getText()));
        assertEquals(answer, chat.getText().toString());
        return screen;
    }

    /** Taps a row of a RecyclerView as a finger does. */
    static void tap(RecyclerView list, int row) {
        View child = list.getChildAt(row);
        // getLeft and getTop are relative to the list, so the point lands 5 pixels inside the
        // child's top-left corner in the list's own coordinates.
        float x = child.getLeft() + 5, y = child.getTop() + 5;
        long t = SystemClock.uptimeMillis();
        // DOWN and UP share the downtime t, are 50 ms apart and hit the same point, so the list
        // reads them as a tap rather than a scroll or a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void askingToChatInvitesUntilAnsweredThenTheChatIsListed() throws Exception {
        String ann = user("ann"), bob = user("bob"), cy = user("cy");
        // A first request with no reply yet leaves the requester's button at INVITED.
        askToChat(ann, bob, "INVITED");
        // When the invited user asks back, the button turns to CHAT and the profile starts
        // ChatUsersActivity.
        Activity bobsView = askToChat(bob, ann, "CHAT");
        assertEquals(ChatUsersActivity.class.getName(), shadowOf(bobsView).getNextStartedActivity().getComponent().getClassName());

        askToChat(cy, ann, "INVITED");
        get("chat_api.php?do=chat_request&sender_id=" + ann + "&receiver_id=" + cy + "&status=3"); // ann ignores cy
        // After the status change made through the API, the requester's button shows IGNORED
        // instead of INVITED.
        askToChat(cy, ann, "IGNORED");

        AppStart.saveLogin("id=" + ann + ",activeScreen=5");
        Activity chats = fromDrawer(R.id.chat_grp);
        RecyclerView list = chats.findViewById(R.id.recycler_view_images);
        // Rows are waited for because the list loads asynchronously; two rows means both the
        // accepted chat and the ignored request are listed.
        until(() -> list.getChildCount() == 2);
        assertTrue(texts(chats).toString(), texts(chats).containsAll(Arrays.asList("bob", "cy")));
        // The row index is taken as bob's position among the screen texts minus one, which assumes
        // one text ahead of the rows and one name per row; if bob is the second text, row 0 is
        // tapped.
        tap(list, texts(chats).indexOf("bob") - 1);
        Intent chat = shadowOf(chats).getNextStartedActivity();
        assertEquals(ChatScreenActivity.class.getName(), chat.getComponent().getClassName());
        // The chat may name ann as sender or as receiver, so the other extra is the one compared
        // with bob.
        assertEquals(bob, ann.equals(chat.getStringExtra("sender")) ? chat.getStringExtra("receiver") : chat.getStringExtra("sender"));
    }
}
