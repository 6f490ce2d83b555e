/*
 * Displays a user profile loaded over HTTP and drives the follow, video-request, chat-request,
 * follower-list and logout actions around it. onCreate binds views and reads the profile id from
 * the intent and the viewer id from default shared preferences, then starts UserProfileAsyncker,
 * whose onPostExecute fills the views, sets the follow state and wires the count panels. Every
 * network call runs in an AsyncTask on the thread pool; each background step only builds a URL and
 * reads the body, and each onPostExecute applies the result on the main thread. Views, the two ids
 * and the follow state are static fields, so any ProfileActivity instance sees and overwrites the
 * same values. Follow clicks change isFollow and the button immediately, then send the matching
 * request without checking the reply.
 */
package com.dramevik.app.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.squareup.picasso.Picasso;
import com.dramevik.app.R;
import com.dramevik.app.adapter.DialogFolList;
import com.dramevik.app.utils.Feed;
import com.dramevik.app.utils.Utils;
import com.dramevik.app.xlistview.XListView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
This class is used to handle profile data features.
 */
public class ProfileActivity extends AppCompatActivity implements View.OnClickListener, XListView.IXListViewListener {
    /**
     * View references are static, so they belong to the class rather than to one activity
     * instance; each onCreate reassigns them and async callbacks reach them through the class
     * name.
     */
    static ImageView btn_follow;
    static XListView feed_list_meta;
    static ImageView iv_back;
    static Dialog mDialog;
    static TextView mNumMadeMyDay;
    static ImageView mmdImage;
    static TextView tv_about;
    static TextView tv_followers;
    static TextView tv_following;
    static TextView tv_gender;
    static TextView tv_txt;
    static TextView tv_user_fl_name;
    static TextView tv_user_name;
    static TextView tv_video;
    static TextView tv_videoViews;
    static TextView txtFollow;
    static TextView user_followers;
    static TextView user_following;
    static ImageView user_image;
    static TextView user_videos;
    /**
     * Rows for the follower or following dialog, shared with the DialogFolList adapter;
     * showMetaDataUSer clears it and GetDetailOfUser appends to it.
     */
    public static List<Feed> feedDataList = new ArrayList();
    static String useID = "";
    /**
     * Id of the profile being shown, taken from the "user_id" intent extra and replaced by
     * updateUserProfile; null when the extra is absent.
     */
    static String uid = "";
    /**
     * Viewer's own id read from preferences under "id"; compared with uid to hide follow, request
     * and report controls on one's own profile.
     */
    static String id = "";
    /**
     * Follow state of the viewer toward uid: 0 not following, 1 following, 2 request pending.
     * UserProfileAsyncker sets it from "is_follow" and the follow click handlers advance it.
     */
    static int isFollow = 0;
    Button btnChat, btnRequest;
    /**
     * Holds the OkHttp client only while a chat request is in flight; SendChatRequestAsyncTask
     * sets it in doInBackground and clears it in onPostExecute.
     */
    private OkHttpClient client;
    Context context;
    DialogFolList dialogFolList;
    SharedPreferences.Editor editor;
    ImageView iv_close_dialog;
    LinearLayout mMadeMyDayContainerLayout;
    SharedPreferences prefs1;
    Toolbar toolbar;
    ImageView tv_more;
    View view;
    String TAG = "ProfileActivity";
    Boolean itsMe = true;
    String user_id = "";
    /**
     * Request URL chosen by the follow click handlers just before starting followUserAsync, which
     * reads it on the background thread.
     */
    String followUrl = "";
    Boolean isReported = false;
    /**
     * Set from the profile's "private" field; decides whether a follow click sends a private
     * request (state 2) or a direct follow (state 1).
     */
    Boolean profilePrivate = false;
    /**
     * When true, taps on the follower, following and video panels only show a toast instead of
     * opening lists.
     */
    Boolean lockProfile = false;

    /**
     * Start (inclusive) and end (exclusive) character offsets of one URL found in a text, as
     * returned by Matcher.start(0) and Matcher.end(0).
     */
    public class SpanPositions {
        public int endPos;
        public int startPos;

        public int getStartPos() {
            return this.startPos;
        }

        public void setStartPos(int startPos) {
            this.startPos = startPos;
        }

        public int getEndPos() {
            return this.endPos;
        }

        public void setEndPos(int endPos) {
            this.endPos = endPos;
        }
    }

    /**
     * Binds toolbar and profile views, attaches listeners and starts the profile download; the
     * count panels get their click listener later, only once the profile has loaded.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // The Facebook SDK is initialised here so that LoginManager can be used by the logout
        // path.
        FacebookSdk.sdkInitialize(this);
        this.prefs1 = PreferenceManager.getDefaultSharedPreferences(this);
        this.editor = this.prefs1.edit();
        this.context = getApplicationContext();
        this.toolbar = (Toolbar) findViewById(R.id.app_bar);
        this.toolbar.setTitleTextColor(Color.WHITE);
        this.toolbar.setTitle("");
        setSupportActionBar(this.toolbar);
        tv_txt = (TextView) this.toolbar.findViewById(R.id.tv_text);
        btn_follow = (ImageView) this.toolbar.findViewById(R.id.bt_do_follow_tick);
        txtFollow = (TextView) this.toolbar.findViewById(R.id.follow_tick);
        tv_txt.setText("PROFILE");
        Utils.appfont(tv_txt, this);
        iv_back = (ImageView) this.toolbar.findViewById(R.id.back_button);
        iv_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ProfileActivity.this.finish();
            }
        });
        Intent resultIntent = getIntent();
        // If the extra is missing, uid stays null: no profile is requested and the own-profile
        // checks below are skipped.
        uid = resultIntent.getStringExtra("user_id");
        user_following = (TextView) findViewById(R.id.user_following);
        this.tv_videoViews = (TextView) findViewById(R.id.tv_videoViews);
        user_videos = (TextView) findViewById(R.id.user_videos);
        user_followers = (TextView) findViewById(R.id.user_followers);
        this.tv_about = (TextView) findViewById(R.id.tv_about);
        tv_user_fl_name = (TextView) findViewById(R.id.tv_user_fl_name);
        tv_gender = (TextView) findViewById(R.id.tv_gender);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        tv_followers = (TextView) findViewById(R.id.tv_followers);
        tv_video = (TextView) findViewById(R.id.tv_video);
        tv_following = (TextView) findViewById(R.id.tv_following);
        tv_more = (ImageView) findViewById(R.id.tv_more);
        user_image = (ImageView) findViewById(R.id.user_image);
        this.btnRequest = (Button) findViewById(R.id.btnRequest);
        this.btnChat = (Button) findViewById(R.id.btn_chat);
        mmdImage = (ImageView) findViewById(R.id.mmdbadge);
        // Tapping the badge reports how many users gave it, read back from the count text view;
        // with text "5" the toast says "Awarded Made my Day badge by 5 users", and with "0"
        // nothing appears.
        mmdImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // mNumMadeMyDay is assigned a few lines below, which is fine because this runs
                // only on a later click.
                String countMadeMyDayBadges = ProfileActivity.mNumMadeMyDay.getText().toString();
                if (!countMadeMyDayBadges.equalsIgnoreCase("0")) {
                    Toast.makeText(ProfileActivity.this, "Awarded Made my Day badge by " + countMadeMyDayBadges + " users", Toast.LENGTH_LONG).show();
                }
            }
        });
        mNumMadeMyDay = (TextView) findViewById(R.id.numMmd);
        mNumMadeMyDay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String countMadeMyDayBadges = ProfileActivity.mNumMadeMyDay.getText().toString();
                if (!countMadeMyDayBadges.equalsIgnoreCase("0")) {
                    Toast.makeText(ProfileActivity.this, "Awarded Made my Day badge by " + countMadeMyDayBadges + " users", Toast.LENGTH_LONG).show();
                }
            }
        });
        Utils.appfont(user_following, this);
        Utils.appfont(user_videos, this);
        Utils.appfont(user_followers, this);
        Utils.appfont(this.tv_about, this);
        Utils.appfont(tv_user_fl_name, this);
        Utils.appfont(tv_gender, this);
        Utils.appfont(tv_user_name, this);
        Utils.appfont(tv_followers, this);
        Utils.appfont(tv_video, this);
        Utils.appfont(tv_following, this);
        Utils.appfont(this.btnRequest, this);
        Utils.appfont(mNumMadeMyDay, this);
        Utils.appfont(this.btnChat, this);
        // The activity itself handles tv_more and btnRequest through its onClick switch.
        findViewById(R.id.tv_more).setOnClickListener(this);
        this.btnRequest.setOnClickListener(this);
        id = this.prefs1.getString("id", "");
        // Starts the profile download; its onPostExecute later wires the count panels and sets the
        // follow button.
        if (uid != null) {
            getUserDetail(uid);
        }
        // String.matches checks that the whole of id matches uid read as a pattern; on the own
        // profile the follow text and video-request button are hidden.
        if (uid != null && id.matches(uid)) {
            txtFollow.setVisibility(View.GONE);
            this.btnRequest.setVisibility(View.GONE);
        }
        // Follow toggle: the button text and isFollow change at once and the request is sent
        // afterwards, so the display assumes the server accepts it.
        txtFollow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // From 1 (following) the click unfollows and returns to state 0.
                if (ProfileActivity.isFollow == 1) {
                    ProfileActivity.txtFollow.setBackgroundResource(R.drawable.shapetxtview);
                    ProfileActivity.txtFollow.setText("FOLLOW");
                    ProfileActivity.txtFollow.setTextColor(Color.WHITE);
                    ProfileActivity.this.followUrl = "http://backend.example/app_api/new_v_api.php?do=unfollow&user_id=" + ProfileActivity.uid + "&unfollow_id=" + ProfileActivity.id;
                    ProfileActivity.isFollow = 0;
                } else if (ProfileActivity.isFollow == 0) {
                    // From 0 a private profile gets a pending request (state 2) and becomes
                    // locked; a public one goes straight to following (state 1).
                    if (ProfileActivity.this.profilePrivate) {
                        ProfileActivity.txtFollow.setBackgroundResource(R.drawable.shapetextprivate);
                        ProfileActivity.txtFollow.setText("REQUESTED");
                        ProfileActivity.txtFollow.setTextColor(Color.BLUE);
                        ProfileActivity.this.followUrl = "http://backend.example/app_api/vab_api.php?do=Follow_request_private&from_id=" + ProfileActivity.id + "&to_id=" + ProfileActivity.uid + "&result=2";
                        ProfileActivity.isFollow = 2;
                        ProfileActivity.this.lockProfile = true;
                    } else {
                        ProfileActivity.txtFollow.setBackgroundResource(R.drawable.shaptxtview2);
                        ProfileActivity.txtFollow.setText("FOLLOWING");
                        ProfileActivity.txtFollow.setTextColor(Color.WHITE);
                        ProfileActivity.this.followUrl = "http://backend.example/app_api/new_app_service.php?do=Follow_request&from_id=" + ProfileActivity.id + "&to_id=" + ProfileActivity.uid + "&result=1";
                        ProfileActivity.isFollow = 1;
                    }
                } else {
                    // In state 2 a request is already pending, so no URL is built and no request
                    // is sent.
                    Toast.makeText(ProfileActivity.this, "Follow request already sent", Toast.LENGTH_LONG).show();
                    return;
                }
                // followUserAsync ignores this argument and uses followUrl, which must be set by
                // the branch above before this call.
                new followUserAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"121"});
            }
        });
        // Same state machine as the txtFollow handler, bound to the tick image so either view
        // toggles the follow state.
        btn_follow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (ProfileActivity.isFollow == 1) {
                    ProfileActivity.txtFollow.setBackgroundResource(R.drawable.shapetxtview);
                    ProfileActivity.txtFollow.setText("FOLLOW");
                    ProfileActivity.txtFollow.setTextColor(Color.WHITE);
                    ProfileActivity.this.followUrl = "http://backend.example/app_api/new_v_api.php?do=unfollow&user_id=" + ProfileActivity.uid + "&unfollow_id=" + ProfileActivity.id;
                    ProfileActivity.isFollow = 0;
                } else if (ProfileActivity.isFollow == 0) {
                    if (ProfileActivity.this.profilePrivate) {
                        ProfileActivity.txtFollow.setBackgroundResource(R.drawable.shapetextprivate);
                        ProfileActivity.txtFollow.setText("REQUESTED");
                        ProfileActivity.txtFollow.setTextColor(Color.BLUE);
                        ProfileActivity.this.followUrl = "http://backend.example/app_api/vab_api.php?do=Follow_request_private&from_id=" + ProfileActivity.id + "&to_id=" + ProfileActivity.uid + "&result=2";
                        ProfileActivity.isFollow = 2;
                        ProfileActivity.this.lockProfile = true;
                    } else {
                        ProfileActivity.txtFollow.setBackgroundResource(R.drawable.shaptxtview2);
                        ProfileActivity.txtFollow.setText("FOLLOWING");
                        ProfileActivity.txtFollow.setTextColor(Color.WHITE);
                        ProfileActivity.this.followUrl = "http://backend.example/app_api/new_app_service.php?do=Follow_request&from_id=" + ProfileActivity.id + "&to_id=" + ProfileActivity.uid + "&result=1";
                        ProfileActivity.isFollow = 1;
                    }
                } else {
                    Toast.makeText(ProfileActivity.this, "Follow request already sent", Toast.LENGTH_LONG).show();
                    return;
                }
                new followUserAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"121"});
            }
        });
        this.btnChat.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Sends a chat request from the viewer (id) to the shown user (uid); the button
                // text is updated from the reply.
                new SendChatRequestAsyncTask().execute(new String[]{ProfileActivity.id, ProfileActivity.uid});
            }
        });
    }

    /**
     * Hides the follow control when id matches uID, then downloads the profile for uID; the result
     * updates the shared static views.
     */
    private void getUserDetail(String uID) {
        if (id.matches(uID)) {
            txtFollow.setVisibility(View.GONE);
        }
        new UserProfileAsyncker().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{uID});
    }

    private void folUser(String uID, Boolean f) {
        if (id == uID) {
            txtFollow.setVisibility(View.GONE);
        }
        new UserProfileAsyncker().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{uID});
    }

    /**
     * Opens a dialog listing followers (true) or followed users (false) of idUser; the list is
     * filled asynchronously by GetDetailOfUser.
     */
    private void showMetaDataUSer(Boolean followORfollower, String idUser) {
        mDialog = new Dialog(this);
        View promptView = LayoutInflater.from(this).inflate(R.layout.custom_user_meta_detail, null);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        iv_close_dialog = (ImageView) promptView.findViewById(R.id.iv_close_dialog);
        mDialog.setContentView(promptView);
        // Pull-to-load is disabled; the listener methods onRefresh and onLoadMore have empty
        // bodies, so pulling changes nothing.
        feed_list_meta = (XListView) mDialog.findViewById(R.id.feed_data);
        feed_list_meta.setPullLoadEnable(false);
        feed_list_meta.setItemsCanFocus(false);
        feed_list_meta.setXListViewListener(this);
        try {
            String AsURL;
            // The second task argument tells GetDetailOfUser which JSON array to read: "1" for
            // follower_details, "2" for following_details.
            if (followORfollower) {
                AsURL = "http://backend.example/app_api/new_v_api.php?do=follower_list&user_id=" + idUser;
                new GetDetailOfUser().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{AsURL, "1"});
            } else {
                AsURL = "http://backend.example/app_api/new_v_api.php?do=following_list&user_id=" + idUser;
                new GetDetailOfUser().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{AsURL, "2"});
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            Toast.makeText(this, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
        } catch (Exception e2) {
            e2.printStackTrace();
            Toast.makeText(this, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
        }
        // The dialog shows empty until the background request returns and an adapter is set.
        mDialog.show();
        try {
            // Clearing here is still before any result is added, because
            // GetDetailOfUser.onPostExecute runs on the main thread only after this method
            // returns.
            feedDataList.clear();
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        this.iv_close_dialog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ProfileActivity.mDialog.dismiss();
            }
        });
    }

    /**
     * Shared click handler for views registered with this activity; the three count panels and
     * parent_panel_layout are registered only after the profile loads.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            // Registered only for locked private profiles, so a tap anywhere on the panel explains
            // the profile cannot be opened.
            case R.id.parent_panel_layout:
                Toast.makeText(this, "Cant't access private profile", Toast.LENGTH_LONG).show();
                return;
            // Sends a video request for uid; on success the button becomes "REQUEST SENT" and is
            // no longer clickable.
            case R.id.btnRequest:
                new RequestUserVideo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
                return;
            // The check order is lock first, then an empty count, then open the list; a count text
            // of exactly "0" gives the no-follower message.
            case R.id.profile_follow_layout:
                if (this.lockProfile) {
                    Toast.makeText(this, "Cant't access private profile", Toast.LENGTH_LONG).show();
                    return;
                } else if (user_followers.getText().toString().equalsIgnoreCase("0")) {
                    Toast.makeText(getApplicationContext(), R.string.no_follower, Toast.LENGTH_LONG).show();
                    return;
                } else {
                    showMetaDataUSer(true, uid);
                    return;
                }
            // Opens UserVideoActivity for uid unless the profile is locked or the video count text
            // is "0".
            case R.id.profile_videos_layout:
                if (this.lockProfile) {
                    Toast.makeText(this, "Cant't access private profile", Toast.LENGTH_LONG).show();
                    return;
                } else if (user_videos.getText().toString().equalsIgnoreCase("0")) {
                    Toast.makeText(getApplicationContext(), R.string.no_video, Toast.LENGTH_LONG).show();
                    return;
                } else {
                    Intent i = new Intent(this, UserVideoActivity.class);
                    i.putExtra("user_id", uid);
                    startActivity(i);
                    return;
                }
            // Same lock and zero-count checks as the follower panel, then opens the following list
            // (false) for uid.
            case R.id.profile_following_layout:
                if (this.lockProfile) {
                    Toast.makeText(this, "Cant't access private profile", Toast.LENGTH_LONG).show();
                    return;
                } else if (user_following.getText().toString().equalsIgnoreCase("0")) {
                    Toast.makeText(getApplicationContext(), R.string.not_following_msg, Toast.LENGTH_LONG).show();
                    return;
                } else {
                    showMetaDataUSer(false, uid);
                    return;
                }
            // Opens the overflow dialog with logout or report, depending on whose profile is
            // shown.
            case R.id.tv_more:
                createDialog();
                return;
            default:
                return;
        }
    }

    /**
     * Builds the overflow menu dialog and stores it in the static mDialog, replacing any earlier
     * dialog reference.
     */
    void createDialog() {
        mDialog = new Dialog(this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialoglogout);
        mDialog.setCancelable(true);
        // A transparent window background lets the rounded layout of the dialog show without the
        // default frame.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tv_logout = (TextView) mDialog.findViewById(R.id.tv_logout);
        TextView tv_report = (TextView) mDialog.findViewById(R.id.tv_report);
        mDialog.findViewById(R.id.view_profile).setVisibility(View.GONE);
        mDialog.findViewById(R.id.edit_profile_user).setVisibility(View.GONE);
        Utils.appfontCon(tv_logout, this.context);
        Utils.appfontCon(tv_report, this.context);
        // On one's own profile only logout is shown; on someone else's only report is shown. With
        // uid null the report option is shown.
        if (uid != null && id.matches(uid)) {
            tv_report.setVisibility(View.GONE);
            tv_logout.setVisibility(View.VISIBLE);
        } else {
            tv_report.setVisibility(View.VISIBLE);
            tv_logout.setVisibility(View.GONE);
        }
        Utils.appfont(tv_logout, this);
        mDialog.show();
        // Logout dismisses the dialog at once; DeleteGCM then clears preferences and opens the
        // login screen when its request finishes.
        tv_logout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DeleteGCM().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                ProfileActivity.mDialog.dismiss();
            }
        });
        // Report only closes the dialog; no request is sent.
        tv_report.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ProfileActivity.mDialog.dismiss();
            }
        });
    }

    /**
     * Required by XListView.IXListViewListener; the list dialog has no refresh behaviour.
     */
    public void onRefresh() {
    }

    public void onLoadMore() {
    }

    /**
     * Switches the screen to another user: replaces uid, reloads the profile and closes the
     * current dialog. mDialog must already have been created by showMetaDataUSer or createDialog,
     * since isShowing is called on it directly.
     */
    public void updateUserProfile(String userID) {
        uid = userID;
        getUserDetail(userID);
        // Only a visible dialog is dismissed; a dialog that is already closed is left alone.
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Turns each URL found by extractUrls into a ClickableSpan that opens it with ACTION_VIEW; the
     * target TextView needs LinkMovementMethod for the spans to respond to taps.
     */
    private SpannableStringBuilder addClickablePart(String str) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);
        List<SpanPositions> extractedUrls = extractUrls(str);
        // Spans are placed at the exact offsets of each match, so the underlying text is unchanged
        // and only those ranges become clickable.
        for (int i = 0; i < extractedUrls.size(); i++) {
            final String clickString;
            int curStart = extractedUrls.get(i).getStartPos();
            int curEnd = extractedUrls.get(i).getEndPos();
            clickString = str.substring(curStart, curEnd);
            // clickString is final so the anonymous span can capture the URL text of its own
            // match.
            ssb.setSpan(new ClickableSpan() {
                public void onClick(View widget) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(clickString));
                    ProfileActivity.this.startActivity(i);
                }
            }, curStart, curEnd, 0);
        }
        return ssb;
    }

    /**
     * Returns the offsets of every URL-like match in text, in order of appearance; an empty list
     * means no link was found.
     */
    public List<SpanPositions> extractUrls(String text) {
        List<SpanPositions> containedUrls = new ArrayList();
        Matcher urlMatcher = Pattern.compile("((https?|ftp|gopher|telnet|file):((//)|(\\\\))+[\\w\\d:#@%/;$()~_?\\+-=\\\\\\.&]*)", Pattern.CASE_INSENSITIVE).matcher(text);
        // Each find resumes after the previous match, so matches never overlap.
        while (urlMatcher.find()) {
            int pos1 = urlMatcher.start(0);
            int pos2 = urlMatcher.end(0);
            SpanPositions spanPositions = new SpanPositions();
            spanPositions.setStartPos(pos1);
            spanPositions.setEndPos(pos2);
            containedUrls.add(spanPositions);
        }
        return containedUrls;
    }

    /**
     * Sends a single video request from the viewer to the shown user and locks the request button
     * on success.
     */
    private class RequestUserVideo extends AsyncTask<String, Void, String> {
        private RequestUserVideo() {
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... param) {
            return uploadFile(param[0]);
        }

        /**
         * The input argument is not read; the URL is built from the static id and uid at the time
         * the task runs.
         */
        private String uploadFile(String input) {
            String contentAsString = "";
            HttpURLConnection httpURLConnection = null;
            try {
                String url = "http://backend.example/app_api/vab_api.php?do=request_video&from_user=" + ProfileActivity.id + "&to_user=" + ProfileActivity.uid;
                Log.d(ProfileActivity.this.TAG, "requestVideo url: " + url);
                URL surl = new URL(url);
                httpURLConnection = (HttpURLConnection) surl.openConnection();
                httpURLConnection.connect();
                contentAsString = Utils.responseServer(httpURLConnection.getInputStream());
            } catch (IOException io) {
                io.printStackTrace();
                contentAsString = null;
            } finally {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
            return contentAsString;
        }

        protected void onPostExecute(String data) {
            super.onPostExecute(data);
            if (data == null) {
                Toast.makeText(ProfileActivity.this, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
                return;
            }
            // Any non-null reply counts as success; the body content is not examined.
            ProfileActivity.this.btnRequest.setClickable(false);
            ProfileActivity.this.btnRequest.setText("REQUEST SENT");
        }
    }

    /**
     * Sends the follow, unfollow or private follow request chosen by the click handlers; the reply
     * is not examined and the UI has already been updated.
     */
    private class followUserAsync extends AsyncTask<String, Void, String> {
        private followUserAsync() {
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... param) {
            return uploadFile(param[0]);
        }

        private String uploadFile(String input) {
            String contentAsString = "";
            HttpURLConnection httpURLConnection = null;
            try {
                // followUrl is read when the background work starts, so a second click before then
                // would replace the URL for this task too.
                String url = ProfileActivity.this.followUrl;
                Log.d(ProfileActivity.this.TAG, url);
                URL surl = new URL(url);
                httpURLConnection = (HttpURLConnection) surl.openConnection();
                httpURLConnection.connect();
                contentAsString = Utils.responseServer(httpURLConnection.getInputStream());
            } catch (IOException io) {
                io.printStackTrace();
            } finally {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
            return contentAsString;
        }

        /**
         * Nothing is done with the server reply, so a failed request leaves the button showing the
         * new state.
         */
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
        }
    }

    /**
     * Logout: notifies the server for the viewer id, then clears local login state and returns to
     * the login screen.
     */
    private class DeleteGCM extends AsyncTask<Void, Integer, String> {
        private DeleteGCM() {
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onProgressUpdate(Integer... values) {
        }

        protected String doInBackground(Void... param) {
            return uploadFile();
        }

        private String uploadFile() {
            String contentAsString = "";
            HttpURLConnection httpURLConnection = null;
            try {
                // The request carries only the viewer id; it must run before the preferences
                // holding "id" are cleared in onPostExecute.
                String url = "http://backend.example/app_api/new_v_api.php?do=logout_gcm&user_id=" + ProfileActivity.id;
                URL surl = new URL(url);
                httpURLConnection = (HttpURLConnection) surl.openConnection();
                httpURLConnection.connect();
                contentAsString = Utils.responseServer(httpURLConnection.getInputStream());
            } catch (IOException io) {
                io.printStackTrace();
            } finally {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
            return contentAsString;
        }

        /**
         * Runs whether or not the server request succeeded, so logout always completes locally.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // clear() removes every key in the default shared preferences, including the stored
            // viewer id.
            ProfileActivity.this.editor.clear();
            ProfileActivity.this.editor.commit();
            // Logs out of the Facebook session as well, so the next login starts fresh.
            LoginManager manager = LoginManager.getInstance();
            if (manager != null) {
                manager.logOut();
            }
            Intent i = new Intent(ProfileActivity.this, LoginActivity.class);
            // NEW_TASK with CLEAR_TASK removes all existing activities, so back cannot return to
            // this profile after logout.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            ProfileActivity.this.startActivity(i);
        }
    }

    /**
     * Downloads a follower or following list and fills the meta dialog; takes a URL and a list
     * kind, and returns the body and that kind as a pair.
     */
    public class GetDetailOfUser extends AsyncTask<String, Void, String[]> {
        /**
         * Result slot 0 holds the response body and slot 1 the list kind; slot 0 stays null when
         * the request throws an IOException.
         */
        protected String[] doInBackground(String... param) {
            String[] serverDATA = new String[2];
            // The kind is copied first so onPostExecute knows which JSON array to read even when
            // the body is missing.
            serverDATA[1] = param[1];
            HttpURLConnection httpURLConnection = null;
            try {
                URL surl = new URL(param[0]);
                httpURLConnection = (HttpURLConnection) surl.openConnection();
                httpURLConnection.connect();
                serverDATA[0] = Utils.responseServer(httpURLConnection.getInputStream());
            } catch (IOException io) {
                io.printStackTrace();
            } finally {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
            return serverDATA;
        }

        /**
         * Parses the list, appends one Feed per entry to the shared feedDataList and sets a new
         * adapter on the dialog list.
         */
        protected void onPostExecute(String[] values) {
            super.onPostExecute(values);
            try {
                // No response body when the request failed
                if (values[0] == null) {
                    return;
                }
                JSONObject parentJsonObject = new JSONObject(values[0]);
                // Only ResponseCode "1" is treated as success; any other code skips to the log
                // line and leaves the list empty.
                if (parentJsonObject.getString("ResponseCode").equalsIgnoreCase("1")) {
                    JSONArray parentJsonArray;
                    // Kind "1" comes from the follower request in showMetaDataUSer; anything else
                    // reads the following array.
                    if (values[1].equalsIgnoreCase("1")) {
                        parentJsonArray = parentJsonObject.getJSONArray("follower_details");
                    } else {
                        parentJsonArray = parentJsonObject.getJSONArray("following_details");
                    }
                    for (int i = 0; i < parentJsonArray.length(); i++) {
                        JSONObject childJsonObject = parentJsonArray.getJSONObject(i);
                        Feed myFeed = new Feed();
                        myFeed.setUser_id(childJsonObject.getString("user_id"));
                        myFeed.setUserName(childJsonObject.getString("username"));
                        myFeed.setFname(childJsonObject.getString("first_name"));
                        myFeed.setLast_name(childJsonObject.getString("last_name"));
                        myFeed.setProfile_image(childJsonObject.getString("imagepath"));
                        myFeed.setAboutMe(childJsonObject.getString("about_me"));
                        // Entries whose user_id matches the shown profile's uid are skipped, so
                        // the profile owner does not appear in their own list.
                        if (!ProfileActivity.uid.matches(childJsonObject.getString("user_id"))) {
                            ProfileActivity.feedDataList.add(myFeed);
                        }
                    }
                    // A new adapter is created on every result rather than notifying an existing
                    // one.
                    ProfileActivity.this.dialogFolList = new DialogFolList(ProfileActivity.this, ProfileActivity.feedDataList);
                    ProfileActivity.feed_list_meta.setAdapter(ProfileActivity.this.dialogFolList);
                    return;
                }
                // Reached only when ResponseCode is not "1"; a missing key or bad JSON goes to the
                // JSONException handler instead.
                System.out.print("Invalid json");
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }
    }

    /**
     * Sends a chat request with OkHttp and sets the chat button text from the status the server
     * reports.
     */
    private class SendChatRequestAsyncTask extends AsyncTask<String, Void, String> {
        private SendChatRequestAsyncTask() {
        }

        /**
         * Returns the response body, or null when the call fails: a failed execute leaves response
         * null, and the resulting NullPointerException is caught below.
         */
        protected String doInBackground(String... param) {
            Response response = null;
            String chatSenderID = param[0];
            String chatReceiverID = param[1];
            String status = "2";
            // A fresh client is made for each request and also stored in the client field until
            // onPostExecute clears it.
            OkHttpClient chatClient = new OkHttpClient();
            ProfileActivity.this.client = chatClient;
            String postUrl = "http://backend.example/chat/chat_api.php?do=chat_request&sender_id=" + chatSenderID + "&receiver_id=" + chatReceiverID + "&status=" + status;
            Log.v(ProfileActivity.this.TAG, "Chatting Request URL: " + postUrl);
            Request request = new Request.Builder().url(postUrl).build();
            // The call is synchronous, which is allowed here because doInBackground runs off the
            // main thread.
            try {
                response = chatClient.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reading the body in a separate try lets both a failed call and a missing body end in
            // null.
            try {
                return response.body().string();
            } catch (IOException e2) {
                e2.printStackTrace();
                return null;
            } catch (NullPointerException e3) {
                e3.printStackTrace();
                return null;
            }
        }

        /**
         * The raw text is searched before each getString so missing keys leave the defaults
         * instead of throwing JSONException.
         */
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // No response body when the request failed
                if (s == null) {
                    return;
                }
                JSONObject jsonObject = new JSONObject(s);
                String responseCode = "";
                String responseStatus = "";
                // responseCode is used only when ResponseStatus is absent; the ResponseMsg and
                // ChatRequestId values are read but not kept.
                if (s.contains("ResponseCode")) {
                    responseCode = jsonObject.getString("ResponseCode");
                }
                if (s.contains("ResponseMsg")) {
                    jsonObject.getString("ResponseMsg");
                }
                if (s.contains("ChatRequestId")) {
                    jsonObject.getString("ChatRequestId");
                }
                if (s.contains("ResponseStatus")) {
                    responseStatus = jsonObject.getString("ResponseStatus");
                }
                // Status "1" (accepted) opens the chat list, "2" shows INVITED and "3" shows
                // IGNORED; an unknown status shows CHAT.
                switch (responseStatus) {
                    case "1":
                        ProfileActivity.this.btnChat.setText("CHAT");
                        Intent intent = new Intent(ProfileActivity.this, ChatUsersActivity.class);
                        ProfileActivity.this.startActivity(intent);
                        break;
                    case "2":
                        ProfileActivity.this.btnChat.setText("INVITED");
                        break;
                    case "3":
                        ProfileActivity.this.btnChat.setText("IGNORED");
                        break;
                    // Without ResponseStatus, ResponseCode "2" still shows INVITED; any other code
                    // leaves the button text as it was.
                    case "":
                        if (responseCode.equalsIgnoreCase("2")) {
                            ProfileActivity.this.btnChat.setText("INVITED");
                        }
                        responseCode.equalsIgnoreCase("1");
                        break;
                    default:
                        ProfileActivity.this.btnChat.setText("CHAT");
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Runs on every path, including a null body or bad JSON, so the client field never
                // outlives one request.
                ProfileActivity.this.client = null;
            }
        }
    }

    /**
     * Downloads the profile for one user id and populates every profile view, the follow state,
     * the lock and the count panel listeners.
     */
    private class UserProfileAsyncker extends AsyncTask<String, Void, String> {
        private UserProfileAsyncker() {
        }

        protected String doInBackground(String... param) {
            String contentAsString = "";
            HttpURLConnection conn = null;
            try {
                // to_id carries the viewer id so the server can report the viewer's follow state
                // toward this profile.
                String profileURL = "http://backend.example/app_api/vab_api.php?do=user_profile&user_id=" + param[0] + "&to_id=" + ProfileActivity.id;
                Log.i(ProfileActivity.this.TAG, "UserProfileURL :" + profileURL);
                URL surl = new URL(profileURL);
                conn = (HttpURLConnection) surl.openConnection();
                conn.connect();
                contentAsString = Utils.responseServer(conn.getInputStream());
            } catch (IOException io) {
                io.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return contentAsString;
        }

        /**
         * Nothing is updated unless ResponseCode is "1"; bad JSON is logged and leaves the views
         * as they were.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (result != null) {
                    JSONObject parentJsonObject = new JSONObject(result);
                    // A reply without ResponseCode is ignored.
                    if (parentJsonObject.has("ResponseCode")) {
                        boolean isPrivate = false;
                        if (parentJsonObject.getString("ResponseCode").equalsIgnoreCase("1")) {
                            JSONObject userJsonObject = parentJsonObject.getJSONObject("user_details");
                            String UserName = userJsonObject.getString("first_name") + " " + userJsonObject.getString("last_name");
                            ProfileActivity.tv_user_fl_name.setText(UserName.toUpperCase());
                            ProfileActivity.tv_gender.setText(userJsonObject.getString("gender"));
                            ProfileActivity.this.tv_videoViews.setText(userJsonObject.getString("Total_View"));
                            ProfileActivity.tv_user_name.setText(userJsonObject.getString("user_name"));
                            // user_following shows the "followers" field and user_followers the
                            // "follow" field, both passed through Utils.getFormatedNumber; the
                            // panel handlers later compare these texts with "0".
                            ProfileActivity.user_following.setText(Utils.getFormatedNumber(userJsonObject.getString("followers")));
                            ProfileActivity.user_videos.setText(userJsonObject.getString("post"));
                            ProfileActivity.user_followers.setText(Utils.getFormatedNumber(userJsonObject.getString("follow")));
                            ProfileActivity.this.tv_about.setMovementMethod(LinkMovementMethod.getInstance());
                            // The about text becomes spannable so URLs inside it can be tapped,
                            // which needs the LinkMovementMethod set just above.
                            ProfileActivity.this.tv_about.setText(ProfileActivity.this.addClickablePart(userJsonObject.getString("about_me")), TextView.BufferType.SPANNABLE);
                            ProfileActivity.mNumMadeMyDay.setText(userJsonObject.getString("makemyday"));
                            // Visibility is set again from the latest uid, so switching profiles
                            // through updateUserProfile restores or hides the follow control.
                            if (ProfileActivity.id.matches(ProfileActivity.uid)) {
                                ProfileActivity.txtFollow.setVisibility(View.GONE);
                            } else {
                                ProfileActivity.txtFollow.setVisibility(View.VISIBLE);
                            }
                            // Only the exact value "0" means public; any other value marks the
                            // profile private.
                            if (userJsonObject.getString("private").matches("0")) {
                                ProfileActivity.this.profilePrivate = false;
                            } else {
                                ProfileActivity.this.profilePrivate = true;
                            }
                            // is_follow "0" and "1" map to states 0 and 1; any other value is
                            // treated as a pending request, state 2.
                            if (userJsonObject.getString("is_follow").matches("0")) {
                                ProfileActivity.txtFollow.setBackgroundResource(R.drawable.shapetxtview);
                                ProfileActivity.txtFollow.setText("FOLLOW");
                                ProfileActivity.txtFollow.setTextColor(Color.WHITE);
                                ProfileActivity.isFollow = 0;
                            } else if (userJsonObject.getString("is_follow").matches("1")) {
                                ProfileActivity.txtFollow.setBackgroundResource(R.drawable.shaptxtview2);
                                ProfileActivity.txtFollow.setText("FOLLOWING");
                                ProfileActivity.txtFollow.setTextColor(Color.WHITE);
                                ProfileActivity.isFollow = 1;
                            } else {
                                ProfileActivity.txtFollow.setBackgroundResource(R.drawable.shapetextprivate);
                                ProfileActivity.txtFollow.setText("REQUESTED");
                                ProfileActivity.txtFollow.setTextColor(Color.BLUE);
                                ProfileActivity.isFollow = 2;
                            }
                            if (ProfileActivity.this.profilePrivate) {
                                isPrivate = true;
                            }
                            try {
                                // A private profile the viewer does not follow (states 0 or 2)
                                // gets only the panel-wide listener, so its lists cannot be
                                // opened.
                                if (isPrivate && (ProfileActivity.isFollow == 2 || ProfileActivity.isFollow == 0)) {
                                    ProfileActivity.this.lockProfile = true;
                                    ProfileActivity.this.findViewById(R.id.parent_panel_layout).setOnClickListener(ProfileActivity.this);
                                } else {
                                    // For public or followed profiles the three count panels
                                    // become clickable; onClick then applies the zero-count
                                    // checks.
                                    ProfileActivity.this.findViewById(R.id.profile_following_layout).setOnClickListener(ProfileActivity.this);
                                    ProfileActivity.this.findViewById(R.id.profile_follow_layout).setOnClickListener(ProfileActivity.this);
                                    ProfileActivity.this.findViewById(R.id.profile_videos_layout).setOnClickListener(ProfileActivity.this);
                                }
                            } catch (Exception e) {
                            }
                            // A blank path shows the default avatar; other paths load through
                            // Picasso with the avatar as placeholder.
                            if (userJsonObject.getString("imagepath") == null || userJsonObject.getString("imagepath").trim().length() <= 0) {
                                ProfileActivity.user_image.setImageResource(R.drawable.default_avatar);
                            } else if (userJsonObject.getString("imagepath").indexOf("graph.facebook.com") == -1) {
                                Picasso.with(ProfileActivity.this).load(userJsonObject.getString("imagepath")).placeholder(R.drawable.default_avatar).into(ProfileActivity.user_image);
                            } else {
                                // For Facebook graph paths, a leading "http:" is replaced with
                                // "https:" before loading; for example "http:" followed by the
                                // rest of the path becomes "https:" followed by the same rest.
                                Picasso.with(ProfileActivity.this).load(userJsonObject.getString("imagepath").replaceFirst("^http:", "https:")).placeholder(R.drawable.default_avatar).into(ProfileActivity.user_image);
                            }
                        }
                    }
                }
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }
    }
}
