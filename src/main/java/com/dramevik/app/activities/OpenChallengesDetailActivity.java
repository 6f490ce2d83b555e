/*
 * Shows one challenge whose details (title, rules, reward, last day, host name and image) arrive
 * as Intent extras, and loads the responses to it from the server into a RecyclerView backed by
 * userFeed. onCreate fills the views and starts videoSearchByText; its JSON result goes through
 * parseVideoJSONdata, which appends Feed items and notifies the adapter. The public methods
 * likeVideo, viewCount, deleteVideo and followUSer store their arguments in activity fields and
 * start AsyncTasks that then update userFeed by list position. When the stored user id equals the
 * challenge owner's id, a promote button runs CheckBroadcastStatus, which opens a dialog to
 * broadcast the challenge (SendChallengeNotification) or invite people.
 */
package com.dramevik.app.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.picasso.Picasso;
import com.dramevik.app.MyApplication;
import com.dramevik.app.R;
import com.dramevik.app.adapter.ChallengeResponsesAdapter;
import com.dramevik.app.adapter.SearchUserAdapter;
import com.dramevik.app.utils.Feed;
import com.dramevik.app.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenChallengesDetailActivity extends AppCompatActivity {

    private static final String TAG = "DetailActivity";
    /**
     * Challenge details copied from the Intent in onCreate; id starts as the logged-in user id
     * from default SharedPreferences but is overwritten by each likeVideo call.
     */
    String title, rules, lastDay, reward, challengerName, challengerImage, ch_id, ch_user_id, id;
    TextView mListRules, mRewards, mLastDay, mTitle, mChallengerName, mResponses, tv_hosted_by,tv_response,tv_lastDate;
    /**
     * Shown verbatim in mResponses; it is never parsed as a number.
     */
    String numResponses;
    Button mParticipate, mPromote, mBroadcast, mInvite;
    CircleImageView mChallengerImage;
    Toolbar toolbar;
    SharedPreferences prefs1;
    Intent intent;
    RecyclerView search_list;
    /**
     * Static, so all instances of this activity share one reference, and each onCreate replaces
     * it.
     */
    static SearchUserAdapter searchUserAdap;
    static ChallengeResponsesAdapter challengeResponsesAdapter;
    ProgressWheel pbar;
    LinearLayoutManager mLinearLayoutManager;
    Dialog mDialog;
    ProgressDialog mProgressDialog;
    NestedScrollView scrollView;
    RelativeLayout relativeLayout;
    ImageView iv_backButton;

    int heightDiff;
    /**
     * Position argument of the last likeVideo, viewCount or deleteVideo call, handed to the task
     * that call starts.
     */
    int feedPos = 0;
    int flag = 0;
    int shr = 0;
    String index = "";
    String likestatus = "";
    /**
     * Video id of the last like, view or delete call; LikeService and deleteService copy it when
     * constructed, while videoViewAsync reads it only when its background work runs.
     */
    String video_id = "";
    /**
     * Built by followUSer and read by followUserAsync on its background thread.
     */
    String followUrl = "";
    /**
     * Static and replaced in onCreate and again inside each OkHttp task before its request.
     */
    static OkHttpClient client;

    /**
     * Shared by reference with challengeResponsesAdapter: parseVideoJSONdata appends,
     * deleteService removes, the like and follow tasks mutate entries in place, and onDestroy
     * clears it.
     */
    public List<Feed> userFeed = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_challenges_detail);

        relativeLayout = (RelativeLayout) findViewById(R.id.container);
        client = new OkHttpClient();
        prefs1 = PreferenceManager.getDefaultSharedPreferences(OpenChallengesDetailActivity.this);
        // Falls back to an empty string when no id is stored; the promote check below compares it
        // with ch_user_id.
        id = prefs1.getString("id", "");

        intent = getIntent();
        ch_id = intent.getStringExtra("ch_id");
        ch_user_id = intent.getStringExtra("ch_user_id");
        title = intent.getStringExtra("title");
        rules = intent.getStringExtra("rules");
        lastDay = intent.getStringExtra("lastDay");
        reward = intent.getStringExtra("reward");
        challengerName = intent.getStringExtra("username");
        challengerImage = intent.getStringExtra("image");

        // Facebook profile images are loaded over https
        if (challengerImage.contains("graph.facebook.com")) {
            challengerImage = challengerImage.replaceFirst("^http://", "https://");
        }
        numResponses = intent.getStringExtra("numResponses");

        /*
        * Initialising and setting toolbar
        * */
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        // The toolbar's own title is blanked because the custom act_name TextView shows the title
        // instead.
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setTitle("");
        iv_backButton = (ImageView) toolbar.findViewById(R.id.back_button);
        mTitle = (TextView) toolbar.findViewById(R.id.act_name);
        mTitle.setVisibility(View.VISIBLE);
        // The title is shown with a "#" prefix, e.g. "dance" becomes "#dance"; the participate
        // handler stores the same prefixed form.
        mTitle.setText("#" + title);
        setSupportActionBar(toolbar);
        iv_backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /*
        * Finding the views that show the challenge data
        * */
        mListRules = (TextView) findViewById(R.id.list_rules);
        mLastDay = (TextView) findViewById(R.id.tv_show_last_date);
        mRewards = (TextView) findViewById(R.id.tv_show_rewards);
        mChallengerName = (TextView) findViewById(R.id.tv_userName);
        mChallengerImage = (CircleImageView) findViewById(R.id.circle_user);
        mParticipate = (Button) findViewById(R.id.button_participate);
        mResponses = (TextView) findViewById(R.id.numResponses);
        tv_response = (TextView) findViewById(R.id.tv_entries);
        tv_hosted_by = (TextView) findViewById(R.id.tv_hosted_by);
        tv_lastDate = (TextView) findViewById(R.id.tv_lastDate);

        mPromote = (Button) findViewById(R.id.promote);
        pbar = (ProgressWheel) findViewById(R.id.pbar);
        // Stays hidden until videoSearchByText.onPreExecute shows it during the response-list
        // request.
        pbar.setVisibility(View.GONE);

        /*
        * Setting up the list of challenge responses
        * */
        search_list = (RecyclerView) findViewById(R.id.search_list);
        mLinearLayoutManager = new LinearLayoutManager(OpenChallengesDetailActivity.this);
        search_list.setLayoutManager(mLinearLayoutManager);
        // With nested scrolling off, the list moves with the outer NestedScrollView instead of
        // scrolling on its own.
        search_list.setNestedScrollingEnabled(false);
        // The adapter holds the userFeed list itself, so later changes to the list appear after
        // notifyDataSetChanged.
        challengeResponsesAdapter = new ChallengeResponsesAdapter(OpenChallengesDetailActivity.this, userFeed);
        search_list.setAdapter(challengeResponsesAdapter);

        //setting the data from intent into views
        setData();
        //setting typeface for all the textviews
        setFont();

        // One ProgressDialog is reused by both CheckBroadcastStatus and SendChallengeNotification.
        mProgressDialog = new ProgressDialog(OpenChallengesDetailActivity.this);

        mParticipate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the challenge title (with "#"), id and participation flags in Utils
                // statics before opening MainActivity, so code that reads them after the launch
                // sees this challenge.
                MyApplication.getInstance().trackEvent("Open Challenges", "CHALLENGES", "participated in  a challenge: " + title);
                Utils.setParticipateStatus(true);
                Utils.setChallengeTitle("#" + title);
                Utils.setChallengeId(ch_id);
                Utils.isChallenge = true;
                Intent i = new Intent(OpenChallengesDetailActivity.this, MainActivity.class);
                startActivity(i);
            }
        });

        // Only the challenge owner, whose id matches ch_user_id, sees the promote button.
        if (ch_user_id.equals(id)) {
            mPromote.setVisibility(View.VISIBLE);
        } else
            mPromote.setVisibility(View.GONE);
        mDialog = new Dialog(this);

        // Requesting the no-title feature must happen before the dialog gets content, which only
        // happens later in CheckBroadcastStatus.onPostExecute.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        mPromote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An AsyncTask can run only once, so each click creates a new task.
                new CheckBroadcastStatus().execute();
            }
        });
        // Running on the thread-pool executor keeps this load from queuing behind tasks started
        // with execute(), which share the serial executor.
        new videoSearchByText().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, title);
        scrollView = (NestedScrollView) findViewById(R.id.scrollView);

        mResponses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls 800 pixels down from the current position, toward the response list
                // below the details.
                scrollView.smoothScrollBy(0, 800);
            }
        });

        tv_response.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollView.smoothScrollBy(0, 800);
            }
        });

    }

    /**
     * Applies the app font from Utils to six of the text views; the others keep their layout
     * typeface.
     */
    private void setFont() {
        //setting custom font
        Utils.appfont(mTitle, getApplicationContext());
        Utils.appfont(mListRules, getApplicationContext());
        Utils.appfont(mRewards, getApplicationContext());
        Utils.appfont(mLastDay, getApplicationContext());
        Utils.appfont(mChallengerName, getApplicationContext());
        Utils.appfont(tv_hosted_by, getApplicationContext());
    }

    private void setData() {
        mListRules.setText(rules);
        mLastDay.setText(lastDay);
        mRewards.setText(reward);
        mChallengerName.setText(challengerName);
        // Picasso loads the host image off the main thread and shows default_avatar until it
        // arrives.
        Picasso.with(getApplicationContext()).load(challengerImage).placeholder(R.drawable.default_avatar).into(mChallengerImage);
        mResponses.setText(numResponses);
    }

    /**
     * Expects a JSON object holding the array "challenge_response_list" and appends one Feed per
     * element to userFeed. getString throws JSONException on any missing key, which ends the loop;
     * items parsed before that stay in the list. An empty string, returned by the request tasks
     * after an IO failure, throws at once, so nothing is added. Either way the adapter is
     * notified.
     */
    private void parseVideoJSONdata(String json) {
        JSONArray mJsonArray = null;
        JSONObject mJsonObject = null;

        try {
            JSONObject mJsonResponse = new JSONObject(json);
            mJsonArray = mJsonResponse.getJSONArray("challenge_response_list");

            for (int i = 0; i < mJsonArray.length(); i++) {

                mJsonObject = mJsonArray.getJSONObject(i);
                Feed feed = new Feed();
                feed.setObjectId(mJsonObject.getString("id"));
                feed.setUserName(mJsonObject.getString("main_username"));
                feed.setshrUsername(mJsonObject.getString("shr_username"));
                feed.setShare_video_id(mJsonObject.getString("share_video_id"));
                feed.setShare_user_id(mJsonObject.getString("share_user_id"));
                feed.setVideoDuration(mJsonObject.getString("time_duration"));
                feed.setUser_id(mJsonObject.getString("user_id"));
                feed.setType(mJsonObject.getString("type"));
                // optString yields an empty string when "sentiment" is absent, so only this field
                // may be missing without ending the parse.
                feed.setSentiment(mJsonObject.optString("sentiment"));
                // Each "/large" segment is swapped for "/small", e.g. ".../large/a.jpg" becomes
                // ".../small/a.jpg"; the thumbnail below gets "/medium" instead.
                feed.setProfile_image(mJsonObject.getString("user_imagepath").replace("/large", "/small"));
                feed.setShare_user_imagepath(mJsonObject.getString("shr_user_imagepath"));
                feed.setStory(mJsonObject.getString("story"));
                feed.setDate(mJsonObject.getString("time"));
                feed.setThumbImageUrl(mJsonObject.getString("thumb_path").replace("/large", "/medium"));
                feed.setThumbnailUrl(mJsonObject.getString("video_path"));
                feed.setIsLike(mJsonObject.getString("is_like"));
                feed.setLikeCount(mJsonObject.getString("like_count"));
                feed.setCommentCount(mJsonObject.getString("comment_count"));
                feed.setTagUsername(mJsonObject.getString("tag_names"));
                feed.setvJsonSubtitle(mJsonObject.getString("subtitle"));
                feed.setChainVideoViews(mJsonObject.getString("view"));
                feed.setFollow(mJsonObject.getString("follow_status"));
                feed.setCh_id(mJsonObject.getString("ch_id"));
                feed.setShareCount(mJsonObject.getString("share_count"));
                feed.setDescription(mJsonObject.getString("description"));
                feed.setUrl(mJsonObject.getString("url"));

                String loc = mJsonObject.getString("location");
                try {
                    // An empty location skips parsing, leaving the Feed's location fields unset.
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
                // Every item from this list is marked with chain flag "0".
                feed.setisChain("0");

                userFeed.add(feed);
            }

            // The adapter is notified once, after the whole array is added.
            challengeResponsesAdapter.notifyDataSetChanged();


        } catch (JSONException e) {
            e.printStackTrace();
            // Notifies even on failure so that items added before the bad element are still
            // displayed.
            challengeResponsesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads a JSON object with NAME, LATITUDE and LONGITUDE into a three-element array, e.g.
     * {"NAME":"Park","LATITUDE":"1.5","LONGITUDE":"2.5"} gives ["Park","1.5","2.5"]. The array
     * always has three entries: on a parse error or a missing key, values read before the failure
     * are kept and the rest stay "", so callers can index 0 to 2.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the dialog on destroy keeps its window from outliving the activity.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        // Emptying the list also empties what the adapter shows, since both hold the same list.
        userFeed.clear();
    }

    /**
     * Stores the arguments in fields and starts LikeService, whose field initializers copy
     * video_id, feedPos, likestatus and id when the task is constructed here. Because of that, a
     * later call cannot change what an already created task sends or updates.
     */
    public void likeVideo(String video_id, int pos, String index, String status, String id) {
        System.out.println("id " + video_id);
        this.video_id = video_id;
        this.feedPos = pos;
        this.index = index;
        this.id = id;
        likestatus = status;
        new LikeService().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Records the video and position, then starts videoViewAsync, which reads video_id when its
     * background work runs rather than at construction.
     */
    public void viewCount(String video_id, int pos, int viewnum) {
        System.out.println("id " + video_id);
        this.video_id = video_id;
        this.feedPos = pos;
        new videoViewAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void deleteVideo(String video_id, String pos, int share) {
        this.video_id = video_id;
        // pos must be a decimal integer string; anything else makes parseInt throw
        // NumberFormatException here.
        this.feedPos = Integer.parseInt(pos);
        // A share value of 1 makes deleteService call the shared-video delete endpoint; any other
        // value calls the plain video delete endpoint.
        this.shr = share;
        new deleteService().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // type 1: follow, 2: follow request to a private account, 0: unfollow
    public void followUSer(String fromUserID, int type, int pos, String toUserID) {
        // Any type other than 0, 1 or 2 leaves followUrl as the previous call built it.
        if (type == 1) {
            followUrl = "http://api.example/app_org/new_app_service.php?do=Follow_request&from_id=" + fromUserID + "&to_id=" + toUserID + "&result=1";
        } else if (type == 2) {
            followUrl = "http://api.example/app_org/vab_api.php?do=Follow_request_private&from_id=" + fromUserID + "&to_id=" + toUserID + "&result=2";
        } else if (type == 0) {
            followUrl = "http://api.example/app_org/vab_api.php?do=unfollow&from_id=" + fromUserID + "&to_id=" + toUserID;
        }
        // Position and type go to the task as strings, and it hands them back in its result so
        // onPostExecute can update that list entry.
        new followUserAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(pos), String.valueOf(type));
    }

    /**
     * Deletes one video on the server and, on success, removes its entry from userFeed. The video
     * id, position and share flag are copied from the activity fields when the task is
     * constructed.
     */
    private class deleteService extends AsyncTask<Void, Integer, String> {
        private final String videoId = video_id;
        private final int pos = feedPos;
        private final int share = shr;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            return uploadFile();
        }

        private String uploadFile() {
            String url;
            String contentAsString = "";
            HttpURLConnection conn = null;
            try {
                // share == 1 selects the endpoint for deleting a shared video; any other value
                // uses the regular delete endpoint.
                if (share == 1) {
                    url = "http://api.example/app_org/vab_api.php?do=share_delete_video&video_id=" + videoId;
                } else {
                    url = "http://api.example/app_org/new_v_api.php?do=delete_video&video_id=" + videoId;
                }
                URL surl = new URL(url);
                conn = (HttpURLConnection) surl.openConnection();
                conn.connect();
                InputStream is = conn.getInputStream();
                contentAsString = Utils.responseServer(is);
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

            try {
                String code;
                Boolean responecode = false;
                JSONObject obj = new JSONObject(result);
                code = obj.getString("ResponseCode");

                // matches needs the whole string to be "1", so "10" or " 1" count as failure.
                if (code.matches("1")) {
                    responecode = true;
                } else {
                    responecode = false;
                }
                if (responecode) {
                    // Removing an entry shifts later ones up by one, e.g. removing position 2 of 5
                    // makes the old position 3 the new 2.
                    userFeed.remove(pos);
                    challengeResponsesAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the spinner, asks the server whether this challenge was already broadcast, then builds
     * and shows the promote dialog whatever the answer. A ResponseCode of "1" disables the
     * broadcast button; otherwise it stays enabled. Because the broadcast button and its listener
     * are set up here, SendChallengeNotification can only start after this task has finished.
     */
    private class CheckBroadcastStatus extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage(getResources().getString(R.string.process_msg));
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

        }

        @Override
        protected String doInBackground(Void... params) {

            Response response = null;

            String url = "http://api.example/app_org/vab_api.php?do=broadcast_challenge_check&ch_id=" + ch_id;
            Log.v(TAG, "challenge broadcast check url: " + url);

            Request request = new Request.Builder().url(url).build();

            try {
                client = new OkHttpClient();
                // If the call throws, response stays null and the NullPointerException from
                // response.body() below is caught, so the task returns null.
                response = client.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                return response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException np) {
                np.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);

            // hide keeps the ProgressDialog object for reuse, unlike dismiss.
            mProgressDialog.hide();

            // The dialog's content is set again on every run, replacing the previous views, so the
            // button fields and listeners are bound anew each time.
            mDialog.setContentView(R.layout.promote_challenge_dialoog);
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mDialog.setCancelable(true);

            mBroadcast = (Button) mDialog.findViewById(R.id.broadcast);
            mBroadcast.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new SendChallengeNotification().execute();
                }
            });

            mInvite = (Button) mDialog.findViewById(R.id.challenge_invites);
            mInvite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyApplication.getInstance().trackEvent("Open Challenges", "CHALLENGES", "invited in a challenge");
                    Intent i = new Intent(getApplicationContext(), ChallengeInviteActivity.class);
                    i.putExtra("challengerName", challengerName);
                    i.putExtra("inviteText1", "invited you to take");
                    i.putExtra("challengeTitle", title);
                    i.putExtra("inviteText2", "challenge on Testify");
                    Utils.isChallengeInvite = true;
                    startActivity(i);
                }
            });

            // The dialog appears before the status is parsed; with a null response it stays open
            // with the broadcast button enabled.
            mDialog.show();

            if (json == null) {
                return;
            }
            try {
                String code;
                Boolean responecode = false;
                JSONObject obj = new JSONObject(json);
                code = obj.getString("ResponseCode");

                if (code.matches("1")) {
                    responecode = true;
                } else {
                    responecode = false;
                }
                if (responecode) {

                    mBroadcast.setText("BROADCASTED");
                    mBroadcast.setTextColor(Color.GRAY);
                    mBroadcast.setEnabled(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hides the promote dialog and shows the spinner while it asks the server to notify people
     * about the challenge, then shows the dialog again. A ResponseCode of "1" logs an analytics
     * event and disables the broadcast button set up earlier by CheckBroadcastStatus.
     */
    private class SendChallengeNotification extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mDialog.hide();
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage(getResources().getString(R.string.process_msg));
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {

            Response response = null;

            // Only the title is URL-encoded, e.g. "my challenge" becomes "my%20challenge"; ch_id
            // and ch_user_id go into the query as they are.
            String url = "http://api.example/app_org/vab_api.php?do=challenge_post_notification&ch_id=" + ch_id + "&user_id=" + ch_user_id + "&story=" + Uri.encode(title);

            Log.v(TAG, "challengePostNotification url: " + url);

            Request request = new Request.Builder().url(url).build();

            try {
                client = new OkHttpClient();
                response = client.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                return response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException n) {
                n.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);

            mProgressDialog.hide();
            // The promote dialog comes back whatever the outcome; only a "1" code changes the
            // button.
            mDialog.show();

            if (json == null) {
                return;
            }
            try {
                String code;
                Boolean responecode = false;
                JSONObject obj = new JSONObject(json);
                code = obj.getString("ResponseCode");

                if (code.matches("1")) {
                    responecode = true;
                } else {
                    responecode = false;
                }
                if (responecode) {
                    MyApplication.getInstance().trackEvent("Challenges", "CHALLENGES", title + " challenge  broadcasted");
                    mBroadcast.setText("BROADCASTED");
                    mBroadcast.setTextColor(Color.GRAY);
                    mBroadcast.setEnabled(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the request in followUrl and returns {response, position, type}. On an IOException the
     * empty catch leaves all three entries null, because the position and type are copied only
     * after the response is read.
     */
    private class followUserAsync extends AsyncTask<String, Void, String[]> {
        @Override
        protected String[] doInBackground(String... args) {
            String[] contentAsString = new String[3];
            InputStream is;
            String url;
            HttpURLConnection conn = null;
            try {
                url = followUrl;
                Log.d(TAG, "followUserAsync: " + url);
                URL surl = new URL(url);
                conn = (HttpURLConnection) surl.openConnection();
                conn.connect();
                is = conn.getInputStream();
                contentAsString[0] = Utils.responseServer(is);
                contentAsString[1] = args[0];
                contentAsString[2] = args[1];
            } catch (IOException io) {
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return contentAsString;
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            // A null response skips the update, but the adapter is still notified below.
            if (result[0] != null) {

                userFeed.get(Integer.parseInt(result[1])).setClickableView(true);
                // The stored follow status is the requested type itself: 1 after a follow, 2 after
                // a private follow request, 0 after an unfollow.
                userFeed.get(Integer.parseInt(result[1])).setFollowStatus(Integer.parseInt(result[2]));
            }
            challengeResponsesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reports a view of video_id to the server. Any exception while parsing the reply is
     * swallowed, and neither outcome changes the list.
     */
    private class videoViewAsync extends AsyncTask<Void, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(Void... arg0) {
            return uploadFile();
        }

        private String uploadFile() {
            String url;
            String contentAsString = "";
            HttpURLConnection conn = null;
            try {
                url = "http://api.example/app_org/new_v_api.php?do=video_view&video_id=" + video_id;
                Log.d(TAG, "videoViewById: " + url);
                URL surl = new URL(url);
                conn = (HttpURLConnection) surl.openConnection();
                conn.connect();
                InputStream is = conn.getInputStream();
                contentAsString = Utils.responseServer(is);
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

            try {
                String code;
                Boolean responecode = false;
                JSONObject obj = new JSONObject(result);
                code = obj.getString("ResponseCode");

                if (code.matches("1")) {
                    responecode = true;
                } else {
                    responecode = false;
                }
                if (responecode) {

                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Takes a full request URL as params[0] and passes params[1] back in result[1]; any exception
     * leaves both entries null. The stream is closed after being read.
     */
    private class FollowUnFollowRequestUser extends AsyncTask<String, Void, String[]> {

        @Override
        protected String[] doInBackground(String... params) {
            String[] contentAsString = new String[2];
            InputStream is;
            try {

                String URL_update = params[0];
                URL url = new URL(URL_update);
                Log.d(TAG, URL_update);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                is = conn.getInputStream();
                contentAsString[0] = Utils.responseServer(is);
                contentAsString[1] = params[1];
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {

            }
            return contentAsString;
        }


        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Sends a like or unlike for one video, then updates that entry's like flag and count. The
     * video id, position, status and user id are copied from the activity fields when the task is
     * constructed.
     */
    private class LikeService extends AsyncTask<Void, Integer, String> {
        private final String videoId = video_id;
        private final int pos = feedPos;
        private final String status = likestatus;
        private final String userId = id;

        @Override
        protected String doInBackground(Void... arg0) {
            return uploadFile();
        }

        private String uploadFile() {
            String url;
            String contentAsString = "";
            HttpURLConnection conn = null;
            try {

                // status is sent exactly as given by the caller; onPostExecute treats only "like"
                // (any case) as a like.
                url = "http://api.example/app_org/new_app_service.php?do=Like&video_id=" + videoId + "&user_id=" + userId + "&status=" + status;
                Log.d(TAG, url);
                URL surl = new URL(url);
                conn = (HttpURLConnection) surl.openConnection();
                conn.connect();
                InputStream is = conn.getInputStream();
                contentAsString = Utils.responseServer(is);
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
            try {
                String code;
                Boolean responecode = false;
                JSONObject obj = new JSONObject(result);
                code = obj.getString("ResponseCode");

                if (code.matches("1")) {
                    responecode = true;
                } else {
                    responecode = false;
                }
                if (responecode) {
                    // The stored like count must be a decimal integer string for parseInt.
                    int count = Integer.parseInt(userFeed.get(pos).getLikeCount());
                    // A like sets the flag to "1" and adds one, e.g. "4" becomes "5". Any other
                    // status sets "0" and subtracts one but never below zero, so "0" stays "0".
                    if (status.equalsIgnoreCase("like")) {
                        userFeed.get(pos).setIsLike("1");
                        count++;
                    } else {
                        userFeed.get(pos).setIsLike("0");
                        if (count > 0)
                            count--;
                    }
                    userFeed.get(pos).setLikeCount(String.valueOf(count));
                    challengeResponsesAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the progress wheel, loads this challenge's response list and passes it to
     * parseVideoJSONdata. After an IO failure the result is an empty string, so parsing adds
     * nothing and the list stays empty.
     */
    class videoSearchByText extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... arg0) {
            return uploadFile();
        }

        private String uploadFile() {
            String url;
            String contentAsString = "";
            HttpURLConnection conn = null;

            // Reads the user id from preferences again, so this request uses the logged-in id even
            // if likeVideo has since overwritten the id field.
            String id = prefs1.getString("id", "");
            try {
                url = "http://api.example/app_org/vab_api.php?do=challenge_response_list&ch_id=" + ch_id + "&user_id=" + id;
                Log.d(TAG, "ChallengeResponseList: " + url);
                URL surl = new URL(url);
                conn = (HttpURLConnection) surl.openConnection();
                conn.connect();
                InputStream is = conn.getInputStream();
                contentAsString = Utils.responseServer(is);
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
            parseVideoJSONdata(result);
            // The wheel is hidden after parsing, whether or not any items were added.
            pbar.setVisibility(View.GONE);

        }
    }
}
