/*
 * Shows the open challenges fetched as JSON from the server in a RecyclerView. onCreate makes the
 * list once, and onCreateView hands that same list to the adapter and starts a GetChallengesList
 * task. The task downloads the body off the main thread. Its onPostExecute turns each JSON entry
 * into an OpenChallengesListPojo, appends it to the shared list and tells the adapter about each
 * insert. A swipe-to-refresh clears the list, cancels the running task and starts a new one. A
 * create button in the host activity opens CreateChallengeActivity.
 */
package com.dramevik.app.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.github.ybq.android.spinkit.style.ThreeBounce;
import com.dramevik.app.R;
import com.dramevik.app.activities.CreateChallengeActivity;
import com.dramevik.app.adapter.OpenChallengesAdapter;
import com.dramevik.app.utils.DividerItemDecoration;
import com.dramevik.app.utils.OpenChallengesListPojo;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenChallengeListFragment extends Fragment {

    private static final String TAG = "OpenChallengesFragment";
    OpenChallengesAdapter mAdapter;
    RecyclerView mRecyclerView;
    LinearLayoutManager mLinearLayoutManager;
    SwipeRefreshLayout mSwipeRefreshLayout;
    OkHttpClient client;
    /**
     * The adapter holds this exact list instance, so it must be changed in place and never
     * reassigned, or the adapter would keep showing the old list.
     */
    ArrayList<OpenChallengesListPojo> challengesList;
    View createChallenge;
    ProgressBar progressBar;
    ThreeBounce threeBounce;
    /**
     * Holds the most recent task so a refresh can cancel it before starting another.
     */
    GetChallengesList mTask;

    public OpenChallengeListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made here rather than in onCreateView so the list outlives view recreation and each new
        // adapter is given the same instance.
        challengesList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_open_challenge, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_open_challenges);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mAdapter = new OpenChallengesAdapter(getActivity(), challengesList);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));
        mRecyclerView.setAdapter(mAdapter);

        progressBar = (ProgressBar)view.findViewById(R.id.spin_kit);
        threeBounce = new ThreeBounce();
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

        mTask = new GetChallengesList();
        mTask.execute();
        // Looked up in the activity's layout, not in this fragment's view, so the host activity
        // must contain this id; otherwise findViewById returns null and the next line throws.
        createChallenge = getActivity().findViewById(R.id.create_challenge);
        createChallenge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), CreateChallengeActivity.class);
                startActivity(i);
            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing and notifying first empties the screen; without it the new results
                // would be appended after the old ones.
                challengesList.clear();
                mAdapter.notifyDataSetChanged();
                if (mTask != null) {
                    // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so a stale
                    // request cannot append its results to the refreshed list.
                    mTask.cancel(true);
                }
                mTask = new GetChallengesList();
                mTask.execute();
                // The pull indicator is hidden at once; the progress bar shown in onPreExecute
                // marks the loading instead.
                mSwipeRefreshLayout.setRefreshing(false);

            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v(TAG,"List Frag onDestroy called");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.v(TAG,"List Frag onDestroyView called");
    }

    private class GetChallengesList extends AsyncTask<Void, Void, String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setIndeterminateDrawable(threeBounce);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {
            Response response = null;
            // A new client is built for every run and stored in the shared field.
            client = new OkHttpClient();
            String url = "http://app.example/api/vab_api.php?do=challenge_list";
            Log.v(TAG,"open challenges list url: " + url);
            Request  request = new  Request.Builder().url(url).build();
            try {
                // A synchronous call, allowed here because doInBackground runs on a worker thread;
                // if it throws, response stays null.
                response = client.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                // Reads the whole body as a string. When response is null the NullPointerException
                // is caught, so the task returns null and no list is built.
                return response.body().string();
            }catch (IOException e){
                e.printStackTrace();
            }catch (NullPointerException ex){
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressBar.setVisibility(View.GONE);
            // A null result leaves the list unchanged with only the progress bar hidden.
            if(s != null){
                try {
                    progressBar.setVisibility(View.GONE);
                    JSONObject mJsonObject = new JSONObject(s);
                    // Expects a top-level object holding the array "Challenge_list". A missing key
                    // throws JSONException, which ends parsing there; entries already added stay
                    // in the list.
                    JSONArray mJsonArray = mJsonObject.getJSONArray("Challenge_list");
                    for(int i=0;i < mJsonArray.length();i++){
                        JSONObject mJsonArrayObject = mJsonArray.getJSONObject(i);
                        OpenChallengesListPojo challenge = new OpenChallengesListPojo();
                        challenge.setCh_id(mJsonArrayObject.getString("ch_id"));
                        challenge.setTitle(mJsonArrayObject.getString("title"));
                        challenge.setCh_user_id(mJsonArrayObject.getString("ch_user_id"));
                        challenge.setRules(mJsonArrayObject.getString("rules"));
                        challenge.setPost_date(mJsonArrayObject.getString("post_date"));
                        challenge.setLast_date(mJsonArrayObject.getString("last_date"));
                        challenge.setReward(mJsonArrayObject.getString("reward"));
                        challenge.setStatus(mJsonArrayObject.getString("status"));
                        challenge.setChallengeUsername(mJsonArrayObject.getString("Challenge_username"));
                        challenge.setChallengerImage(mJsonArrayObject.getString("Challenge_user_image"));
                        challenge.setChallengeResponses(mJsonArrayObject.getString("Challenge_response"));
                        challenge.setChallengeBroadcastedStatus(mJsonArrayObject.getString("broadcast"));
                        challengesList.add(challenge);
                        // After the add, size - 1 is the new item's index; adding the third entry
                        // makes the size 3 and notifies position 2.
                        mAdapter.notifyItemInserted(challengesList.size() - 1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
