/*
 * Shows a grid of video feeds that loads more as the user scrolls, with a collapsible grid of
 * categories that filters them. onResume starts two background tasks when the feed list is empty.
 * One fills categoryList and the other fetches a page of videos into the shared feedList. Each
 * task parses its JSON in onPostExecute on the UI thread and notifies its adapter. Picking a
 * category clears feedList, bumps feedGeneration and starts a fresh fetch, and any older fetch
 * that finishes later sees a changed generation and drops its result.
 */
package com.dramevik.app.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.dramevik.app.MyApplication;
import com.dramevik.app.R;
import com.dramevik.app.adapter.ExploreCategoryGridAdapter;
import com.dramevik.app.adapter.ExploreRecentAdapter;
import com.dramevik.app.utils.Category;
import com.dramevik.app.utils.Feed;
import com.dramevik.app.utils.Utils;
import com.dramevik.app.xlistview.XGridView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own listener for load-more callbacks from the feed grid, for taps on the category
 * header and for taps on category cells.
 */
public class ExploreCategory extends Fragment
        implements XGridView.IXListViewListener, View.OnClickListener,
        AdapterView.OnItemClickListener {
    final String TAG = ExploreCategory.class.getSimpleName();

    XGridView mXGridView;
    List<Category> categoryList;
    /**
     * Static, so every instance of this fragment shares it, and each onCreate swaps in a new empty
     * list. The same object is handed to exploreRecentAdapter, and code here adds to it and then
     * calls notifyDataSetChanged.
     */
    public static ArrayList<Feed> feedList;

    Utils utility;

    ExploreRecentAdapter exploreRecentAdapter;
    ExploreCategoryGridAdapter categoryGridAdapter;
    RelativeLayout rl_sel_category;
    SharedPreferences prefs1;
    SharedPreferences.Editor editor;
    /**
     * True makes the next feed fetch ask for "up" items keyed on the first feed's id, and false
     * asks for "down" items keyed on the last. It is set true in onCreate and on a category pick,
     * and false in onLoadMore.
     */
    Boolean isFromUp;
    /**
     * Read from preferences in each onResume; while true, callService only shows a toast and
     * starts no request.
     */
    Boolean isNotInternet = false;
    TextView tv_category_selected;
    ImageView category_icon;
    GridView category_grid;
    Context context;

    /**
     * Starts false, so the first tap on the header hides category_grid.
     */
    Boolean catHidden = false;
    /**
     * Compared case-insensitively in onItemClick, so tapping the category that is already current
     * starts nothing. It goes into the request URL only after categorySelected turns true.
     */
    String categoryID = "11";
    /**
     * Stays false until the first category pick, and it picks which endpoint the feed task calls.
     */
    Boolean categorySelected = false;
    /**
     * Incremented on every category change. Each ExploRecentAsyncker copies it when constructed
     * and ignores its own result if the two no longer match.
     */
    int feedGeneration = 0;

    public static ExploreCategory newInstance() {

        ExploreCategory fragment = new ExploreCategory();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the Picasso call in onItemClick.
        context = getActivity();
        feedList = new ArrayList<>();
        categoryList = new ArrayList<>();
        utility = new Utils();
        // With feedList empty, the first fetch is an "up" request with id 0.
        isFromUp = true;
        // Both adapters are built here because onCreate runs before onCreateView attaches them to
        // the grids.
        exploreRecentAdapter = new ExploreRecentAdapter(getActivity(), feedList);
        categoryGridAdapter = new ExploreCategoryGridAdapter(categoryList, getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        prefs1 = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = prefs1.edit();
        isNotInternet = prefs1.getBoolean("isnotInternet", false);
        // Each resume writes isConDialog as false before any loading starts.
        editor.putBoolean("isConDialog", false);
        editor.apply();
        // Loads only while feedList is empty, so coming back to a fragment that already has rows
        // does not refetch feeds or categories.
        if (feedList.size() <= 0) {
            callService();
            loadCategory();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_explore_category, container, false);
        mXGridView = (XGridView) view.findViewById(R.id.grid_feedList);
        rl_sel_category = (RelativeLayout) view.findViewById(R.id.rl_sel_category);
        rl_sel_category.setOnClickListener(this);
        tv_category_selected = (TextView) view.findViewById(R.id.tv_category_selected);
        category_icon = (ImageView) view.findViewById(R.id.category_image);
        category_grid = (GridView) view.findViewById(R.id.category_grid);
        category_grid.setAdapter(categoryGridAdapter);
        category_grid.setOnItemClickListener(this);

        mXGridView.setPullLoadEnable(true);
        // Load-more callbacks reach onLoadMore through this listener.
        mXGridView.setXListViewListener(this);
        mXGridView.setAdapter(exploreRecentAdapter);
        return view;
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Clears isFromUp so the fetch uses the last item's id with status "down", and the results
        // are appended after the existing rows.
        isFromUp = false;
        callService();
    }

    private void loadCategory() {
        Log.i(TAG, "LoadCategory");
        // Runs on the thread pool, not the default serial executor, so it can overlap the feed
        // request started just before it.
        new ExploCategoryAsyncker().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void callService() {
        if (isNotInternet) {
            Toast.makeText(getActivity(), R.string.no_internet_msg, Toast.LENGTH_SHORT).show();
        } else {
            new ExploRecentAsyncker().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, categoryID);
        }
    }

    /**
     * Stops both the refresh and the load-more indicators, whichever one started the request. It
     * runs after each parsed response and after a JSON failure.
     */
    private void onLoad() {
        mXGridView.stopRefresh();
        mXGridView.stopLoadMore();
        mXGridView.setRefreshTime("");
    }

    /**
     * Puts the feed at index 0 so it shows first in the grid.
     */
    public void adddata(Feed mFeed) {
        feedList.add(0, mFeed);
        exploreRecentAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_sel_category:
                // Flips catHidden and category_grid visibility together, so each tap on the header
                // toggles the grid.
                if (catHidden) {
                    catHidden = false;
                    category_grid.setVisibility(View.VISIBLE);
                } else {
                    catHidden = true;
                    category_grid.setVisibility(View.GONE);
                }

                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String catID = categoryList.get(position).getCatID();
        if (!catID.equalsIgnoreCase(categoryID)) {
            MyApplication.getInstance().trackEvent("Fragment", "Explore Category", "categoryID" + catID);
            categoryID = catID;
            isFromUp = true;
            categorySelected = true;
            // The bump comes before the clear and before the new task, so the task built below
            // captures the new value. Example: task A carries 0, the pick makes it 1 and task B
            // carries 1. When A finishes, 0 != 1 and it returns without touching feedList.
            feedGeneration++;
            // Locks on feedList, the same lock the background task holds while it reads the first
            // or last id.
            synchronized (feedList) { feedList.clear(); }
            tv_category_selected.setText(categoryList.get(position).getCatName());
            category_icon.setVisibility(View.VISIBLE);
            Picasso.with(context).load(categoryList.get(position).getCatImage()).into(category_icon);
            new ExploRecentAsyncker().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, catID);
            // Collapses the grid after a pick, and catHidden is set true so the next header tap
            // shows it again.
            catHidden = true;
            category_grid.setVisibility(View.GONE);
        }

    }

    /**
     * Fetches the category list off the UI thread and returns the raw body.
     */
    private class ExploCategoryAsyncker extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {

            HttpURLConnection conn = null;
            // If an IOException occurs, this empty string is returned. JSONObject rejects it in
            // onPostExecute, and the catch logs it and leaves categoryList unchanged.
            String contentAsString = "";
            try {
                String catListURL = "http://videoapp.example/api/new_v_api.php?do=Category_detail";
                URL surl = new URL(catListURL);
                conn = (HttpURLConnection) surl.openConnection();
                conn.connect();

                contentAsString = utility.responseServer(conn.getInputStream());

                Log.i(TAG, "CategoryData" + contentAsString);

            } catch (IOException io) {
                Log.e(TAG, String.valueOf(io.getMessage()));
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }

            }
            return contentAsString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                try {

                    JSONObject parentJsonObject = new JSONObject(result);
                    if (parentJsonObject.has("ResponseCode")) {
                        Log.i(TAG, parentJsonObject.toString());
                        // Only ResponseCode "1" replaces the list. It is cleared before the refill
                        // so that a repeat load does not duplicate entries.
                        if (parentJsonObject.getString("ResponseCode").equalsIgnoreCase("1")) {
                            if (categoryList.size() > 0) {
                                categoryList.clear();
                            }
                            JSONArray videoJsonArray = parentJsonObject.getJSONArray("Category_details");

                            for (int i = 0; i < videoJsonArray.length(); i++) {

                                JSONObject jsonObject = videoJsonArray.getJSONObject(i);
                                Category categoryVideo = new Category();
                                categoryVideo.setCatID(jsonObject.getString("catg_id"));
                                categoryVideo.setCatName(jsonObject.getString("catg_name"));
                                categoryVideo.setCatImage(jsonObject.getString("catg_img"));
                                categoryVideo.setCatVideoCount(jsonObject.getString("catg_vido_count"));

                                categoryList.add(categoryVideo);
                            }

                            Log.i(TAG, "CategoryListData" + categoryList);

                            // The category grid is redrawn only after the whole array has parsed.
                            categoryGridAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException je) {
                    Log.e(TAG, String.valueOf(je.getMessage()));
                }

            }

        }
    }

    private class ExploRecentAsyncker extends
            AsyncTask<String, Void, String> {
        /**
         * Initialised when the task object is constructed on the UI thread, so it records the
         * generation at the moment the request was made.
         */
        final int generation = feedGeneration;

        @Override
        protected String doInBackground(String... params) {

            HttpURLConnection conn = null;
            String contentAsString = "";
            String url = "";
            if (params[0] != null || params[0].equalsIgnoreCase("")) {
                categoryID = params[0];
            }
            try {

                prefs1.getString("id", "");

                url = "";

                Log.i(TAG, "Testimonial" + url);
                // "up" asks for items newer than the first one, "down" for items older than the last one
                if (isFromUp) {
                    // "0" is sent when no feeds are held. Example: if the top feed id is "120" and
                    // the bottom is "80", an up request looks at 120 and a down request at 80.
                    String value = "0";
                    synchronized (feedList) {
                        if (feedList.size() > 0) {
                            value = feedList.get(0).getObjectId();
                        }
                    }
                    // With a category chosen, the category endpoint is used. Otherwise the
                    // all-videos endpoint is used with the user id saved under the preference key
                    // "id".
                    if(categorySelected){
                        url = "http://videoapp.example/api/new_v_api.php?do=VideoBy_Category&catg_id="
                                + categoryID + "&id=" + value + "&status=up";
                    }
                    else{
                        String id = prefs1.getString("id", "");
                        url = "http://videoapp.example/api/new_app_service.php?do=AllVideos_main&user_id=" + id + "&id=0&status=up";
                    }
                    Log.i(TAG, "Testimonial :isFromUp::" + url);
                } else {
                    String value = "0";
                    synchronized (feedList) {
                        if (feedList.size() > 0) {
                            value = feedList.get(feedList.size() - 1).getObjectId();
                        }
                    }
                    if(categorySelected){
                        // An analytics event is logged only on load-more requests, never on up
                        // requests.
                        MyApplication.getInstance().trackEvent("Fragment", "RecentVideos", "Loadmore");
                        url = "http://videoapp.example/api/new_v_api.php?do=VideoBy_Category&catg_id="
                                + categoryID + "&id=" + value + "&status=down";
                    }
                    else {
                        MyApplication.getInstance().trackEvent("Fragment", "RecentVideos", "Loadmore");
                        url = "http://videoapp.example/api/new_app_service.php?do=AllVideos_main&user_id=" + prefs1.getString("id", "") + "&id=" + value + "&status=down";
                    }
                    Log.i(TAG, "Testimonial ::" + url);
                }

                // An empty or malformed URL raises MalformedURLException, an IOException, so it
                // ends in the catch and an empty string is returned.
                URL surl = new URL(url);
                conn = (HttpURLConnection) surl.openConnection();
                conn.connect();

                contentAsString = utility.responseServer(conn.getInputStream());


                Log.i(TAG, contentAsString);


            } catch (IOException io) {
                Log.e(TAG, String.valueOf(io.getMessage()));
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }

            }
            return contentAsString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Drops results from a request that was started before the latest category change.
            if (generation != feedGeneration) {
                return;
            }
            try {
                // An empty result fails to parse here, and the JSONException branch still calls
                // onLoad to stop the indicators.
                JSONObject responsejson = new JSONObject(result);
                if (responsejson.has("ResponseCode")) {
                    if (responsejson.getString("ResponseCode").equalsIgnoreCase("1")) {
                        JSONArray mJsonArray = responsejson.getJSONArray("Videos");

                        // Items are appended at the end in server order for both up and down
                        // requests.
                        for (int i = 0; i < mJsonArray.length(); i++) {
                            JSONObject mJsonObject = mJsonArray.getJSONObject(i);
                            Feed feed = new Feed();

                            feed.setObjectId(mJsonObject.getString("id"));
                            feed.setUserName(mJsonObject.getString("main_username"));
                            feed.setShare_video_id(mJsonObject.getString("share_video_id"));
                            feed.setShare_user_id(mJsonObject.getString("share_user_id"));
                            feed.setVideoDuration(mJsonObject.getString("time_duration"));
                            feed.setUser_id(mJsonObject.getString("user_id"));
                            feed.setType(mJsonObject.getString("type"));
                            // optString yields an empty string when "sentiment" is missing. Every
                            // getString here throws JSONException on a missing key instead, which
                            // ends the loop.
                            feed.setSentiment(mJsonObject.optString("sentiment"));
                            feed.setProfile_image(mJsonObject
                                    .getString("user_imagepath"));
                            feed.setShare_user_imagepath(mJsonObject.getString("shr_user_imagepath"));
                            feed.setStory(mJsonObject.getString("story"));
                            feed.setDate(mJsonObject.getString("time"));
                            feed.setThumbImageUrl(mJsonObject.getString(
                                    "thumb_path").replace("/large", "/medium"));
                            feed.setThumbnailUrl(mJsonObject
                                    .getString("video_path"));
                            feed.setIsLike(mJsonObject.getString("is_like"));
                            feed.setLikeCount(mJsonObject.getString("like_count"));
                            feed.setCommentCount(mJsonObject.getString("comment_count"));
                            feed.setTagUsername(mJsonObject.getString("tag_names"));
                            feed.setvJsonSubtitle(mJsonObject.getString("subtitle"));
                            feed.setChainVideoViews(mJsonObject.getString("view"));
                            feed.setisChain(mJsonObject.getString("chain_flag"));
                            feed.setShareCount(mJsonObject.getString("share_count"));
                            feed.setTagdetail(mJsonObject.getString("tag_ids"));
                            feed.setIsPrivate(Integer.parseInt(mJsonObject.getString("private")));
                            feed.setCh_id(mJsonObject.getString("ch_id"));
                            // matches("") is true only for an empty string. Otherwise the ids are
                            // split on commas with any spaces around them, so "3, 7,9" becomes
                            // three items and the tag count is "3".
                            if (mJsonObject.getString("tag_ids").matches("")) {
                                feed.setTagcount("");
                            } else {
                                List<String> items = Arrays.asList(mJsonObject.getString("tag_ids").split("\\s*,\\s*"));
                                Log.e("items", "" + items);
                                feed.setTagcount("" + items.size());
                            }
                            String loc = mJsonObject.getString("location");
                            // Location is optional. An empty string is skipped, and any failure
                            // while reading it is logged without stopping the parse of this feed.
                            try {
                                if (!loc.equalsIgnoreCase("")) {
                                    String[] locationInfo;
                                    try {
                                        locationInfo = getLocationDATA(loc);
                                        feed.setLocation(locationInfo[0]);
                                        feed.setLocLatitude(locationInfo[1]);
                                        feed.setLocLongitude(locationInfo[2]);
                                    } catch (Exception e) {
                                        Log.i("FeedFragment", String.valueOf(e.getMessage()));
                                    }
                                }
                            } catch (Exception e) {
                                Log.i("FeedFragment", String.valueOf(e.getMessage()));
                            }
                            // chain_flag "1" marks the feed as chained and stores its chain video
                            // ids. Any other value marks it as not chained.
                            if (mJsonObject.getString("chain_flag")
                                    .equalsIgnoreCase("1")) {
                                feed.setIsChained(true);
                                feed.setchainVideoIds(mJsonObject
                                        .getString("chain_video_id"));
                            } else {
                                feed.setIsChained(false);
                            }

                            feedList.add(feed);

                        }

                        exploreRecentAdapter.notifyDataSetChanged();

                    } else {
                        Log.e(TAG, "Failed");
                    }
                    // Runs only when ResponseCode is present, whether or not it equals "1".
                    onLoad();
                }
            } catch (JSONException e) {
                Log.e(TAG, String.valueOf(e.getMessage()));
                onLoad();
            }
        }
    }

    /**
     * Parses a location JSON object into {NAME, LATITUDE, LONGITUDE} in that order. A parse error
     * or missing key leaves that entry and every later one as "". Example: if only NAME and
     * LATITUDE are present, getString("LONGITUDE") throws and index 2 stays "".
     */
    private String[] getLocationDATA(String locData) {
        String[] locDATA = {"", "", ""};
        try {
            JSONObject jsonObject = new JSONObject(locData);
            locDATA[0] = jsonObject.getString("NAME");
            locDATA[1] = jsonObject.getString("LATITUDE");
            locDATA[2] = jsonObject.getString("LONGITUDE");
        } catch (Exception e) {
            Log.e("FeedFragment", String.valueOf(e.getMessage()));
        }
        return locDATA;
    }
}
