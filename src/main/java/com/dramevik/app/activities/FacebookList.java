/*
 * Shows the user's Facebook friends as a selectable list and sends follow requests for the chosen
 * ones. onCreate saves screen code 4 locally and on the server, then asks the Graph API for the
 * friend list. Its callback collects friend ids into listContents and starts
 * FirstFbSuggestionList, whose result parseJSONdata turns into Feed rows for FirstFollowAdapter.
 * The continue control reads the adapter's selection, uploads it, and replaces the task with
 * MainActivity. MyBroadcastReceiver refreshes the follow counter whenever an UPDATE broadcast
 * arrives.
 */
package com.dramevik.app.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import bolts.AppLinks;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.dramevik.app.MyApplication;
import com.dramevik.app.R;
import com.dramevik.app.adapter.FirstFollowAdapter;
import com.dramevik.app.utils.Feed;
import com.dramevik.app.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookList extends AppCompatActivity {

    RecyclerView listView;
    TextView tv;
    String list  = "";
    Utils utility;
    ProgressBar ffProgressBar;
    TextView txtVisible;
    /**
     * Facebook ids in Graph response order; parseJSONdata uses them as lookup keys in the same
     * order, so this must be filled before FirstFbSuggestionList runs.
     */
    List<String> listContents;
    Feed feed;

    /**
     * Rows backing the adapter; parseJSONdata adds one Feed per id in listContents.
     */
    ArrayList<Feed> flFeed = new ArrayList<>();
    FirstFollowAdapter ffAdapter;
    String ffURL = "";
    Toolbar toolbar;
    ImageView fb_continue;
    String allIdsfb;
    String userID = "";
    Button fb_invite;
    /**
     * Set on continue to the number of selected ids, e.g. 3 for "11,22,33".
     */
    int followCount = 0;
    Boolean flag = false;

    public TextView status_count;
    String to = "";
    String url;
    String fb_list;

    String StrFB;
    ImageView go_nxt_image;
    Context context;

    private static final String TAG = FacebookList.class.getSimpleName();

    SharedPreferences.Editor editor;
    SharedPreferences prefs1;

    MyBroadcastReceiver myBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_list);

        context = this;

        FacebookSdk.sdkInitialize(getApplicationContext());

        Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(this, getIntent());
        if (targetUrl != null) {
            Log.i(TAG, "App Link Target URL: " + targetUrl.toString());
        }

        prefs1 = PreferenceManager.getDefaultSharedPreferences(context);

        editor = prefs1.edit();

        // The same screen code 4 is also sent to the server below; commit writes synchronously, so
        // the values are stored before the rest of setup runs.
        editor.putInt("activeScreen", 4);
        editor.putBoolean("isCamTut", true);
        editor.commit();

        fb_invite = (Button) findViewById(R.id.fb_invite);

        // With no stored "id" this is the empty string, which is then sent as user_id and from_id.
        userID = prefs1.getString("id", "");

        txtVisible = (TextView) findViewById(R.id.txtVisible);

        utility = new Utils();
        listContents = new ArrayList<String>();
        feed = new Feed();
        try {
            // Runs on the thread pool, so it does not queue behind FirstFbSuggestionList, which
            // uses the default execute().
            new UploadActiveScreen().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userID, "4");
        } catch (Exception e){
            e.printStackTrace();
        }

        fb_continue = (ImageView) findViewById(R.id.fbfriend_continue);
        tv = (TextView) findViewById(R.id.tv);

        listView = (RecyclerView) findViewById(R.id.f_list);
        listView.setLayoutManager(new LinearLayoutManager(this));


        status_count = (TextView) findViewById(R.id.status_count_fb);
        Utils.appfont(status_count, this);

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setTitle("Your FB Friends");

        fb_invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(FacebookList.this, InviteActivity.class);
                startActivity(in);
            }
        });

        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards to the continue image so both controls share one handler.
                fb_continue.performClick();
            }
        });

        try {
            fb_continue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ArrayList<String> arrayList = new ArrayList<String>();
                    try {
                        // Before the friend details load ffAdapter is null; the exception is
                        // swallowed and the empty list remains, giving StrFB "" and followCount 0,
                        // yet the request is still sent.
                        arrayList = ffAdapter.getList();
                    }catch (NullPointerException e){
                    }catch (Exception e){
                    }
                    try {
                        StrFB = TextUtils.join(",", arrayList);
                        followCount = arrayList.size();

                        // The upload task touches no views, so it can go on after finish() below.
                        new UploadFileToServerFb().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userID, StrFB);

                        // NEW_TASK with CLEAR_TASK leaves MainActivity alone in a fresh task, so
                        // Back cannot return here; extra 5 picks the fragment MainActivity opens.
                        startActivity(new Intent(context, MainActivity.class).putExtra("openFragment", 5).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        finish();

                    }catch (Exception e){
                    }
                }
            });

            GraphRequest fbFriends = GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONArrayCallback() {
                @Override
                public void onCompleted(JSONArray jsonArray, GraphResponse graphResponse) {
                    System.out.println("RESPONSE :: " + jsonArray);

                    // Concatenation turns a null array into "null" (length 4) and an empty one
                    // into "[]" (length 2); both fall into the no-friends branch.
                    list = jsonArray + "";

                    // A response this short cannot hold any friend entry
                    int no_of_friend = list.length();
                    if (no_of_friend < 8) {

                        listView.setVisibility(View.GONE);
                        txtVisible.setVisibility(View.VISIBLE);
                        Toast.makeText(context, "No Friends", Toast.LENGTH_SHORT).show();

                    } else {
                        // An entry without "id" is logged and skipped, so listContents can be
                        // shorter than the array.
                        for(int i =0; i< jsonArray.length();i++){
                            try {
                                JSONObject childJsonObject = jsonArray.getJSONObject(i);
                                listContents.add(childJsonObject.getString("id"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Ids are comma-joined, e.g. 11 and 22 become "11,22", and sent as fb_id.
                        allIdsfb = TextUtils.join(",", listContents);

                        new FirstFbSuggestionList().execute(allIdsfb);
                    }
                }
            });
            fbFriends.executeAsync();
        }catch (Exception e){
            e.printStackTrace();
        }

        // Stays hidden until FirstFbSuggestionList finishes; the no-friends branch keeps it hidden
        // and shows txtVisible instead.
        listView.setVisibility(View.GONE);

        myBroadcastReceiver = new MyBroadcastReceiver();

        // Only broadcasts with this action and the default category reach the receiver.
        IntentFilter intentFilter_updateExc = new IntentFilter("com.dramevik.app.adapter.UPDATE");
        intentFilter_updateExc.addCategory(Intent.CATEGORY_DEFAULT);

        // Registering the BroadCast Receivers
        registerReceiver(myBroadcastReceiver, intentFilter_updateExc);

    }

    /**
     * Expects an object whose "fb_user_details" object is keyed by each id in listContents. A
     * missing id or field throws, skips the rest of the loop and the adapter creation, so the list
     * shows nothing. An empty string from a failed fetch ends the same way.
     */
    private void parseJSONdata(String data){

        try {
            JSONObject jObj = new JSONObject(data);
            JSONObject mJsonObject = jObj.getJSONObject("fb_user_details");

            for(int i= 0; i< listContents.size(); i++){
                feed = new Feed();
                JSONObject fJsonObject = mJsonObject.getJSONObject(listContents.get(i));
                feed.setTitle(fJsonObject.getString("user_name"));
                feed.setProfile_image(fJsonObject.getString("user_image"));
                feed.setUser_id(fJsonObject.getString("user_id"));
                feed.setAboutMe(fJsonObject.getString("user_about"));

                // Inserting at i on an empty list is the same as appending, so rows follow
                // listContents order.
                flFeed.add(i, feed);
            }
            ffAdapter = new FirstFollowAdapter(this, flFeed);
            listView.setAdapter(ffAdapter);

        } catch (JSONException jex){
            jex.printStackTrace();
        }
    }

    /**
     * Reports the current screen to the server; the result is ignored.
     */
    private class UploadActiveScreen extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            return uploadScreen(params[0], params[1]);
        }

        /**
         * Values are placed into the query string as given. The response body is returned, or ""
         * if any IOException occurs.
         */
        private String uploadScreen(String uID, String al){
            String contentAsString = "";
            InputStream is = null;
            HttpURLConnection conn = null;

            try {

                String url = "http://api.example/app_api/new_v_api.php?do=active_screen&user_id=" + uID + "&screen=" + al;

                URL surl = new URL(url);
                conn = (HttpURLConnection) surl.openConnection();
                conn.connect();

                is = conn.getInputStream();

                contentAsString = Utils.responseServer(is);

            } catch (IOException io){
                io.printStackTrace();

            }finally {
                // Runs on success and failure alike, releasing the connection.
                if (conn != null)
                    conn.disconnect();
            }
            return contentAsString;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Sends one request that follows all selected users at once.
     */
    private class UploadFileToServerFb extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            return uploadFileFb(params[0], params[1]);
        }

        private String uploadFileFb(String uID, String al){
            String contentAsString = "";
            InputStream is = null;
            HttpURLConnection conn = null;

            try {

                // to_id carries the comma-joined selected ids, e.g. "11,22".
                String url = "http://api.example/app_api/new_v_api.php?do=Follow_multiple_request&from_id=" + uID + "&to_id=" + al;

                URL surl = new URL(url);
                conn = (HttpURLConnection) surl.openConnection();
                conn.connect();

                is = conn.getInputStream();

                contentAsString = Utils.responseServer(is);

            } catch (IOException io){
                io.printStackTrace();

            }finally {
                if (conn != null)
                    conn.disconnect();
            }
            return contentAsString;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }
    /**
     * Fetches profile details for every friend id and then fills the list on the UI thread.
     */
    private class FirstFbSuggestionList extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            return uploadFile(params[0]);
        }

        private String uploadFile(String al){
            String contentAsString = "";
            InputStream is = null;
            HttpURLConnection conn = null;

            try {

                // fb_id holds all friend ids in one comma-separated value, so the URL grows with
                // the friend count.
                String url = "http://api.example/app_api/new_v_api.php?do=fb_user_details&fb_id=" + al;

                URL surl = new URL(url);
                conn = (HttpURLConnection) surl.openConnection();
                conn.connect();

                is = conn.getInputStream();

                contentAsString = Utils.responseServer(is);

            } catch (IOException io){
                io.printStackTrace();

            }finally {
                if (conn != null)
                    conn.disconnect();
            }
            return contentAsString;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // onPostExecute runs on the UI thread, so parsing here can safely create the adapter
            // and change views.
            parseJSONdata(s);
            // Shown even when parsing failed, leaving an empty list visible.
            listView.setVisibility(View.VISIBLE);
        }
    }



    /**
     * Updates the followed-people label from counts sent by the adapter's UPDATE broadcasts.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Defaults to 0 when the extra is missing, giving "Followed  0  People".
            int update = intent.getIntExtra("EXTRA_UPDATE", 0);
            // An analytics event is logged on every broadcast, not only when the count changes.
            MyApplication.getInstance().trackEvent("Facebook List", "# people followed", "followed people");
            status_count.setText("Followed  " +update+ "  People");
        }
    }
}
