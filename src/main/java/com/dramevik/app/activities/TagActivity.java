/*
 * Shows a list of the users whose ids arrive in the tagIds intent extra, as Comment rows in a
 * LikeListAdapter. onCreate sets up the toolbar with a back button, creates an empty list and its
 * adapter, and starts TagCountList with those ids. TagCountList fetches the users from the server
 * on a pool thread. Back on the main thread, it rebuilds the list from the Tag_User array,
 * refreshes the adapter, and shows a toast when the reply cannot be parsed.
 */
package com.dramevik.app.activities;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dramevik.app.R;
import com.dramevik.app.adapter.LikeListAdapter;
import com.dramevik.app.utils.Comment;
import com.dramevik.app.utils.Utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagActivity extends AppCompatActivity {
    private static final String TAG=TagActivity.class.getSimpleName();
    ImageView iv_back;
    LikeListAdapter llAdapter;
    /**
     * Static list backing llAdapter; each onCreate replaces it with a new empty list, which
     * TagCountList then refills.
     */
    static ArrayList<Comment> listfeed;
    ListView lv;
    String tagIds;
    Toolbar toolbar;
    TextView  tv_Title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag);

        toolbar = (Toolbar)findViewById(R.id.app_bar_like);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(Color.WHITE);
        tv_Title=(TextView) toolbar.findViewById(R.id.tv_text);
        iv_back=(ImageView) toolbar.findViewById(R.id.back_button);

        setSupportActionBar(toolbar);

        Utils.appfont(tv_Title, this);
        tv_Title.setText("TAG PEOPLE");
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });


        listfeed= new ArrayList<>();
        // Sent to the server unchanged apart from URL-encoding; a missing extra becomes the text
        // null.
        tagIds=getIntent().getStringExtra("tagIds");
        lv=(ListView)findViewById(R.id.lvList);
        llAdapter= new LikeListAdapter(TagActivity.this,listfeed);

        lv.setAdapter(llAdapter);

        new TagCountList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,tagIds);

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    public class TagCountList extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String res = uploadFile(params[0]);
            return res;
        }

        /**
         * Issues a GET for tag_user_list; any IOException is printed and an empty string is
         * returned.
         */
        private String uploadFile(String tagIdList) {
            String contentAsString = "";
            HttpURLConnection conn = null;
            try {
                String url="http://videoapp.example/api/new_v_api.php?do=tag_user_list"+"&tag_ids="+URLEncoder.encode(String.valueOf(tagIdList), "UTF-8");
                URL surl=new URL(url);
                conn=(HttpURLConnection)surl.openConnection();
                conn.connect();
                contentAsString=Utils.responseServer(conn.getInputStream());

            }catch (IOException io){
                io.printStackTrace();
            }
            finally {
                if(conn!=null){
                    conn.disconnect();
                }
            }
            return contentAsString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Cleared before parsing, so a failed reply or a code other than 1 leaves the list
            // empty.
            listfeed.clear();
            try {
                JSONObject responsejson = new JSONObject(result);
                if (responsejson.has("ResponseCode"))
                {
                    String res = responsejson.getString("ResponseCode");

                    if(res.equalsIgnoreCase("1")){

                        JSONArray mJsonArray = responsejson.getJSONArray("Tag_User");
                        System.out.println("size "+mJsonArray.length());
                        for(int i=0;i<mJsonArray.length();i++)
                        {
                            // Each Tag_User element is itself an array whose first object holds
                            // the user. Example: [[{username:a, first_name:B, last_name:C, ...}]]
                            // yields one row named "B C".
                            JSONObject mJsonObject = mJsonArray.getJSONArray(i).getJSONObject(0);

                            Comment comment = new Comment();

                            comment.setUsername(mJsonObject.getString("username"));
                            comment.setName(mJsonObject.getString("first_name")+" "+mJsonObject.getString("last_name"));
                            comment.setUser_id(mJsonObject.getString("user_id"));
                            comment.setImagepath(mJsonObject.getString("imagepath"));


                            listfeed.add(comment);
                        }

                        llAdapter.notifyDataSetChanged();

                        if(mJsonArray.length()==0)
                        {

                        }

                    }else if(res.equalsIgnoreCase("2")){
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Reached for the empty reply left by a network failure, or when an expected field
                // is missing.
                Toast.makeText(TagActivity.this, "Unable to load tagged users", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
