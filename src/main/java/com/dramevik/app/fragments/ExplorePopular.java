/*
 * Shows three horizontal lists on one screen: popular videos, popular people and an editors'
 * choice list that loads more pages as it is scrolled. onCreate builds the three backing lists and
 * their adapters, and onCreateView binds the views and starts two parallel background tasks: one
 * fetches videos and people in a single response, and the other fetches the first editors' choice
 * page. Each task reads the user id from default shared preferences, downloads the response on a
 * worker thread, then parses the JSON on the UI thread and refreshes its adapter. When the
 * editors' choice list is scrolled to its end, a paging task sends the list_id of the last parsed
 * item as a cursor and appends the next page; the pagination flag stops a second page request from
 * starting while one is running.
 */
package com.dramevik.app.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dramevik.app.R;
import com.dramevik.app.adapter.ExploreChainAdapter;
import com.dramevik.app.adapter.ExplorePeopleAdapter;
import com.dramevik.app.adapter.ExploreVideorAdapter;
import com.dramevik.app.utils.ExploreFeed;
import com.dramevik.app.utils.Utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExplorePopular extends Fragment {
    Context context;

    final String TAG = ExplorePopular.class.getSimpleName();
    ExploreVideorAdapter exploreVideorAdapter;
    ExplorePeopleAdapter explorePeopleAdapter;
    ExploreChainAdapter exploreChainAdapter;
    /**
     * These lists are handed to the adapters in onCreate, so each one must be changed in place and
     * never reassigned; they are only modified in onPostExecute, on the UI thread.
     */
    List<ExploreFeed> pVideo, pPeople, pChain;
    TextView tv_popular_chain, tv_popular_people, tv_popular_vid;
    RecyclerView recycle_video, recycle_people, recycle_chain;
    SharedPreferences prefs1;
    SharedPreferences.Editor editor;
    Utils utils;
    /**
     * Holds the raw body of the latest videos-and-people response; it is written from the
     * background thread and is shared by every instance because it is static.
     */
    public static String jsonData = "";
    LinearLayoutManager clayoutManager;
    /**
     * Scratch values refreshed on each horizontal scroll of the editors' choice list, used to
     * detect when its last item is on screen.
     */
    int visibleItemCount, totalItemCount, pastVisiblesItems;
    ProgressBar pbar, pbar1, pbar2;
    /**
     * Paging cursor for editors' choice: the list_id of the last item parsed so far, sent as the
     * id parameter of the next "down" request; it stays empty until the first page is parsed.
     */
    String lastId = "";
    private boolean loading = true;
    private boolean pagination = false;

    public static ExplorePopular newInstance() {
        ExplorePopular fragment = new ExplorePopular();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapters below receive this context, so they are created here, before any view
        // exists, and survive view recreation along with their lists.
        context = getActivity();
        utils = new Utils();

        pVideo = new ArrayList<>();
        pPeople = new ArrayList<>();
        pChain = new ArrayList<>();

        exploreVideorAdapter = new ExploreVideorAdapter(pVideo, context);
        explorePeopleAdapter = new ExplorePeopleAdapter(pPeople, context);
        exploreChainAdapter = new ExploreChainAdapter(pChain, context);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_explore_popular,
                container, false);

        // The hosting activity must implement ProfileSelectedListener, or this cast throws
        // ClassCastException; the listener is static, so the latest instance to create its view
        // sets it for all instances.
        profileSelectedListener = (ProfileSelectedListener) getActivity();

        prefs1 = PreferenceManager.getDefaultSharedPreferences(getActivity());

        tv_popular_vid = (TextView) view.findViewById(R.id.tv_popular_vid);
        tv_popular_people = (TextView) view.findViewById(R.id.tv_popular_people);
        tv_popular_chain = (TextView) view.findViewById(R.id.tv_popular_chain);

        pbar = (ProgressBar) view.findViewById(R.id.pbar);
        pbar1 = (ProgressBar) view.findViewById(R.id.pbar1);
        pbar2 = (ProgressBar) view.findViewById(R.id.pbar2);

        // All three spinners are shown up front; pbar and pbar1 are hidden together when the
        // videos-and-people response arrives, and pbar2 tracks the editors' choice requests.
        pbar.setVisibility(View.VISIBLE);
        pbar1.setVisibility(View.VISIBLE);
        pbar2.setVisibility(View.VISIBLE);
        Utils.appfont(tv_popular_chain, getActivity());
        Utils.appfont(tv_popular_people, getActivity());
        Utils.appfont(tv_popular_vid, getActivity());

        // Each list needs its own layout manager; the chain one is kept in a field because the
        // scroll listener reads its positions.
        LinearLayoutManager vlayoutManager = new LinearLayoutManager(context,
                LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager playoutManager = new LinearLayoutManager(context,
                LinearLayoutManager.HORIZONTAL, false);
        clayoutManager = new LinearLayoutManager(context,
                LinearLayoutManager.HORIZONTAL, false);

        recycle_video = (RecyclerView) view.findViewById(R.id.recycle_video);
        recycle_video.setLayoutManager(vlayoutManager);
        recycle_video.setAdapter(exploreVideorAdapter);

        recycle_chain = (RecyclerView) view.findViewById(R.id.recycle_chain);
        recycle_chain.setLayoutManager(clayoutManager);
        recycle_chain.setAdapter(exploreChainAdapter);

        recycle_people = (RecyclerView) view.findViewById(R.id.recycle_people);
        recycle_people.setLayoutManager(playoutManager);
        recycle_people.setAdapter(explorePeopleAdapter);

        // The thread pool executor lets both first requests run at the same time instead of
        // queuing on AsyncTask's default serial executor.
        new ExploAsyncker().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR);
        new ExplorePopularChainAsyncker().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR);

        // Load the next page of editors' choice when scrolled to the end.
        recycle_chain.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only scrolling toward the end (positive dx) can trigger paging, so scrolling
                // back never requests more.
                if (dx > 0) {
                    visibleItemCount = clayoutManager.getChildCount();
                    totalItemCount = clayoutManager.getItemCount();
                    pastVisiblesItems = clayoutManager
                            .findFirstVisibleItemPosition();

                    if (loading) {
                        // The end is reached when the visible count plus the first visible
                        // position covers the total; for example, 3 visible items starting at
                        // position 7 out of 10 gives 3 + 7 = 10 >= 10, so the next page is
                        // requested.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // loading is set back to true straight after this check, so the
                            // pagination flag set in the paging task's onPreExecute is what keeps
                            // further scroll events from starting overlapping requests.
                            loading = false;
                            if (!pagination) {
                                // execute() runs onPreExecute synchronously on this UI thread, so
                                // pagination is already true before the next scroll callback.
                                new ExplorePopularExploreAsyncker().execute();
                            }
                            loading = true;
                        }
                    }
                }
            }

        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener is cleared only if it still points at this fragment's activity, so a
        // listener set by another instance is left in place.
        if (profileSelectedListener == getActivity()) {
            profileSelectedListener = null;
        }
    }

    public interface ProfileSelectedListener {

        public void profileSelectedListener(String profileId);
    }

    static ProfileSelectedListener profileSelectedListener;

    /**
     * Fetches popular videos and popular people in one request and fills both lists from the same
     * response.
     */
    private class ExploAsyncker extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {

            HttpURLConnection conn = null;
            String URLData = "";
            // With no stored id the default is an empty string, so the request is sent with an
            // empty user_id.
            String id = prefs1.getString("id", "");

            try {

                String exploreUrl = "http://app-server.example/app_api/new_v_api.php?do=advance_explore&user_id=" + id;
                Log.v(TAG, "popular videos and popular people url: " + exploreUrl);
                URL url = new URL(exploreUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.connect();

                // If the connection fails, URLData stays empty; onPostExecute then cannot parse
                // it, and the JSONException it gets is caught and logged, which leaves the lists
                // as they were.
                URLData = Utils.responseServer(conn.getInputStream());

            } catch (IOException io) {
                io.printStackTrace();
            } finally {

                if (conn != null) {
                    conn.disconnect();
                }

            }

            // Stored before returning, so the static copy is updated even when parsing later
            // fails.
            jsonData = URLData;
            return URLData;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Both video and people spinners are hidden whatever the outcome, so a failed load
            // leaves empty lists rather than a spinner.
            pbar.setVisibility(View.GONE);
            pbar1.setVisibility(View.GONE);
            if (result != null) {
                try {
                    JSONObject parentJsonObject = new JSONObject(result);
                    // Lists are only replaced when ResponseCode equals "1" in any letter case; any
                    // other code leaves the current contents on screen.
                    if (parentJsonObject.has("ResponseCode") && parentJsonObject.getString("ResponseCode").equalsIgnoreCase("1")) {
                        // popular videos.
                        JSONArray videoJsonArray = parentJsonObject
                                .getJSONArray("Populer_video");
                        // Clearing first means a repeated load replaces the videos instead of
                        // appending duplicates.
                        pVideo.clear();
                        for (int i = 0; i < videoJsonArray.length(); i++) {
                            JSONObject jsonObject = videoJsonArray
                                    .getJSONObject(i);
                            ExploreFeed exploreVideo = new ExploreFeed();
                            exploreVideo.setUserName(jsonObject.getString("main_username"));
                            // Every "/large" in the path becomes "/medium", for example
                            // ".../large/a.jpg" becomes ".../medium/a.jpg".
                            exploreVideo.setVideoThumb(jsonObject.getString("thumb_path").replace("/large", "/medium"));
                            exploreVideo.setStory(jsonObject.getString("story"));
                            exploreVideo.setVideoID(jsonObject.getString("id"));
                            exploreVideo.setviews(jsonObject.getString("view"));
                            exploreVideo.setCh_id(jsonObject.getString("ch_id"));
                            pVideo.add(exploreVideo);
                        }
                        exploreVideorAdapter.notifyDataSetChanged();

                        JSONArray peopleJsonArray = parentJsonObject
                                .getJSONArray("populer_user");
                        pPeople.clear();
                        for (int i = 0; i < peopleJsonArray.length(); i++) {
                            JSONObject jsonObject = peopleJsonArray
                                    .getJSONObject(i);
                            ExploreFeed explorePeople = new ExploreFeed();
                            explorePeople.setUserName(jsonObject.getString("user_name"));
                            explorePeople.setVideoThumb(jsonObject.getString("imagepath").replace("/large", "/medium"));
                            explorePeople.setUserID(jsonObject.getString("user_id"));
                            pPeople.add(explorePeople);
                        }

                        explorePeopleAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException je) {
                    Log.e(TAG, String.valueOf(je.getMessage()));
                }

            }

        }
    }

    /**
     * Loads the first editors' choice page, replaces the chain list with it, and sets the paging
     * cursor.
     */
    private class ExplorePopularChainAsyncker extends
            AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pbar2.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {

            HttpURLConnection conn = null;
            String URLData = "";

            String id = prefs1.getString("id", "");

            try {

                // id=0 together with status=up asks for the first page; later pages send the saved
                // lastId with status=down instead.
                String editorsChoiceUrl = "http://app-server.example/app_api/vab_api.php?do=editors_choice_updated&user_id=" + id + "&id=0" + "&status=up";
                Log.d(TAG, "Editors' choice video url : " + editorsChoiceUrl);
                URL url = new URL(editorsChoiceUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.connect();

                URLData = Utils.responseServer(conn.getInputStream());

            } catch (IOException io) {
                io.printStackTrace();
            } finally {

                if (conn != null) {
                    conn.disconnect();
                }

            }

            return URLData;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            pbar2.setVisibility(View.GONE);
            // Re-enables the scroll trigger once the first page has arrived, whatever the result.
            loading = true;

            if (result != null) {
                try {
                    JSONObject parentJsonObject = new JSONObject(result);
                    if (parentJsonObject.has("ResponseCode") && parentJsonObject.getString("ResponseCode").equalsIgnoreCase("1")) {
                        JSONArray videoJsonArray = parentJsonObject
                                .getJSONArray("Editors_Choice");
                        // Replacing rather than appending makes this task the reset point for the
                        // chain list.
                        pChain.clear();
                        for (int i = 0; i < videoJsonArray.length(); i++) {
                            JSONObject jsonObject = videoJsonArray
                                    .getJSONObject(i);
                            ExploreFeed exploreVideo = new ExploreFeed();
                            exploreVideo.setVideoThumb(jsonObject.getString("thumb_path").replace("/large", "/medium"));
                            exploreVideo.setStory(jsonObject.getString("story"));
                            exploreVideo.setUserID(jsonObject.getString("user_id"));
                            exploreVideo.setVideoID(jsonObject.getString("id"));
                            // Overwritten on each item, so after the loop it holds the list_id of
                            // the last item; an empty array leaves the previous cursor unchanged.
                            lastId = jsonObject.getString("list_id");
                            exploreVideo.setviews(jsonObject.getString("view"));
                            exploreVideo.setCh_id(jsonObject.getString("ch_id"));
                            pChain.add(exploreVideo);
                        }
                        exploreChainAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                }

            }
        }
    }

    /**
     * Requests the editors' choice page that follows lastId and appends it to the chain list.
     */
    private class ExplorePopularExploreAsyncker extends
            AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the UI thread before the background work starts, so scroll events arriving
            // meanwhile cannot queue a second page request.
            pagination = true;
            pbar2.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {

            HttpURLConnection conn = null;
            String URLData = "";

            String id = prefs1.getString("id", "");

            try {

                // lastId is read here on the worker thread; it was last set by the first-page task
                // or by the previous page's onPostExecute.
                String editorsChoiceUrl = "http://app-server.example/app_api/vab_api.php?do=editors_choice_updated&user_id=" + id + "&id=" + lastId + "&status=down";
                Log.d(TAG, "editor new url: " + editorsChoiceUrl);
                URL url = new URL(editorsChoiceUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.connect();

                URLData = Utils.responseServer(conn.getInputStream());
                Log.i(TAG, URLData);

            } catch (IOException io) {
                // On failure an empty body is returned, parsing throws JSONException, and no items
                // are added.
                Log.e(TAG, String.valueOf(io.getMessage()));
            } finally {

                if (conn != null) {
                    conn.disconnect();
                }

            }

            return URLData;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            pbar2.setVisibility(View.GONE);

            // Reset even when the request or parsing fails, so a later scroll to the end can
            // retry.
            pagination = false;

            if (result != null) {
                try {
                    JSONObject parentJsonObject = new JSONObject(result);
                    if (parentJsonObject.has("ResponseCode") && parentJsonObject.getString("ResponseCode").equalsIgnoreCase("1")) {
                        JSONArray videoJsonArray = parentJsonObject
                                .getJSONArray("Editors_Choice");

                        // Items are appended without clearing and without checking for duplicates,
                        // so repeating the same cursor would add the same items again.
                        for (int i = 0; i < videoJsonArray.length(); i++) {
                            JSONObject jsonObject = videoJsonArray
                                    .getJSONObject(i);
                            ExploreFeed exploreVideo = new ExploreFeed();

                            // Advances the cursor item by item, so after the loop the next request
                            // continues from the last appended item.
                            lastId = jsonObject.getString("list_id");
                            exploreVideo.setVideoThumb(jsonObject.getString("thumb_path").replace("/large", "/medium"));
                            exploreVideo.setStory(jsonObject.getString("story"));
                            exploreVideo.setUserID(jsonObject.getString("user_id"));
                            exploreVideo.setVideoID(jsonObject.getString("id"));
                            exploreVideo.setviews(jsonObject.getString("view"));
                            exploreVideo.setCh_id(jsonObject.getString("ch_id"));
                            pChain.add(exploreVideo);
                        }
                        exploreChainAdapter.notifyDataSetChanged();
                    }

                } catch (JSONException je) {
                    je.printStackTrace();
                }

            }
        }
    }
}
