/*
 * Shows a scrolling feed of videos for one hashtag, passed in the "tag" extra, together with up to
 * twenty trending hashtags in colored text views. On start it runs two background requests at
 * once: ParseJSON fetches the trending list and fills the tag views through getTrendingTags, while
 * FeedAsync fetches the first page of videos, which parseJSONdata turns into Feed objects in
 * Feed_, the list bound to FeedAdapter. Scrolling to the end of the list starts
 * FeedAsyncPagination, or FeedDemandAsyncPagination once a reply has carried code "3", and these
 * append further pages keyed by the id of the last item. Pull-to-refresh and onClick on a tag view
 * start a new first page, and the shared counter feedGeneration lets each reply tell whether a
 * newer first-page load has begun and drop itself if so.
 */
package com.dramevik.app.activities;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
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

import com.pnikosis.materialishprogress.ProgressWheel;
import com.dramevik.app.MyApplication;
import com.dramevik.app.R;
import com.dramevik.app.common.URLSupporter;
import com.dramevik.app.adapter.FeedAdapter;
import com.dramevik.app.utils.Feed;
import com.dramevik.app.utils.Utils;
import com.dramevik.app.xlistview.XGridView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements XGridView.IXListViewListener, whose onRefresh is empty here and whose onLoadMore
 * restarts the feed, and View.OnClickListener, whose onClick switches the feed to the hashtag of
 * the tapped tag view.
 */
public class ShowSelectedTagVideos extends AppCompatActivity implements
        XGridView.IXListViewListener, View.OnClickListener {
    
    static final String TAG = "ShowSelectedTagVideos";
    /**
     * Endpoint for the trending-hashtag list, read only by ParseJSON; its reply must hold a
     * "trending_hashtag" array for getTrendingTags to fill any view.
     */
    static final String URL = "http://videos.example/app_api/vab_api.php?do=trending_hashtag";
    /**
     * Handed to FeedAdapter in onCreate. The fetch tasks clear and append to it and then notify
     * the adapter.
     */
    public List<Feed> Feed_;
    /**
     * Cleared in onClick; the adapter is bound to Feed_, not to this list.
     */
    public ArrayList<Feed> feedList;
    Utils utility;
    /**
     * Copied from the "isnotInternet" preference in onResume. callService reads it to choose
     * between a toast and a new request; the request started in onCreate does not consult it.
     */
    Boolean isNotInternet = false;
    /**
     * Default shared preferences; the "id" entry is sent as user_id in every feed request, and an
     * empty string is sent when it is absent.
     */
    SharedPreferences prefs1;
    SharedPreferences.Editor editor;
    /**
     * Spinner shown during the trending-tag load and during FeedAsync; FeedDemandAsync and the
     * page loads use progress instead.
     */
    ProgressWheel pbar;

    /**
     * Filled in server order by getTrendingTags; setHashTagsValues reads indices 0 to 19.
     */
    ArrayList<String> suggestedTags;
    TextView t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12, t13, t14, t15,
            t16, t17, t18, t19, t20, suggestedTextView, noMoreVideos;
    Toolbar toolbar;
    TextView tv_text;
    ImageView iv_back;

    /**
     * Hashtag whose videos are shown, starting as the intent's "tag" extra and replaced by
     * onClick. Every feed URL drops its first character with substring(1), so it must be at least
     * one character long, e.g. "#travel" is sent as "travel".
     */
    String selectedTag;

    SwipeRefreshLayout mSwipeRefreshLayout;
    Boolean isFromUp;
    /**
     * Id of the last video parsed by parseJSONdata; FeedAsyncPagination sends it so the server
     * returns the page after it. It stays empty until a first page has been parsed.
     */
    String url = "", LastID = "";
    /**
     * Written by every feed task in onPreExecute. Each task copies it into its own taskURL at
     * once, so a task started later cannot change the URL of one already running.
     */
    String url1 = "", url2 = "", ffURL = "";
    RecyclerView feedView;
    FeedAdapter feedAdapter;
    LinearLayoutManager layoutManager;
    /**
     * Set by chainDATA to the number of ids it parsed; parseJSONdata reads it straight after that
     * call, so the two steps must stay in that order.
     */
    int chainCurrnentPos = 0;
    /**
     * Scratch values for the scroll listener, refreshed on each downward scroll.
     */
    int visibleItemCount;
    int totalItemCount;
    int pastVisiblesItems;
    /**
     * pagination is true while a page request runs between onPreExecute and onPostExecute, which
     * keeps the scroll listener from starting a second one. isEditorVideos turns true once a reply
     * has code "3" and selects FeedDemandAsyncPagination for later pages.
     */
    private boolean loading = true, isEditorVideos = false, pagination = false;
    /**
     * Bar shown during FeedDemandAsync and during the page loads.
     */
    ProgressBar progress;
    /**
     * Raised each time a first-page load starts; a page request begun under an older value
     * drops its result.
     */
    int feedGeneration = 0;
    /**
     * Binds the views and starts both network loads before the swipe layout, the progress bar and
     * the adapter are created; the order of steps below matters for the tasks started here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_selected_tag_videos);
        prefs1 = PreferenceManager.getDefaultSharedPreferences(ShowSelectedTagVideos.this);
        MyApplication.getInstance().trackEvent("hashtagScreen", "hashtag", "hastag");
        suggestedTags = new ArrayList<String>();
        Feed_ = new ArrayList<>();

        t1 = (TextView) findViewById(R.id.scrollText1);
        t2 = (TextView) findViewById(R.id.scrollText2);
        t3 = (TextView) findViewById(R.id.scrollText3);
        t4 = (TextView) findViewById(R.id.scrollText4);
        t5 = (TextView) findViewById(R.id.scrollText5);
        t6 = (TextView) findViewById(R.id.scrollText6);
        t7 = (TextView) findViewById(R.id.scrollText7);
        t8 = (TextView) findViewById(R.id.scrollText8);
        t9 = (TextView) findViewById(R.id.scrollText9);
        t10 = (TextView) findViewById(R.id.scrollText10);

        t11 = (TextView) findViewById(R.id.scrollText11);
        t12 = (TextView) findViewById(R.id.scrollText12);
        t13 = (TextView) findViewById(R.id.scrollText13);
        t14 = (TextView) findViewById(R.id.scrollText14);
        t15 = (TextView) findViewById(R.id.scrollText15);
        t16 = (TextView) findViewById(R.id.scrollText16);
        t17 = (TextView) findViewById(R.id.scrollText17);
        t18 = (TextView) findViewById(R.id.scrollText18);
        t19 = (TextView) findViewById(R.id.scrollText19);
        t20 = (TextView) findViewById(R.id.scrollText20);

        suggestedTextView = (TextView) findViewById(R.id.suggested);
        noMoreVideos = (TextView) findViewById(R.id.noMoreVideos);

        Utils.appfont(noMoreVideos, ShowSelectedTagVideos.this);
        Utils.appfont(t1, ShowSelectedTagVideos.this);
        Utils.appfont(t2, ShowSelectedTagVideos.this);
        Utils.appfont(t3, ShowSelectedTagVideos.this);
        Utils.appfont(t4, ShowSelectedTagVideos.this);
        Utils.appfont(t5, ShowSelectedTagVideos.this);
        Utils.appfont(t6, ShowSelectedTagVideos.this);
        Utils.appfont(t7, ShowSelectedTagVideos.this);
        Utils.appfont(t8, ShowSelectedTagVideos.this);
        Utils.appfont(t9, ShowSelectedTagVideos.this);
        Utils.appfont(t10, ShowSelectedTagVideos.this);
        Utils.appfont(t11, ShowSelectedTagVideos.this);
        Utils.appfont(t12, ShowSelectedTagVideos.this);
        Utils.appfont(t13, ShowSelectedTagVideos.this);
        Utils.appfont(t14, ShowSelectedTagVideos.this);
        Utils.appfont(t15, ShowSelectedTagVideos.this);
        Utils.appfont(t16, ShowSelectedTagVideos.this);
        Utils.appfont(t17, ShowSelectedTagVideos.this);
        Utils.appfont(t18, ShowSelectedTagVideos.this);
        Utils.appfont(t19, ShowSelectedTagVideos.this);
        Utils.appfont(t20, ShowSelectedTagVideos.this);
        Utils.appfont(suggestedTextView, ShowSelectedTagVideos.this);

        // Null if the intent lacks the extra, in which case the substring(1) in FeedAsync's
        // onPreExecute throws.
        selectedTag = getIntent().getStringExtra("tag");

        pbar = (ProgressWheel) findViewById(R.id.pbar);
        pbar.setVisibility(View.GONE);
        // ParseJSON runs on AsyncTask's serial executor while FeedAsync below uses the thread
        // pool, so the tag list and the first feed page load at the same time.
        new ParseJSON().execute();

        // executeOnExecutor runs onPreExecute at once on this thread, so pbar, noMoreVideos,
        // prefs1 and selectedTag must already be set. onPostExecute comes back later through the
        // main thread's queue, after onCreate has returned, which is why feedAdapter and progress
        // can be created further down.
        new FeedAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        progress = (ProgressBar) findViewById(R.id.p_bar);
        toolbar = (Toolbar) findViewById(R.id.app_bar_comment);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(Color.WHITE);
        tv_text = (TextView) toolbar.findViewById(R.id.tv_text);
        iv_back = (ImageView) toolbar.findViewById(R.id.back_button);
        setSupportActionBar(toolbar);
        Utils.appfont(tv_text, ShowSelectedTagVideos.this);
        tv_text.setText(selectedTag);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        isFromUp = true;
        feedList = new ArrayList<>();
        // Must follow the findViewById calls for t1 to t20, since it colors those views.
        randomColorGenerator();
        editor = prefs1.edit();

        mSwipeRefreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    // Empties the list so the old results go, then asks callService for page one.
                    // The swipe spinner is turned off right away; pbar shows progress instead if a
                    // request starts.
                    public void onRefresh() {
                        isFromUp = true;
                        Feed_.clear();
                        feedAdapter.notifyDataSetChanged();
                        callService();
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                });

        feedAdapter = new FeedAdapter(ShowSelectedTagVideos.this, Feed_);
        layoutManager = new LinearLayoutManager(getApplicationContext(),
                LinearLayoutManager.VERTICAL, false);
        feedView = (RecyclerView) findViewById(R.id.feed_list);
        feedView.setLayoutManager(layoutManager);
        feedView.setAdapter(feedAdapter);
        feedView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only a downward scroll can reach the end of the list, so upward scrolls skip the
                // check.
                if (dy > 0) { //check for scroll down
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
                    if (loading) {
                        // End-of-list test: for example, 5 children shown starting at position 15
                        // in a 20-item list gives 5 + 15 = 20, which is >= 20.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loading = false;
                            noMoreVideos.setVisibility(View.VISIBLE);
                            // pagination stays true until the running page task's onPostExecute,
                            // so further end-of-list scrolls start nothing meanwhile. Because
                            // loading is restored a few lines below, this flag is the guard
                            // against parallel page requests.
                            if (!pagination) {
                                // Picks the page task matching the kind of first page loaded:
                                // after a code "3" reply the next id comes from the last item in
                                // Feed_, otherwise from LastID.
                                if (isEditorVideos) {
                                    new FeedDemandAsyncPagination().execute();
                                } else {
                                    new FeedAsyncPagination().execute();
                                }
                            }
                            loading = true;
                        }
                    } else {
                        noMoreVideos.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Copies the first twenty trending tags into t1 to t20 in order. With fewer than twenty, get
     * throws IndexOutOfBoundsException at the first missing index; getTrendingTags catches it, so
     * the earlier views keep their tags and the rest are left unchanged.
     */
    private void setHashTagsValues() {
        t1.setText(suggestedTags.get(0));
        t2.setText(suggestedTags.get(1));
        t3.setText(suggestedTags.get(2));
        t4.setText(suggestedTags.get(3));
        t5.setText(suggestedTags.get(4));
        t6.setText(suggestedTags.get(5));
        t7.setText(suggestedTags.get(6));
        t8.setText(suggestedTags.get(7));
        t9.setText(suggestedTags.get(8));
        t10.setText(suggestedTags.get(9));
        t11.setText(suggestedTags.get(10));
        t12.setText(suggestedTags.get(11));
        t13.setText(suggestedTags.get(12));
        t14.setText(suggestedTags.get(13));
        t15.setText(suggestedTags.get(14));
        t16.setText(suggestedTags.get(15));
        t17.setText(suggestedTags.get(16));
        t18.setText(suggestedTags.get(17));
        t19.setText(suggestedTags.get(18));
        t20.setText(suggestedTags.get(19));
    }

    /**
     * Gives t1 to t10, then t11 to t20, random text colors by drawing without replacement from a
     * list of twelve entries. Some hex values appear twice in the list, so two views in the same
     * group can still end up with the same color. For the first group the bound passed to nextInt
     * goes 12, 11, and so on down to 3.
     */
    private void randomColorGenerator() {

        List<String> colors = new ArrayList<String>();
        colors.add("#850898");//purple_hash
        colors.add("#df118a");//red_hash
        colors.add("#850898");//purple_hash
        colors.add("#0d951a");//green_hash
        colors.add("#a2a62e");//light_green_hash
        colors.add("#ff5a00");//brownhash
        colors.add("#01bbd4");//cyan_hash
        colors.add("#ff0000");//red_longhash
        colors.add("#491dca"); //blue_hash
        colors.add("#ffc001"); //yellow_hash
        colors.add("#df118a");//red_hash
        colors.add("#5f0000");//maroon
        Random r1 = new Random();
        int a = r1.nextInt(colors.size());
        t1.setTextColor(Color.parseColor(colors.get(a)));
        colors.remove(a);
        a = r1.nextInt(colors.size());
        t2.setTextColor(Color.parseColor(colors.get(a)));
        colors.remove(a);
        a = r1.nextInt(colors.size());
        t3.setTextColor(Color.parseColor(colors.get(a)));
        colors.remove(a);
        a = r1.nextInt(colors.size());
        t4.setTextColor(Color.parseColor(colors.get(a)));
        colors.remove(a);
        a = r1.nextInt(colors.size());
        t5.setTextColor(Color.parseColor(colors.get(a)));
        colors.remove(a);
        a = r1.nextInt(colors.size());
        t6.setTextColor(Color.parseColor(colors.get(a)));
        colors.remove(a);
        a = r1.nextInt(colors.size());
        t7.setTextColor(Color.parseColor(colors.get(a)));
        colors.remove(a);
        a = r1.nextInt(colors.size());
        t8.setTextColor(Color.parseColor(colors.get(a)));
        colors.remove(a);
        a = r1.nextInt(colors.size());
        t9.setTextColor(Color.parseColor(colors.get(a)));
        colors.remove(a);
        a = r1.nextInt(colors.size());
        t10.setTextColor(Color.parseColor(colors.get(a)));
        colors.remove(a);

        // The two entries not drawn for the first group are still in the list, so this refill
        // brings it to 14 and the bound for t11 to t20 goes 14, 13, down to 5.
        colors.add("#850898");//purple_hash
        colors.add("#df118a");//red_hash
        colors.add("#850898");//purple_hash
        colors.add("#0d951a");//green_hash
        colors.add("#a2a62e");//light_green_hash
        colors.add("#ff5a00");//brownhash
        colors.add("#01bbd4");//cyan_hash
        colors.add("#ff0000");//red_longhash
        colors.add("#491dca"); //blue_hash
        colors.add("#ffc001"); //yellow_hash
        colors.add("#df118a");//red_hash
        colors.add("#5f0000");//maroon
        a = r1.nextInt(colors.size());
        t11.setTextColor(Color.parseColor(colors.get(a)));
        colors.remove(a);
        a = r1.nextInt(colors.size());
        t12.setTextColor(Color.parseColor(colors.get(a)));
        colors.remove(a);
        a = r1.nextInt(colors.size());
        t13.setTextColor(Color.parseColor(colors.get(a)));
        colors.remove(a);
        a = r1.nextInt(colors.size());
        t14.setTextColor(Color.parseColor(colors.get(a)));
        colors.remove(a);
        a = r1.nextInt(colors.size());
        t15.setTextColor(Color.parseColor(colors.get(a)));
        colors.remove(a);
        a = r1.nextInt(colors.size());
        t16.setTextColor(Color.parseColor(colors.get(a)));
        colors.remove(a);
        a = r1.nextInt(colors.size());
        t17.setTextColor(Color.parseColor(colors.get(a)));
        colors.remove(a);
        a = r1.nextInt(colors.size());
        t18.setTextColor(Color.parseColor(colors.get(a)));
        colors.remove(a);
        a = r1.nextInt(colors.size());
        t19.setTextColor(Color.parseColor(colors.get(a)));
        colors.remove(a);
        a = r1.nextInt(colors.size());
        t20.setTextColor(Color.parseColor(colors.get(a)));
        colors.remove(a);
    }

    /**
     * Expects an object whose "trending_hashtag" array holds objects with a "hash_tag" string,
     * appends each tag to suggestedTags in order, then fills the views. A reply that is not such
     * JSON, including the empty string ParseJSON returns after a network error, ends in the
     * JSONException catch before any view is filled.
     */
    public void getTrendingTags(String result) {
        try {
            JSONObject json = new JSONObject(result);
            JSONArray jsonArray = json.getJSONArray("trending_hashtag");


            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject mJsonObject = jsonArray.getJSONObject(i);
                // suggestedTags is not cleared here, so a further call would append after the tags
                // already held and setHashTagsValues would still show the first twenty.
                suggestedTags.add(mJsonObject.getString("hash_tag"));
            }

            setHashTagsValues();


        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }


    /**
     * Reloads the offline flag on every return to the screen, so callService acts on the value as
     * of the last resume, and stores "isConDialog" as false.
     */
    @Override
    protected void onResume() {
        super.onResume();
        this.editor = prefs1.edit();
        this.isNotInternet = this.prefs1.getBoolean("isnotInternet", false);
        editor.putBoolean("isConDialog", false);
        editor.apply();
    }

    /**
     * Left empty; pull-to-refresh is handled by the SwipeRefreshLayout listener set in onCreate.
     */
    @Override
    public void onRefresh() {

    }

    /**
     * Goes through callService, which starts FeedAsync with id=0, so this requests page one again
     * and its reply replaces Feed_ instead of appending to it.
     */
    @Override
    public void onLoadMore() {

        isFromUp = false;
        callService();
    }

    /**
     * Starts a first-page load unless the last resume saw the offline flag, in which case it only
     * shows the no_internet_msg toast.
     */
    private void callService() {

        if (isNotInternet) {
            Toast.makeText(ShowSelectedTagVideos.this, R.string.no_internet_msg, Toast.LENGTH_SHORT).show();
        } else {

            new FeedAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
    }

    /**
     * First-page load for selectedTag: builds a request with id=0 and status=up, fetches it on the
     * thread pool, and on the main thread replaces Feed_ with the parsed reply unless a newer
     * first-page load has started meanwhile.
     */
    private class FeedAsync extends AsyncTask<String, Void, String> {
        /**
         * Copy of ffURL taken in onPreExecute; doInBackground reads only this copy.
         */
        private String taskURL;
        /**
         * Value of feedGeneration after this task raised it, compared again in onPostExecute.
         */
        private int taskGeneration;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            String id = prefs1.getString("id", "");
            pbar.setVisibility(View.VISIBLE);
            noMoreVideos.setVisibility(View.GONE);
            // Leaves editor mode in Utils; parseJSONdata sets it again if the reply has code "3".
            Utils.isEditorFeed = false;
            // URLEncoder.encode with one argument uses the platform default charset. A null or
            // empty selectedTag makes substring(1) throw here, on the calling thread.
            ffURL = "http://videos.example/app_api/vab_api.php?do=Video_SearchBy_hashtag&hashtag="
                    + URLEncoder.encode(selectedTag.substring(1)) + "&user_id=" + id + "&id=0&status=up";
            taskURL = ffURL;
            // Pre-increment, so the task keeps the new value: a counter at 4 becomes 5 and the
            // task stores 5, and any task still holding 4 drops its reply.
            taskGeneration = ++feedGeneration;
        }

        @Override
        protected String doInBackground(String... params) {
            String response = "";
            String URL_update = taskURL;
            Log.d(TAG, URL_update);
            HttpURLConnection statusConnectionURL = null;
            InputStream inputStream = null;
            try {
                URL url = new URL(URL_update);
                statusConnectionURL = (HttpURLConnection) url.openConnection();
                statusConnectionURL.connect();
                // The returned code is not used; for an HTTP error status getInputStream throws
                // IOException, which the catch below turns into an empty response.
                statusConnectionURL.getResponseCode();
                inputStream = statusConnectionURL.getInputStream();
                response = Utils.responseServer(inputStream);

            } catch (Exception er) {
                er.printStackTrace();
            } finally {
                // Runs whether or not the request succeeded; either argument may still be null if
                // the failure came before it was assigned.
                Utils.closeQuietly(inputStream, statusConnectionURL);
            }
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A reply for a superseded first page is dropped whole, leaving pbar, Feed_ and the
            // flags to the newer task.
            if (taskGeneration != feedGeneration) {
                return;
            }
            pbar.setVisibility(View.GONE);
            // Text marker from the server for an empty result; noMoreVideos is shown and parsing
            // still runs.
            if (s.contains("data not found")) {
                noMoreVideos.setVisibility(View.VISIBLE);
            }
            loading = true;
            // Clearing here rather than in onPreExecute keeps Feed_ intact while the request runs;
            // the parsed reply then takes its place.
            Feed_.clear();
            progress.setVisibility(View.GONE);
            parseJSONdata(s);
        }
    }

    /**
     * Second first-page load, started by parseJSONdata when a reply has ResponseCode "3". It sends
     * the same id=0, status=up request as FeedAsync but shows progress instead of pbar and skips
     * the "data not found" check; parseJSONdata then runs with isEditorVideos already true, so
     * items also read "follow_status".
     */
    private class FeedDemandAsync extends AsyncTask<Void, Void, String> {
        private String taskURL;
        private int taskGeneration;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setVisibility(View.VISIBLE);
            noMoreVideos.setVisibility(View.GONE);
            String id = prefs1.getString("id", "");
            ffURL = "http://videos.example/app_api/vab_api.php?do=Video_SearchBy_hashtag&hashtag="
                    + URLEncoder.encode(selectedTag.substring(1)) + "&user_id=" + id + "&id=0&status=up";
            taskURL = ffURL;
            // Raising the counter here makes any page request started before the code "3" reply
            // drop its result.
            taskGeneration = ++feedGeneration;
        }

        @Override
        protected String doInBackground(Void... params) {
            String response = "";
            String URL_update = taskURL;
            Log.d(TAG, URL_update);
            HttpURLConnection statusConnectionURL = null;
            InputStream inputStream = null;
            try {
                URL url = new URL(URL_update);
                statusConnectionURL = (HttpURLConnection) url.openConnection();
                statusConnectionURL.connect();
                statusConnectionURL.getResponseCode();
                inputStream = statusConnectionURL.getInputStream();
                response = Utils.responseServer(inputStream);

            } catch (Exception er) {
                er.printStackTrace();
            } finally {
                Utils.closeQuietly(inputStream, statusConnectionURL);
            }
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (taskGeneration != feedGeneration) {
                return;
            }
            loading = true;
            // Replaces whatever the earlier reply had put into Feed_.
            Feed_.clear();
            progress.setVisibility(View.GONE);
            parseJSONdata(s);
        }
    }


    /**
     * Next-page load in normal mode: asks for items after LastID with status=down, and
     * parseJSONdata appends them to Feed_ without clearing. The URL prefix comes from
     * URLSupporter.selectedHashTag.
     */
    private class FeedAsyncPagination extends AsyncTask<Void, Void, String> {
        private String taskURL;
        private int taskGeneration;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set here, on the main thread, before the scroll listener can run again, so only one
            // page request is open at a time.
            pagination = true;
            progress.setVisibility(View.VISIBLE);
            String id = prefs1.getString("id", "");
            // If LastID is still empty the request carries an empty id parameter.
            ffURL = URLSupporter.selectedHashTag + URLEncoder.encode(selectedTag.substring(1)) + "&user_id=" + id + "&id=" + LastID + "&status=down";
            taskURL = ffURL;
            // Not incremented, since a page belongs to the current first page; a later first-page
            // load raising the counter makes this reply stale.
            taskGeneration = feedGeneration;
        }

        @Override
        protected String doInBackground(Void... params) {
            String response = "";
            String URL_update = taskURL;
            Log.d(TAG, URL_update);
            HttpURLConnection statusConnectionURL = null;
            InputStream inputStream = null;
            try {
                URL url = new URL(URL_update);
                statusConnectionURL = (HttpURLConnection) url.openConnection();
                statusConnectionURL.connect();
                statusConnectionURL.getResponseCode();
                inputStream = statusConnectionURL.getInputStream();
                response = Utils.responseServer(inputStream);

            } catch (Exception er) {
                er.printStackTrace();
            } finally {
                Utils.closeQuietly(inputStream, statusConnectionURL);
            }
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Stale replies neither show the marker nor touch Feed_, since they would append items
            // from an older list or a previous tag.
            if (taskGeneration == feedGeneration && s.contains("data not found")) {
                noMoreVideos.setVisibility(View.VISIBLE);
            }
            if (taskGeneration == feedGeneration) {
                parseJSONdata(s);
            }
            // Reset even for stale replies, so a dropped page never blocks later ones.
            pagination = false;
            progress.setVisibility(View.GONE);
        }
    }

    /**
     * Next-page load in editor mode. It keys the request on the object id of the last item in
     * Feed_ rather than on LastID, and appends the parsed reply like FeedAsyncPagination.
     */
    private class FeedDemandAsyncPagination extends AsyncTask<Void, Void, String> {
        private String taskURL;
        private int taskGeneration;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pagination = true;
            progress.setVisibility(View.VISIBLE);
            String id = prefs1.getString("id", "");
            // Feed_ must hold at least one item here, or get(-1) throws IndexOutOfBoundsException
            // on the main thread.
            String value = Feed_.get(Feed_.size() - 1).getObjectId();
            ffURL = "http://videos.example/app_api/vab_api.php?do=Video_SearchBy_hashtag&hashtag=" + URLEncoder.encode(selectedTag.substring(1)) + "&user_id=" + id + "&id=" + value + "&status=down";
            taskURL = ffURL;
            taskGeneration = feedGeneration;

        }

        @Override
        protected String doInBackground(Void... params) {
            String response = "";
            String URL_update = taskURL;
            Log.d(TAG, URL_update);
            HttpURLConnection statusConnectionURL = null;
            InputStream inputStream = null;
            try {
                URL url = new URL(URL_update);
                statusConnectionURL = (HttpURLConnection) url.openConnection();
                statusConnectionURL.connect();
                statusConnectionURL.getResponseCode();
                inputStream = statusConnectionURL.getInputStream();
                response = Utils.responseServer(inputStream);

            } catch (Exception er) {
                er.printStackTrace();
            } finally {
                Utils.closeQuietly(inputStream, statusConnectionURL);
            }
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (taskGeneration == feedGeneration && s.contains("data not found")) {
                noMoreVideos.setVisibility(View.VISIBLE);
            }
            if (taskGeneration == feedGeneration) {
                parseJSONdata(s);
            }
            pagination = false;
            progress.setVisibility(View.GONE);
        }
    }

    /**
     * Switches the screen to the hashtag in the tapped tag view: each case puts its text in the
     * toolbar and in selectedTag, builds url1 and url2, and starts FeedAsync, which derives its
     * own URL from selectedTag. Ids other than scrollText1 to scrollText20 match no case, though
     * feedList is still cleared first.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();
        isFromUp = true;
        feedList.clear();

        switch (id) {
            case R.id.scrollText1:
                tv_text.setText(t1.getText());
                selectedTag = t1.getText().toString();
                // substring(1) drops the first character of the tag text and throws if the view is
                // empty; here the text goes into the string without URLEncoder, unlike in
                // FeedAsync.
                url1 = "http://videos.example/app_api/vab_api.php?do=Video_SearchBy_hashtag&hashtag="
                        + t1.getText().toString().substring(1) + "&user_id=" + prefs1.getString("id", "")
                        + "&id=0&status=up";
                url2 = "http://videos.example/app_api/vab_api.php?do=Video_SearchBy_hashtag&hashtag="
                        + t1.getText().toString().substring(1) + "&user_id=" + prefs1.getString("id", "");
                // Feed_ is not cleared here; FeedAsync clears it when the new reply arrives, and
                // its generation bump makes any open page request for the old tag drop its reply.
                new FeedAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;

            case R.id.scrollText2:
                tv_text.setText(t2.getText());
                selectedTag = t2.getText().toString();
                url1 = "http://videos.example/app_api/vab_api.php?do=Video_SearchBy_hashtag&hashtag="
                        + t2.getText().toString().substring(1) + "&user_id="
                        + prefs1.getString("id", "") + "&id=0&status=up";
                url2 = "http://videos.example/app_api/vab_api.php?do=Video_SearchBy_hashtag&hashtag="
                        + t2.getText().toString().substring(1)
                        + "&user_id="
                        + prefs1.getString("id", "");
                new FeedAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;

            case R.id.scrollText3:
                tv_text.setText(t3.getText());
                selectedTag = t3.getText().toString();
                url1 = "http://videos.example/app_api/vab_api.php?do=Video_SearchBy_hashtag&hashtag="
                        + t3.getText().toString().substring(1) + "&user_id=" + prefs1.getString("id", "")
                        + "&id=0&status=up";
                url2 = "http://videos.example/app_api/vab_api.php?do=Video_SearchBy_hashtag&hashtag="
                        + t3.getText().toString().substring(1)
                        + "&user_id="
                        + prefs1.getString("id", "");
                new FeedAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            case R.id.scrollText4:
                tv_text.setText(t4.getText());
                selectedTag = t4.getText().toString();
                url1 = "http://videos.example/app_api/vab_api.php?do=Video_SearchBy_hashtag&hashtag="
                        + t4.getText().toString().substring(1) + "&user_id="
                        + prefs1.getString("id", "") + "&id=0&status=up";
                url2 = "http://videos.example/app_api/vab_api.php?do=Video_SearchBy_hashtag&hashtag="
                        + t4.getText().toString().substring(1) + "&user_id="
                        + prefs1.getString("id", "");
                new FeedAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;

            case R.id.scrollText5:
                tv_text.setText(t5.getText());
                selectedTag = t5.getText().toString();
                url1 = "http://videos.example/app_api/vab_api.php?do=Video_SearchBy_hashtag&hashtag="
                        + t5.getText().toString().substring(1) + "&user_id="
                        + prefs1.getString("id", "") + "&id=0&status=up";
                url2 = "http://videos.example/app_api/vab_api.php?do=Video_SearchBy_hashtag&hashtag="
                        + t5.getText().toString().substring(1) + "&user_id="
                        + prefs1.getString("id", "");
                new FeedAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;

            case R.id.scrollText6:
                tv_text.setText(t6.getText());
                selectedTag = t6.getText().toString();
                url1 = "http://videos.example/app_api/vab_api.php?do=Video_SearchBy_hashtag&hashtag="
                        + t6.getText().toString().substring(1) + "&user_id="
                        + prefs1.getString("id", "") + "&id=0&status=up";
                url2 = "http://videos.example/app_api/vab_api.php?do=Video_SearchBy_hashtag&hashtag="
                        + t6.getText().toString().substring(1) + "&user_id="
                        + prefs1.getString("id", "");
                new FeedAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;

            case R.id.scrollText7:
                tv_text.setText(t7.getText());
                selectedTag = t7.getText().toString();
                url1 = "http://videos.example/app_api/vab_api.php?do=Video_SearchBy_hashtag&hashtag="
                        + t7.getText().toString().substring(1) + "&user_id="
                        + prefs1.getString("id", "") + "&id=0&status=up";
                url2 = "http://videos.example/app_api/vab_api.php?do=Video_SearchBy_hashtag&hashtag="
                        + t7.getText().toString().substring(1) + "&user_id="
                        + prefs1.getString("id", "");
                new FeedAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;

            case R.id.scrollText8:
                tv_text.setText(t8.getText());
                selectedTag = t8.getText().toString();
                url1 = "http://videos.example/app_api/vab_api.php?do=Video_SearchBy_hashtag&hashtag="
                        + t8.getText().toString().substring(1) + "&user_id="
                        + prefs1.getString("id", "") + "&id=0&status=up";
                url2 = "http://videos.example/app_api/vab_api.php?do=Video_SearchBy_hashtag&hashtag="
                        + t8.getText().toString().substring(1) + "&user_id="
                        + prefs1.getString("id", "");
                new FeedAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;

            case R.id.scrollText9:
                tv_text.setText(t9.getText());
                selectedTag = t9.getText().toString();
                url1 = "http://videos.example/app_api/vab_api.php?do=Video_SearchBy_hashtag&hashtag="
                        + t9.getText().toString().substring(1) + "&user_id="
                        + prefs1.getString("id", "") + "&id=0&status=up";
                url2 = "http://videos.example/app_api/vab_api.php?do=Video_SearchBy_hashtag&hashtag="
                        + t9.getText().toString().substring(1) + "&user_id="
                        + prefs1.getString("id", "");
                new FeedAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;

            case R.id.scrollText10:
                tv_text.setText(t10.getText());
                selectedTag = t10.getText().toString();
                url1 = "http://videos.example/app_api/vab_api.php?do=Video_SearchBy_hashtag&hashtag="
                        + t10.getText().toString().substring(1)
                        + "&user_id="
                        + prefs1.getString("id", "") + "&id=0&status=up";
                url2 = "http://videos.example/app_api/vab_api.php?do=Video_SearchBy_hashtag&hashtag="
                        + t10.getText().toString().substring(1) + "&user_id="
                        + prefs1.getString("id", "");
                new FeedAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;

            case R.id.scrollText11:
                tv_text.setText(t11.getText());
                selectedTag = t11.getText().toString();
                url1 = "http://videos.example/app_api/vab_api.php?do=Video_SearchBy_hashtag&hashtag="
                        + t11.getText().toString().substring(1)
                        + "&user_id="
                        + prefs1.getString("id", "") + "&id=0&status=up";
                url2 = "http://videos.example/app_api/vab_api.php?do=Video_SearchBy_hashtag&hashtag="
                        + t11.getText().toString().substring(1) + "&user_id="
                        + prefs1.getString("id", "");
                new FeedAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;

            case R.id.scrollText12:
                tv_text.setText(t12.getText());
                selectedTag = t12.getText().toString();
                url1 = "http://videos.example/app_api/vab_api.php?do=Video_SearchBy_hashtag&hashtag="
                        + t12.getText().toString().substring(1) + "&user_id="
                        + prefs1.getString("id", "") + "&id=0&status=up";
                url2 = "http://videos.example/app_api/vab_api.php?do=Video_SearchBy_hashtag&hashtag="
                        + t12.getText().toString().substring(1) + "&user_id="
                        + prefs1.getString("id", "");
                new FeedAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;

            case R.id.scrollText13:
                tv_text.setText(t13.getText());
                selectedTag = t13.getText().toString();
                url1 = "http://videos.example/app_api/vab_api.php?do=Video_SearchBy_hashtag&hashtag="
                        + t13.getText().toString().substring(1) + "&user_id="
                        + prefs1.getString("id", "") + "&id=0&status=up";
                url2 = "http://videos.example/app_api/vab_api.php?do=Video_SearchBy_hashtag&hashtag="
                        + t13.getText().toString().substring(1) + "&user_id="
                        + prefs1.getString("id", "");
                new FeedAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;

            case R.id.scrollText14:
                tv_text.setText(t14.getText());
                selectedTag = t14.getText().toString();
                url1 = "http://videos.example/app_api/vab_api.php?do=Video_SearchBy_hashtag&hashtag="
                        + t14.getText().toString().substring(1) + "&user_id="
                        + prefs1.getString("id", "") + "&id=0&status=up";
                url2 = "http://videos.example/app_api/vab_api.php?do=Video_SearchBy_hashtag&hashtag="
                        + t14.getText().toString().substring(1) + "&user_id="
                        + prefs1.getString("id", "");
                new FeedAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;

            case R.id.scrollText15:
                tv_text.setText(t15.getText());
                selectedTag = t15.getText().toString();
                url1 = "http://videos.example/app_api/vab_api.php?do=Video_SearchBy_hashtag&hashtag="
                        + t15.getText().toString().substring(1) + "&user_id="
                        + prefs1.getString("id", "") + "&id=0&status=up";
                url2 = "http://videos.example/app_api/vab_api.php?do=Video_SearchBy_hashtag&hashtag="
                        + t15.getText().toString().substring(1) + "&user_id="
                        + prefs1.getString("id", "");
                new FeedAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;

            case R.id.scrollText16:
                tv_text.setText(t16.getText());
                selectedTag = t16.getText().toString();
                url1 = "http://videos.example/app_api/vab_api.php?do=Video_SearchBy_hashtag&hashtag="
                        + t16.getText().toString().substring(1) + "&user_id="
                        + prefs1.getString("id", "") + "&id=0&status=up";
                url2 = "http://videos.example/app_api/vab_api.php?do=Video_SearchBy_hashtag&hashtag="
                        + t16.getText().toString().substring(1) + "&user_id="
                        + prefs1.getString("id", "");
                new FeedAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;

            case R.id.scrollText17:
                tv_text.setText(t17.getText());
                selectedTag = t17.getText().toString();
                url1 = "http://videos.example/app_api/vab_api.php?do=Video_SearchBy_hashtag&hashtag="
                        + t17.getText().toString().substring(1) + "&user_id="
                        + prefs1.getString("id", "") + "&id=0&status=up";
                url2 = "http://videos.example/app_api/vab_api.php?do=Video_SearchBy_hashtag&hashtag="
                        + t17.getText().toString().substring(1) + "&user_id="
                        + prefs1.getString("id", "");
                new FeedAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;

            case R.id.scrollText18:
                tv_text.setText(t18.getText());
                selectedTag = t18.getText().toString();
                url1 = "http://videos.example/app_api/vab_api.php?do=Video_SearchBy_hashtag&hashtag="
                        + t18.getText().toString().substring(1) + "&user_id="
                        + prefs1.getString("id", "") + "&id=0&status=up";
                url2 = "http://videos.example/app_api/vab_api.php?do=Video_SearchBy_hashtag&hashtag="
                        + t18.getText().toString().substring(1) + "&user_id="
                        + prefs1.getString("id", "");
                new FeedAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;

            case R.id.scrollText19:
                tv_text.setText(t19.getText());
                selectedTag = t19.getText().toString();
                url1 = "http://videos.example/app_api/vab_api.php?do=Video_SearchBy_hashtag&hashtag="
                        + t19.getText().toString().substring(1) + "&user_id="
                        + prefs1.getString("id", "") + "&id=0&status=up";
                url2 = "http://videos.example/app_api/vab_api.php?do=Video_SearchBy_hashtag&hashtag="
                        + t19.getText().toString().substring(1) + "&user_id="
                        + prefs1.getString("id", "");
                new FeedAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;

            case R.id.scrollText20:
                tv_text.setText(t20.getText());
                selectedTag = t20.getText().toString();
                url1 = "http://videos.example/app_api/vab_api.php?do=Video_SearchBy_hashtag&hashtag="
                        + t20.getText().toString().substring(1) + "&user_id="
                        + prefs1.getString("id", "") + "&id=0&status=up";
                url2 = "http://videos.example/app_api/vab_api.php?do=Video_SearchBy_hashtag&hashtag="
                        + t20.getText().toString().substring(1) + "&user_id="
                        + prefs1.getString("id", "");
                // This case alone uses execute(), so the task runs on AsyncTask's serial executor
                // and waits behind any task already queued there, such as ParseJSON.
                new FeedAsync().execute();


                break;

        }

    }

    private void onLoad() {

    }

    /**
     * Parses a location JSON string into name, latitude and longitude. It always returns three
     * entries: fields read before a failure keep their values and the rest stay empty, e.g.
     * {"NAME":"Park"} yields {"Park", "", ""} because LATITUDE is missing.
     */
    private String[] getLocationDATA(String locData) {
        String[] locDATA = {"", "", ""};
        try {
            JSONObject jsonObject = new JSONObject(locData);
            locDATA[0] = jsonObject.getString("NAME");
            locDATA[1] = jsonObject.getString("LATITUDE");
            locDATA[2] = jsonObject.getString("LONGITUDE");
        } catch (Exception er) {
            er.printStackTrace();
        }
        return locDATA;
    }


    /**
     * Turns one server reply into Feed items. ResponseCode "3" switches to editor mode and starts
     * FeedDemandAsync instead of reading items; any other code requires a "Search_Video" array
     * whose elements each become a Feed appended to Feed_. A missing required key or malformed
     * JSON throws JSONException to the outer catch, so items already appended stay in Feed_ but
     * notifyDataSetChanged is not reached.
     */
    private void parseJSONdata(String data) {
        try {
            JSONObject responsejson = new JSONObject(data);
            // getString throws if ResponseCode is absent, so an empty or non-JSON reply ends here.
            String responseCode = responsejson.getString("ResponseCode");
            if (responseCode.equalsIgnoreCase("3")) {
                isEditorVideos = true;
                Utils.isEditorFeed = true;
                // The new task raises feedGeneration and replaces Feed_ with its own reply.
                new FeedDemandAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                JSONArray mJsonArray = responsejson.getJSONArray("Search_Video");
                for (int i = 0; i < mJsonArray.length(); i++) {

                    JSONObject mJsonObject = mJsonArray.getJSONObject(i);
                    Feed feed = new Feed();


                    feed.setObjectId(mJsonObject.getString("id"));
                    // Overwritten for every element, so after the loop it holds the last element's
                    // id, which FeedAsyncPagination sends next.
                    LastID = mJsonObject.getString("id");

                    feed.setUserName(mJsonObject
                            .getString("main_username"));
                    feed.setshrUsername(mJsonObject
                            .getString("shr_username"));
                    feed.setShare_video_id(mJsonObject
                            .getString("share_video_id"));
                    feed.setShare_user_id(mJsonObject
                            .getString("share_user_id"));
                    feed.setVideoDuration(mJsonObject
                            .getString("time_duration"));
                    feed.setUser_id(mJsonObject.getString("user_id"));
                    feed.setType(mJsonObject.getString("type"));
                    // optString yields an empty string when sentiment is absent; each getString
                    // call here throws instead.
                    feed.setSentiment(mJsonObject.optString("sentiment"));

                    feed.setProfile_image(mJsonObject
                            .getString("user_imagepath"));
                    feed.setShare_user_imagepath(mJsonObject
                            .getString("shr_user_imagepath"));
                    feed.setStory(mJsonObject.getString("story"));
                    feed.setDate(mJsonObject.getString("time"));

                    feed.setThumbImageUrl(mJsonObject
                            .getString("thumb_path"));
                    feed.setThumbnailUrl(mJsonObject
                            .getString("video_path"));
                    feed.setIsLike(mJsonObject.getString("is_like"));
                    feed.setLikeCount(mJsonObject.getString("like_count"));
                    feed.setShareCount(mJsonObject.getString("share_count"));
                    feed.setCommentCount(mJsonObject
                            .getString("comment_count"));
                    feed.setTagUsername(mJsonObject.getString("tag_names"));
                    feed.setvJsonSubtitle(mJsonObject.getString("subtitle"));
                    feed.setTagdetail(mJsonObject.getString("tag_ids"));
                    feed.setCh_id(mJsonObject.getString("ch_id"));
                    feed.setUrl(mJsonObject.getString("url"));
                    feed.setDescription(mJsonObject.getString("description"));
                    feed.setisAnim(false);

                    // matches("") is true only for the empty string. Otherwise the ids are split
                    // on commas with any surrounding spaces, e.g. "4, 7 ,9" counts 3; "4,7," still
                    // counts 2 because split drops trailing empty strings.
                    if (mJsonObject.getString("tag_ids").matches("")) {
                        feed.setTagcount("");
                    } else {
                        List<String> items = Arrays.asList(mJsonObject.getString("tag_ids").split("\\s*,\\s*"));
                        feed.setTagcount(items.size() + "");
                    }
                    // follow_status is read only in editor mode, so a normal reply may lack it.
                    if (isEditorVideos) {
                        feed.setFollow(mJsonObject.getString("follow_status"));
                    }

                    feed.setChainVideoViews(mJsonObject.getString("view"));


                    String loc = mJsonObject.getString("location");
                    // An empty location is stored as an empty name with no coordinates; any other
                    // value goes to getLocationDATA, which catches its own failures and returns
                    // empty strings for fields it could not read.
                    if (loc.matches("")) {
                        feed.setLocation("");
                    }
                    try {
                        if (!loc.equalsIgnoreCase("")) {
                            try {
                                String[] locationInfo = getLocationDATA(loc);
                                feed.setLocation(locationInfo[0]);
                                feed.setLocLatitude(locationInfo[1]);
                                feed.setLocLongitude(locationInfo[2]);
                            } catch (Exception er) {
                                er.printStackTrace();
                            }
                        }
                    } catch (Exception er) {
                        er.printStackTrace();
                    }
                    // First pass over chain_flag: "0" means no chain, and any other value marks
                    // the item chained and stores its id list. For "11,12,13", chainDATA returns
                    // three ids and sets chainCurrnentPos to 3, so the stored position is 2 and
                    // the card status is "3".
                    if (mJsonObject.getString("chain_flag").equalsIgnoreCase("0")) {
                        feed.setIsChained(false);
                    } else {
                        feed.setIsChained(true);
                        feed.setchainVideoIds(mJsonObject.getString("chain_video_id"));
                        feed.setChainVideoList(chainDATA(mJsonObject.getString("chain_video_id")));
                        feed.setChainListCurrentPosition(chainCurrnentPos - 1);
                        feed.setChainVideoCardStatus(numberFormat(String.valueOf(chainCurrnentPos)));
                    }
                    feed.setisChain(mJsonObject.getString("chain_flag"));
                    // Second pass: only the value 1 reads chain_details; any other nonzero flag,
                    // marked chained above, is set back to unchained in the else branch.
                    if (Integer.parseInt(mJsonObject.getString("chain_flag")) == 1) {
                        feed.setchainVideoIds(mJsonObject.getString("chain_video_id"));
                        feed.setIsChained(true);
                        JSONArray chain_elements = mJsonObject.getJSONArray("chain_details");
                        feed.setChainJson(chain_elements.toString());
                        int len = chain_elements.length();
                        feed.setChainlength(len);
                        // Circle images are filled from the end of chain_details backwards, so
                        // circle 1 always takes the last element; a single-element chain fills
                        // none.
                        if (len > 1) {
                            if (len == 2) {
                                JSONObject chain_1 = chain_elements.getJSONObject(1);
                                feed.setCircleImage1(chain_1.getString("imagepath"));
                                feed.setCircleUserVideo1(chain_1.getString("id"));
                                JSONObject chain_2 = chain_elements.getJSONObject(0);
                                feed.setCircleImage2(chain_2.getString("imagepath"));
                                feed.setCircleUserVideo2(chain_2.getString("id"));
                            } else if (len == 3) {
                                JSONObject chain_1 = chain_elements.getJSONObject(2);
                                feed.setCircleImage1(chain_1.getString("imagepath"));
                                feed.setCircleUserVideo1(chain_1.getString("id"));
                                JSONObject chain_2 = chain_elements.getJSONObject(1);
                                feed.setCircleImage2(chain_2.getString("imagepath"));
                                feed.setCircleUserVideo2(chain_2.getString("id"));
                                JSONObject chain_3 = chain_elements.getJSONObject(0);
                                feed.setCircleImage3(chain_3.getString("imagepath"));
                                feed.setCircleUserVideo3(chain_3.getString("id"));
                            } else if (len == 4) {
                                JSONObject chain_1 = chain_elements.getJSONObject(3);
                                feed.setCircleImage1(chain_1.getString("imagepath"));
                                feed.setCircleUserVideo1(chain_1.getString("id"));
                                JSONObject chain_2 = chain_elements.getJSONObject(2);
                                feed.setCircleImage2(chain_2.getString("imagepath"));
                                feed.setCircleUserVideo2(chain_2.getString("id"));
                                JSONObject chain_3 = chain_elements.getJSONObject(1);
                                feed.setCircleImage3(chain_3.getString("imagepath"));
                                feed.setCircleUserVideo3(chain_3.getString("id"));
                                JSONObject chain_4 = chain_elements.getJSONObject(0);
                                feed.setCircleImage4(chain_4.getString("imagepath"));
                                feed.setCircleUserVideo4(chain_4.getString("id"));
                            } else if (len >= 5) {

                                JSONObject chain_1 = chain_elements.getJSONObject(len - 1);
                                feed.setCircleImage1(chain_1.getString("imagepath"));
                                feed.setCircleUserVideo1(chain_1.getString("id"));
                                JSONObject chain_2 = chain_elements.getJSONObject(len - 2);
                                feed.setCircleImage2(chain_2.getString("imagepath"));
                                feed.setCircleUserVideo2(chain_2.getString("id"));
                                JSONObject chain_3 = chain_elements.getJSONObject(len - 3);
                                feed.setCircleImage3(chain_3.getString("imagepath"));
                                feed.setCircleUserVideo3(chain_3.getString("id"));

                                JSONObject chain_4 = chain_elements.getJSONObject(1);
                                feed.setCircleImage4(chain_4.getString("imagepath"));
                                feed.setCircleUserVideo4(chain_4.getString("id"));
                                JSONObject chain_5 = chain_elements.getJSONObject(0);
                                feed.setCircleImage5(chain_5.getString("imagepath"));
                                feed.setCircleUserVideo5(chain_5.getString("id"));
                            }
                        }
                    } else {
                        feed.setIsChained(false);
                    }

                    Feed_.add(feed);
                }

                // One notification after the whole array, so the list redraws once per reply.
                feedAdapter.notifyDataSetChanged();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads the trending hashtags from URL on a background thread and hands the text to
     * getTrendingTags on the main thread, showing pbar in the meantime.
     */
    class ParseJSON extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pbar.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(Void... params) {
            String response = uploadFile();

            return response;
        }

        /**
         * Plain GET of URL returning the body as text; an IOException, including a malformed URL
         * or an HTTP error status from getInputStream, leaves the empty string.
         */
        private String uploadFile() {
            String response = "";
            HttpURLConnection conn = null;
            try {
                String url = URL;
                Log.d(TAG, url + "");
                URL surl = new URL(url);
                conn = (HttpURLConnection) surl.openConnection();
                conn.connect();
                InputStream inputStream = conn.getInputStream();
                response = Utils.responseServer(inputStream);
            } catch (IOException io) {
                io.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Hidden here even if FeedAsync, which shares pbar, is still running.
            pbar.setVisibility(View.GONE);
            getTrendingTags(s);
        }

    }

    /**
     * Splits a comma-separated id list with StringTokenizer, which skips empty tokens, so "5,,6"
     * gives ["5", "6"] and an empty string gives an empty list; spaces stay part of the ids. As a
     * side effect it stores the count in chainCurrnentPos.
     */
    private List<String> chainDATA(String chainJSON) {
        List<String> chainVideoIDs = new ArrayList<>();
        StringTokenizer stString = new StringTokenizer(chainJSON, ",");
        while (stString.hasMoreTokens()) {
            chainVideoIDs.add(stString.nextToken());
        }
        chainCurrnentPos = chainVideoIDs.size();

        return chainVideoIDs;
    }

    /**
     * Shortens counts above 999 to whole thousands with a "k" suffix, and counts above 999999 to
     * whole millions with an "M" suffix. Division truncates, so 1999
     * becomes "1k" and 999 stays "999". Integer.parseInt throws NumberFormatException for
     * non-numeric input or input outside int range.
     */
    private String numberFormat(String inNo){
        String outNo = inNo;
        long tempNo = Integer.parseInt(outNo);
        if(tempNo>999999){
            // For example 2500000 / 1000000 = 2, giving "2M".
            outNo = String.valueOf(tempNo/1000000)+"M";
        }else if(tempNo>999){
            outNo = String.valueOf(tempNo/1000)+"k";
        }
        return outNo;
    }
}
