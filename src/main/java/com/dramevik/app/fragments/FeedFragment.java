/*
 * Shows a scrolling feed of video cards backed by the static list Feed_, which every feed loader
 * fills in its onPostExecute and every card action reads or edits by position. onCreateView reads
 * the stored user id, starts FeedAsync for the first page and, when enabled, PromoChecks for a
 * banner; scrolling to the end starts a pagination task keyed on LastID, and pull to refresh
 * reloads page one. parseJSONdata turns each reply into Feed objects and switches to
 * editor's-choice mode when the reply code is 3, after which refresh and paging use the on-demand
 * tasks. Card actions copy their arguments into shared fields and then start an AsyncTask that
 * reads those fields to build its request.
 */
package com.dramevik.app.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.dramevik.app.MyApplication;
import com.dramevik.app.R;
import com.dramevik.app.activities.BannerBroadcast;
import com.dramevik.app.activities.OpenChallengesDetailActivity;
import com.dramevik.app.adapter.FeedAdapter;
import com.dramevik.app.adapter.LikeListAdapter;
import com.dramevik.app.utils.Comment;
import com.dramevik.app.utils.Feed;
import com.dramevik.app.utils.Utils;
import com.dramevik.app.xlistview.XListView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the promo banner image and its close button itself; onCreateView registers
 * this fragment as the listener for both views.
 */
public class FeedFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "FeedFragment";
    ImageView iv_anim,iv_close_dialog,img_promo,close_prom;
    RelativeLayout lay_promo;
    RecyclerView feedView;
    Dialog myDialog;
    ProgressBar progress;
    /**
     * Static, so the task classes reach it through the class name; onCreateView replaces it each
     * time a view is built, always bound to Feed_.
     */
    static FeedAdapter feedAdapter;
    /**
     * The list the adapter shows. FeedAsync and FeedDemandAsync clear it before parsing,
     * pagination appends to it, and the positions passed to refresh, refreshThumb, refreshshared,
     * deleteVideo and likeVideo index into it. Being static, it outlives any one fragment
     * instance.
     */
    public static List<Feed> Feed_ = new ArrayList<>();
    /**
     * A list separate from Feed_; only refreshsharedAll reads or writes it, while the adapter is
     * built on Feed_.
     */
    public List<Feed> feedList = new ArrayList<>();
    public List<String> chainUser = new ArrayList<>();
    /**
     * Both listeners are set in onCreateView by casting the host activity, so that activity must
     * implement both interfaces or the cast throws ClassCastException.
     */
    static ProfileSelectedListener profileSelectedListener;
    static CameraSelectedListener cameraSelectedListener;
    ProgressDialog mProgressDialog;
    LikeListAdapter llAdapter;
    XListView lv;

    SharedPreferences prefs1;
    SwipeRefreshLayout mSwipeRefreshLayout;
    AnimationDrawable anim;
    /**
     * Scroll counters refreshed by the scroll listener on each downward scroll and compared to
     * decide when to load the next page.
     */
    int visibleItemCount;
    int totalItemCount;
    int pastVisiblesItems;
    Context context;
    /**
     * Activities handed in by madeMyDayVideo and getChallengeDetail; the badge toast uses
     * context1, and the challenge progress dialog and detail intent use context2.
     */
    Activity context1, context2;
    /**
     * Last request URL built by a feed task's onPreExecute; each task copies it into its own
     * taskURL, so a later task overwriting ffURL does not change a request already under way.
     */
    String ffURL = "";
    List<String> chainVideo = new ArrayList<>();
    List<String> chainUserName = new ArrayList<>();
    /**
     * Hand-off fields: a card action stores its arguments here, then starts the task that reads
     * them. Only LikeService copies them when it is constructed; the delete, view and badge tasks
     * read them when doInBackground runs.
     */
    String video_id = "", shareVideoId = "", video_user_id = "", index = "";
    int feedPos = 0, viewnum = 0, shr = 0;
    String likestatus = "";
    String id = "";
    /**
     * Set by chainDATA to the number of ids it split, and read straight after that call in
     * parseJSONdata.
     */
    int chainCurrnentPos = 0;
    /**
     * Id of the last video parsed; the pagination tasks send it with status=down to ask for the
     * page after it. It is replaced by the final video of every parsed reply.
     */
    String LastID = "";
    SharedPreferences.Editor editor;
    ArrayList<Comment> mArrayList = new ArrayList<>();
    /**
     * Becomes true when a feed reply has ResponseCode 3, and no code here sets it back to false.
     * It routes refresh and paging to the on-demand tasks and makes parseJSONdata read
     * follow_status.
     */
    Boolean isEditorVideos = false;

    /**
     * Read by the scroll listener before it starts a page; the listener clears it and sets it
     * again in the same pass, and the first-page loaders set it true when they finish.
     */
    private boolean loading = true;
    /**
     * True from a pagination task's onPreExecute until its onPostExecute. Both run on the main
     * thread, as the scroll listener does, so while it is set the listener starts no second page.
     */
    private boolean pagination = false;


    /**
     * Implemented by the host activity; callProfile forwards a user id to it.
     */
    public interface ProfileSelectedListener {
        public void profileSelectedListener(String user_id);
    }

    /**
     * Implemented by the host activity; callCamera passes a video id through this method even
     * though its parameter is named user_id.
     */
    public interface CameraSelectedListener {
        public void cameraSelectedListener(String user_id);
    }

    /**
     * Builds a fragment with no arguments; its state comes from shared preferences and server
     * replies.
     */
    public static FeedFragment newInstance() {
        FeedFragment fragment = new FeedFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // context is kept for the fragment's whole life; onCreateView, refreshshared, PromoChecks
        // and deleteCacheFolder all use it.
        context = getActivity();
        myDialog = new Dialog(context);
        View promptView = LayoutInflater.from(context).inflate(R.layout.custom_user_meta_detail, null);
        // requestWindowFeature must come before setContentView, because Android throws once a
        // window's content has been set.
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        iv_close_dialog = promptView.findViewById(R.id.iv_close_dialog);
        myDialog.setContentView(promptView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_feed, container, false);
        feedView = view.findViewById(R.id.feed_list);
        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        prefs1 = PreferenceManager.getDefaultSharedPreferences(context);

        profileSelectedListener = (ProfileSelectedListener) getActivity();
        cameraSelectedListener = (CameraSelectedListener) getActivity();

        // An empty id skips the promo check below; the feed tasks still run and send the empty id
        // in their URLs.
        id = prefs1.getString("id", "");
        // layoutManager is a field because the scroll listener reads its child count, item count
        // and first visible position.
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);

        feedView.setLayoutManager(layoutManager);
        feedAdapter = new FeedAdapter(getActivity(), Feed_);
        feedView.setAdapter(feedAdapter);

        iv_anim = view.findViewById(R.id.iv_anim);
        progress = view.findViewById(R.id.p_bar);
        lay_promo=view.findViewById(R.id.lay_promo);
        img_promo=view.findViewById(R.id.img_promo);
        close_prom=view.findViewById(R.id.close_prom);
        close_prom.setOnClickListener(this);
        img_promo.setOnClickListener(this);

        // The promo request runs only for a signed-in user whose actiPromo flag is true; closing
        // the banner clears that flag, so the check stays off on later views.
        if (id != null && !id.equalsIgnoreCase("")) {
            Boolean actiPromo = prefs1.getBoolean("actiPromo", false);
            if (actiPromo) {
                new PromoChecks().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, id);
            }

        }

        // Pull to refresh reloads page one through onItemsLoadComplete, which picks the loader for
        // the current mode.
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        onItemsLoadComplete();
                    }
                }
        );

        // The first page is always fetched in normal mode; if the server answers with code 3,
        // parseJSONdata starts FeedDemandAsync instead.
        new FeedAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


        feedView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Upward scrolls and passes with dy of zero never trigger paging.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        // With 10 items, first visible position 7 and 3 children on screen, 7 + 3
                        // = 10 reaches the count and the next page is requested; at first visible
                        // 6 the sum is 9 and nothing happens.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loading = false;
                            // pagination stays true while a page task runs, so further scroll
                            // events during that time start nothing.
                            if (!pagination) {
                                if (isEditorVideos) {
                                    // execute() runs page tasks on AsyncTask's serial executor,
                                    // while the first-page loaders use the thread pool.
                                    new FeedDemandAsyncPagination().execute();
                                } else {
                                    new FeedAsyncPagination().execute();
                                }
                            }

                            loading = true;
                        }
                    }
                }

            }
        });


        return view;
    }

    LinearLayoutManager layoutManager;

    /**
     * Called by MadeMyDayBadgeAsync with 1 when ResponseCode is 1 and with 0 otherwise. It uses
     * context1, which madeMyDayVideo sets before starting that task.
     */
    public void showToast(int code) {
        if (code == 1)
            Toast.makeText(context1, "Successfully given this video a made my day badge", Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(context1, "Made my day badge can be given once in a day. Try again the next day.", Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.img_promo: {
                MyApplication.getInstance().trackEvent("FeedFragment", "Banner", "Banner clicked");
                // The banner layout is made visible before BannerBroadcast opens.
                lay_promo.setVisibility(View.VISIBLE);
                Intent i = new Intent(getActivity(), BannerBroadcast.class);
                getActivity().startActivity(i);
                break;
            }

            case R.id.close_prom: {
                lay_promo.setVisibility(View.GONE);
                // commit() writes the flag synchronously, so the next onCreateView reads false and
                // skips PromoChecks.
                editor = prefs1.edit();
                editor.putBoolean("actiPromo", false);
                editor.commit();
                break;
            }
        }
    }


    /**
     * Starts the first-page loader for the current mode; both loaders clear Feed_ only on a
     * non-empty reply. The swipe spinner is hidden at once rather than when loading ends, and the
     * progress bar shows the load instead.
     */
    public void onItemsLoadComplete() {
        if (isEditorVideos) {
            new FeedDemandAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else {
            new FeedAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Stores the arguments in the shared fields and starts LikeService, which copies them when it
     * is constructed. num goes into index, which no code here reads again, and the id argument
     * overwrites the user id that later requests send.
     */
    public void likeVideo(String video_id, int pos, String num, String status, String id) {
        this.video_id = video_id;
        this.feedPos = pos;
        this.index = num;
        this.id = id;
        this.likestatus = status;
        new LikeService().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Like likeVideo, but also keeps the video owner's id and the activity used for the result
     * toast, then starts MadeMyDayBadgeAsync.
     */
    public void madeMyDayVideo(String video_id, int pos, String num, String status, String id, String video_user_id, Activity contextt) {
        this.video_id = video_id;
        this.feedPos = pos;
        this.index = num;
        this.id = id;
        this.likestatus = status;
        this.video_user_id = video_user_id;

        this.context1 = contextt;
        new MadeMyDayBadgeAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * video_share chooses the request form in videoViewAsync: when it equals video_id a single id
     * is sent, otherwise both ids are sent.
     */
    public void viewCount(String video_id, int pos, String video_share) {
        this.video_id = video_id;
        this.shareVideoId = video_share;
        this.feedPos = pos;
        new videoViewAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Appends one Feed per element of Videos to Feed_ and notifies the adapter once after the
     * loop; callers that want a fresh list clear Feed_ first. A JSONException, including an empty
     * reply or a missing required key in one video, stops the loop and skips the notify, so videos
     * parsed before it sit in Feed_ without a redraw.
     */
    private void parseJSONdata(String data) {
        JSONObject mJsonObject;
        try {
            JSONObject responsejson = new JSONObject(data);
            // Code 3 switches to editor's choice: it sets both mode flags and starts
            // FeedDemandAsync, which clears Feed_ and calls back into this method with its own
            // reply. Nothing from this reply is added.
            if (responsejson.getString("ResponseCode").equalsIgnoreCase("3")) {
                isEditorVideos = true;
                Utils.isEditorFeed = true;
                new FeedDemandAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {


                JSONArray mJsonArray = responsejson.getJSONArray("Videos");
                for (int i = 0; i < mJsonArray.length(); i++) {
                    // Parse each video object in turn
                    mJsonObject = mJsonArray.getJSONObject(i);

                    Feed feed = new Feed();
                    feed.setObjectId(mJsonObject.getString("id"));
                    // Updated on every pass, so after the loop LastID holds the last video's id,
                    // the cursor for the next page.
                    LastID = mJsonObject.getString("id");

                    feed.setUserName(mJsonObject.getString("main_username"));
                    feed.setshrUsername(mJsonObject.getString("shr_username"));
                    feed.setShare_video_id(mJsonObject.getString("share_video_id"));
                    feed.setShare_user_id(mJsonObject.getString("share_user_id"));
                    feed.setVideoDuration(mJsonObject.getString("time_duration"));
                    feed.setUser_id(mJsonObject.getString("user_id"));
                    feed.setType(mJsonObject.getString("type"));
                    // optString yields an empty string when sentiment is absent; the other fields
                    // use getString and throw when the key is missing.
                    feed.setSentiment(mJsonObject.optString("sentiment"));
                    // Image paths are rewritten to smaller sizes: /large becomes /small for the
                    // avatar here and /medium for the thumbnail below.
                    feed.setProfile_image(mJsonObject.getString("user_imagepath").replace("/large", "/small"));
                    feed.setShare_user_imagepath(mJsonObject.getString("shr_user_imagepath"));
                    feed.setStory(mJsonObject.getString("story"));
                    feed.setDate(mJsonObject.getString("time"));
                    feed.setDescription(mJsonObject.getString("description"));
                    feed.setUrl(mJsonObject.getString("url"));
                    feed.setThumbImageUrl(mJsonObject.getString("thumb_path").replace("/large", "/medium"));
                    feed.setThumbnailUrl(mJsonObject.getString("video_path"));
                    feed.setCh_id(mJsonObject.getString("ch_id"));
                    feed.setIsLike(mJsonObject.getString("is_like"));
                    feed.setLikeCount(mJsonObject.getString("like_count"));
                    feed.setShareCount(mJsonObject.getString("share_count"));
                    feed.setCommentCount(mJsonObject.getString("comment_count"));
                    feed.setTagUsername(mJsonObject.getString("tag_names"));
                    feed.setvJsonSubtitle(mJsonObject.getString("subtitle"));
                    feed.setTagdetail(mJsonObject.getString("tag_ids"));
                    feed.setCh_id(mJsonObject.getString("ch_id"));
                    feed.setisAnim(false);
                    // "4, 9,12" splits on commas with optional surrounding spaces into three ids,
                    // giving a tag count of "3"; an empty tag_ids leaves the count empty.
                    if (mJsonObject.getString("tag_ids").matches("")) {
                        //tag does not exists
                        feed.setTagcount("");
                    } else {
                        //tag user exists
                        List<String> items = Arrays.asList(mJsonObject.getString("tag_ids").split("\\s*,\\s*"));
                        feed.setTagcount("" + items.size());//count of tags
                    }
                    // follow_status is read only in editor's-choice mode, so normal feed replies
                    // need not carry it.
                    if (isEditorVideos) {
                        feed.setFollow(mJsonObject.getString("follow_status"));
                    }

                    feed.setChainVideoViews(mJsonObject.getString("view"));
/**
 * parsing location data
 */
                    String loc = mJsonObject.getString("location");
                    // An empty location clears the name. A non-empty one is parsed by
                    // getLocationDATA, which returns empty strings on failure rather than
                    // throwing, so coordinates may be empty.
                    if (loc.matches("")) {
                        //loc does not exists
                        feed.setLocation("");
                    }
                    try {
                    if (!loc.equalsIgnoreCase("")) {
                        try {
                            String[] locationInfo = getLocationDATA(loc);
                            feed.setLocation(locationInfo[0]);
                            feed.setLocLatitude(locationInfo[1]);
                            feed.setLocLongitude(locationInfo[2]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    // chain_flag "0" marks an unchained video; any other value fills the chain id
                    // list, position and card status from chainDATA.
                    if (mJsonObject.getString("chain_flag").equalsIgnoreCase("0")) {
                        feed.setIsChained(false);
                    } else {
                        feed.setIsChained(true);
                        feed.setchainVideoIds(mJsonObject.getString("chain_video_id"));
                        feed.setChainVideoList(chainDATA(mJsonObject.getString("chain_video_id")));
                        // chainCurrnentPos was set by chainDATA just above to the id count, so for
                        // "5,8,13" the position is 2, the last index.
                        feed.setChainListCurrentPosition(chainCurrnentPos - 1);
                        // numberFormat turns the same count into card text: 3 ids give "3", and
                        // 1200 would give "1k".
                        feed.setChainVideoCardStatus(numberFormat(String.valueOf(chainCurrnentPos)));
                    }


                    //*************************Video chain part******************
                    JSONObject chain_1, chain_2, chain_3, chain_4, chain_5;
                    // Only flag 1 reads chain_details; any other value sets isChained to false
                    // here, after the branch above has run. parseInt needs the flag to be numeric.
                    feed.setisChain(mJsonObject.getString("chain_flag"));
                    if ((Integer.parseInt(mJsonObject.getString("chain_flag"))) == 1) {
                        feed.setchainVideoIds(mJsonObject.getString("chain_video_id"));
                        feed.setIsChained(true);
                        JSONArray chain_elements = mJsonObject.getJSONArray("chain_details");
                        // The whole chain array is stored as a string as well as being unpacked
                        // into the circle slots below.
                        feed.setChainJson(chain_elements.toString());

                        int len = chain_elements.length();
                        feed.setChainlength(len);

                        // The circle slots list the chain newest first: slot 1 takes the last
                        // element and later slots walk back towards element 0. A chain of one
                        // element sets no circles.
                        if (len > 1) {
                            if (len == 2) {

                                chain_1 = chain_elements.getJSONObject(1);
                                feed.setCircleImage1(chain_1.getString("imagepath"));
                                feed.setCircleUserVideo1(chain_1.getString("id"));

                                chain_2 = chain_elements.getJSONObject(0);
                                feed.setCircleImage2(chain_2.getString("imagepath"));
                                feed.setCircleUserVideo2(chain_2.getString("id"));
                            } else if (len == 3) {
                                chain_1 = chain_elements.getJSONObject(2);
                                feed.setCircleImage1(chain_1.getString("imagepath"));
                                feed.setCircleUserVideo1(chain_1.getString("id"));

                                chain_2 = chain_elements.getJSONObject(1);
                                feed.setCircleImage2(chain_2.getString("imagepath"));
                                feed.setCircleUserVideo2(chain_2.getString("id"));

                                chain_3 = chain_elements.getJSONObject(0);
                                feed.setCircleImage3(chain_3.getString("imagepath"));
                                feed.setCircleUserVideo3(chain_3.getString("id"));
                            } else if (len == 4) {
                                chain_1 = chain_elements.getJSONObject(3);
                                feed.setCircleImage1(chain_1.getString("imagepath"));
                                feed.setCircleUserVideo1(chain_1.getString("id"));

                                chain_2 = chain_elements.getJSONObject(2);
                                feed.setCircleImage2(chain_2.getString("imagepath"));
                                feed.setCircleUserVideo2(chain_2.getString("id"));

                                chain_3 = chain_elements.getJSONObject(1);
                                feed.setCircleImage3(chain_3.getString("imagepath"));
                                feed.setCircleUserVideo3(chain_3.getString("id"));

                                chain_4 = chain_elements.getJSONObject(0);
                                feed.setCircleImage4(chain_4.getString("imagepath"));
                                feed.setCircleUserVideo4(chain_4.getString("id"));
                            } else if (len >= 5) {
                                chain_1 = chain_elements.getJSONObject(len - 1);
                                feed.setCircleImage1(chain_1.getString("imagepath"));
                                feed.setCircleUserVideo1(chain_1.getString("id"));

                                chain_2 = chain_elements.getJSONObject(len - 2);
                                feed.setCircleImage2(chain_2.getString("imagepath"));
                                feed.setCircleUserVideo2(chain_2.getString("id"));

                                chain_3 = chain_elements.getJSONObject(len - 3);
                                feed.setCircleImage3(chain_3.getString("imagepath"));
                                feed.setCircleUserVideo3(chain_3.getString("id"));

                                chain_4 = chain_elements.getJSONObject(1);
                                feed.setCircleImage4(chain_4.getString("imagepath"));
                                feed.setCircleUserVideo4(chain_4.getString("id"));

                                chain_5 = chain_elements.getJSONObject(0);
                                feed.setCircleImage5(chain_5.getString("imagepath"));
                                feed.setCircleUserVideo5(chain_5.getString("id"));
                            }
                        }
                    } else {
                        feed.setIsChained(false);
                    }
                    Feed_.add(feed);
                }
                // A single notify after the whole batch redraws the list once per reply.
                feedAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Applies a like or unlike locally without a server call: "like" adds one, and any other
     * status subtracts one but never below zero, so 0 stays 0. The stored like count must parse as
     * an int.
     */
    public void refresh(int pos, String status) {
        Feed mFeed = Feed_.get(pos);

        int count = Integer.parseInt(mFeed.getLikeCount());
        if (status.equalsIgnoreCase("like")) {
            mFeed.setIsLike("1");
            count = count + 1;
        } else {
            mFeed.setIsLike("0");
            if (count > 0) {
                count = count - 1;
            }
        }
        mFeed.setLikeCount(String.valueOf(count));
        feedAdapter.notifyDataSetChanged();
    }


    /**
     * Forwards to the host activity set in onCreateView, so it needs a view to have been created
     * first.
     */
    public void callProfile(String userID) {
        profileSelectedListener.profileSelectedListener(userID);
    }


    /**
     * Forwards the video id to the host activity's camera handler.
     */
    public void callCamera(String video_id) {
        cameraSelectedListener.cameraSelectedListener(video_id);
    }


    /**
     * Splits on commas without trimming, and StringTokenizer skips empty tokens, so "5,,8" gives
     * two ids. It also records the count in chainCurrnentPos, which parseJSONdata reads right
     * after.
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
     * Replaces the thumbnail, avatar and name of the card at pos and redraws the whole list.
     */
    public void refreshThumb(int pos, String thumbURL, String username, String imgpath) {
        Feed mFeed = Feed_.get(pos);
        mFeed.setThumbnailUrl(thumbURL);
        mFeed.setProfile_image(imgpath);
        mFeed.setUserName(username);
        feedAdapter.notifyDataSetChanged();
    }


    /**
     * Truncates rather than rounds: 1500 becomes "1k", 2500000 becomes "2M", and 999 stays "999".
     * The input must parse as an int.
     */
    private String numberFormat(String inNo) {
        String outNo = inNo;
        long tempNo = Integer.parseInt(outNo);
        if (tempNo > 999999) {
            outNo = String.valueOf(tempNo / 1000000) + "M";
        } else if (tempNo > 999) {
            outNo = String.valueOf(tempNo / 1000) + "k";
        }
        return outNo;
    }

    /**
     * Works on feedList, not Feed_: it bumps the share count at pos, fills mFeednew with the
     * signed-in user's details from preferences, marks it a share and puts it at the top of
     * feedList before notifying the adapter.
     */
    public void refreshsharedAll(int pos, Feed mFeednew, String time, String objectid) {
        int count = Integer.parseInt(mFeednew.getShareCount());
        count++;
        feedList.get(pos).setShareCount(String.valueOf(count));
        mFeednew.setDate(time);
        mFeednew.setShareCount(String.valueOf(count));
        mFeednew.setObjectId(objectid);
        mFeednew.setUser_id(prefs1.getString("id", ""));
        mFeednew.setTitle(prefs1.getString("first_name", ""));
        mFeednew.setLast_name(prefs1.getString("last_name", ""));
        mFeednew.setFname(mFeednew.getFname());
        mFeednew.setLname(mFeednew.getLname());
        mFeednew.setProfile_image(prefs1.getString("pic", ""));

        mFeednew.setType("share");
        feedList.add(0, mFeednew);

        feedAdapter.notifyDataSetChanged();
    }

    public void refreshshared(int pos, Feed mFeednew, String time, String objectid) {
        // Preferences are fetched again here, so this method does not rely on onCreateView having
        // set prefs1.
        prefs1 = PreferenceManager.getDefaultSharedPreferences(context);

        // The original at pos gets count + 1 and the inserted copy shows the same count. Inserting
        // at 0 shifts every existing item down one place, so a position held from before now
        // points at the item that used to sit above it.
        Feed mFeed = Feed_.get(pos);
        int count = Integer.parseInt(mFeed.getShareCount());
        count++;
        Feed_.get(pos).setShareCount(String.valueOf(count));
        long l = System.currentTimeMillis() / 1000;
        mFeednew.setDate(time);
        mFeednew.setShareCount(String.valueOf(count));
        mFeednew.setObjectId(objectid);
        mFeednew.setUser_id(prefs1.getString("id", ""));
        mFeednew.setTitle(prefs1.getString("first_name", ""));
        mFeednew.setLast_name(prefs1.getString("last_name", ""));
        mFeednew.setFname(mFeednew.getFname());
        mFeednew.setLname(mFeednew.getLname());
        mFeednew.setProfile_image(prefs1.getString("pic", ""));
        mFeednew.setType("share");
        Feed_.add(0, mFeednew);
        feedAdapter.notifyDataSetChanged();
    }


    /**
     * Returns name, latitude and longitude in that order. On a parse failure the slots not yet
     * filled stay empty, so a missing LONGITUDE still keeps the name and latitude.
     */
    private String[] getLocationDATA(String locData) {
        String[] locDATA = {"", "", ""};
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(locData);
            locDATA[0] = jsonObject.getString("NAME");
            locDATA[1] = jsonObject.getString("LATITUDE");
            locDATA[2] = jsonObject.getString("LONGITUDE");

        } catch (Exception er) {
            er.printStackTrace();
        }
        return locDATA;
    }


    /**
     * pos arrives as a string and must parse as an int; share 1 selects the shared-video delete
     * request in deleteService.
     */
    public void deleteVideo(String video_id, String pos, int share) {
        this.video_id = video_id;
        this.feedPos = Integer.parseInt(pos);
        this.shr = share;
        new deleteService().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The caller builds the full URL; the status is only passed through to the task's result.
     */
    public void FollUSer(String Url, String finalStatus) {
        new FollowUnFollowRequestUser().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Url, finalStatus);
    }

    /**
     * context supplies the progress dialog and starts the detail activity. execute() queues the
     * task on the serial executor behind any running page load.
     */
    public void getChallengeDetail(String ch_id, Activity context) {
        this.context2 = context;
        new GetChallengeDetail().execute(ch_id);

    }

    @Override
    public void onDestroy() {
        deleteCacheFolder();
        super.onDestroy();
    }


    private void deleteCacheFolder() {
        File dir = context.getCacheDir();
        if (dir != null && dir.isDirectory()) {
            deleteDir(dir);
        }
    }

    /**
     * Deletes depth first, children before their directory, and stops at the first child that
     * cannot be deleted; plain files go straight to delete(). The cache directory itself is
     * removed as well.
     */
    private boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * Fetches one challenge with OkHttp and turns it into extras for OpenChallengesDetailActivity;
     * doInBackground returns null when the call or the body read fails.
     */
    private class GetChallengeDetail extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(context2);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setMessage("Getting Details...");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(true);
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            OkHttpClient client = new OkHttpClient();
            Response response = null;
            String url = "http://api.videoapp.example/app_api/vab_api.php?do=challenge_details&ch_id=" + params[0];
            Log.v("FeedFragment", "Challenge Detail url: " + url);
            Request request = new Request.Builder()
                    .url(url)
                    .build();

            try {

                response = client.newCall(request).execute();

            } catch (IOException e) {
                e.printStackTrace();
            }
            try {

                // response is null when execute threw, and the NullPointerException catch turns
                // that into a null result.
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

            if (s != null) {
                try {

                    JSONObject response = new JSONObject(s);
                    JSONObject responsejson = response.getJSONObject("Challenge_list");

                    String ch_id = responsejson.getString("ch_id");
                    String ch_user_id = responsejson.getString("ch_user_id");
                    String title = responsejson.getString("title");
                    String rules = responsejson.getString("rules");


                    // Html.fromHtml drops the markup so the extra carries plain text.
                    rules = Html.fromHtml(rules).toString();
                    String lastDay = responsejson.getString("last_date");
                    java.text.DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                    // last_date is in seconds, so it is multiplied by 1000 to get the milliseconds
                    // Date expects, then formatted day/month/year in the device's default time
                    // zone.
                    lastDay = dateFormat.format(new Date(Long.parseLong(lastDay) * 1000));

                    String reward = responsejson.getString("reward");

                    reward = Html.fromHtml(reward).toString();
                    String username = responsejson.getString("Challenge_username");
                    String image = responsejson.getString("Challenge_user_image");
                    image = image.replace("/large", "/small");
                    String numResponses = responsejson.getString("Challenge_response");
                    String challengeBroadcastStatus = responsejson.getString("broadcast");

                    Intent intent = new Intent(context2, OpenChallengesDetailActivity.class);
                    intent.putExtra("ch_id", ch_id);
                    intent.putExtra("ch_user_id", ch_user_id);
                    intent.putExtra("title", title);
                    intent.putExtra("rules", rules);
                    intent.putExtra("lastDay", lastDay);
                    intent.putExtra("reward", reward);
                    intent.putExtra("username", username);
                    intent.putExtra("image", image);
                    intent.putExtra("numResponses", numResponses);
                    intent.putExtra("broadcast", challengeBroadcastStatus);
                    mProgressDialog.dismiss();
                    context2.startActivity(intent);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // This dismiss runs whatever the outcome, including a null reply or a JSON error.
            mProgressDialog.dismiss();

        }

    }

    /**
     * Sends a GET to the caller's URL and returns the reply with the status. Any exception is
     * swallowed and leaves the reply null, and onPostExecute takes no action on the result.
     */
    private class FollowUnFollowRequestUser extends AsyncTask<String, Void, String[]> {

        @Override
        protected String[] doInBackground(String... params) {

            String[] contentAsString = new String[2];
            HttpURLConnection conn = null;
            try {
                String URL_update = params[0];
                URL url = new URL(URL_update);
                Log.i(TAG, URL_update);

                conn = (HttpURLConnection) url.openConnection();
                conn.connect();

                InputStream is = conn.getInputStream();
                contentAsString[0] = Utils.responseServer(is);
                contentAsString[1] = params[1];
                if (is != null)
                    is.close();

            } catch (Exception e) {
            } finally {
                if (conn != null)
                    conn.disconnect();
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


    /**
     * Deletes the video held in video_id on the server and, on success, removes the card at
     * feedPos.
     */
    private class deleteService extends AsyncTask<Void, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            return uploadFile();
        }

        private String uploadFile() {
            String contentAsString = "";
            HttpURLConnection conn = null;
            try {

                String url;
                // shr 1 uses the shared-video delete action; any other value uses the plain delete
                // action.
                if (FeedFragment.this.shr == 1) {
                    url = "http://api.videoapp.example/app_api/vab_api.php?do=share_delete_video&video_id=" + FeedFragment.this.video_id;

                } else {
                    url = "http://api.videoapp.example/app_api/new_v_api.php?do=delete_video&video_id=" + FeedFragment.this.video_id;

                }
                Log.d(TAG, url + "");
                URL surl = new URL(url);
                conn = (HttpURLConnection) surl.openConnection();
                conn.connect();
                InputStream is = conn.getInputStream();
                contentAsString = Utils.responseServer(is);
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
                // An empty reply after a failed request fails to parse here, so nothing is
                // removed.
                JSONObject responsejson = new JSONObject(result);
                Boolean responecode = responsejson.getString("ResponseCode").matches("1");
                if (responecode) {
                    // feedPos is read only now, when the reply arrives, not when deleteVideo was
                    // called.
                    FeedFragment.Feed_.remove(FeedFragment.this.feedPos);
                    FeedFragment.feedAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }


    /**
     * Reads the promotion reply line by line, dropping line breaks; any failure returns what was
     * read so far, often an empty string.
     */
    private class PromoChecks extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            StringBuffer response = new StringBuffer();
            try {
                String prURL = "http://api.videoapp.example/app_api/new_v_api.php?do=promotion&user_id=" + strings[0];
                URL url = new URL(prURL);
                URLConnection connection = url.openConnection();
                connection.connect();
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(connection.getInputStream()));
                String inputLine;

                while ((inputLine = in.readLine()) != null)
                    response.append(inputLine);
                in.close();
            } catch (Exception r) {
            }
            return response.toString();
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            System.out.print(s);

            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(s);
                // Only code 1 with a non-empty promo_image shows the banner; code 1 with an empty
                // image hides it, and other codes leave it as it is.
                if (jsonObject.getString("ResponseCode").equalsIgnoreCase("1")) {
                    String imgUrl = jsonObject.getJSONObject("promo").getString("promo_image");
                    if (imgUrl!=null && !imgUrl.equalsIgnoreCase("")) {
                        lay_promo.setVisibility(View.VISIBLE);
                        // The placeholder shows until Picasso finishes loading the image into
                        // img_promo.
                        Picasso.with(FeedFragment.this.context)
                                .load(imgUrl)
                                .placeholder(R.drawable.blur_img)
                                .into(img_promo);
                    } else {
                        lay_promo.setVisibility(View.GONE);
                    }
                } else {
                    Log.i("Promotion", "No promo data");
                }
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }
    }


    /**
     * Reports a view of the card held in video_id and shareVideoId; its reply does not change the
     * list.
     */
    private class videoViewAsync extends AsyncTask<Void, Integer, String> {
        String url = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            return uploadFile();
        }

        private String uploadFile() {
            String contentAsString = "";
            HttpURLConnection conn = null;
            try {
                // When the two ids are equal one id is sent; otherwise shareVideoId goes in
                // video_id and the card's video_id goes in share_video_id.
                if (FeedFragment.this.video_id.equalsIgnoreCase(FeedFragment.this.shareVideoId)) {

                    url = "http://api.videoapp.example/app_api/new_v_api.php?do=video_view&video_id="+ FeedFragment.this.video_id;

                } else {
                    url = "http://api.videoapp.example/app_api/new_v_api.php?do=video_view&video_id="
                            + FeedFragment.this.shareVideoId + "&share_video_id=" + FeedFragment.this.video_id;

                }
                Log.e(TAG, "VideoViewByIdUrl: " + url);
                URL surl = new URL(url);
                conn = (HttpURLConnection) surl.openConnection();
                conn.connect();
                InputStream is = conn.getInputStream();
                contentAsString = Utils.responseServer(is);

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

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Reads id, video_id and video_user_id when doInBackground runs; the reply decides which toast
     * showToast displays.
     */
    private class MadeMyDayBadgeAsync extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return uploadFile();
        }

        private String uploadFile() {
            String contentAsString = "";
            HttpURLConnection conn = null;
            try {

                String url = "http://api.videoapp.example/app_api/vab_api.php?do=makemyday&user_id=" + FeedFragment.this.id +
                        "&video_id=" + FeedFragment.this.video_id + "&video_user_id=" + FeedFragment.this.video_user_id;
                URL surl = new URL(url);
                conn = (HttpURLConnection) surl.openConnection();
                conn.connect();
                InputStream is = conn.getInputStream();
                contentAsString = Utils.responseServer(is);

            } catch (IOException io) {
                io.printStackTrace();
            } finally {
                if (conn != null)
                    conn.disconnect();
            }
            return contentAsString;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                JSONObject responsejson = new JSONObject(s);
                // matches("1") needs the whole code to equal 1, so "10" counts as a failure and
                // shows the once-a-day message.
                Boolean responecode = responsejson.getString("ResponseCode").matches("1");
                if (responecode) {
                    FeedFragment.this.showToast(1);
                } else {
                    FeedFragment.this.showToast(0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Copies the hand-off fields in its field initialisers, which run when likeVideo constructs
     * it, so a later likeVideo call cannot change this request or the position it updates.
     */
    private class LikeService extends AsyncTask<Void, Integer, String> {
        private final String likeVideoId = FeedFragment.this.video_id;
        private final String likeUserId = FeedFragment.this.id;
        private final String likeStatus = FeedFragment.this.likestatus;
        private final int likePos = FeedFragment.this.feedPos;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            return uploadFile();
        }

        private String uploadFile() {
            String contentAsString = "";
            HttpURLConnection conn = null;
            try {

                String url = "http://api.videoapp.example/app_api/new_app_service.php?do=Like&video_id=" + likeVideoId + "&user_id=" + likeUserId +
                        "&status=" + likeStatus;
                Log.e(TAG, "" + url);
                URL surl = new URL(url);
                conn = (HttpURLConnection) surl.openConnection();
                conn.connect();
                InputStream is = conn.getInputStream();
                contentAsString = Utils.responseServer(is);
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
                // On success this mirrors refresh(): like adds one and sets the animation flag,
                // while unlike clears it and subtracts one down to zero. Only the one card is
                // redrawn, with notifyItemChanged.
                if (responecode) {

                    int count = Integer.parseInt(FeedFragment.Feed_.get(likePos).getLikeCount());
                    if (likeStatus.equalsIgnoreCase("like")) {
                        FeedFragment.Feed_.get(likePos).setIsLike("1");
                        count++;
                        FeedFragment.Feed_.get(likePos).setisAnim(true);
                    } else {
                        FeedFragment.Feed_.get(likePos).setisAnim(false);
                        FeedFragment.Feed_.get(likePos).setIsLike("0");
                        if (count > 0) {
                            count--;
                        }
                    }


                    FeedFragment.Feed_.get(likePos).setLikeCount(String.valueOf(count));
                    FeedFragment.feedAdapter.notifyItemChanged(likePos);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * First page of editor's choice, id=0 with status=up, run on the thread pool. It clears Feed_
     * only when a non-empty reply arrives, so a failed request keeps the current list.
     */
    private class FeedDemandAsync extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setVisibility(View.VISIBLE);
            ffURL = "http://api.videoapp.example/app_api/vab_api.php?do=editors_choice_ondemand&user_id="
                    + FeedFragment.this.id + "&id=0&status=up";
            // The URL is fixed on the main thread and read from taskURL in the background, so
            // another task changing ffURL does not alter this request.
            taskURL = ffURL;
        }

        private String taskURL;

        @Override
        protected String doInBackground(Void... params) {
            String contentAsString = "";
            try {
                String URL_update = taskURL;
                Log.d(TAG, URL_update);
                URL url = new URL(URL_update);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                int response_code = conn.getResponseCode();
                // getInputStream throws for error statuses, and the catch turns that into an empty
                // reply.
                InputStream is = conn.getInputStream();
                contentAsString = Utils.responseServer(is);

                if (is != null)
                    is.close();

            } catch (Exception er) {
                er.printStackTrace();
            }
            return contentAsString;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // loading is set again so scrolling can request pages after a reload.
            loading = true;
            if (s == null || s.isEmpty()) {
                progress.setVisibility(View.GONE);
                return;
            }
            FeedFragment.Feed_.clear();
            progress.setVisibility(View.GONE);
            parseJSONdata(s);


        }
    }

    /**
     * Normal first page. It resets Utils.isEditorFeed to false before the request, while
     * isEditorVideos keeps its value, and parseJSONdata sets the flag true again on code 3.
     */
    private class FeedAsync extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setVisibility(View.VISIBLE);
            Utils.isEditorFeed = false;
            ffURL = "http://api.videoapp.example/app_api/new_app_service.php?do=AllVideos&user_id="
                    + FeedFragment.this.id + "&id=0&status=up";
            taskURL = ffURL;
        }

        private String taskURL;

        @Override
        protected String doInBackground(Void... params) {
            String contentAsString = "";
            try {
                String URL_update = taskURL;
                Log.d(TAG, URL_update);
                URL url = new URL(URL_update);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                int response_code = conn.getResponseCode();
                InputStream is = conn.getInputStream();
                contentAsString = Utils.responseServer(is);

                if (is != null)
                    is.close();

            } catch (Exception er) {
                er.printStackTrace();
            }
            return contentAsString;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            loading = true;
            if (s == null || s.isEmpty()) {
                progress.setVisibility(View.GONE);
                return;
            }
            FeedFragment.Feed_.clear();
            progress.setVisibility(View.GONE);
            parseJSONdata(s);


        }
    }

    /**
     * Asks for the page after LastID with status=down and appends through parseJSONdata. It
     * neither clears Feed_ nor checks for an empty reply, so an empty reply fails to parse and
     * adds nothing.
     */
    private class FeedDemandAsyncPagination extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pagination = true;
            progress.setVisibility(View.VISIBLE);
            ffURL = "http://api.videoapp.example/app_api/vab_api.php?do=editors_choice_ondemand&user_id="
                    + FeedFragment.this.id + "&id=" + LastID + "&status=down";
            taskURL = ffURL;

        }

        private String taskURL;

        @Override
        protected String doInBackground(Void... params) {

            String contentAsString = "";
            try {
                String URL_update = taskURL;
                Log.d(TAG, URL_update);
                URL url = new URL(URL_update);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                int response_code = conn.getResponseCode();
                InputStream is = conn.getInputStream();
                contentAsString = Utils.responseServer(is);

                if (is != null)
                    is.close();

            } catch (Exception er) {
                er.printStackTrace();
            }
            return contentAsString;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            parseJSONdata(s);
            // pagination is cleared after parsing whether or not it succeeded, so the scroll
            // listener can ask again.
            pagination = false;
            progress.setVisibility(View.GONE);
        }
    }

    /**
     * Same as the editor pagination task but for the normal feed action; LastID comes from the
     * last parse, whichever mode produced it.
     */
    private class FeedAsyncPagination extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pagination = true;
            progress.setVisibility(View.VISIBLE);
            ffURL = "http://api.videoapp.example/app_api/new_app_service.php?do=AllVideos&user_id="
                    + FeedFragment.this.id + "&id=" + FeedFragment.this.LastID + "&status=down";
            taskURL = ffURL;
        }

        private String taskURL;

        @Override
        protected String doInBackground(Void... params) {

            String contentAsString = "";
            try {
                String URL_update = taskURL;
                Log.e(TAG, URL_update);
                URL url = new URL(URL_update);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                int response_code = conn.getResponseCode();
                InputStream is = conn.getInputStream();
                contentAsString = Utils.responseServer(is);

                if (is != null)
                    is.close();

            } catch (Exception er) {
                er.printStackTrace();
            }
            return contentAsString;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // If this reply carries code 3, parseJSONdata switches mode and reloads page one
            // instead of appending.
            parseJSONdata(s);
            pagination = false;
            progress.setVisibility(View.GONE);
        }
    }


}
