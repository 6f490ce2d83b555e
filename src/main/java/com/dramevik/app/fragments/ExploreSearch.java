/*
 * Runs a search screen where text from the search box goes to either a people-search or a
 * video-search web service, chosen by two tabs, and the parsed results go into the static list
 * userFeed. The same list backs both SearchUserAdapter and searchVideoAdapter, so switching tabs
 * swaps the adapter on the RecyclerView and empties the list. When the view is created, a
 * background request fetches trending hashtags and writes them into twenty tag views; clicking one
 * opens ShowSelectedTagVideos for that tag. The adapters call the public methods (followUSer,
 * likeVideo, viewCount, FollUSer, callCamera, callProfile), which start AsyncTasks whose
 * onPostExecute updates entries in userFeed on the UI thread. onCreate must run before
 * onCreateView, because onCreateView uses the stored context, and the host activity must implement
 * both listener interfaces.
 */
package com.dramevik.app.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.dramevik.app.MyApplication;
import com.dramevik.app.R;
import com.dramevik.app.activities.ShowSelectedTagVideos;
import com.dramevik.app.adapter.SearchUserAdapter;
import com.dramevik.app.adapter.searchVideoAdapter;
import com.dramevik.app.utils.Feed;
import com.dramevik.app.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own editor-action listener, so the keyboard search key is handled here, and
 * its own click listener, which is shared by all twenty tag views.
 */
public class ExploreSearch extends Fragment implements TextView.OnEditorActionListener, View.OnClickListener {
    ProgressWheel pbar;
    /**
     * The results list shared by both adapters and by every instance, since it is static. Each
     * search and each tab switch clears it, and the parse methods refill it.
     */
    public static List<Feed> userFeed = new ArrayList<Feed>();
    EditText ed_searchBox;
    RecyclerView search_list;
    TextView tv_peopleSearch, tv_videoSearch;
    Context context;
    SharedPreferences prefs1;
    SharedPreferences.Editor editor;
    LinearLayoutManager layoutManager;
    /**
     * Both adapters are static and are replaced on every onCreateView, so the last view created
     * owns them.
     */
    static  SearchUserAdapter searchUserAdap;
    static searchVideoAdapter searchVideoAdap;
    ImageView btn;
    String to_id = "";
    int feedPos = 0;
    String id = "";
    /**
     * Set to true in onPreExecute and back to false after parsing; search() reads these two flags
     * to decide whether to cancel the previous tasks.
     */
    Boolean isVideoSearchasynk = false;
    Boolean isUserSearchasynk = false;
    /**
     * followUrl holds the endpoint chosen by followUSer and is passed to followUserAsync as its
     * third parameter.
     */
    Boolean isfollowurl = false;
    String followUrl = "";
    /**
     * True means the box searches users and the user adapter is attached; the two tab listeners
     * toggle it.
     */
    Boolean isPeople = true;
    /**
     * The last search tasks started, kept so that search() can cancel them before starting a new
     * one.
     */
    videoSearchByText videoSearchTask;
    searchUserByText userSearchTask;

    /**
     * These values pass from viewCount and likeVideo to the tasks they start; LikeService copies
     * them when it is constructed.
     */
    String video_id = "";
    String index = "";
    String likestatus = "";
    /**
     * The static listeners are set from the host activity in onCreateView and used by callCamera
     * and callProfile.
     */
    static ExploreSearch.CameraSelectedListener cameraSelectedListener;
    TextView t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12, t13, t14, t15, t16, t17, t18, t19, t20;
    /**
     * Trending tags from the latest ParseJSON result; setHashTagsValues reads indexes 0 to 19.
     */
    static ArrayList<String> suggestedTags;
    private static final String TAG = ExploreSearch.class.getSimpleName();
    static ExploreSearch.ProfileSelectedListener profileSelectedListener;

    /**
     * A watcher that would run a search on every edit; only afterTextChanged acts.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // It searches the full text as typed, without the leading-'#' strip that
            // searchFromTextBox applies.
            search(s.toString());
        }
    };

    /**
     * Implemented by the host activity; callCamera passes a video id through it.
     */
    public interface CameraSelectedListener {
        void cameraSelectedListener(String videoId);
    }

    /**
     * Implemented by the host activity; callProfile passes a user id through it.
     */
    public interface ProfileSelectedListener {
        void profileSelectedListener(String userId);
    }

    /***
     * Returns new instance of this fragment
     */
    public static ExploreSearch newInstance() {
        // No arguments bundle is set, so the fragment depends only on preferences and server
        // responses.
        ExploreSearch fragment = new ExploreSearch();


        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is kept as context, and onCreateView uses it for preferences, colours and
        // the layout manager.
        context = getActivity();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_explore_search, container, false);

        // These casts throw ClassCastException if the host activity does not implement both
        // listener interfaces.
        cameraSelectedListener = (ExploreSearch.CameraSelectedListener) getActivity();
        profileSelectedListener = (ExploreSearch.ProfileSelectedListener) getActivity();
        prefs1 = PreferenceManager.getDefaultSharedPreferences(context);
        // The stored user id, or an empty string if none is saved. The user search URL uses it;
        // likeVideo can overwrite this field later.
        id = prefs1.getString("id", "");
        pbar = (ProgressWheel) view.findViewById(R.id.pbar);
        // The progress wheel stays hidden until a search task's onPreExecute shows it.
        pbar.setVisibility(View.GONE);
        tv_peopleSearch = (TextView) view.findViewById(R.id.people_Search);
        btn = (ImageView) view.findViewById(R.id.btn);
        tv_videoSearch = (TextView) view.findViewById(R.id.video_Search);
        // The people tab starts highlighted to match the initial isPeople value of true.
        tv_peopleSearch.setTextColor(ContextCompat.getColor(context, R.color.tv_black));
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        // Both adapters wrap the same userFeed list, so whichever one is attached shows the
        // current results.
        searchVideoAdap = new searchVideoAdapter(getActivity(), userFeed);
        searchUserAdap = new SearchUserAdapter(getActivity(), userFeed);
        search_list = (RecyclerView) view.findViewById(R.id.search_list);
        search_list.setLayoutManager(layoutManager);

        t1 = (TextView) view.findViewById(R.id.scrollText1);
        t2 = (TextView) view.findViewById(R.id.scrollText2);
        t3 = (TextView) view.findViewById(R.id.scrollText3);
        t4 = (TextView) view.findViewById(R.id.scrollText4);
        t5 = (TextView) view.findViewById(R.id.scrollText5);
        t6 = (TextView) view.findViewById(R.id.scrollText6);
        t7 = (TextView) view.findViewById(R.id.scrollText7);
        t8 = (TextView) view.findViewById(R.id.scrollText8);
        t9 = (TextView) view.findViewById(R.id.scrollText9);
        t10 = (TextView) view.findViewById(R.id.scrollText10);

        t11 = (TextView) view.findViewById(R.id.scrollText11);
        t12 = (TextView) view.findViewById(R.id.scrollText12);
        t13 = (TextView) view.findViewById(R.id.scrollText13);
        t14 = (TextView) view.findViewById(R.id.scrollText14);
        t15 = (TextView) view.findViewById(R.id.scrollText15);
        t16 = (TextView) view.findViewById(R.id.scrollText16);
        t17 = (TextView) view.findViewById(R.id.scrollText17);
        t18 = (TextView) view.findViewById(R.id.scrollText18);
        t19 = (TextView) view.findViewById(R.id.scrollText19);
        t20 = (TextView) view.findViewById(R.id.scrollText20);

        Utils.appfont(t1, getActivity());
        Utils.appfont(t2, getActivity());
        Utils.appfont(t3, getActivity());
        Utils.appfont(t4, getActivity());
        Utils.appfont(t5, getActivity());
        Utils.appfont(t6, getActivity());
        Utils.appfont(t7, getActivity());
        Utils.appfont(t8, getActivity());
        Utils.appfont(t9, getActivity());
        Utils.appfont(t10, getActivity());
        Utils.appfont(t11, getActivity());
        Utils.appfont(t12, getActivity());
        Utils.appfont(t13, getActivity());
        Utils.appfont(t14, getActivity());
        Utils.appfont(t15, getActivity());
        Utils.appfont(t16, getActivity());
        Utils.appfont(t17, getActivity());
        Utils.appfont(t18, getActivity());
        Utils.appfont(t19, getActivity());
        Utils.appfont(t20, getActivity());
        // Colours are assigned before the tag texts arrive, so they stay fixed when the texts
        // change.
        randomColorGenerator();

        suggestedTextView = (TextView) view.findViewById(R.id.suggestedHash);
        Utils.appfont(suggestedTextView, getActivity());

        // Starts the trending-hashtag request. Its onPostExecute calls getTrendingTags, which
        // fills t1 to t20 on the UI thread.
        new ParseJSON().execute();

        Utils.appfont(tv_videoSearch, getActivity());
        Utils.appfont(tv_peopleSearch, getActivity());
        ed_searchBox = (EditText) view.findViewById(R.id.ed_searchbox);

        // Editor actions from the box go to onEditorAction, which routes the search key through
        // this button.
        ed_searchBox.setOnEditorActionListener(this);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // matches("") is true only for an empty string, so an empty box starts no search;
                // a box holding only spaces still searches.
                if (!ed_searchBox.getText().toString().matches("")) {
                    searchFromTextBox();
                }
            }
        });


        tv_peopleSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getInstance().trackEvent("Fragment", "Search", "People Search Clicked");
                // The box and the list are cleared before the adapter is swapped, so the newly
                // attached adapter starts out empty.
                ed_searchBox.setText("");
                tv_videoSearch.setTextColor(ContextCompat.getColor(context, R.color.gray_light));
                tv_peopleSearch.setTextColor(ContextCompat.getColor(context, R.color.tv_black));
                // The list is cleared before the adapter is swapped so that user results are never
                // shown through the video adapter.
                userFeed.clear();
                search_list.setAdapter(searchUserAdap);
                isPeople = true;
            }
        });
        tv_videoSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getInstance().trackEvent("Fragment", "Search", "Video Search Clicked");
                ed_searchBox.setText("");
                tv_videoSearch.setTextColor(ContextCompat.getColor(context, R.color.tv_black));
                tv_peopleSearch.setTextColor(ContextCompat.getColor(context, R.color.gray_light));
                userFeed.clear();
                // Switches the shared list to the video adapter; later searches then run
                // videoSearchByText because isPeople is false.
                search_list.setAdapter(searchVideoAdap);
                isPeople = false;
            }
        });
        t1.setOnClickListener(this);
        t2.setOnClickListener(this);
        t3.setOnClickListener(this);
        t4.setOnClickListener(this);
        t5.setOnClickListener(this);
        t6.setOnClickListener(this);
        t7.setOnClickListener(this);
        t8.setOnClickListener(this);
        t9.setOnClickListener(this);
        t10.setOnClickListener(this);

        t11.setOnClickListener(this);
        t12.setOnClickListener(this);
        t13.setOnClickListener(this);
        t14.setOnClickListener(this);
        t15.setOnClickListener(this);
        t16.setOnClickListener(this);
        t17.setOnClickListener(this);
        t18.setOnClickListener(this);
        t19.setOnClickListener(this);
        t20.setOnClickListener(this);
        // Attaches the user adapter by default, which matches isPeople starting as true.
        personSearch();
        return view;

    }

    int index1;
    TextView suggestedTextView;

    /**
     * Gives the twenty tag views random colours by drawing without replacement. It draws an index
     * with nextInt(size), uses that entry and removes it. The first pass makes ten draws from
     * twelve entries, leaving two. The list is then topped up with twelve more, giving fourteen,
     * and the second pass makes eleven draws, two of them for t13, leaving three. nextInt never
     * sees an empty list. Because the list holds some strings twice, two views can still get the
     * same colour.
     */
    private void randomColorGenerator() {
        List<String> colors = new ArrayList<String>();
        colors.add("#850898");
        colors.add("#df118a");
        colors.add("#850898");
        colors.add("#0d951a");
        colors.add("#a2a62e");
        colors.add("#ff5a00");
        colors.add("#01bbd4");
        colors.add("#ff0000");
        colors.add("#491dca");
        colors.add("#ffc001");
        colors.add("#df118a");
        colors.add("#5f0000");
        Random random = new Random();
        // With twelve entries, nextInt(12) returns a number from 0 to 11, and removing that entry
        // leaves eleven for the next draw.
        index1 = random.nextInt(colors.size());
        t1.setTextColor(Color.parseColor(colors.get(index1)));
        colors.remove(index1);
        index1 = random.nextInt(colors.size());
        t2.setTextColor(Color.parseColor(colors.get(index1)));
        colors.remove(index1);
        index1 = random.nextInt(colors.size());
        t3.setTextColor(Color.parseColor(colors.get(index1)));
        colors.remove(index1);
        index1 = random.nextInt(colors.size());
        t4.setTextColor(Color.parseColor(colors.get(index1)));
        colors.remove(index1);

        index1 = random.nextInt(colors.size());
        t5.setTextColor(Color.parseColor(colors.get(index1)));
        colors.remove(index1);
        index1 = random.nextInt(colors.size());
        t6.setTextColor(Color.parseColor(colors.get(index1)));
        colors.remove(index1);
        index1 = random.nextInt(colors.size());
        t7.setTextColor(Color.parseColor(colors.get(index1)));
        colors.remove(index1);
        index1 = random.nextInt(colors.size());
        t8.setTextColor(Color.parseColor(colors.get(index1)));
        colors.remove(index1);

        index1 = random.nextInt(colors.size());
        t9.setTextColor(Color.parseColor(colors.get(index1)));
        colors.remove(index1);
        index1 = random.nextInt(colors.size());
        t10.setTextColor(Color.parseColor(colors.get(index1)));
        colors.remove(index1);

        // The refill brings the remaining two entries up to fourteen, so the eleven draws below
        // cannot run out.
        colors.add("#850898");
        colors.add("#df118a");
        colors.add("#850898");
        colors.add("#0d951a");
        colors.add("#a2a62e");
        colors.add("#ff5a00");
        colors.add("#01bbd4");
        colors.add("#ff0000");
        colors.add("#491dca");
        colors.add("#ffc001");
        colors.add("#df118a");
        colors.add("#5f0000");
        index1 = random.nextInt(colors.size());
        t11.setTextColor(Color.parseColor(colors.get(index1)));
        colors.remove(index1);
        index1 = random.nextInt(colors.size());
        t12.setTextColor(Color.parseColor(colors.get(index1)));
        colors.remove(index1);
        index1 = random.nextInt(colors.size());
        t13.setTextColor(Color.parseColor(colors.get(index1)));
        colors.remove(index1);
        index1 = random.nextInt(colors.size());
        // This second draw for t13 replaces the colour set just above it.
        t13.setTextColor(Color.parseColor(colors.get(index1)));
        colors.remove(index1);

        index1 = random.nextInt(colors.size());
        t14.setTextColor(Color.parseColor(colors.get(index1)));
        colors.remove(index1);
        index1 = random.nextInt(colors.size());
        t15.setTextColor(Color.parseColor(colors.get(index1)));
        colors.remove(index1);
        index1 = random.nextInt(colors.size());
        t16.setTextColor(Color.parseColor(colors.get(index1)));
        colors.remove(index1);
        index1 = random.nextInt(colors.size());
        t17.setTextColor(Color.parseColor(colors.get(index1)));
        colors.remove(index1);

        index1 = random.nextInt(colors.size());
        t18.setTextColor(Color.parseColor(colors.get(index1)));
        colors.remove(index1);
        index1 = random.nextInt(colors.size());
        t19.setTextColor(Color.parseColor(colors.get(index1)));
        colors.remove(index1);
        index1 = random.nextInt(colors.size());
        t20.setTextColor(Color.parseColor(colors.get(index1)));
        colors.remove(index1);
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard search action is handled. It goes through btn.performClick so that the
        // empty-text check in the button listener also applies to it.
        switch (actionId) {

            case EditorInfo.IME_ACTION_SEARCH:
                btn.performClick();
                break;
        }
        // Returning false lets the system continue its default handling of the action.
        return false;
    }

    /**
     * Attaches the user adapter, used when the view is first created.
     */
    private void personSearch() {
        search_list.setAdapter(searchUserAdap);
    }

    /**********
     * Starts a people or video search with the text of the search box
     **********/
    private void searchFromTextBox() {

        // Only one leading '#' is removed: "#dance" becomes "dance" and "##x" becomes "#x". The
        // text then goes to search().
        String s = ed_searchBox.getText().toString();
        if (s.startsWith("#")) {
            s = s.substring(1);
        }
        search(s);
    }

    /** Cancels the search still running, if any, and starts a people or video search for s. */
    private void search(String s) {
        userFeed.clear();
        if (isVideoSearchasynk || isUserSearchasynk) {
            if (videoSearchTask != null) {
                videoSearchTask.cancel(true);
            }
            if (userSearchTask != null) {
                userSearchTask.cancel(true);
            }
        }
        if (isPeople) {
            userSearchTask = new searchUserByText();
            userSearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, s);
        } else {
            videoSearchTask = new videoSearchByText();
            videoSearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, s);
        }
    }

    @Override
    public void onClick(View v) {
        // The local id here shadows the user id field; it is the clicked view's resource id.
        int id = v.getId();
        Intent i = new Intent(context, ShowSelectedTagVideos.class);
        // Each tag view starts ShowSelectedTagVideos with its current text as the "tag" extra.
        // Before the trending tags arrive, that text is whatever the layout holds. A view id that
        // is not listed starts nothing.
        switch (id) {
            case R.id.scrollText1:
                i.putExtra("tag", t1.getText().toString());
                context.startActivity(i);
                break;

            case R.id.scrollText2:
                i.putExtra("tag", t2.getText().toString());
                context.startActivity(i);
                break;

            case R.id.scrollText3:
                i.putExtra("tag", t3.getText().toString());
                context.startActivity(i);
                break;
            case R.id.scrollText4:
                i.putExtra("tag", t4.getText().toString());
                context.startActivity(i);
                break;
            case R.id.scrollText5:
                i.putExtra("tag", t5.getText().toString());
                context.startActivity(i);
                break;
            case R.id.scrollText6:
                i.putExtra("tag", t6.getText().toString());
                context.startActivity(i);
                break;
            case R.id.scrollText7:
                i.putExtra("tag", t7.getText().toString());
                context.startActivity(i);
                break;
            case R.id.scrollText8:
                i.putExtra("tag", t8.getText().toString());
                context.startActivity(i);
                break;
            case R.id.scrollText9:
                i.putExtra("tag", t9.getText().toString());
                context.startActivity(i);
                break;
            case R.id.scrollText10:
                i.putExtra("tag", t10.getText().toString());
                context.startActivity(i);
                break;
            case R.id.scrollText11:
                i.putExtra("tag", t11.getText().toString());
                context.startActivity(i);
                break;
            case R.id.scrollText12:
                i.putExtra("tag", t12.getText().toString());
                context.startActivity(i);
                break;
            case R.id.scrollText13:
                i.putExtra("tag", t13.getText().toString());
                context.startActivity(i);
                break;
            case R.id.scrollText14:
                i.putExtra("tag", t14.getText().toString());
                context.startActivity(i);
                break;
            case R.id.scrollText15:
                i.putExtra("tag", t15.getText().toString());
                context.startActivity(i);
                break;
            case R.id.scrollText16:
                i.putExtra("tag", t16.getText().toString());
                context.startActivity(i);
                break;
            case R.id.scrollText17:
                i.putExtra("tag", t17.getText().toString());
                context.startActivity(i);
                break;
            case R.id.scrollText18:
                i.putExtra("tag", t18.getText().toString());
                context.startActivity(i);
                break;
            case R.id.scrollText19:
                i.putExtra("tag", t19.getText().toString());
                context.startActivity(i);
                break;
            case R.id.scrollText20:
                i.putExtra("tag", t20.getText().toString());
                context.startActivity(i);
                break;
        }
    }

    /**
     * Runs the video search. Progress is shown and the flag is set on the UI thread, the request
     * runs in the background, and onPostExecute parses the result into userFeed.
     */
    class videoSearchByText extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pbar.setVisibility(View.VISIBLE);
            isVideoSearchasynk = true;
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // toggleSoftInput flips the soft keyboard, hiding it if it is shown and showing it if
            // it is hidden.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }

        @Override
        protected String doInBackground(String... params) {

            return uploadFile(params[0]);
        }

        private String uploadFile(String searchText) {
            String contentAsString = "";
            HttpURLConnection conn = null;
            // The user id is read from preferences here, not from the id field, so a likeVideo
            // call that changed the field has no effect on this URL.
            String id = prefs1.getString("id", "");
            try {
                // Only the search text is URL-encoded as UTF-8; the user id is concatenated as it
                // is.
                String url = "http://app-api.example/app_service/new_v_api.php?do=Video_SearchBy_Story&user_id="
                        + id + "&story=" + URLEncoder.encode(searchText, "UTF-8");
                Log.e(TAG, "video Search url: " + url);
                URL surl = new URL(url);
                conn = (HttpURLConnection) surl.openConnection();
                conn.connect();
                InputStream is = conn.getInputStream();
                contentAsString = Utils.responseServer(is);
                return contentAsString;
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
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            parseVideoJSONdata(s);
            pbar.setVisibility(View.GONE);
        }
    }

    /**
     * Appends one Feed for each element of "Search_Video" to userFeed; the list was already
     * cleared by search(). getString throws on a missing key, which ends the loop. Items added
     * before that point stay in the list, but notifyDataSetChanged is skipped. The flag is reset
     * at the end whether or not the parse succeeds.
     */
    void parseVideoJSONdata(String s) {
        try {
            JSONObject mainData = new JSONObject(s);
            final JSONArray mJsonArray = mainData.getJSONArray("Search_Video");
            for (int i = 0; i < mJsonArray.length(); i++) {
                final JSONObject mJsonObject = mJsonArray.getJSONObject(i);
                Feed feed = new Feed();
                feed.setObjectId(mJsonObject.getString("id"));
                feed.setUserName(mJsonObject.getString("main_username"));
                feed.setshrUsername(mJsonObject.getString("shr_username"));
                feed.setShare_video_id(mJsonObject.getString("share_video_id"));
                feed.setShare_user_id(mJsonObject.getString("share_user_id"));
                feed.setVideoDuration(mJsonObject.getString("time_duration"));
                feed.setUser_id(mJsonObject.getString("user_id"));
                feed.setType(mJsonObject.getString("type"));
                // optString gives an empty string when "sentiment" is missing, so only this field
                // may be absent without ending the parse.
                feed.setSentiment(mJsonObject.optString("sentiment"));
                // The image paths are rewritten by substring, e.g. ".../large/a.jpg" becomes
                // ".../small/a.jpg" here and the thumbnail becomes ".../medium/a.jpg" below. Paths
                // without "/large" are left unchanged.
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
                feed.setShareCount(mJsonObject.getString("share_count"));
                feed.setCh_id(mJsonObject.getString("ch_id"));
                feed.setUrl(mJsonObject.getString("url"));
                feed.setDescription(mJsonObject.getString("description"));
                final String loc = mJsonObject.getString("location");
                try {
                    // An empty location is skipped, so the location fields of the Feed are not
                    // set. Otherwise the value is parsed as JSON by getLocationDATA.
                    if (!loc.equalsIgnoreCase("")) {
                        try {
                            String[] locDATA = getLocationDATA(loc);
                            feed.setLocation(locDATA[0]);
                            feed.setLocLatitude(locDATA[1]);
                            feed.setLocLongitude(locDATA[2]);
                        } catch (Exception er) {
                            er.printStackTrace();
                        }
                    }
                } catch (Exception er) {
                    er.printStackTrace();
                }
                // Every search result is marked with isChain "0".
                feed.setisChain("0");

                userFeed.add(feed);
            }
            searchVideoAdap.notifyDataSetChanged();

        } catch (JSONException jex) {
            jex.printStackTrace();
        }
        isVideoSearchasynk = false;
    }

    /**
     * Runs the user search. Unlike the video search it does not touch the keyboard, and it builds
     * the URL from the id field.
     */
    private class searchUserByText extends AsyncTask<String, Void, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pbar.setVisibility(View.VISIBLE);
            isUserSearchasynk = true;
        }

        @Override
        protected String doInBackground(String... params) {

            return uploadFile(params[0]);
        }

        private String uploadFile(String searchText) {
            String contentAsString = "";
            HttpURLConnection conn = null;
            try {
                // The user id comes from the id field, which is loaded from preferences in
                // onCreateView and replaced by likeVideo.
                String url = "http://app-api.example/app_service/vab_api.php?do=SearchbyUserString&user_id="
                        + id + "&find=" + URLEncoder.encode(searchText, "UTF-8");
                Log.e("ExploreSearch", url);
                URL surl = new URL(url);
                conn = (HttpURLConnection) surl.openConnection();
                conn.connect();
                InputStream is = conn.getInputStream();

                contentAsString = Utils.responseServer(is);
                return contentAsString;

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
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The flag is cleared after parsing, so a search() call made during the parse still
            // counts this task as running.
            parseJSONdata(s);
            pbar.setVisibility(View.GONE);
            isUserSearchasynk = false;
        }


    }

    /**
     * Clears userFeed again and then adds one Feed for each element of "User_Details". Any
     * exception, including a NumberFormatException from the two parseInt calls, ends the loop. The
     * adapter is notified on both paths, so whatever was added before the error is shown.
     */
    void parseJSONdata(String s) {
        userFeed.clear();
        try {
            JSONObject mainData = new JSONObject(s);
            final JSONArray mJsonArray = mainData.getJSONArray("User_Details");
            for (int i = 0; i < mJsonArray.length(); i++) {
                JSONObject mJsonObject = mJsonArray.getJSONObject(i);
                Feed feed = new Feed();
                feed.setUser_id(mJsonObject.getString("user_id"));
                feed.setUserName(mJsonObject.getString("username"));
                feed.setTitle(mJsonObject.getString("first_name"));
                feed.setLast_name(mJsonObject.optString("last_name"));
                feed.setAboutMe(mJsonObject.getString("about_me"));
                feed.setProfile_image(mJsonObject.getString("imagepath"));
                // follow_status and private must be numeric strings: "1" becomes 1, while a
                // non-numeric value throws and stops the loop.
                feed.setFollowStatus(Integer.parseInt(mJsonObject.getString("follow_status")));
                feed.setIsPrivate(Integer.parseInt(mJsonObject.getString("private")));
                userFeed.add(feed);
            }
            searchUserAdap.notifyDataSetChanged();
        } catch (Exception e) {
            searchUserAdap.notifyDataSetChanged();
        }
    }


    /**
     * Picks the follow endpoint by type: 1 sends a follow request with result=1, 2 sends a private
     * follow request with result=2, and 0 unfollows. Any other type keeps the URL left by the
     * previous call, or an empty string on the first call; an empty URL fails as an IOException
     * inside the task. The position and the type are passed along as strings so that onPostExecute
     * can find and update the row.
     */
    public void followUSer(String fromUserID, int type, int pos, String toUserID) {

        if (type == 1) {
            followUrl = "http://app-api.example/app_service/new_app_service.php?do=Follow_request&from_id="
                    + fromUserID + "&to_id=" + toUserID + "&result=1";
        } else if (type == 2) {
            followUrl = "http://app-api.example/app_service/vab_api.php?do=Follow_request_private&from_id="
                    + fromUserID + "&to_id=" + toUserID + "&result=2";
        } else if (type == 0) {
            followUrl = "http://app-api.example/app_service/vab_api.php?do=unfollow&from_id=" + fromUserID
                    + "&to_id=" + toUserID;
        }

        new followUserAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                String.valueOf(pos),
                String.valueOf(type), followUrl);

    }

    /**
     * Returns a three-element array holding the response, the position and the type. On an
     * IOException the response slot stays null, so onPostExecute leaves the row unchanged but
     * still refreshes the adapter.
     */
    private class followUserAsync extends AsyncTask<String, Void, String[]> {
        @Override
        protected String[] doInBackground(String... params) {
            String[] contentAsString = new String[3];
            HttpURLConnection conn = null;
            try {
                String url = params[2];
                Log.e("followUserAsync", url);
                URL surl = new URL(url);
                conn = (HttpURLConnection) surl.openConnection();
                conn.connect();
                InputStream is = conn.getInputStream();
                contentAsString[0] = Utils.responseServer(is);
                contentAsString[1] = params[0];
                contentAsString[2] = params[1];
                return contentAsString;
            } catch (IOException io) {
                return contentAsString;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(String[] s) {
            super.onPostExecute(s);
            if (s[0] != null) {
                // The position is the index in userFeed at the time of the call. The row is made
                // clickable again and its follow status is set to the type, so type 2 stores
                // status 2.
                userFeed.get(Integer.parseInt(s[1])).setClickableView(true);
                userFeed.get(Integer.parseInt(s[1])).setFollowStatus(Integer.parseInt(s[2]));
            }
            searchUserAdap.notifyDataSetChanged();
        }
    }

    /**
     * Stores the id in the video_id field; the task reads that field only when doInBackground runs
     * on its worker thread.
     */
    public void viewCount(String id, int pos, int viewnum) {
        System.out.println("id " + id);
        video_id = id;
        feedPos = pos;
        new videoViewAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class videoViewAsync extends AsyncTask<Void, Integer, String> {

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
                String url = "http://app-api.example/app_service/new_v_api.php?do=video_view&video_id=" + video_id;
                Log.e(TAG, "" + url);
                URL surl = new URL(url);
                conn = (HttpURLConnection) surl.openConnection();
                conn.connect();
                InputStream is = conn.getInputStream();
                contentAsString = Utils.responseServer(is);
                return contentAsString;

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
         * The ResponseCode is parsed, but nothing in the UI changes. Parse errors, including those
         * from an empty response after an IOException, are swallowed.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                Boolean responecode = (jsonObject.getString("ResponseCode").matches("1")) ? true : false;
            } catch (Exception er) {

            }
        }
    }

    /**
     * Forwards to the host activity set in onCreateView; if onCreateView has not run yet, the
     * static listener may be null.
     */
    public void callCamera(String id) {
        cameraSelectedListener.cameraSelectedListener(id);
    }

    public void callProfile(String profileId) {
        profileSelectedListener.profileSelectedListener(profileId);
    }


    /**
     * Like videos if already not liked or unlike videos if already liked
     */
    public void likeVideo(String video_id, int pos, String index, String status, String id) {
        System.out.println("id " + video_id);
        this.video_id = video_id;
        feedPos = pos;
        this.index = index;
        this.id = id;
        likestatus = status;
        new LikeService().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * The field initializers run in the constructor on the calling thread, so each task keeps its
     * own values even if likeVideo is called again before it finishes.
     */
    private class LikeService extends AsyncTask<Void, Integer, String> {
        private final String likeVideoId = video_id;
        private final String likeUserId = id;
        private final String likeStatus = likestatus;
        private final int likePos = feedPos;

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
                String url = "http://app-api.example/app_service/new_app_service.php?do=Like&video_id="
                        + likeVideoId + "&user_id=" + likeUserId + "&status=" + likeStatus;
                Log.e("url", "" + url);
                URL surl = new URL(url);
                conn = (HttpURLConnection) surl.openConnection();
                conn.connect();
                InputStream is = conn.getInputStream();
                contentAsString = Utils.responseServer(is);
                return contentAsString;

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
                JSONObject jsonObject = new JSONObject(result);
                Boolean responecode = (jsonObject.getString("ResponseCode").matches("1")) ? true : false;
                // The row is updated only when ResponseCode is exactly "1" (matches needs a full
                // match) and the stored position still lies inside userFeed.
                if (responecode && likePos < userFeed.size()) {
                    int count = 0;
                    try {
                        count = Integer.parseInt(userFeed.get(likePos).getLikeCount());
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                    // The status is compared to "like" ignoring case, and any other value is
                    // treated as an unlike. A like raises the count, e.g. "5" becomes "6". An
                    // unlike lowers it but never below zero, so "0" stays "0".
                    if (likeStatus.equalsIgnoreCase("like")) {
                        userFeed.get(likePos).setIsLike("1");
                        count++;

                    } else {
                        userFeed.get(likePos).setIsLike("0");
                        if (count > 0) {
                            count--;
                        }
                    }
                    userFeed.get(likePos).setLikeCount(String.valueOf(count));
                    searchVideoAdap.notifyDataSetChanged();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds suggestedTags from "trending_hashtag" and fills the views. With fewer than twenty
     * tags, setHashTagsValues throws an IndexOutOfBoundsException that is caught here. For
     * example, with 15 tags t1 to t15 are set and t16 to t20 keep their earlier text. Tags beyond
     * twenty are ignored.
     */
    public void getTrendingTags(String result) {
        try {
            suggestedTags = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(result);
            final JSONArray mJsonArray = jsonObject.getJSONArray("trending_hashtag");
            for (int i = 0; i < mJsonArray.length(); i++) {
                JSONObject mJsonObject = mJsonArray.getJSONObject(i);
                suggestedTags.add(mJsonObject.getString("hash_tag"));
            }
            setHashTagsValues();
        } catch (JSONException | IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies tags 0 to 19 into t1 to t20 in order, so the click handler passes each view's tag to
     * ShowSelectedTagVideos.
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
     * Fetches the trending hashtags without any user id and hands the response to getTrendingTags
     * on the UI thread. On an IOException the response is an empty string, and the JSONException
     * it causes is caught there.
     */
    class ParseJSON extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return uploadFile();
        }

        @SuppressWarnings("deprecation")
        private String uploadFile() {
            String contentAsString = "";
            HttpURLConnection conn = null;
            try {
                String url = "http://app-api.example/app_service/vab_api.php?do=trending_hashtag";

                Log.e("url", "" + url);
                URL surl = new URL(url);
                conn = (HttpURLConnection) surl.openConnection();
                conn.connect();
                InputStream is = conn.getInputStream();

                contentAsString = Utils.responseServer(is);
                return contentAsString;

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
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            getTrendingTags(s);
        }
    }

    /**
     * Parses the location string as JSON with the keys NAME, LATITUDE and LONGITUDE. The fields
     * are read in order, and a missing key stops the reading. For example, if LATITUDE is absent,
     * the name is set and the latitude and longitude stay empty strings. The array always has
     * three entries, so the caller's indexes 0 to 2 are in range.
     */
    private String[] getLocationDATA(String locData) {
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

    /**
     * The caller supplies the complete URL; finalStatus is returned alongside the response in the
     * task's result array.
     */
    public void FollUSer(String Url, String finalStatus) {
        new FollowUnFollowRequestUser().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Url, finalStatus);
    }


    /**
     * Any exception is swallowed, and onPostExecute makes no change to the list or the views.
     */
    private class FollowUnFollowRequestUser extends AsyncTask<String, Void, String[]> {

        @Override
        protected String[] doInBackground(String... params) {
            String[] contentAsString = new String[2];
            HttpURLConnection conn = null;
            try {
                String URL_update = params[0];
                URL url = new URL(URL_update);
                Log.d(TAG, URL_update);
                conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                InputStream is = conn.getInputStream();
                contentAsString[0] = Utils.responseServer(is);
                contentAsString[1] = params[1];
                // The stream is closed here only on success; the finally block disconnects on
                // every path.
                if (is != null) is.close();
            } catch (Exception e) {

            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return contentAsString;
        }


        @Override
        protected void onPostExecute(String[] s) {
            super.onPostExecute(s);
        }
    }


}
