/*
 * Shows one chat between the signed-in user, whose id is the default preferences key "id", and the
 * other party, picked from the intent's sender and receiver extras. Three background tasks share
 * the message list and the two ids. ChatDetails reloads the whole conversation and replaces the
 * list. SendMessage posts one text and, on success, starts ChatDetails again. MediaUpload posts a
 * picked file and, on success, hands the returned media address to SendMessage. ChatDetails also
 * runs on every onResume, so the list is refreshed on opening, after the media picker closes and
 * when the user comes back to the screen.
 */
package com.dramevik.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dramevik.app.R;
import com.dramevik.app.adapter.ChatAdapter;
import com.dramevik.app.common.URLSupporter;
import com.dramevik.app.utils.Message;
import com.dramevik.app.utils.Utils;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One chat conversation, opened from the chat list with the extras "position", "sender",
 * "receiver" and "status" of that chat. Shows its messages oldest first with the newest at the
 * bottom, sends text messages, and sends a picked image or video by uploading it first and then
 * sending its address as a message.
 */
public class ChatScreenActivity extends AppCompatActivity {

    private static final String TAG = ChatScreenActivity.class.getSimpleName();
    /**
     * Request code that onActivityResult matches to recognise the media picker's answer.
     */
    private static final int PICK_MEDIA = 1301;

    /**
     * Owned by this activity and handed to ChatAdapter. ChatDetails clears and refills this same
     * object rather than replacing it, so the adapter sees the new messages after
     * notifyDataSetChanged.
     */
    ArrayList<Message> messageList = new ArrayList<>();
    ChatAdapter chatAdapter;
    RecyclerView chatRecyclerView;
    EditText ed_message;
    /**
     * Set in onCreate before any task starts; every request URL carries both user_id and
     * chatUserId.
     */
    String user_id = "";
    String chatUserId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_screen);

        SharedPreferences prefs1 = PreferenceManager.getDefaultSharedPreferences(this);
        user_id = prefs1.getString("id", "");
        String sender = getIntent().getStringExtra("sender");
        String receiver = getIntent().getStringExtra("receiver");
        // The other side of the chat is whichever of sender and receiver is not this user.
        chatUserId = user_id.equalsIgnoreCase(sender) ? receiver : sender;

        Utils.appfont((TextView) findViewById(R.id.chat_screen_title), this);
        findViewById(R.id.chat_screen_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        chatRecyclerView = (RecyclerView) findViewById(R.id.chat_screen_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // The list fills from the bottom, so a short conversation sits just above the input box
        // and new messages appear at the bottom.
        layoutManager.setStackFromEnd(true);
        chatRecyclerView.setLayoutManager(layoutManager);
        chatAdapter = new ChatAdapter(this, messageList);
        chatRecyclerView.setAdapter(chatAdapter);

        ed_message = (EditText) findViewById(R.id.chat_screen_message);
        ImageView iv_send = (ImageView) findViewById(R.id.chat_screen_send);
        ImageView iv_media = (ImageView) findViewById(R.id.chat_screen_media);
        iv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so a message of only spaces sends nothing. The box is cleared
                // before the request; if sending fails, only a toast is shown and the text is not
                // put back.
                String text = ed_message.getText().toString().trim();
                if (text.length() > 0) {
                    ed_message.setText("");
                    new SendMessage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, text);
                }
            }
        });
        iv_media.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
                startActivityForResult(intent, PICK_MEDIA);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        new ChatDetails().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a completed pick from the media picker with a content Uri starts an upload; a
        // cancelled or empty result is ignored without a message.
        if (requestCode == PICK_MEDIA && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            new MediaUpload().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data.getData());
        }
    }

    /** GETs url and returns the body, or null when the request failed. */
    private static String getResponse(String url) {
        Log.v(TAG, url);
        try {
            // A new client is made per call, and the call blocks, so it must run off the main
            // thread. An HTTP error status does not throw; its body is returned and judged by
            // isSuccess.
            Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
            return response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns true only when s parses as a JSON object whose "ResponseCode" is "1", ignoring case.
     * Null, text that is not JSON or a missing key all give false, so callers can pass
     * getResponse's null straight in.
     */
    private static boolean isSuccess(String s) {
        try {
            return s != null && new JSONObject(s).getString("ResponseCode").equalsIgnoreCase("1");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Fetches the conversation between user_id and chatUserId and replaces messageList with the
     * "chat_details" entries, in the order the server sends them. On a failed response, the list
     * already on screen stays as it is.
     */
    private class ChatDetails extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return getResponse(URLSupporter.chatDetails + "&sender_id=" + user_id + "&receiver_id=" + chatUserId);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (!isSuccess(s)) {
                return;
            }
            try {
                JSONArray mJsonArray = new JSONObject(s).getJSONArray("chat_details");
                messageList.clear();
                for (int i = 0; i < mJsonArray.length(); i++) {
                    JSONObject mJsonObject = mJsonArray.getJSONObject(i);
                    messageList.add(new Message(mJsonObject.getString("sender"),
                            mJsonObject.getString("message"), mJsonObject.getString("time")));
                }
                chatAdapter.notifyDataSetChanged();
                // The guard is needed because an empty list has no last position. For example,
                // with 5 messages the list scrolls to index 4, the newest.
                if (messageList.size() > 0) {
                    chatRecyclerView.scrollToPosition(messageList.size() - 1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends params[0] as one message. The text is URL-encoded as UTF-8, so "a b&c" goes out as
     * "a+b%26c" and cannot split the query string.
     */
    private class SendMessage extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                return getResponse(URLSupporter.sendMessage + "&sender_id=" + user_id + "&receiver_id=" + chatUserId
                        + "&message=" + URLEncoder.encode(params[0], "UTF-8"));
            } catch (IOException e) {
                // UnsupportedEncodingException from encode is an IOException. Returning null makes
                // onPostExecute show the not-sent toast.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (isSuccess(s)) {
                // After a successful send, the whole chat is reloaded rather than the message
                // being added locally, so the list shows what the server stored, with its time.
                new ChatDetails().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                Toast.makeText(ChatScreenActivity.this, R.string.screens_chat_not_sent, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** POSTs the picked file as the multipart field "file"; the answer's "media_url" is then sent as a message. */
    private class MediaUpload extends AsyncTask<Uri, Void, String> {
        @Override
        protected String doInBackground(Uri... params) {
            try {
                // The whole file is read into memory as one byte array before the request is
                // built.
                InputStream is = getContentResolver().openInputStream(params[0]);
                byte[] bytes;
                try {
                    bytes = IOUtils.toByteArray(is);
                } finally {
                    // Closed in finally, so the stream is released even when reading fails.
                    is.close();
                }
                String type = getContentResolver().getType(params[0]);
                if (type == null) {
                    // Used when the content provider reports no type, so the multipart part still
                    // gets a media type.
                    type = "application/octet-stream";
                }
                // The file is named by its content id and the extension of its type, e.g. "1234.jpg".
                String name = params[0].getLastPathSegment() + "." + MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
                RequestBody body = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("file", name, RequestBody.create(MediaType.parse(type), bytes))
                        .build();
                Request request = new Request.Builder().url(URLSupporter.mediaUpload).post(body).build();
                // The raw body is returned; onPostExecute checks it with isSuccess.
                return new OkHttpClient().newCall(request).execute().body().string();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                if (isSuccess(s)) {
                    // The uploaded file's address goes through the same SendMessage path as text,
                    // so a successful send also reloads the chat.
                    new SendMessage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new JSONObject(s).getString("media_url"));
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached when the upload failed, the answer was not a success, or "media_url" was
            // missing.
            Toast.makeText(ChatScreenActivity.this, R.string.screens_chat_not_sent, Toast.LENGTH_SHORT).show();
        }
    }
}
