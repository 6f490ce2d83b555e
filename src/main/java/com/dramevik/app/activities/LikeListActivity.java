/*
 * Shows the users who liked or shared one video, chosen by the boolean "share" extra, with the
 * video taken from the "video_id" extra. onCreate sets the title, binds a LikeListAdapter to a
 * fresh listfeed and starts LikeCountList. The task picks its endpoint from the same share flag
 * and fetches the JSON off the main thread. onPostExecute then reads either the "Share_user" or
 * the "Comments" array into Comment objects, appends them to listfeed and refreshes the adapter
 * once.
 */
package com.dramevik.app.activities;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dramevik.app.MyApplication;
import com.dramevik.app.R;
import com.dramevik.app.adapter.LikeListAdapter;
import com.dramevik.app.utils.Comment;
import com.dramevik.app.utils.Utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LikeListActivity extends AppCompatActivity {

    String Video_id;
    LikeListAdapter llAdapter;
    /**
     * Static, so every instance of this activity sees one list. onCreate replaces it before
     * building the adapter, so the adapter and the task always work on the same object.
     */
    static ArrayList<Comment> listfeed;
    ListView lv;

    Toolbar toolbar;
    TextView tv_Title;
    ImageView iv_back;
    /**
     * Set once in onCreate before the task starts. The task reads it twice: to choose the URL and
     * to choose which JSON array and keys to parse.
     */
    Boolean share = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_like_list);
        toolbar = (Toolbar) findViewById(R.id.app_bar_like);

        toolbar.setTitle("");
        toolbar.setTitleTextColor(Color.WHITE);
        tv_Title = (TextView)toolbar.findViewById(R.id.tv_text);
        iv_back=(ImageView)toolbar.findViewById(R.id.back_button);
        setSupportActionBar(toolbar);
        Utils.appfont(tv_Title, LikeListActivity.this);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

       // The list must exist before the adapter is built below, because the adapter keeps this
       // reference and the task later appends to it.
       listfeed=new ArrayList<Comment>();

        // The same screen lists either the users who shared or who liked the video
        try {
            share = getIntent().getBooleanExtra("share",false);
            if(share) {
                tv_Title.setText("SHARES");
            } else {
                tv_Title.setText("LIKES");
            }

        } catch (Exception e) {
            // If reading the extra throws, share keeps its initial false, so the task also loads
            // likes and the title matches.
            tv_Title.setText("LIKES");
        }
        Video_id = getIntent().getStringExtra("video_id");
        lv=(ListView)findViewById(R.id.lvList);

        llAdapter=new LikeListAdapter(LikeListActivity.this,listfeed);
        lv.setAdapter(llAdapter);
        // The thread-pool executor runs this task in parallel with other AsyncTasks instead of
        // queuing it on the default serial executor. Video_id arrives in doInBackground as
        // params[0].
        new LikeCountList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Video_id);

    }

    @Override
    public void onBackPressed() {
        finish();}

    public class LikeCountList  extends AsyncTask<String,Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected String doInBackground(String... params) {
            return uploadFile(params[0]);
        }

        /**
         * Sends a plain GET, which is HttpURLConnection's default method, and returns the body
         * text. On an IOException it returns the initial empty string, which onPostExecute treats
         * as a load failure.
         */
        private String uploadFile(String VideoId) {
            String contentAsString="";
            HttpURLConnection conn=null;
            try {

                String url;
                // Share lists and like lists live on different endpoints and return different JSON
                // shapes; both get video_id as the only query parameter.
                if(share) {
                    MyApplication.getInstance().trackEvent("Share List","Share List","Share List" );
                    url = "http://backend.example/service/new_v_api.php?do=Share_user_list&video_id=" + VideoId;
                } else {
                    MyApplication.getInstance().trackEvent("Like List","Like List","Like List" );
                    url = "http://backend.example/service/new_app_service.php?do=like_users_list&video_id=" + VideoId;
                }

                URL surl = new URL(url);
                conn = (HttpURLConnection) surl.openConnection();
                conn.connect();
                contentAsString = Utils.responseServer(conn.getInputStream());

            } catch (IOException io) {
                io.printStackTrace();
            }finally{
                // Runs on both success and failure, so the connection is released even when
                // reading the body throws.
                if(conn!=null)
                    conn.disconnect();
            }
            return contentAsString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // An empty string means the request failed or the body was empty; the toast is shown
            // and parsing is skipped.
            if (TextUtils.isEmpty(result)) {
                Toast.makeText(LikeListActivity.this, "Unable to load the list. Please check your connection and try again.", Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                JSONObject responsejson = new JSONObject(result);
                // A response without ResponseCode, or with any code other than "1", leaves the
                // list unchanged and shows nothing.
                if (responsejson.has("ResponseCode")) {
                    String res = responsejson.getString("ResponseCode");
                    if(res.equalsIgnoreCase("1")){
                            if(share){
                                // Share entries carry share_user_id and user_image and have no
                                // name fields, so setName is called only in the likes branch.
                                JSONArray mJsonArray=responsejson.getJSONArray("Share_user");
                                System.out.println("size "+mJsonArray.length());
                                for( int i=0;i<mJsonArray.length();i++) {
                                    JSONObject mJsonObject=mJsonArray.getJSONObject(i);
                                    Comment comment=new Comment();

                                    comment.setUsername(mJsonObject.getString("username"));
                                    comment.setUser_id(mJsonObject.getString("share_user_id"));
                                    comment.setImagepath(mJsonObject.getString("user_image"));

                                    // Items are appended without clearing first; this works
                                    // because each onCreate starts with a new, empty list and runs
                                    // the task once.
                                    listfeed.add(comment);
                                }
                            } else {
                                JSONArray mJsonArray=responsejson.getJSONArray("Comments");
                                System.out.println("size "+mJsonArray.length());
                                for( int i=0;i<mJsonArray.length();i++) {
                                    JSONObject mJsonObject=mJsonArray.getJSONObject(i);
                                    Comment comment=new Comment();

                                    comment.setUsername(mJsonObject.getString("username"));
                                    // The display name joins the two fields with one space, e.g.
                                    // first_name "Ana" and last_name "Lee" give "Ana Lee".
                                    comment.setName(mJsonObject.getString("first_name")+" " +mJsonObject.getString("last_name"));
                                    comment.setUser_id(mJsonObject.getString("user_id"));
                                    comment.setImagepath(mJsonObject.getString("imagepath"));

                                    listfeed.add(comment);
                                }
                            }

                            // The adapter is refreshed once, after every entry of the chosen array
                            // has been added.
                            llAdapter.notifyDataSetChanged();

                    }else if(res.equalsIgnoreCase("2")){

                    }
                }
            }
            catch (JSONException e) {
                // A missing key or wrong type stops parsing at that entry, and the error is only
                // printed.
                e.printStackTrace();
            }

        }
    }

}
