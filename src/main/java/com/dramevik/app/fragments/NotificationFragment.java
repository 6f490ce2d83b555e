/*
 * Loads and shows two lists for the signed-in user, general notifications and pending follow
 * requests, each fetched as JSON over HTTP by an AsyncTask and parsed on the main thread into
 * static lists that the RecyclerView adapters hold. onCreate reads the user id from default
 * SharedPreferences, and onCreateView wires the lists and then starts the first fetch, either
 * through the follow-request tab or directly. Tab taps in onClick swap which list is visible and
 * refetch it. After each notification load, the id range just received is reported back to the
 * server as seen, and scrolling to the end appends an older page. The public methods seenNotify,
 * approveOrDeclineUser and callProfile are entry points for other code to trigger a request or
 * hand a user id to the host activity.
 */
package com.dramevik.app.fragments;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.dramevik.app.R;
import com.dramevik.app.adapter.FollowRequestAdapter;
import com.dramevik.app.adapter.NotificationFeedAdapter;
import com.dramevik.app.utils.Feed;
import com.dramevik.app.utils.MulliTextView;
import com.dramevik.app.utils.Notification;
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

public class NotificationFragment extends Fragment implements View.OnClickListener{

    /**
     * Static and shared by every instance of this fragment. The notification adapter is built over
     * this same list object, so the tasks below only clear or add here and then call
     * notifyDataSetChanged to refresh the view.
     */
    public static List<Notification> Notify=new ArrayList<>();
    /**
     * Reassigned on every onCreateView and always wraps feedFollowRequest, so ApproveOrDecline and
     * FollowRequestListUsers refresh rows through it.
     */
    static FollowRequestAdapter followRequestAdapter;
    NotificationFeedAdapter mNotificationAdapter;
    LinearLayoutManager layoutManager,followlayoutManager;
    RecyclerView feed_list,following_request_list;
    View view;
    final String TAG = NotificationFragment.class.getSimpleName();
    /**
     * Application context set in onCreate and used for toasts and layout managers, so it outlives
     * any single activity.
     */
    static Context context;
    ProfileSelectedListener profileSelectedListener;
    MulliTextView follow_user_request,general_notification ;
    Utils utility;
    /**
     * max_id and last_id hold the ids of the first and last entries of the latest parsed page.
     * max_id_ and last_id_ are the copies that seenNotifyCart stores for SeenNotificationCart to
     * read.
     */
    String max_id = "";
    String last_id = "",max_id_="",last_id_="";

    /**
     * Implemented by the hosting activity. onCreateView casts getActivity() to it, so a host that
     * does not implement it fails there with ClassCastException.
     */
    public interface ProfileSelectedListener{
        void profileSelectedListener(String user_id);
    }
    ProgressWheel progress;
    /**
     * Recomputed on every downward scroll to decide when the last row has come into view.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    ProgressDialog mProgressDialog;
    SwipeRefreshLayout mSwipeRefreshLayout,swipe_refresh_follow_list;
    /**
     * Mirrors the "isnotInternet" preference. When it is true, onCreateView starts no fetch.
     */
    Boolean isnotInternet= false;

    /**
     * Id of the signed-in user, read in onCreate. A decline request sends it as to_id.
     */
    static String USER_ID = "";
    /**
     * Recreated empty in each onCreate, before onCreateView builds followRequestAdapter over it,
     * so the adapter and the tasks always share one list.
     */
    private static  List<Feed> feedFollowRequest;
    ImageView empty_state_noti,img_no_requests;
    SharedPreferences prefs1;
    SharedPreferences.Editor editor;


    View view_follow_request,view_general_notification;
    RelativeLayout followRequestLay;
    /**
     * Sets no arguments, so getArguments() returns null and the guarded lookup in onCreateView
     * leaves isFollowRequest false.
     */
    public static NotificationFragment newInstance() {
        NotificationFragment fragment = new NotificationFragment();
        return fragment;
    }

    private List<Notification>NotificationList=new ArrayList<>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user id comes from the "id" key, defaulting to "" when no user is stored. That empty
        // id then goes into every request URL below.
        context = getActivity().getApplicationContext();
        prefs1 = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs1.edit();
        USER_ID = prefs1.getString("id","");
        feedFollowRequest = new ArrayList<>();
        if (mProgressDialog != null) {
            mProgressDialog = null;
        }
        // onPause dismisses this dialog and nulls it, and nothing here recreates it until the next
        // onCreate.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setCancelable(true);
        System.out.println("id " + prefs1.getString("id", "null"));
        utility = new Utils();
    }

    @Override
    public void onClick(View v) {
        // Hidden on every tap so that only a follow-request result with no rows brings the image
        // back.
        img_no_requests.setVisibility(View.GONE);
        switch (v.getId()){
            case R.id.follow_user_request:
                view_general_notification.setVisibility(View.GONE);
                view_follow_request.setVisibility(View.VISIBLE);
                mSwipeRefreshLayout.setVisibility(View.GONE);
                swipe_refresh_follow_list.setVisibility(View.VISIBLE);
                feed_list.setVisibility(View.GONE);
                following_request_list.setVisibility(View.VISIBLE);
                // Every tap refetches its list, even when that tab is already showing.
                new FollowRequestListUsers().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            case R.id.general_notification:
                view_follow_request.setVisibility(View.GONE);
                view_general_notification.setVisibility(View.VISIBLE);
                mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                swipe_refresh_follow_list.setVisibility(View.GONE);
                following_request_list.setVisibility(View.GONE);
                feed_list.setVisibility(View.VISIBLE);
                new UploadFileToServer().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (NotificationList.size() > 1)
            empty_state_noti.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Read before inflation so callProfile can forward taps to the host.
        profileSelectedListener = (ProfileSelectedListener) getActivity();
        view = inflater.inflate(R.layout.fragment_notification, container, false);
        progress= (ProgressWheel) view.findViewById(R.id.p_barn);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipe_refresh_follow_list = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_follow_list);
        view_general_notification = view.findViewById(R.id.view_general_notification);
        followRequestLay = (RelativeLayout) view.findViewById(R.id.followRequestLay);
        view_follow_request = view.findViewById(R.id.view_follow_request);
        img_no_requests = (ImageView)view.findViewById(R.id.img_no_requests);
        // The adapter wraps the static Notify list, so rows from an earlier instance stay visible
        // until the next reload clears them.
        mNotificationAdapter = new NotificationFeedAdapter(getActivity(),Notify,"to");
        layoutManager=new LinearLayoutManager(context, LinearLayoutManager.VERTICAL,false);
        feed_list = (RecyclerView)view.findViewById(R.id.following_list);
        feed_list.setLayoutManager(layoutManager);
        feed_list.setAdapter(mNotificationAdapter);

        followRequestAdapter = new FollowRequestAdapter(getActivity(), feedFollowRequest);
        followlayoutManager=new LinearLayoutManager(context, LinearLayoutManager.VERTICAL,false);
        following_request_list = (RecyclerView)view.findViewById(R.id.following_request_list);
        following_request_list.setLayoutManager(followlayoutManager);
        following_request_list.setAdapter(followRequestAdapter);

        empty_state_noti = (ImageView)view.findViewById(R.id.empty_state_noti);
        follow_user_request = (MulliTextView)view.findViewById(R.id.follow_user_request);
        general_notification = (MulliTextView)view.findViewById(R.id.general_notification);
        follow_user_request.setOnClickListener(this);
        general_notification.setOnClickListener(this);

        // A ProfileType of 0, which is also the default when unset, hides the follow-request tab
        // and its list entirely.
        int type = prefs1.getInt("ProfileType", 0);
        if(type==0){
            followRequestLay.setVisibility(View.GONE);
            swipe_refresh_follow_list.setVisibility(View.GONE);
        }
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reuses the tab tap, so it switches to the notification list and
                // starts a full reload. The spinner is stopped right away rather than when the
                // data arrives.
                general_notification.performClick();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
        // Refreshing this list does nothing itself. FollowRequestListUsers.onPostExecute stops its
        // spinner after a tab-triggered fetch.
        swipe_refresh_follow_list.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            }
        });
        feed_list
                .addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        // Fires when the last row is visible. For example, with 5 visible rows,
                        // the first at index 15 and 20 in total, 5 + 15 >= 20 starts a page. The
                        // pagination flag blocks a second page request while one is still in
                        // flight.
                        if (dy > 0) //check for scroll down
                        {
                            visibleItemCount = layoutManager.getChildCount();
                            totalItemCount = layoutManager.getItemCount();
                            pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
                            if (loading) {
                                if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                                    loading = false;
                                    if (!pagination) {
                                        new FeedAsyncPagination().execute();
                                    }

                                    loading = true;
                                }
                            }
                        }
                    }
                });
        // getArguments() is null for instances from newInstance, and the resulting exception is
        // swallowed, leaving isFollowRequest false.
        Boolean isFollowRequest = false;
        try {
            isFollowRequest = getArguments().getBoolean("isFollowRequest");
        }catch (Exception e1){}
        isnotInternet = prefs1.getBoolean("isnotInternet",false);

        // When offline, only a toast is shown and both lists stay as the static lists left them.
        if(isnotInternet) {
            Toast.makeText(context, "Internet not available but you can still use editing tools", Toast.LENGTH_SHORT).show();
        }else {
            // performClick runs onClick, which both switches the visible tab and starts
            // FollowRequestListUsers.
            if (isFollowRequest)
                follow_user_request.performClick();
             else
                new UploadFileToServer().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        return view;
    }

    /**
     * Stores the ids in fields for the task. onPreExecute runs synchronously inside
     * executeOnExecutor, so the URL is built from these values before another call can overwrite
     * them.
     */
    public void seenNotify(String n_id, String n_userid){
        this.n_id = n_id;
        this.n_userid = n_userid;
        new SeenNotification().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * Called after each parsed page with that page's first and last ids. Like seenNotify, it
     * relies on onPreExecute capturing the fields synchronously.
     */
    public void seenNotifyCart(String n_ids, String n_userids){
        max_id_ = n_ids;
        last_id_ = n_userids;
        new SeenNotificationCart().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    String n_id = "";
    String n_userid = "";
    /**
     * Sends one GET marking a single notification as seen. The parsed reply does not change any
     * state here.
     */
    private class SeenNotification extends AsyncTask<Void, Void, String> {

        String url = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            url = "http://api.example/service/new_v_api.php?do=notification_post_seen&notify_id=" + n_id+"&user_id="+n_userid;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Any exception leaves "" here. new JSONObject("") then throws in onPostExecute, which
            // is caught and only printed.
            String contentAsString = "";
            HttpURLConnection conn = null;
            InputStream is = null;
            try {
                String URL_update = url;
                Log.e("URL", URL_update);
                URL url = new URL(URL_update);
                conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                int response = conn.getResponseCode();
                is = conn.getInputStream();
                contentAsString = Utils.responseServer(is);
            } catch (Exception er) {
                er.printStackTrace();
            } finally {
                // Runs on success and failure alike, so the stream and connection are released
                // either way.
                Utils.closeQuietly(is, conn);
            }
            return contentAsString;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                JSONObject responsejson = new JSONObject(s);
                if (responsejson.has("ResponseCode")) {
                    if (responsejson.getString("ResponseCode").matches("1")) {

                    }
                }

            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends one GET that marks a range of notifications as seen, from max_id_ (the newest on the
     * page) to last_id_ (the oldest).
     */
    private class SeenNotificationCart extends AsyncTask<Void, Void, String> {

        String url = "";
        /**
         * Evaluated when the task object is constructed, so the preference is read on the main
         * thread.
         */
        String id= prefs1.getString("id","");
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            url = "http://api.example/service/new_v_api.php?do=notification_cart_seen&user_id=" + id + "&max_id=" + max_id_ + "&last_id=" + last_id_;
        }

        @Override
        protected String doInBackground(Void... params) {
            String contentAsString = "";
            HttpURLConnection conn = null;
            InputStream is = null;
            try {
                String URL_update = url;
                Log.e("URL", URL_update);
                URL url = new URL(URL_update);
                conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                int response = conn.getResponseCode();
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
            try {
                JSONObject responsejson = new JSONObject(s);
                if (responsejson.has("ResponseCode")) {
                    if (responsejson.getString("ResponseCode").matches("1")) {

                    }
                }

            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts a full reload and stops the notification spinner immediately, not when the load ends.
     */
    void onItemsLoadComplete() {
        new UploadFileToServer().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing here keeps the dialog window from outliving the paused screen. Because the
        // field is then null, UploadFileToServer guards its show and dismiss calls.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
    }

    Boolean isFromUp = true;
    Boolean isFirst = true;
    String value = "";

    public void callProfile(String userID){

        // Passes the user id straight to the host activity that onCreateView captured.
        profileSelectedListener.profileSelectedListener(userID);
    }

    //method to be called to approve or decline user
    public void approveOrDeclineUser(int userID, int followID, Boolean approve, String position) {
        String URL;
        String type;
        // Approving uses the accept endpoint keyed by followID with result=1. Declining uses the
        // unfollow endpoint from userID to the signed-in USER_ID.
        if (approve) {
            URL = "http://api.example/service/vab_api.php?do=private_request_accept&follow_id=" + followID + "&result=1";
            type = "1";
        } else {
            URL = "http://api.example/service/vab_api.php?do=unfollow&from_id=" + userID + "&to_id=" + USER_ID;
            type = "0";
        }

        // Position and type travel with the URL as task params so the result can be applied to the
        // right row. For example, approving followID 42 at position "3" passes [url, "3", "1"],
        // and row 3 ends with followApproved 1.
        new ApproveOrDecline().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,URL,position, type);

    }
    /**
     * loading is reset to true after each full load. pagination is true only while
     * FeedAsyncPagination runs.
     */
    private boolean loading = true;
    private boolean pagination = false;

    /**
     * Fetches the whole notification list and replaces the contents of Notify with it.
     */
    private class UploadFileToServer extends AsyncTask<Void, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The try absorbs the NullPointerException thrown when onPause has already nulled
            // mProgressDialog.
            try {
                mProgressDialog.setMessage("Please wait");
                if (NotificationList.size() < 1)
                    mProgressDialog.show();
            }catch (Exception er){
                er.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            return getallnotification();
        }

        /**
         * Builds the request from the stored user id. Only IOException is caught, and on failure
         * "" is returned, which onPostExecute turns into a "Something went wrong" toast.
         */
        private String getallnotification() {
            String contentAsString = "";
            HttpURLConnection conn = null;
            try {
                String id= prefs1.getString("id","");
                String url;
                if (isFromUp) {
                    if (NotificationList.size() > 0)
                        NotificationList.get(0).getId();
                    url = "http://api.example/service/new_v_api.php?do=notifications_new&user_id=" + id;
                } else {
                    if (NotificationList.size() > 0)
                        NotificationList.get(NotificationList.size() - 1).getId();
                    url = "http://api.example/service/new_v_api.php?do=notifications_new&user_id=" + id;
                }
                URL surl = new URL(url);
                Log.v(TAG, "Notific user new: " + url);
                conn = (HttpURLConnection) surl.openConnection();
                conn.connect();
                contentAsString = utility.responseServer(conn.getInputStream());

            } catch (IOException io) {
                io.printStackTrace();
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
            // Hides the paging wheel as well, since a full load replaces anything a page had
            // appended.
            progress.setVisibility(View.GONE);
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();

            }
            try {
                // The root object is parsed before Notify.clear(), so an empty or broken reply
                // throws first and the previously shown list stays on screen.
                JSONObject responsejson = new JSONObject(result);
                Notify.clear();
                mNotificationAdapter.notifyDataSetChanged();
                // Only the presence of ResponseCode is checked, not its value. A missing "data"
                // array, or a missing key in any item, throws and ends parsing with whatever items
                // were already added to Notify.
                if (responsejson.has("ResponseCode")) {

                    JSONArray mJsonArray = responsejson.getJSONArray("data");
                    for (int i = 0; i < mJsonArray.length(); i++) {

                        JSONObject mJsonObject = mJsonArray.getJSONObject(i);
                        Notification notification = new Notification();
                        notification.setFrom_id(mJsonObject.getString("from_id"));
                        notification.setId(mJsonObject.getString("id"));
                        // After the loop, value holds the id of the last parsed item, which
                        // FeedAsyncPagination sends as its cursor. For example, ids 90, 89, 88
                        // leave value = "88".
                        value = mJsonObject.getString("id");
                        notification.setUid(mJsonObject.getString("user_id"));
                        notification.setText(mJsonObject.getString("text"));
                        notification.setseen(mJsonObject.getString("post_seen"));
                        notification.setType(mJsonObject.getString("type"));
                        notification.setTime(mJsonObject.getString("time"));
                        notification.setVideo_id(mJsonObject.getString("video_id"));
                        notification.setImagepath(mJsonObject.getString("imagepath"));
                        notification.setThumb_path(mJsonObject.getString("thumb_path"));
                        Notify.add(notification);

                        // Item 0 always supplies max_id and the current item supplies last_id, so
                        // after the loop they span the page. For ids 90..88, that gives max_id 90
                        // and last_id 88. An empty array keeps the previous values, and those are
                        // still reported.
                        JSONObject mJsonObject0 = mJsonArray.getJSONObject(0);
                        JSONObject mJsonObject2 = mJsonArray.getJSONObject(i);
                        max_id = mJsonObject0.getString("id");
                        last_id = mJsonObject2.getString("id");

                    }
                    // Reports the loaded range as seen through SeenNotificationCart.
                    seenNotifyCart(max_id,last_id);
                    // The empty-state image follows the parsed list, so a reply with zero items
                    // shows it.
                    empty_state_noti.setVisibility(Notify.isEmpty() ? View.VISIBLE : View.GONE);

                    mNotificationAdapter.notifyDataSetChanged();

                }

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(context, "Something went wrong try again", Toast.LENGTH_SHORT).show();
            }
            loading = true;
        }
    }

    /**
     * Result slots are: [0] the response body, [1] the row position and [2] "1" for approve or "0"
     * for decline.
     */
    private class ApproveOrDecline extends AsyncTask<String, Integer, String[]> {

        @Override
        protected String[] doInBackground(String... params) {
            String[] contentAsString = new String[3];
            HttpURLConnection conn = null;
            try {
                // Position and type are copied before the URL is even parsed, so they are present
                // even when opening the connection throws and slot 0 stays null.
                contentAsString[1] = params[1];
                contentAsString[2] = params[2];
                String pendingFollowUrl = params[0];
                URL surl = new URL(pendingFollowUrl);
                conn = (HttpURLConnection) surl.openConnection();
                conn.connect();
                contentAsString[0] = utility.responseServer(conn.getInputStream());
            } catch (IOException e) {

            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return contentAsString;
        }

        @Override
        protected void onPostExecute(String[] result) {
            // request failed before a response was read
            String position = result[1];
            if (result[0] == null) {
                Toast.makeText(context, "Something went wrong try again", Toast.LENGTH_SHORT).show();
                // Makes the row clickable again so the user can retry the same request.
                feedFollowRequest.get(Integer.parseInt(position)).setClickableView(true);
                followRequestAdapter.notifyDataSetChanged();
                return;
            }
            // A decline marks the row with followApproved 2 and an approval with 1. The row index
            // comes from parsing the position string.
            if(result[2].equalsIgnoreCase("0")){
                Toast.makeText(context,"Follow request declined successfully", Toast.LENGTH_LONG).show();
                feedFollowRequest.get(Integer.parseInt(position)).setFollowApproved(2);
            }else{
                Toast.makeText(context,"Follow request approved successfully", Toast.LENGTH_LONG).show();
                feedFollowRequest.get(Integer.parseInt(position)).setFollowApproved(1);
            }

            feedFollowRequest.get(Integer.parseInt(position)).setClickableView(true);
            followRequestAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Appends the next page of notifications after the id held in value, with status=down, to the
     * end of Notify.
     */
    private class FeedAsyncPagination extends AsyncTask<Void, Void, String> {

        String url = "";
        String id = prefs1.getString("id", "");

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the main thread before the request starts, so the scroll listener cannot
            // queue a second page until onPostExecute clears it.
            pagination = true;
            progress.setVisibility(View.VISIBLE);
                // The cursor is value, the last id from the previous full load or page. Before any
                // load, it is "".
                url = "http://api.example/service/new_app_service.php?do=notifications&user_id=" + id + "&id=" + value + "&status=down";

        }

        @Override
        protected String doInBackground(Void... params) {
            String contentAsString = "";
            HttpURLConnection conn = null;
            InputStream is = null;
            try {
                String URL_update = url;
                Log.e("URL", URL_update);
                URL url = new URL(URL_update);

                conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                int response = conn.getResponseCode();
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
            try {
                JSONObject responsejson = new JSONObject(s);
                if (responsejson.has("ResponseCode")) {
                    // Unlike the full load, this requires ResponseCode to equal "1" (matches on a
                    // plain string). Any other code means no more pages and shows a toast.
                    if (responsejson.getString("ResponseCode").matches("1")) {

                        JSONArray mJsonArray = responsejson.getJSONArray("data");
                        for (int i = 0; i < mJsonArray.length(); i++) {

                            JSONObject mJsonObject = mJsonArray.getJSONObject(i);
                            Notification notification = new Notification();
                            notification.setFrom_id(mJsonObject.getString("from_id"));
                            notification.setId(mJsonObject.getString("id"));
                            // Advances the cursor to this page's last id, so the next scroll asks
                            // for the items after it.
                            value = mJsonObject.getString("id");
                            notification.setText(mJsonObject.getString("text"));
                            notification.setUid(mJsonObject.getString("user_id"));
                            notification.setseen(mJsonObject.getString("post_seen"));
                            notification.setType(mJsonObject.getString("type"));
                            notification.setTime(mJsonObject.getString("time"));
                            notification.setVideo_id(mJsonObject.getString("video_id"));
                            notification.setImagepath(mJsonObject.getString("imagepath"));
                            notification.setThumb_path(mJsonObject.getString("thumb_path"));
                            Notify.add(notification);

                            JSONObject mJsonObject0 = mJsonArray.getJSONObject(0);
                            JSONObject mJsonObject2 = mJsonArray.getJSONObject(i);
                            max_id = mJsonObject0.getString("id");
                            last_id = mJsonObject2.getString("id");
                        }
                        // Reports only this page's range, because max_id is taken from item 0 of
                        // this page, not of the whole list.
                        seenNotifyCart(max_id,last_id);
                        empty_state_noti.setVisibility(View.GONE);
                        mNotificationAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getActivity(), "No more notifications", Toast.LENGTH_SHORT).show();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Reset even after a parse failure, so a later scroll can try again.
            pagination = false;
            progress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Notify is static, so clearing it stops a later instance from starting with this
        // instance's rows. feedFollowRequest is instead recreated in onCreate.
        Notify.clear();
    }

    /**
     * Fetches the signed-in user's pending follow requests into feedFollowRequest.
     */
    private class FollowRequestListUsers extends AsyncTask<Void, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            following_request_list.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {
            String contentAsString = "";
            HttpURLConnection conn = null;
            try {
                String id= prefs1.getString("id","");
                String pendingFollowUrl = "http://api.example/service/vab_api.php?do=Private_requestlist&user_id=" + id;
                Log.i(TAG, pendingFollowUrl);
                URL surl = new URL(pendingFollowUrl);
                conn = (HttpURLConnection) surl.openConnection();
                conn.connect();
                contentAsString = utility.responseServer(conn.getInputStream());
            } catch (IOException e) {

            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return contentAsString;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.has("ResponseCode")) {
                        // Code "1" replaces the list with the received requests and code "2"
                        // empties it. Any other code leaves the list as it was and shows a toast.
                        if (jsonObject.getString("ResponseCode").equalsIgnoreCase("1")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("private_request");
                            feedFollowRequest.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject childObject = jsonArray.getJSONObject(i);
                                Feed feed = new Feed();
                                feed.setFname(childObject.getString("first_name"));
                                feed.setLname(childObject.getString("last_name"));
                                feed.setThumbImageUrl(childObject.getString("imagepath"));
                                feed.setUser_id(childObject.getString("user_id"));
                                feed.setFollowID(childObject.getString("follow_id"));
                                feedFollowRequest.add(feed);
                            }
                            followRequestAdapter.notifyDataSetChanged();
                        }else if (jsonObject.getString("ResponseCode").equalsIgnoreCase("2")) {
                            feedFollowRequest.clear();
                            followRequestAdapter.notifyDataSetChanged();
                        }else{
                            Toast.makeText(context, "Something went wrong try again", Toast.LENGTH_SHORT).show();
                        }
                    }
                    // The empty-state image follows the list size after any of the three outcomes
                    // above.
                    if(feedFollowRequest.size()>0){
                        img_no_requests.setVisibility(View.GONE);
                    }else{
                        img_no_requests.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                    Toast.makeText(context, "Something went wrong try again", Toast.LENGTH_SHORT).show();
                }
            }
            // Stops the refresh spinner whether or not parsing succeeded. Any exception from the
            // call is ignored.
            try{
                swipe_refresh_follow_list.setRefreshing(false);
            }catch (Exception e){}


        }
    }
}
