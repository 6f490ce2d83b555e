/*
 * Lists open challenges in a RecyclerView, fetched as JSON with OkHttp by GetChallengesList.
 * challengesList is the one list shared by the adapter and the task, so the task clears and
 * refills it in place and notifies the adapter as each item is inserted. Pulling to refresh
 * empties the list and starts a new fetch. The toolbar's follow_tick text opens
 * CreateChallengeActivity. Both the centre progress bar and the swipe spinner are turned off when
 * a fetch ends, whether it succeeded or failed.
 */
package com.dramevik.app.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.ybq.android.spinkit.style.ThreeBounce;
import com.dramevik.app.R;
import com.dramevik.app.adapter.OpenChallengesAdapter;
import com.dramevik.app.utils.DividerItemDecoration;
import com.dramevik.app.utils.OpenChallengesListPojo;
import com.dramevik.app.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenChallengesListActivity extends AppCompatActivity {

    TextView createChallenge;
    /**
     * Handed to the adapter in onCreate, so it must be changed in place with clear and add, never
     * reassigned.
     */
    ArrayList<OpenChallengesListPojo> challengesList;
    RecyclerView mRecyclerView;
    OpenChallengesAdapter mAdapter;
    LinearLayoutManager mLinearLayoutManager;
    /**
     * Replaced with a new client on every run of GetChallengesList.
     */
    OkHttpClient client;
    private static final String TAG = "List Challenges";
    TextView tv_txt, txtFollow;
    Toolbar toolbar;
    ImageView iv_back, btn_follow;
    ProgressBar progressBar;
    /**
     * The spinner drawable is installed on progressBar at the start of each fetch.
     */
    ThreeBounce threeBounce;

    SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_challenges_list);

        toolbar = (Toolbar) findViewById(R.id.app_bar);

        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        tv_txt = (TextView) toolbar.findViewById(R.id.tv_text);
        btn_follow = (ImageView)toolbar.findViewById(R.id.bt_do_follow_tick);
        tv_txt.setText("OPEN CHALLENGES");
        Utils.appfont(tv_txt, OpenChallengesListActivity.this);

        iv_back = (ImageView) toolbar.findViewById(R.id.back_button);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        challengesList = new ArrayList<>();

        // Set up the recycler view
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_open_challenges);

        mLinearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mAdapter = new OpenChallengesAdapter(this, challengesList);
        // Adds a divider between rows; the layout manager gives a vertical list.
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this));
        mRecyclerView.setAdapter(mAdapter);
        progressBar = (ProgressBar) findViewById(R.id.spin_kit);
        threeBounce = new ThreeBounce();
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);


        // Results are delivered on the main thread, so they can't arrive before onCreate finishes
        // wiring the toolbar button and refresh listener below.
        new GetChallengesList().execute();

        createChallenge = (TextView)toolbar.findViewById(R.id.follow_tick);
        createChallenge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=new Intent(OpenChallengesListActivity.this,CreateChallengeActivity.class);
                startActivity(i);
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Emptying the list before the new fetch clears the screen at once, instead of
                // leaving stale rows visible until the response arrives.
                challengesList.clear();
                mAdapter.notifyDataSetChanged();
                new GetChallengesList().execute();
            }
        });
    }

    private class GetChallengesList extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on every run, so the bouncing-dots animation shows for refreshes as well as the
            // first load.
            progressBar.setIndeterminateDrawable(threeBounce);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... voids) {
            Response response = null;

            client = new OkHttpClient();

            String url = "http://backend.example/service/vab_api.php?do=challenge_list";
            Log.v(TAG, "open challenges list url: " + url);
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            try {
                // If execute throws, response stays null; the next block then hits a
                // NullPointerException, catches it, and the method returns null.
                response = client.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                // Reads the whole body as text. OkHttp returns a response for non-2xx statuses
                // too, so an error page reaches onPostExecute as a string.
                return response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            // Stops the pull-to-refresh spinner; it has no effect when the fetch came from
            // onCreate.
            mSwipeRefreshLayout.setRefreshing(false);
            // Null comes only from a failed call or an unreadable body. Any other text goes on to
            // JSON parsing.
            if (result == null) {
                Toast.makeText(OpenChallengesListActivity.this, "Unable to load challenges", Toast.LENGTH_SHORT).show();
            }
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // If "Challenge_list" is missing, this throws before the clear below, so the
                    // rows already shown stay on screen.
                    JSONArray mJsonArray = jsonObject.getJSONArray("Challenge_list");
                    // Clears again here, so a second fetch that overlaps a refresh can't leave
                    // duplicate rows.
                    challengesList.clear();
                    mAdapter.notifyDataSetChanged();
                    for (int i = 0; i < mJsonArray.length(); i++) {
                        JSONObject mJsonObject = mJsonArray.getJSONObject(i);
                        OpenChallengesListPojo challenge = new OpenChallengesListPojo();
                        challenge.setCh_id(mJsonObject.getString("ch_id"));
                        challenge.setTitle(mJsonObject.getString("title"));
                        challenge.setCh_user_id(mJsonObject.getString("ch_user_id"));
                        challenge.setRules(mJsonObject.getString("rules"));
                        challenge.setPost_date(mJsonObject.getString("post_date"));
                        challenge.setLast_date(mJsonObject.getString("last_date"));
                        challenge.setReward(mJsonObject.getString("reward"));
                        challenge.setStatus(mJsonObject.getString("status"));
                        challenge.setChallengeUsername(mJsonObject.getString("Challenge_username"));
                        challenge.setChallengerImage(mJsonObject.getString("Challenge_user_image"));
                        challenge.setChallengeResponses(mJsonObject.getString("Challenge_response"));
                        challenge.setChallengeBroadcastedStatus(mJsonObject.getString("broadcast"));
                        challengesList.add(challenge);
                        // The new item's position is size minus one; for example, after three
                        // adds, inserts are reported at 0, 1 and 2.
                        mAdapter.notifyItemInserted(challengesList.size() - 1);
                    }

                } catch (JSONException e) {
                    // A bad entry ends the loop; the entries before it are already inserted and
                    // notified, so they stay visible.
                    e.printStackTrace();
                }
            }
        }
    }

}
