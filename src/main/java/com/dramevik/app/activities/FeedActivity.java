/*
 * Shows a vertical list of video feed entries in one of three modes, chosen by the "chain" intent
 * extra, and sends like, view, delete and follow requests for those entries. onCreate fills Feed_
 * in one of three ways: from JSON passed in the intent, from a list copied from ExploreCategory,
 * or from a background GET whose reply goes through parseJSONdata. The popularAdapter renders
 * Feed_ and is told to refresh after each change. Public methods store their arguments in activity
 * fields and start an AsyncTask, which copies those fields when constructed, sends an HTTP GET on
 * a pool thread and applies a successful reply to Feed_ on the main thread. Feed_ and ffAdapter
 * are static, so every FeedActivity instance uses the same list and adapter reference.
 */
package com.dramevik.app.activities;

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

import com.dramevik.app.MyApplication;
import com.dramevik.app.R;
import com.dramevik.app.adapter.popularAdapter;
import com.dramevik.app.fragments.ExploreCategory;
import com.dramevik.app.utils.Feed;
import com.dramevik.app.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the current mode, the logged-in user id and the arguments of the last like, view or delete
 * call in plain fields that the background tasks read.
 */
public class FeedActivity extends AppCompatActivity {
    /**
     * Static list rendered by ffAdapter; every mode clears it first, so indexes here match what
     * the adapter shows and are the indexes LikeService and deleteService later look up or remove.
     */
    public static List<Feed> Feed_ = new ArrayList<Feed>();
    private static final String TAG = FeedActivity.class.getSimpleName();
    /**
     * Raw JSON passed by the caller in mode 0 and parsed once in onCreate.
     */
    String jsonData = "";
    Toolbar toolbar;
    TextView tv_text;
    LinearLayoutManager layoutManager;
    String ffURL = "";
    /**
     * Static, so each new FeedActivity replaces the adapter reference that all instances share.
     */
    static popularAdapter ffAdapter;
    RecyclerView feedView;
    ImageView iv_back;

    SharedPreferences prefs1;
    SharedPreferences.Editor editor;
    /**
     * id is the logged-in user's id from default preferences; pos, chain_ and ch_id come from
     * intent extras.
     */
    String id = "", pos = "", chain_ = "", ch_id = "";
    /**
     * Arguments of the most recent likeVideo, viewCount or deleteVideo call, kept here so the next
     * AsyncTask can copy them when it is constructed.
     */
    String likestatus = "", video_id = "";
    String index = "";
    int feedPos = 0;
    /**
     * Id of the last element in the last array parsed by parseJSONdata, sent as the cursor by
     * FeedPaginationAsync.
     */
    String lastId = "";
    private boolean loading = true, pagination = false;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_);

        // The built-in title is cleared because the visible heading is the tv_text view inside the
        // toolbar, set per mode below.
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        tv_text = (TextView) toolbar.findViewById(R.id.tv_text);
        iv_back = (ImageView) toolbar.findViewById(R.id.back_button);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        prefs1 = PreferenceManager.getDefaultSharedPreferences(this);

        id = prefs1.getString("id", "");

        // The intent must carry pos as a decimal integer string and a non-null chain, because
        // parseInt and matches below throw on null or non-numeric values.
        pos = getIntent().getStringExtra("pos");
        chain_ = getIntent().getStringExtra("chain");
        ch_id = getIntent().getStringExtra("ch_id");

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        feedView = (RecyclerView) findViewById(R.id.feed_list);
        feedView.setLayoutManager(layoutManager);
        // Scrolls to the requested index before any entries are loaded; the list is filled
        // afterwards, synchronously in modes 0 and 2 and asynchronously otherwise.
        feedView.scrollToPosition(Integer.parseInt(pos));
        // The adapter receives Feed_ itself; all later code changes Feed_ in place and calls
        // notifyDataSetChanged rather than giving the adapter a new list.
        ffAdapter = new popularAdapter(this, Feed_);
        feedView.setAdapter(ffAdapter);

        id = prefs1.getString("id", "");
        // matches takes a regex, but "0" and "2" hold no metacharacters, so each test is an exact
        // whole-string comparison; any other value, including an empty one, falls to the editors'
        // choice branch.
        if (this.chain_.matches("0")) {
            Feed_.clear();
            // Mode 0 parses JSON already fetched by the caller, so no request is made here;
            // parseJSONdata picks the Populer_video array because chain_ is "0".
            jsonData = getIntent().getStringExtra("jsonData");
            ffURL = "http://media-service.example/api/new_v_api.php?do=populer_video_cart&user_id=" + id;
            tv_text.setText("POPULAR VIDEOS");
            MyApplication.getInstance().trackEvent("Popular", "Popular Videos", "Popular Videos Watching");
            parseJSONdata(jsonData);
        } else if (this.chain_.matches("2")) {
            Feed_.clear();
            // Mode 2 copies entries from ExploreCategory.feedList instead of parsing, so lastId
            // stays empty.
            Feed_.addAll(ExploreCategory.feedList);
            tv_text.setText("RECENT VIDEOS");
            ffAdapter.notifyDataSetChanged();
            MyApplication.getInstance().trackEvent("Recent", "Recent Videos", "Recent Videos Watching");
        } else {
            Feed_.clear();
            MyApplication.getInstance().trackEvent("EDITOR'S CHOICE", "EDITOR'S CHOICE Videos", "EDITOR'S CHOICE Videos Watching");
            ffURL = "http://media-service.example/api/new_v_api.php?do=editors_choice&user_id=" + id;
            tv_text.setText("EDITOR'S CHOICE");
            // Other modes fetch in the background; the list stays empty until
            // FeedAsync.onPostExecute parses the reply on the main thread.
            new FeedAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onBackPressed() {
        // Logs the exit event, then finishes without calling the superclass handler.
        MyApplication.getInstance().trackEvent("Videos", "Videos", "finish");
        finish();
    }

    /**
     * Parses an Editors_Choice payload in which each element is an array whose first object is the
     * entry, and appends to Feed_ without clearing it. Unlike parseJSONdata it tolerates a missing
     * is_like, reads no follow, description, url or tag fields, and does not update lastId.
     */
    private void parseJSONdatachain(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONArray jsonArray = jsonObject.getJSONArray("Editors_Choice");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONArray jsonArray1 = jsonArray.getJSONArray(i);
                JSONObject mJsonObject = jsonArray1.getJSONObject(0);
                Feed feed = new Feed();
                feed.setObjectId(mJsonObject.getString("id"));
                feed.setUserName(mJsonObject.getString("main_username"));

                feed.setShare_video_id(mJsonObject.getString("share_video_id"));

                feed.setShare_user_id(mJsonObject.getString("share_user_id"));
                feed.setVideoDuration(mJsonObject.getString("time_duration"));
                feed.setUser_id(mJsonObject.getString("user_id"));

                feed.setType(mJsonObject.getString("type"));
                feed.setSentiment(mJsonObject.optString("sentiment"));

                feed.setProfile_image(mJsonObject.getString("user_imagepath"));
                feed.setShare_user_imagepath(mJsonObject.getString("shr_user_imagepath"));
                feed.setStory(mJsonObject.getString("story"));
                feed.setDate(mJsonObject.getString("time"));

                feed.setThumbImageUrl(mJsonObject.getString("thumb_path"));
                feed.setShareCount(mJsonObject.getString("share_count"));
                feed.setThumbnailUrl(mJsonObject.getString("video_path"));
                // is_like is optional here: if it is absent, the exception is swallowed and the
                // entry keeps the default that Feed gives it.
                try {
                    feed.setIsLike(mJsonObject.getString("is_like"));
                } catch (Exception ex) {

                }
                feed.setLikeCount(mJsonObject.getString("like_count"));
                feed.setCommentCount(mJsonObject.getString("comment_count"));
                feed.setTagUsername(mJsonObject.getString("tag_names"));
                feed.setvJsonSubtitle(mJsonObject.getString("subtitle"));
                feed.setChainVideoViews(mJsonObject.getString("view"));

                feed.setisChain(mJsonObject.getString("chain_flag"));

                feed.setCh_id(mJsonObject.getString("ch_id"));

                // location holds a JSON string of its own; an empty string skips parsing and
                // leaves the location fields unset.
                String loc = mJsonObject.getString("location");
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

                if (mJsonObject.getString("chain_flag") == "1") {
                    JSONArray chain_elements = mJsonObject.getJSONArray("chain_details");
                    int len = chain_elements.length();
                    feed.setChainlength(len);
                    // Circle slots are filled newest first: slot 1 takes the last element, so with
                    // len 3 slots 1, 2 and 3 read indexes 2, 1 and 0; a chain of 0 or 1 elements
                    // only records its length.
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
                        } else if (len == 5) {
                            JSONObject chain_1 = chain_elements.getJSONObject(4);
                            feed.setCircleImage1(chain_1.getString("imagepath"));
                            feed.setCircleUserVideo1(chain_1.getString("id"));

                            JSONObject chain_2 = chain_elements.getJSONObject(3);
                            feed.setCircleImage2(chain_2.getString("imagepath"));
                            feed.setCircleUserVideo2(chain_2.getString("id"));

                            JSONObject chain_3 = chain_elements.getJSONObject(2);
                            feed.setCircleImage3(chain_3.getString("imagepath"));
                            feed.setCircleUserVideo3(chain_3.getString("id"));

                            JSONObject chain_4 = chain_elements.getJSONObject(1);
                            feed.setCircleImage4(chain_4.getString("imagepath"));
                            feed.setCircleUserVideo4(chain_4.getString("id"));

                            JSONObject chain_5 = chain_elements.getJSONObject(0);
                            feed.setCircleImage5(chain_5.getString("imagepath"));
                            feed.setCircleUserVideo5(chain_5.getString("id"));
                        } else if (len > 5) {
                            // Longer chains fill slots 1 to 3 from the three last elements and
                            // slots 4 and 5 from indexes 1 and 0; with len 7 the slots read 6, 5,
                            // 4, 1 and 0.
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
                }
                Feed_.add(feed);
            }
            ffAdapter.notifyDataSetChanged();
        } catch (JSONException jex) {
            // A JSONException from any missing required key ends the loop; entries added before it
            // stay in Feed_, but the adapter is not notified.
            jex.printStackTrace();
        }
    }

    /**
     * Replaces Feed_ with the entries of one array from a JSON reply, taking the key from the
     * mode: Populer_video for 0, Videos for 2, Editors_Choice otherwise. Called from onCreate in
     * mode 0 and from FeedAsync and FeedPaginationAsync with their raw replies.
     */
    private void parseJSONdata(String data) {
        // Cleared before parsing, so a reply that fails to parse, including the empty string a
        // failed request returns, leaves the list empty.
        Feed_.clear();
        try {
            JSONObject responsejson = new JSONObject(data);
            JSONArray mJsonArray;
            if (this.chain_.matches("0")) {
                mJsonArray = responsejson.getJSONArray("Populer_video");
            } else if (this.chain_.matches("2")) {
                mJsonArray = responsejson.getJSONArray("Videos");
            } else mJsonArray = responsejson.getJSONArray("Editors_Choice");
            for (int i = 0; i < mJsonArray.length(); i++) {
                // Each element here is the entry object itself; every getString key is required,
                // and one missing key aborts the rest of the array.
                JSONObject mJsonObject = mJsonArray.getJSONObject(i);
                Feed feed = new Feed();

                feed.setObjectId(mJsonObject.getString("id"));
                // Overwritten for each element, so after the loop it holds the id of the last
                // entry in the array.
                lastId = mJsonObject.getString("id");
                feed.setUserName(mJsonObject.getString("main_username"));
                feed.setShare_video_id(mJsonObject.getString("share_video_id"));
                feed.setShare_user_id(mJsonObject.getString("share_user_id"));
                feed.setVideoDuration(mJsonObject.getString("time_duration"));
                feed.setUser_id(mJsonObject.getString("user_id"));
                feed.setType(mJsonObject.getString("type"));
                // optString yields an empty string when sentiment is absent, making it the only
                // key outside the chain block that may be missing.
                feed.setSentiment(mJsonObject.optString("sentiment"));
                feed.setProfile_image(mJsonObject.getString("user_imagepath"));
                feed.setShare_user_imagepath(mJsonObject.getString("shr_user_imagepath"));
                feed.setStory(mJsonObject.getString("story"));
                feed.setDate(mJsonObject.getString("time"));

                feed.setThumbImageUrl(mJsonObject.getString("thumb_path"));
                feed.setThumbnailUrl(mJsonObject.getString("video_path"));
                feed.setIsLike(mJsonObject.getString("is_like"));
                feed.setLikeCount(mJsonObject.getString("like_count"));
                feed.setShareCount(mJsonObject.getString("share_count"));
                feed.setCommentCount(mJsonObject.getString("comment_count"));
                feed.setTagUsername(mJsonObject.getString("tag_names"));
                feed.setvJsonSubtitle(mJsonObject.getString("subtitle"));
                feed.setChainVideoViews(mJsonObject.getString("view"));
                feed.setisChain(mJsonObject.getString("chain_flag"));
                feed.setFollow(mJsonObject.getString("follow_status"));
                feed.setCh_id(mJsonObject.getString("ch_id"));
                feed.setDescription(mJsonObject.getString("description"));
                feed.setUrl(mJsonObject.getString("url"));
                feed.setTagdetail(mJsonObject.getString("tag_ids"));
                // The tag count is the number of comma-separated ids, with spaces around the
                // commas ignored: "12, 7 ,30" splits into three items and stores "3"; an empty
                // tag_ids stores an empty count rather than "0".
                if (mJsonObject.getString("tag_ids").matches("")) {
                    feed.setTagcount("");
                } else {
                    List<String> items = Arrays.asList(mJsonObject.getString("tag_ids").split("\\s*,\\s*"));
                    feed.setTagcount(items.size() + "");
                }

                // A non-empty location must be a JSON object string; getLocationDATA returns
                // blanks for any part it cannot read, so a bad value never stops the entry from
                // being added.
                String loc = mJsonObject.getString("location");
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
                // Chain thumbnails are read only when chain_flag is exactly "4", and chain_details
                // is then required.
                if ("4".equals(mJsonObject.getString("chain_flag"))) {
                    JSONArray chain_elements = mJsonObject.getJSONArray("chain_details");
                    int len = chain_elements.length();
                    feed.setChainlength(len);
                    // Slots use the same newest-first order as parseJSONdatachain: with len 4,
                    // indexes 3, 2, 1 and 0 go into slots 1 to 4.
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
                        } else if (len == 5) {
                            JSONObject chain_1 = chain_elements.getJSONObject(4);
                            feed.setCircleImage1(chain_1.getString("imagepath"));
                            feed.setCircleUserVideo1(chain_1.getString("id"));
                            JSONObject chain_2 = chain_elements.getJSONObject(3);
                            feed.setCircleImage2(chain_2.getString("imagepath"));
                            feed.setCircleUserVideo2(chain_2.getString("id"));
                            JSONObject chain_3 = chain_elements.getJSONObject(2);
                            feed.setCircleImage3(chain_3.getString("imagepath"));
                            feed.setCircleUserVideo3(chain_3.getString("id"));
                            JSONObject chain_4 = chain_elements.getJSONObject(1);
                            feed.setCircleImage4(chain_4.getString("imagepath"));
                            feed.setCircleUserVideo4(chain_4.getString("id"));
                            JSONObject chain_5 = chain_elements.getJSONObject(0);
                            feed.setCircleImage5(chain_5.getString("imagepath"));
                            feed.setCircleUserVideo5(chain_5.getString("id"));
                        } else if (len > 5) {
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
                }
                Feed_.add(feed);
            }
            // Reached only when the whole array parsed; after a JSONException the adapter is not
            // told about the clear or the partial list.
            ffAdapter.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Handling Like to Unlike and viceversa
    public void likeVideo(String video_id_update, int feed_pos, String index_update, String like_status, String logged_id) {
        // Stores the arguments in fields because LikeService copies them at construction;
        // logged_id also replaces the activity-wide id. When the reply arrives, like_status is
        // compared case-insensitively with "like", and any other value counts as an unlike.
        System.out.println("id " + video_id_update);
        video_id = video_id_update;
        feedPos = feed_pos;
        index = index_update;
        id = logged_id;
        likestatus = like_status;
        new LikeService().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    //video count by Id
    public void viewCount(String videoID_update, int feed_postion, int updatedViews) {
        System.out.println("id " + videoID_update);
        // Stores the id for videoViewAsync to copy and starts the request; its reply does not
        // change Feed_.
        video_id = videoID_update;
        feedPos = feed_postion;

        new videoViewAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    // Location support in case of user has shared location with the video
    private String[] getLocationDATA(String locData) {
        // Returns name, latitude and longitude in that order. Each slot starts blank, so a failure
        // midway keeps the values read before it: a missing LONGITUDE still returns the name and
        // latitude.
        String[] locDATA = new String[]{"", "", ""};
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

    // Delete Video
    public void deleteVideo(String video_id_update, String position_update) {
        // position_update must be a decimal string giving an index into Feed_; parseInt throws
        // NumberFormatException for anything else before any request starts.
        video_id = video_id_update;
        feedPos = Integer.parseInt(position_update);
        new deleteService().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    //Follow Unfollow User
    public void FollUSer(String URL, String Status) {
        // The caller builds the URL; the status string travels as the second parameter and comes
        // back in the result array.
        new FollowUnFollowRequestUser().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, URL, Status);
    }

    //Follow Unfollow from feed
    private class FollowUnFollowRequestUser extends AsyncTask<String, Void, String[]> {
        @Override
        protected String[] doInBackground(String... params) {
            // Slot 0 gets the body and slot 1 the status; both stay null if anything fails,
            // because the status is copied only after the body is read.
            String contentAsString[] = new String[2];
            HttpURLConnection conn = null;
            InputStream is = null;
            try {
                String URL_update = params[0];
                URL url = new URL(URL_update);
                Log.i(TAG, URL_update);
                conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                is = conn.getInputStream();
                contentAsString[0] = Utils.responseServer(is);
                contentAsString[1] = params[1];
            } catch (Exception er) {
            } finally {
                // Runs on success and failure alike, releasing the stream and connection opened
                // above.
                Utils.closeQuietly(is, conn);
            }
            return contentAsString;
        }

        @Override
        protected void onPostExecute(String[] s) {
            super.onPostExecute(s);

            if (s[1] != null) {

            }
        }
    }

    // Delete video request
    private class deleteService extends AsyncTask<Void, Integer, String> {
        /**
         * Copied when the task is constructed on the calling thread, so a later deleteVideo call
         * cannot change which video this task deletes or which index it removes.
         */
        private final String video_id = FeedActivity.this.video_id;
        private final int feedPos = FeedActivity.this.feedPos;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            return uploadFile();
        }

        @SuppressWarnings("deprecation")
        private String uploadFile() {
            String contentAsString = "";
            HttpURLConnection conn = null;
            try {
                String url = "http://media-service.example/api/new_v_api.php?do=delete_video&video_id=" + video_id;
                Log.d(TAG, "delete video url: " + url);
                URL surl = new URL(url);
                conn = (HttpURLConnection) surl.openConnection();
                conn.connect();
                // Any IOException, including the one getInputStream throws for an HTTP error
                // status, leaves the result empty.
                contentAsString = Utils.responseServer(conn.getInputStream());
            } catch (IOException io) {
                io.printStackTrace();
            } finally {
                if (conn != null)
                    conn.disconnect();
            }
            return contentAsString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // An empty result fails to parse and is only logged. On ResponseCode "1" the entry
                // at the copied index is removed, so that index must still exist in Feed_ when the
                // reply arrives, as only JSONException is caught.
                JSONObject responsejson = new JSONObject(result);
                Boolean responecode = responsejson.getString("ResponseCode").matches("1");
                if (responecode) {
                    Feed_.remove(feedPos);
                    ffAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // Video view count request
    private class videoViewAsync extends AsyncTask<Void, Integer, String> {
        /**
         * Copies the id at construction, so overlapping viewCount calls each send their own id.
         */
        private final String video_id = FeedActivity.this.video_id;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            return uploadFile();
        }

        @SuppressWarnings("deprecation")
        private String uploadFile() {
            String contentAsString = "";
            HttpURLConnection conn = null;
            try {
                String url = "http://media-service.example/api/new_v_api.php?do=video_view&video_id=" + video_id;
                Log.d(TAG, "videoViewByID url: " + url);
                URL surl = new URL(url);
                conn = (HttpURLConnection) surl.openConnection();
                conn.connect();
                contentAsString = Utils.responseServer(conn.getInputStream());
            } catch (IOException io) {
                io.printStackTrace();
            } finally {
                if (conn != null)
                    conn.disconnect();
            }
            return contentAsString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Parse errors, including those from an empty body, are swallowed, and Feed_ and
                // the adapter are left as they are.
                JSONObject responsejson = new JSONObject(result);
                Boolean responecode = responsejson.getString("ResponseCode").matches("1");
            } catch (Exception er) {

            }
        }
    }

    // Like  Async on like Unlike video
    private class LikeService extends AsyncTask<Void, Integer, String> {
        /**
         * All four values are copied at construction, so the request and the later count update
         * use the arguments of the call that started this task, even if likeVideo runs again
         * before it finishes.
         */
        private final String video_id = FeedActivity.this.video_id;
        private final String id = FeedActivity.this.id;
        private final String likestatus = FeedActivity.this.likestatus;
        private final int feedPos = FeedActivity.this.feedPos;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            return uploadFile();
        }

        @SuppressWarnings("deprecation")
        private String uploadFile() {
            String contentAsString = "";
            HttpURLConnection conn = null;
            try {
                // status is sent as given; the same string decides, when the reply arrives,
                // whether the count goes up or down.
                String url = "http://media-service.example/api/new_app_service.php?do=Like&video_id=" + video_id + "&user_id=" + id + "&status=" + likestatus;
                Log.d(TAG, "url: " + url);
                URL surl = new URL(url);
                conn = (HttpURLConnection) surl.openConnection();
                conn.connect();
                contentAsString = Utils.responseServer(conn.getInputStream());
            } catch (IOException io) {
                io.printStackTrace();
            } finally {
                if (conn != null)
                    conn.disconnect();
            }
            return contentAsString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                JSONObject responsejson = new JSONObject(result);
                Boolean responecode = responsejson.getString("ResponseCode").matches("1");
                if (responecode) {
                    // On success the cached count is adjusted locally instead of refetched: "5"
                    // with "like" becomes "6", and "0" with any other status stays "0". The stored
                    // count must be a decimal integer string and feedPos a valid index, as only
                    // JSONException is caught.
                    int count = Integer.parseInt(Feed_.get(feedPos).getLikeCount());
                    if (likestatus.equalsIgnoreCase("like")) {
                        Feed_.get(feedPos).setIsLike("1");
                        count++;
                    } else {
                        Feed_.get(feedPos).setIsLike("0");
                        if (count > 0) {
                            count--;
                        }
                    }
                    Feed_.get(feedPos).setLikeCount(String.valueOf(count));
                    ffAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests the page after lastId from a separate endpoint with status=down and hands the reply
     * to parseJSONdata. That method clears Feed_ first, so the new page replaces the shown entries
     * rather than being appended, and the array key still comes from chain_.
     */
    private class FeedPaginationAsync extends AsyncTask<Void, Void, String> {
        FeedPaginationAsync() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String contentAsString = "";
            try {
                // Reads the user id from preferences on this background thread instead of using
                // the id field.
                String id = prefs1.getString("id", "");
                String URL_update = "http://media-service.example/api/vab_api.php?do=editors_choice_updated&user_id=" + id + "&id=" + lastId + "&status=down";

                Log.d(TAG, "Editor New URL :" + URL_update);
                URL url = new URL(URL_update);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                // getResponseCode sends the request and reads the status before the body; an HTTP
                // error makes getInputStream throw, and the empty result then clears the list in
                // parseJSONdata.
                conn.getResponseCode();
                InputStream is = conn.getInputStream();
                contentAsString = Utils.responseServer(is);
                if (is != null) {
                    is.close();
                }
            } catch (Exception er) {

            }
            return contentAsString;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            parseJSONdata(s);
        }
    }

    /**
     * Fetches the editors' choice list for the stored user id; in this class only onCreate starts
     * it, when chain is neither "0" nor "2".
     */
    private class FeedAsync extends AsyncTask<Void, Void, String> {
        FeedAsync() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String contentAsString = "";
            HttpURLConnection conn = null;
            InputStream is = null;
            try {
                // Reads the user id from preferences again rather than using the field set in
                // onCreate.
                String id = prefs1.getString("id", "");
                String URL_update = "http://media-service.example/api/new_v_api.php?do=editors_choice&user_id=" + id;
                Log.d(TAG, URL_update);
                URL url = new URL(URL_update);
                conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                conn.getResponseCode();
                is = conn.getInputStream();
                contentAsString = Utils.responseServer(is);
            } catch (Exception er) {
                er.printStackTrace();
            } finally {
                Utils.closeQuietly(is, conn);
            }
            return contentAsString;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Runs on the main thread, so parseJSONdata can change Feed_ and notify the adapter
            // directly; a failed request passes an empty string and leaves the list empty.
            parseJSONdata(s);
        }
    }

}
