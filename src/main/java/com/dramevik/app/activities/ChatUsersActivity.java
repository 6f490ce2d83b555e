/*
 * Shows the signed-in user's chat conversations and opens a chat screen for the row that is
 * tapped. onCreate reads the user id from the default shared preferences, sets up the toolbar and
 * binds chatUsersList to a RecyclerView through ChatUsersAdapter. Each onResume starts
 * GetChatUsersDetails. That task empties the list on the main thread, fetches the conversation
 * JSON with OkHttp on a worker thread, and then parses it back on the main thread, adding one
 * ChatUsers row per entry. A tap passes that row's position, sender, receiver and status to
 * ChatScreenActivity as intent extras.
 */
package com.dramevik.app.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramevik.app.R;
import com.dramevik.app.adapter.ChatUsersAdapter;
import com.dramevik.app.utils.ChatUsers;
import com.dramevik.app.utils.RecyclerItemClickListener;
import com.dramevik.app.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatUsersActivity extends AppCompatActivity {

    private static final String TAG = ChatUsersActivity.class.getSimpleName();

    /**
     * Rows shown by the adapter; every change to it happens on the main thread (onPreExecute,
     * onPostExecute), followed by a notify call on the adapter.
     */
    private ArrayList<ChatUsers> chatUsersList;
    private ChatUsersAdapter sChatUsersAdapter;

    private RecyclerView chatUsersRecyclerView;
    private static OkHttpClient client;
    /**
     * Static, so it holds the id read by the latest onCreate; it is empty when no "id" preference
     * is stored, and then the request carries an empty user_id.
     */
    private static String user_id = "";
    Toolbar mToolbar;
    TextView mToolbarTitle;
    ImageView iv_back;
    SharedPreferences prefs1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_users);

        prefs1 = PreferenceManager.getDefaultSharedPreferences(this);
        user_id = prefs1.getString("id", "");

        mToolbar = (Toolbar) findViewById(R.id.app_bar_chat_users);
        mToolbar.setTitleTextColor(Color.WHITE);
        mToolbar.setTitle("");
        mToolbarTitle = (TextView) mToolbar.findViewById(R.id.act_name);
        mToolbarTitle.setText("CHAT");
        mToolbarTitle.setVisibility(View.VISIBLE);
        Utils.appfont(mToolbarTitle, getApplicationContext());
        setSupportActionBar(mToolbar);
        iv_back = (ImageView) mToolbar.findViewById(R.id.back_button);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        chatUsersRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_images);

        chatUsersList = new ArrayList<>();
        sChatUsersAdapter = new ChatUsersAdapter(this, chatUsersList, new ChatScreenActivity());

        chatUsersRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        chatUsersRecyclerView.setAdapter(sChatUsersAdapter);

        // The click position indexes chatUsersList directly, so the list order must stay the same
        // as the adapter's row order.
        chatUsersRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, chatUsersRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                Intent intent = new Intent(ChatUsersActivity.this, ChatScreenActivity.class);
                intent.putExtra("position", position);

                intent.putExtra("sender", chatUsersList.get(position).getSender());
                intent.putExtra("receiver", chatUsersList.get(position).getReceiver());
                intent.putExtra("status", chatUsersList.get(position).getStatus());
                startActivity(intent);
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the list reloads after returning from a chat; onPreExecute
        // clears the old rows first so they are not shown twice.
        new GetChatUsersDetails().execute(user_id);
    }

    private class GetChatUsersDetails extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears only when there is something to remove, which avoids a needless full refresh
            // on the first load.
            if (chatUsersList.size() > 0) {
                chatUsersList.clear();
                sChatUsersAdapter.notifyDataSetChanged();
            }
        }


        @Override
        protected String doInBackground(String... params) {
            Response response = null;
            // params[0] is the user id, appended as-is without URL encoding.
            String url = "http://app-host.example/testifychat/chat_api.php?do=chat_list&user_id=" + params[0];
            Log.v(TAG, "Chat List Users: " + url);
            Request request = new Request.Builder().url(url).build();
            try {
                // An IOException here leaves response null; the next block then hits a
                // NullPointerException, catches it and returns null.
                OkHttpClient client = new OkHttpClient();
                response = client.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                // Reads the whole body into one string on this worker thread, since onPostExecute
                // runs on the main thread.
                return response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Null means the request or the body read failed; the list then stays empty after the
            // clear in onPreExecute.
            if (s != null) {
                try {
                    JSONObject responsejson = new JSONObject(s);

                    // A missing "chat_list" key or any missing field below throws JSONException
                    // and ends the loop; rows already added stay visible.
                    JSONArray mJsonArray = responsejson.getJSONArray("chat_list");
                    Log.v(TAG, "responsejson: " + responsejson);


                    for (int i = 0; i < mJsonArray.length(); i++) {
                        JSONObject mJsonObject = mJsonArray.getJSONObject(i);
                        ChatUsers chatUsers = new ChatUsers();

                        chatUsers.setCht_id(mJsonObject.getString("cht_id"));
                        chatUsers.setSender(mJsonObject.getString("sender"));
                        chatUsers.setReceiver(mJsonObject.getString("receiver"));
                        chatUsers.setTime(mJsonObject.getString("time"));
                        chatUsers.setStatus(mJsonObject.getString("status"));
                        chatUsers.setChatting_user_id(mJsonObject.getString("chatting_user_id"));
                        chatUsers.setUsername(mJsonObject.getString("username"));
                        String imgPath = mJsonObject.getString("imagpath");
                        // Swaps every "large" in the path for "small", e.g. ".../large/a.jpg"
                        // becomes ".../small/a.jpg", so the list loads the smaller image.
                        imgPath = imgPath.replace("large", "small");

                        chatUsers.setImagepath(imgPath);


                        chatUsersList.add(chatUsers);
                        // Index size()-1 is the row just appended, so only that row is inserted
                        // rather than the whole list being redrawn.
                        sChatUsersAdapter.notifyItemInserted(chatUsersList.size() - 1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    client = null;
                }
            }
        }

     }
}
