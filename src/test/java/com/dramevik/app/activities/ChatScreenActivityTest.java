/*
 * Exercises the chat between ann and bob against the local AppServer. setUp registers both users
 * and files a chat request each way with status 2 before any test opens the chat list. Helpers
 * open the chat from that list, read the texts of laid-out message rows, type and send text, and
 * feed a media pick through a stub gallery provider and the activity's result. The tests cover the
 * order and delivery of text and picture messages, a video message's thumbnail and player, and a
 * blank message being neither sent nor shown.
 */
package com.dramevik.app.activities;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dramevik.app.AppStart;
import com.dramevik.app.R;
import com.dramevik.app.vtool.ScalableVideoView;
import com.dramevik.server.AppServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import static com.dramevik.app.activities.ChatUsersActivityTest.tap;
import static com.dramevik.app.activities.OpenChallengesListActivityTest.get;
import static com.dramevik.app.activities.OpenChallengesListActivityTest.until;
import static com.dramevik.app.activities.OpenChallengesListActivityTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatScreenActivityTest {

    AppServer server;
    String ann, bob;

    @Before
    public void setUp() throws Exception {
        // A fresh server and two fresh users are made for each test, and tearDown stops the
        // server.
        server = AppStart.startServer();
        ann = user("ann");
        bob = user("bob");
        get("chat_api.php?do=chat_request&sender_id=" + ann + "&receiver_id=" + bob + "&status=2");
        get("chat_api.php?do=chat_request&sender_id=" + bob + "&receiver_id=" + ann + "&status=2");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The device's gallery: a picture or video it hands out by content address. */
    public static class Gallery extends ContentProvider {
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return uri.getPath().startsWith("/videos/") ? "video/mp4" : "image/png"; }
        /**
         * No rows are served. The file bytes come from the stream registered on the content
         * resolver in sendMedia.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** As user me, opens the chat with the one other user from the chat list. */
    static Activity openChat(String me) throws Exception {
        // Saving the login decides whose chat list opens. openChat(bob) replaces ann's login with
        // bob's.
        AppStart.saveLogin("id=" + me + ",activeScreen=5");
        Activity chats = Robolectric.buildActivity(ChatUsersActivity.class).setup().get();
        RecyclerView list = chats.findViewById(R.id.recycler_view_images);
        // Waits for exactly one row, the other user, before tapping the first row.
        until(() -> list.getChildCount() == 1);
        tap(list, 0);
        // The chat screen is built from the intent the list started, so it gets the extras the
        // list put in it.
        return Robolectric.buildActivity(ChatScreenActivity.class, shadowOf(chats).getNextStartedActivity()).setup().get();
    }

    /**
     * Reads only rows the RecyclerView has laid out as children, not the adapter's full count.
     * Messages beyond the screen's height are therefore missed, which is why the first test asks
     * for a taller screen.
     */
    static List<String> messages(Activity chat) {
        RecyclerView list = chat.findViewById(R.id.chat_screen_list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.message)).getText().toString());
        return out;
    }

    static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.chat_screen_message)).setText(text);
        chat.findViewById(R.id.chat_screen_send).performClick();
    }

    /** Picks a file of the gallery to send, from the chat's media button. */
    static void sendMedia(Activity chat, String uri, byte[] bytes) {
        Uri media = Uri.parse(uri);
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        // The shadow resolver hands out these bytes when the chat opens the address as a stream.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(media, new ByteArrayInputStream(bytes));
        // The media button starts a picker for a result. The test answers that request with
        // RESULT_OK and the gallery address as data, as a user's pick would.
        chat.findViewById(R.id.chat_screen_media).performClick();
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(media));
    }

    @Test
    @Config(qualifiers = "h800dp") // tall enough to show the three messages, the picture's among them
    public void messagesAndPicturesSentReachTheOtherUserInOrder() throws Exception {
        Activity annsChat = openChat(ann);
        send(annsChat, "hello bob");
        until(() -> messages(annsChat).size() == 1);
        // The input box must be empty again after a send.
        assertEquals("", ((EditText) annsChat.findViewById(R.id.chat_screen_message)).getText().toString());

        // The picture is four bytes in all. That count is checked at the end against the uploaded
        // file's Content-Length.
        sendMedia(annsChat, "content://gallery/images/42", new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        until(() -> messages(annsChat).size() == 2);

        // Both of ann's messages must already be on the server for bob's fresh screen to show two
        // rows.
        Activity bobsChat = openChat(bob);
        until(() -> messages(bobsChat).size() == 2);
        send(bobsChat, "hi ann");
        until(() -> messages(bobsChat).size() == 3);
        List<String> seen = messages(bobsChat);
        assertEquals("hello bob", seen.get(0));
        // The picture message's text is the uploaded file's address, named by the gallery id 42
        // and ending in .png.
        assertTrue(seen.get(1), seen.get(1).endsWith("/uploads/42.png"));
        assertEquals("hi ann", seen.get(2));
        // Fetching that address must report the four bytes sent, so the upload kept the file's
        // full length.
        assertEquals(4, new URL(seen.get(1)).openConnection().getContentLength());
    }

    @Test
    public void aVideoSentShowsItsThumbAndPlaysOnTap() throws Exception {
        Activity chat = openChat(ann);
        // The path under /videos/ makes Gallery report video/mp4. The four bytes are no real clip,
        // so the player's two-second length comes from the media info added below.
        sendMedia(chat, "content://gallery/videos/7", new byte[]{0, 0, 0, 24});
        until(() -> messages(chat).size() == 1);
        String url = messages(chat).get(0);
        assertTrue(url, url.endsWith("/uploads/7.mp4"));
        View row = ((RecyclerView) chat.findViewById(R.id.chat_screen_list)).getChildAt(0);
        // A video message hides its text view and shows the thumbnail in its place.
        assertEquals(View.GONE, row.findViewById(R.id.message).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.video_thumb).getVisibility());

        row.findViewById(R.id.video_thumb).performClick();
        // The device's part: the uploaded clip lasts two seconds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(chat, Uri.parse(url)), new ShadowMediaPlayer.MediaInfo(2000, 0));
        PlayVideo play = Robolectric.buildActivity(PlayVideo.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        AppStart.run(500);
        // After 500 ms of run time the 2000 ms clip must be playing and not yet ended.
        assertTrue(((ScalableVideoView) play.findViewById(R.id.video_scalable)).isPlaying());
    }

    @Test
    public void anEmptyMessageIsNotSent() throws Exception {
        Activity chat = openChat(ann);
        // A message of only spaces must be treated as empty.
        send(chat, "   ");
        AppStart.run(500);
        // The server's list of ann's messages to bob must stay empty, and the chat screen must
        // show no row either.
        JSONArray sent = get("chat_api.php?do=chat_user_textlist&sender_id=" + ann + "&receiver_id=" + bob)
                .getJSONArray("chat_details");
        assertEquals(0, sent.length());
        assertEquals(0, messages(chat).size());
    }
}
