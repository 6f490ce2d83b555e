/*
 * Runs the app's main screen: a toolbar, a slide-in drawer menu added on top of the root layout, a
 * row of three toggle icons, and a content frame (main_frame) whose fragment is swapped on each
 * drawer or tab tap. Most navigation goes through onClick, because the toggle icons and openFeed
 * simulate clicks on drawer groups; each such path resets the shared toolbar chrome and then
 * replaces the fragment in main_frame. Background AsyncTasks report the active screen, fetch the
 * unread notification count for the drawer badge, post video shares and fetch chain video details.
 * Three broadcast receivers, registered in onStart, drive one shared upload progress bar, and the
 * static root field lets openFeed work without an activity reference.
 */
package com.dramevik.app.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dramevik.app.MyApplication;
import com.dramevik.app.R;
import com.dramevik.app.adapter.FeedAdapter;
import com.dramevik.app.common.ConnectionDetector;
import com.dramevik.app.fragments.CameraOneFragment;
import com.dramevik.app.fragments.ExploreCategory;
import com.dramevik.app.fragments.ExplorePopular;
import com.dramevik.app.fragments.ExploreSearch;
import com.dramevik.app.fragments.FeedFragment;
import com.dramevik.app.fragments.NotificationFragment;
import com.dramevik.app.fragments.SettingFragment;
import com.dramevik.app.fragments.UserProfile;
import com.dramevik.app.utils.Feed;
import com.dramevik.app.utils.MulliTextView;
import com.dramevik.app.utils.Utils;
import com.yalantis.guillotine.animation.GuillotineAnimation;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the profile and camera selection callbacks of several fragments, so those fragments
 * can ask this activity to put a UserProfile or CameraOneFragment into main_frame instead of
 * swapping fragments themselves.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, NotificationFragment.ProfileSelectedListener, ExploreSearch.ProfileSelectedListener, ExploreSearch.CameraSelectedListener, FeedFragment.CameraSelectedListener, ExplorePopular.ProfileSelectedListener, FeedFragment.ProfileSelectedListener {
    /**
     * Passed as the start delay to every drawer animation builder in this class, so all drawer
     * animations share the same timing.
     */
    private final static long RIPPLE_DURATION = 250;
    final String TAG = MainActivity.class.getSimpleName();
    /**
     * Default shared preferences; the stored user "id" is read from here for requests and the
     * profile screen, and "activeScreen" is written here on creation.
     */
    SharedPreferences prefs1;
    SharedPreferences.Editor editor;
    TextView createChallenge;
    /**
     * The three receivers are created and registered together in onStart and unregistered in
     * onDestroy; a non-null croppingReceiver marks that registration has already happened.
     */
    CroppingReceiver croppingReceiver;
    UploadingVideoReceiver uploadingVideoReceiver;
    UploadingFinalReceiver uploadingFinalReceiver;
    /**
     * Its maximum is set to 300 in onCreate, so every receiver's progress value is on a 0 to 300
     * scale.
     */
    ProgressBar progress_upload;
    MulliTextView tv_upload_progress;
    LinearLayout lay_upload_progress;
    /**
     * Last feed position passed in by upDateThumb or shareVideo.
     */
    int feedPos = 0;
    int notificationCount = 0;
    /**
     * These four fields are filled by shareVideo and read by ShareService when it builds its
     * request.
     */
    String video_id = "";
    String ids = "";
    String share_user_id = "";
    String index = "";
    /**
     * Replaced by shareVideo; ShareService reads the story, thumbnail URL and thumb image URL from
     * it.
     */
    Feed mFeed;
    Toolbar toolbar;
    /**
     * Hamburger view inside the inflated drawer layout; used as the close trigger of the drawer
     * animation.
     */
    View openVIEW;
    /**
     * Hamburger view in the toolbar; used as the open trigger of the drawer animation and also
     * routed to onClick.
     */
    View contentMenu;
    View guillotineMenu;
    TextView notifyText;
    CameraOneFragment cameraFragment;
    FeedFragment feedFragment;
    ImageView explr_popular, explr_category, explr_search;
    TextView toolbar_header;
    ImageView toggle_feed, toggle_cam, toggle_explore;
    /**
     * Static so openFeed and splToggleListener can reach the layout without an instance; holds the
     * root FrameLayout of the most recently created instance until onDestroy clears it.
     */
    static FrameLayout root;
    LinearLayout layout_explore_menus;
    /**
     * Set only by the openFragment extra value 44 and copied into NotificationFragment's arguments
     * each time notifications open.
     */
    Boolean isFollowRequest = false;
    /**
     * True for two seconds after the first back press; see onBackPressed.
     */
    private boolean doubleBackToExitPressedOnce;
    /**
     * Handles the three explore sub-tab icons; it is attached only to those three in onCreate,
     * each matching one case, so a fragment is always chosen before the transaction.
     */
    private View.OnClickListener subMenuClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Fragment fragment = null;
            switch (v.getId()) {
                case R.id.explr_popular:
                    MyApplication.getInstance().trackEvent("ToolTAB", "POPULAR", "Popular from tab clicked");
                    fragment = ExplorePopular.newInstance();
                    break;

                case R.id.explr_category:
                    MyApplication.getInstance().trackEvent("ToolTAB", "CATEGORY", "CATEGORY from tab clicked");
                    fragment = ExploreCategory.newInstance();
                    break;

                case R.id.explr_search:
                    MyApplication.getInstance().trackEvent("ToolTAB", "SEARCH", "SEARCH from tab clicked");
                    fragment = ExploreSearch.newInstance();
                    break;
            }
            // Updates the icon highlights and underline bars before the fragment is swapped in.
            resetViews(v);
            FragmentManager fragmentManager = MainActivity.this.getFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.main_frame, fragment).commit();
        }
    };
    /**
     * The toggle icons do not replace fragments themselves; they click the matching drawer group,
     * so onClick runs the same path as the drawer and header text, icon highlight and drawer state
     * stay consistent.
     */
    private View.OnClickListener splToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.toggle_feed:
                    MainActivity.root.findViewById(R.id.feed_group).performClick();
                    MyApplication.getInstance().trackEvent("ToolTAB", "FEED", "FEED from Tab clicked");
                    break;
                case R.id.toggle_explore:
                    MainActivity.root.findViewById(R.id.explore_grp).performClick();
                    MyApplication.getInstance().trackEvent("ToolTAB", "EXPLORE", "EXPLORE from Tab clicked");
                    break;
                case R.id.toggle_cam:
                    MainActivity.root.findViewById(R.id.cam_grp).performClick();
                    MyApplication.getInstance().trackEvent("ToolTAB", "CAMERA", "CAMERA from Tab clicked");
                    break;
            }
        }
    };


    /**
     * Lets other classes return to the feed; does nothing while root is null, that is before
     * onCreate runs or after onDestroy has cleared it.
     */
    public static void openFeed() {
        if (root != null) {
            root.findViewById(R.id.feed_group).performClick();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        prefs1 = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs1.edit();
        // commit writes the value synchronously; the same screen number 5 is reported to the
        // server by UploadActiveScreen below.
        editor.putInt("activeScreen", 5);
        editor.commit();

        // Must be assigned before any root.findViewById call further down, including those in
        // initiLay and cameraInitialized.
        root = (FrameLayout) findViewById(R.id.root);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        Utils.isCountDone = true;

        explr_popular = (ImageView) findViewById(R.id.explr_popular);
        explr_category = (ImageView) findViewById(R.id.explr_category);
        explr_search = (ImageView) findViewById(R.id.explr_search);

        explr_popular.setOnClickListener(subMenuClick);
        explr_category.setOnClickListener(subMenuClick);
        explr_search.setOnClickListener(subMenuClick);

        mFeed = new Feed();
        toolbar_header = (TextView) findViewById(R.id.toolbar_header);
        contentMenu = findViewById(R.id.content_hamburger);
        contentMenu.setOnClickListener(this);

        toggle_feed = (ImageView) root.findViewById(R.id.toggle_feed);
        toggle_cam = (ImageView) root.findViewById(R.id.toggle_cam);
        toggle_explore = (ImageView) root.findViewById(R.id.toggle_explore);
        layout_explore_menus  = (LinearLayout)root.findViewById(R.id.layout_explore_menus);
        toggle_feed.setOnClickListener(splToggleListener);
        toggle_cam.setOnClickListener(splToggleListener);
        toggle_explore.setOnClickListener(splToggleListener);


        createChallenge = (TextView) findViewById(R.id.create_challenge);

        // The connection check only shows a toast; setup continues either way so offline editing
        // stays reachable.
        ConnectionDetector cn;
        Boolean isInternet;
        cn = new ConnectionDetector(this);
        isInternet = cn.isConnectingToInternet();
        if (!isInternet) {
            Toast.makeText(getApplicationContext(), "Internet not available, But you can still use editing features", Toast.LENGTH_SHORT).show();
        }

        lay_upload_progress = (LinearLayout) findViewById(R.id.lay_upload_progress);
        tv_upload_progress = (MulliTextView) findViewById(R.id.tv_upload_progress);
        progress_upload = (ProgressBar) findViewById(R.id.progress_upload);
        // Progress starts at 0 with an empty label; the receivers send values on this 300 scale,
        // so a value of 120 fills the bar to 40 percent.
        progress_upload.setMax(300);
        tv_upload_progress.setText("");
        progress_upload.setProgress(0);


        // Falls back to an empty id when none is stored; the request is sent regardless.
        String userID = prefs1.getString("id", "");
        // execute runs this task on AsyncTask's serial executor, while NotifySeenCount and
        // ShareService are started on the thread pool.
        new UploadActiveScreen().execute(userID, "5");

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle("");
        }
        // initiLay must run first: it inflates the drawer, attaches the group click listeners and
        // creates feedFragment or cameraFragment, all of which cameraInitialized relies on when it
        // clicks groups or installs feedFragment.
        initiLay();
        cameraInitialized();
    }

    /**
     * Chooses the first screen. If the participate flag is set it clicks the camera group,
     * otherwise it installs the feedFragment created in initiLay; then the launching intent's
     * openFragment extra may override it, for example 3 installs the feed first and then replaces
     * it with the own profile.
     */
    private void cameraInitialized() {
        FragmentManager fm = getFragmentManager();
        toolbar_header.setVisibility(View.VISIBLE);
        Utils.appfont(toolbar_header, this);
        toolbar_header.setText(getResources().getString(R.string.feed));
        // Runs on the thread pool, in parallel with UploadActiveScreen queued on the serial
        // executor; its result fills the notification badge.
        new NotifySeenCount().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        if (Utils.getParticipateStatus()) {

            root.findViewById(R.id.cam_grp).performClick();
        } else {
            fm.beginTransaction().replace(R.id.main_frame, feedFragment).commit();
        }
        // Open the screen requested by the launching intent
        int openFrag = getIntent().getIntExtra("openFragment", 0);
        if (openFrag == 2) {
            root.findViewById(R.id.feed_group).performClick();
        } else if (openFrag == 3) {
            root.findViewById(R.id.profile_grp).performClick();
        } else if (openFrag == 5) {
            root.findViewById(R.id.cam_grp).performClick();
        } else if (openFrag == 4) {
            root.findViewById(R.id.notify_grp).performClick();
        } else if (openFrag == 44) {
            // Set before the click so onClick puts it into the NotificationFragment bundle.
            isFollowRequest = true;
            root.findViewById(R.id.notify_grp).performClick();
            root.findViewById(R.id.notify_grp).performClick();
        }
    }

    /**
     * Builds a guillotine animation that binds openView as the opener and closeView as the closer
     * of the shared guillotineMenu, closed at start and moving the toolbar with it.
     */
    private void drawerRipple(View openView, View closeView) {
        new GuillotineAnimation.GuillotineBuilder(guillotineMenu, openView, closeView)
                .setStartDelay(RIPPLE_DURATION)
                .setActionBarViewForAnimation(toolbar)
                .setClosedOnStart(true)
                .build();
    }

    private void resetDrawerRipple(View openView, View closeView) {
        new GuillotineAnimation.GuillotineBuilder(guillotineMenu, openView, closeView)
                .setStartDelay(RIPPLE_DURATION)
                .setActionBarViewForAnimation(toolbar)
                .setClosedOnStart(true)
                .build();

    }

    /**
     * Rebuilds the drawer animations after a navigation click: first pairing the clicked view with
     * the drawer's hamburger, then pairing the drawer's hamburger with the toolbar hamburger, the
     * same pair initiLay sets up.
     */
    private void resetDrawerState(View v) {
        drawerRipple(v, openVIEW);
        resetDrawerRipple(openVIEW, contentMenu);

    }

    /*
    Drawer Menu inflater method
    */
    private void initiLay() {
        // Inflated without a parent and then added as the last child of the root FrameLayout, so
        // it is drawn above the rest of the content.
        guillotineMenu = LayoutInflater.from(this).inflate(R.layout.slidinglayout, null);
        openVIEW = guillotineMenu.findViewById(R.id.guillotine_hamburger);
        root.addView(guillotineMenu);
        drawerRipple(openVIEW, contentMenu);
        // Must follow addView, because applyListener finds the drawer groups through root.
        applyListener();
        // Only one of cameraFragment and feedFragment is created, based on the same flag that
        // cameraInitialized checks; feedFragment is used there only in the branch where the flag
        // is false.
        if(Utils.getParticipateStatus()) {
            cameraFragment = new CameraOneFragment();
            toggle_cam.setImageResource(R.drawable.camera_selected);
        } else {
            feedFragment = new FeedFragment();
            toggle_feed.setImageResource(R.drawable.feed_selected);
        }
    }

    /**
     * Routes six drawer groups to this activity's onClick and gives challenges and chat their own
     * listeners, which start activities instead of replacing the fragment. It is called again
     * after navigations; setOnClickListener replaces any previous listener, so listeners do not
     * stack.
     */
    private void applyListener() {
        root.findViewById(R.id.cam_grp).setOnClickListener(this);
        root.findViewById(R.id.feed_group).setOnClickListener(this);
        root.findViewById(R.id.explore_grp).setOnClickListener(this);
        root.findViewById(R.id.notify_grp).setOnClickListener(this);
        root.findViewById(R.id.profile_grp).setOnClickListener(this);
        root.findViewById(R.id.settings_group).setOnClickListener(this);

        root.findViewById(R.id.challenges_grp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, OpenChallengesListActivity.class);
                startActivity(i);
                MyApplication.getInstance().trackEvent("DRAWER", "CHALLENGES", "CHALLENGES from drawer clicked");
            }
        });
        root.findViewById(R.id.chat_grp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getInstance().trackEvent("DRAWER", "CHAT", "Chats from drawer clicked");
                Intent i = new Intent(MainActivity.this, ChatUsersActivity.class);
                startActivity(i);
            }
        });

    }

    /**
     * True while a camera screen is shown; every receiver hides the upload bar while it is set.
     * onClick resets it at the start of each navigation, and the camera paths set it again.
     */
    Boolean hideProgr = false;

    /**
     * Resets the shared chrome first (header shown, explore sub-menu hidden, all toggles
     * unselected, top view shown, padded view and challenge button hidden), then lets the matching
     * case set the header, highlight and fragment. Afterwards it rebinds listeners and the drawer
     * animation, and replaces main_frame only if a fragment was chosen.
     */
    @Override
    public void onClick(View v) {
        Fragment fragment = null;
        toolbar_header.setVisibility(View.VISIBLE);
        Utils.appfont(toolbar_header, this);
        hideProgr = false;
        layout_explore_menus.setVisibility(View.GONE);
        // Clears all three toggle highlights; the feed, camera and explore cases set one again,
        // while notifications, profile and settings leave all three unselected.
        toggleViews();
        findViewById(R.id.frame_layout_top_view).setVisibility(View.VISIBLE);
        findViewById(R.id.frame_layout_padded_view).setVisibility(View.GONE);
        toggle_feed.setVisibility(View.VISIBLE);
        toggle_cam.setVisibility(View.VISIBLE);
        toggle_explore.setVisibility(View.VISIBLE);
        createChallenge.setVisibility(View.GONE);
        switch (v.getId()) {
            case R.id.feed_group:
                MyApplication.getInstance().trackEvent("DRAWER", "FEED", "FEED from drawer clicked");
                toolbar_header.setText(getResources().getString(R.string.feed));
                toggle_feed.setImageResource(R.drawable.feed_selected);
                FeedFragment fragment1 = new FeedFragment();
                fragment = FeedFragment.newInstance();
                break;

            case R.id.cam_grp:
                MyApplication.getInstance().trackEvent("DRAWER", "CAMERA", "CAMERA from drawer clicked");
                // Clears the participate flag once the camera opens, so later checks of
                // Utils.getParticipateStatus, such as in initiLay and cameraInitialized, see
                // false.
                Utils.setParticipateStatus(false);
                findViewById(R.id.frame_layout_top_view).setVisibility(View.GONE);


                toolbar_header.setText(getResources().getString(R.string.camera));
                toggle_cam.setImageResource(R.drawable.camera_selected);
                hideProgr = true;
                // From API 23 a new instance is created directly; on older releases
                // CameraOneFragment.removeCamera runs first, and any exception it throws is
                // ignored so the camera screen still opens.
                if(Build.VERSION.SDK_INT > 22){
                    fragment = CameraOneFragment.newInstance();
                }else {
                    try {
                        CameraOneFragment.removeCamera();
                    }catch (Exception e){
                    }
                    fragment = CameraOneFragment.newInstance();

                }
                break;

            case R.id.explore_grp:
                MyApplication.getInstance().trackEvent("DRAWER", "EXPLORE", "EXPLORE from drawer clicked");
                // Leaves only the popular underline bar visible, matching ExplorePopular, which is
                // installed as the default explore sub-screen.
                resetRootsTwo();
                layout_explore_menus .setVisibility(View.VISIBLE);
                findViewById(R.id.frame_layout_padded_view).setVisibility(View.VISIBLE);
                root.findViewById(R.id.view_bar_popular).setVisibility(View.VISIBLE);
                toolbar_header.setText(getResources().getString(R.string.explore));
                toggle_explore.setImageResource(R.drawable.explore_selected);
                fragment = ExplorePopular.newInstance();
                break;

            case R.id.notify_grp:
                // Opening notifications clears the unread badge text.
                notifyText = (TextView) findViewById(R.id.notifyText);
                notifyText.setText("");
                toolbar_header.setText(getResources().getString(R.string.notification));
                MyApplication.getInstance().trackEvent("DRAWER", "NOTIFICATION", "NOTIFICATION from drawer clicked");
                Bundle myBundle = new Bundle();
                myBundle.putBoolean("isFollowRequest", isFollowRequest);
                fragment = new NotificationFragment();
                fragment.setArguments(myBundle);
                break;

            case R.id.profile_grp:
                toolbar_header.setText(getResources().getString(R.string.profile));
                MyApplication.getInstance().trackEvent("DRAWER", "PROFILE", "PROFILE from drawer clicked");
                // Uses the stored own id and sets itsME, unlike profileSelectedListener, which
                // passes only the chosen user's id.
                String id = prefs1.getString("id", "");
                Bundle bundle = new Bundle();
                bundle.putString("userID", id);
                bundle.putBoolean("itsME", true);
                fragment = new UserProfile();
                fragment.setArguments(bundle);
                break;

            case R.id.challenges_grp:
                Intent i = new Intent(MainActivity.this, OpenChallengesListActivity.class);
                startActivity(i);
                MyApplication.getInstance().trackEvent("DRAWER", "CHALLENGES", "CHALLENGES from drawer clicked");
                break;

            case R.id.settings_group:
                toolbar_header.setText(getResources().getString(R.string.settings));
                MyApplication.getInstance().trackEvent("DRAWER", "SETTING", "SETTING from drawer clicked");
                fragment = SettingFragment.newInstance();
                break;
        }
        applyListener();
        resetDrawerState(v);

        // The challenges case starts an activity and leaves fragment null, so main_frame is left
        // unchanged.
        if (fragment != null) {
            FragmentManager fragmentManager = MainActivity.this.getFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.main_frame, fragment).commit();
        }
    }

    /**
     * Unselects all three explore icons and hides all underline bars, then highlights the clicked
     * one; for example clicking explr_search sets search_sel and shows only view_bar_search.
     */
    private void resetViews(View view) {
        explr_popular.setImageResource(R.drawable.popular_unselc);
        explr_search.setImageResource(R.drawable.search_unselc);
        explr_category.setImageResource(R.drawable.recent_unselc);
        resetRoots();
        findViewById(R.id.frame_layout_padded_view).setVisibility(View.VISIBLE);
        switch (view.getId()) {
            case R.id.explr_popular:
                explr_popular.setImageResource(R.drawable.popular_sel);
                root.findViewById(R.id.view_bar_popular).setVisibility(View.VISIBLE);
                break;

            case R.id.explr_category:
                explr_category.setImageResource(R.drawable.recent_sel);
                root.findViewById(R.id.view_bar_recent).setVisibility(View.VISIBLE);
                break;

            case R.id.explr_search:
                explr_search.setImageResource(R.drawable.search_sel);
                root.findViewById(R.id.view_bar_search).setVisibility(View.VISIBLE);
                break;
        }
    }

    private void resetRoots() {
        root.findViewById(R.id.view_bar_recent).setVisibility(View.GONE);
        root.findViewById(R.id.view_bar_search).setVisibility(View.GONE);
        root.findViewById(R.id.view_bar_popular).setVisibility(View.GONE);
    }
    /**
     * Differs from resetRoots only in leaving the popular bar visible.
     */
    private void resetRootsTwo() {
        root.findViewById(R.id.view_bar_recent).setVisibility(View.GONE);
        root.findViewById(R.id.view_bar_search).setVisibility(View.GONE);
        root.findViewById(R.id.view_bar_popular).setVisibility(View.VISIBLE);
    }

    /**
     * Fetches the unread notification count in the background, then on the UI thread parses
     * ResponseCode; for "1" it stores the count and shows it in the badge only when it is above
     * zero, so a count of "7" shows 7 and "0" leaves the badge as it is.
     */
    private class NotifySeenCount extends AsyncTask<Void, Integer, String> {

        @Override
        protected String doInBackground(Void... params) {
            return uploadFile();

        }

        // Fetches the unread notification count on a background thread
        private String uploadFile() {
            // Stays empty if the request fails; new JSONObject then throws a JSONException on the
            // empty text, which onPostExecute catches, so nothing is updated.
            String contentAsString = "";
            String id = prefs1.getString("id", "");
            HttpURLConnection conn = null;
            InputStream is = null;
            try {
                String URL_update = "http://app-server.example/app/new_v_api.php?do=notification_cart_count&user_id=" + id;
                Log.d(TAG, URL_update);
                URL url = new URL(URL_update);
                conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                // For error status codes HttpURLConnection's getInputStream throws an IOException,
                // which lands in the catch below and leaves the result empty.
                int response = conn.getResponseCode();

                is = conn.getInputStream();
                contentAsString = Utils.responseServer(is);

            } catch (Exception er) {
                er.printStackTrace();
            } finally {
                // Runs on success and failure alike, closing the stream and the connection.
                Utils.closeQuietly(is, conn);
            }
            return contentAsString;
        }

        @Override
        protected void onPostExecute(String result) {
            String res = "";
            String count = "";
            try {
                JSONObject responsejson = new JSONObject(result);
                if (responsejson.has("ResponseCode")) {
                    res = responsejson.getString("ResponseCode");

                    if (res.equalsIgnoreCase("1")) {
                        count = responsejson.getString("NotificationCount");
                        MainActivity.this.setNotificationCount(Integer.parseInt(count));
                        Log.i(TAG, "count" + Integer.parseInt(count));
                        if (Integer.parseInt(count) > 0) {
                            notifyText = (TextView) findViewById(R.id.notifyText);
                            notifyText.setText(count);
                        }
                    } else if (res.equalsIgnoreCase("3")) {
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();

            }

            super.onPostExecute(result);
        }
    }


    /**
     * Called by the feed, notification, popular and search fragments to show another user's
     * profile; it replaces main_frame directly, so toggle highlights and drawer animations are
     * left as they were.
     */
    @Override
    public void profileSelectedListener(String userID) {
        toolbar_header.setText("PROFILE");
        applyListener();
        String id = userID;
        Bundle bundle = new Bundle();
        bundle.putString("userID", id);
        UserProfile userProfile = new UserProfile();
        userProfile.setArguments(bundle);
        FragmentManager fragmentManager = MainActivity.this.getFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.main_frame, userProfile).commit();
    }

    /**
     * Called by the feed and search fragments to open the camera for a given video; the id is
     * passed through the fragment arguments, and hideProgr is set so upload progress stays hidden
     * on this screen.
     */
    @Override
    public void cameraSelectedListener(String video_id) {
        Utils.appfont(toolbar_header, this);
        toolbar_header.setText("CAMERA");
        applyListener();
        String id = video_id;
        Bundle bundle = new Bundle();
        bundle.putString("video_id", id);
        Fragment camFragment;
        if(Build.VERSION.SDK_INT > 22) {
            camFragment = new CameraOneFragment();
        }else {
            camFragment = new CameraOneFragment();
        }
        hideProgr = true;
        camFragment.setArguments(bundle);
        FragmentManager fragmentManager = MainActivity.this.getFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.main_frame, camFragment).commit();
    }

    /**
     * The first press arms the flag and shows a toast; a second press within 2000 milliseconds
     * falls through to the default back handling, and the posted Runnable disarms the flag after
     * that delay.
     */
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();

        } else {
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit Testify", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * Records the feed position passed in by the caller.
     */
    public void upDateThumb(String vID, int pos) {
        feedPos = pos;
        Boolean isnotInternet = prefs1.getBoolean("isnotInternet", false);
    }

    /**
     * Values above 999 become whole thousands with a "k" suffix using integer division, so "1500"
     * becomes "1k" and "999" is returned unchanged.
     */
    private String numberFormat(String inNo) {
        String outNo = inNo;
        long tempNo = Integer.parseInt(outNo);
        if (tempNo > 999) {
            outNo = String.valueOf(tempNo / 1000) + "k";
        } else if (tempNo > 99999) {
            outNo = String.valueOf(tempNo / 100000) + "M";
        }
        return outNo;
    }

    /**
     * Stores the share details in fields and starts ShareService, which reads those fields when
     * its background work runs rather than when it is started.
     */
    public void shareVideo(String video_id, int pos, String user_id, String index, Feed mFeed, String id) {
        this.video_id = video_id;
        this.share_user_id = user_id;
        this.mFeed = mFeed;
        this.feedPos = pos;
        this.index = index;
        this.ids = id;
        new ShareService().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class ShareService extends AsyncTask<Void, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected String doInBackground(Void... params) {
            return uploadFile();

        }

        // Sends the share request on a background thread
        private String uploadFile() {
            String contentAsString = "";
            HttpURLConnection conn = null;
            InputStream is = null;
            try {
                // URLEncoder turns spaces into '+', so they are rewritten to %20; a story of "a b"
                // is sent as "a%20b". The other values are appended to the query as they are.
                String story_ = URLEncoder.encode(mFeed.getStory(), "UTF-8").replace("+", "%20");
                String URL_update = "http://app-server.example/app/new_app_service.php?do=InsertShareVideos&share_video_id=" + video_id + "&share_user_id=" + share_user_id + "&video_path=" + mFeed.getThumbnailUrl() + "&story=" + story_ + "&user_id=" + ids + "&thumb_path=" + mFeed.getThumbImageUrl();
                Log.d("URL", URL_update);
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

        /**
         * Whenever ResponseCode is present, the time, refresh and regestration_id keys must also
         * exist; getString throws a JSONException for a missing key, which is caught here, so the
         * toast below is then skipped.
         */
        @Override
        protected void onPostExecute(String result) {
            try {

                JSONObject responsejson = new JSONObject(result);
                String res = "";
                if (responsejson.has("ResponseCode")) {
                    res = responsejson.getString("ResponseCode");
                    String time = responsejson.getString("time");
                    String refresh = responsejson.getString("refresh");
                    String regUrl = responsejson.getString("regestration_id");

                    if (res.equalsIgnoreCase("1")) {
                    } else if (res.equalsIgnoreCase("3")) {
                        // ResponseCode "3" means the video was already shared; "1" shows nothing.
                        Toast.makeText(getApplicationContext(), "You have already shared this video", Toast.LENGTH_SHORT).show();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();

            }

            super.onPostExecute(result);
        }
    }

    /**
     * Takes a video id and a feed position as strings, fetches the chain video details and hands
     * the video path, user name and image path to FeedFragment.refreshThumb for that position.
     */
    private class UPdateChainThumb extends AsyncTask<String, Integer, String[]> {


        @Override
        protected String[] doInBackground(String... params) {


            String SetServerString[] = new String[2];
            // The position is copied before the request, so it is returned even when the request
            // fails.
            SetServerString[1] = params[1];
            HttpURLConnection conn = null;
            try {

                String url = "http://app-server.example/app/new_v_api.php?do=video_detailby_id&video_id=" + params[0];

                URL surl = new URL(url);
                conn = (HttpURLConnection) surl.openConnection();

                conn.connect();
                // Read the server response
                InputStream in = conn.getInputStream();
                SetServerString[0] = Utils.responseServer(in);


            } catch (IOException io) {
                io.printStackTrace();

            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }


            return SetServerString;
        }

        @Override
        protected void onPostExecute(String[] s) {
            super.onPostExecute(s);
            String video_path = "", user_imagepath = "", response_video_id = "", user_id = "", thumb_path = "", story = "", tag_names = "", view = "", user_name = "";
            JSONObject parentJsonObject = null;
            JSONObject childJsonObject = null;
            // Defaults to "1" and the other fields to empty strings when ResponseCode is not "1".
            user_imagepath = "1";
            try {
                parentJsonObject = new JSONObject(s[0]);
                if (parentJsonObject.getString("ResponseCode").equalsIgnoreCase("1")) {

                    childJsonObject = parentJsonObject.getJSONObject("chain_video_details");
                    response_video_id = childJsonObject.getString("video_id");
                    user_id = childJsonObject.getString("user_id");
                    video_path = childJsonObject.getString("video_path");
                    thumb_path = childJsonObject.getString("thumb_path");
                    story = childJsonObject.getString("story");
                    tag_names = childJsonObject.getString("tag_names");
                    view = childJsonObject.getString("view");
                    user_imagepath = childJsonObject.getString("user_imagepath");
                    user_name = childJsonObject.getString("main_username");
                }
            } catch (JSONException je) {
                je.printStackTrace();
            }

            FeedFragment mFeedFragment = new FeedFragment();
            // The position string is parsed back to an int, so "4" refreshes position 4.
            mFeedFragment.refreshThumb(Integer.parseInt(s[1]), video_path, user_name, user_imagepath);
        }
    }

    /**
     * Both branches forward the result to the static CameraOneFragment.fbData and to a FeedAdapter
     * built with this activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Utils.isCameraOne) {
            CameraOneFragment.fbData(requestCode, resultCode, data);
            new FeedAdapter(MainActivity.this, null).fbData(requestCode, resultCode, data);
        } else {
            CameraOneFragment.fbData(requestCode, resultCode, data);
            new FeedAdapter(MainActivity.this, null).fbData(requestCode, resultCode, data);
        }
    }

    /**
     * Sets all three toggle icons to their unselected images; callers then highlight at most one.
     */
    private void toggleViews() {
        toggle_feed.setImageResource(R.drawable.feed_unselected);
        toggle_cam.setImageResource(R.drawable.camera__unselected);
        toggle_explore.setImageResource(R.drawable.explore_unselected);
    }

    /**
     * Registers the three receivers only once: onStop does not unregister them, so on a later
     * onStart croppingReceiver is non-null and the method returns early, avoiding a second
     * registration.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (croppingReceiver != null) {
            return;
        }
        croppingReceiver = new CroppingReceiver();
        IntentFilter intentFilter_update = new IntentFilter("com.dramevik.app.MyService.CroppingService");
        // A broadcast matches only if all of its categories are in the filter, so adding
        // CATEGORY_DEFAULT lets broadcasts carrying that category reach the receiver.
        intentFilter_update.addCategory(Intent.CATEGORY_DEFAULT);

        registerReceiver(croppingReceiver, intentFilter_update);

        uploadingVideoReceiver = new UploadingVideoReceiver();
        IntentFilter intentFilter_update1 = new IntentFilter("com.dramevik.app.MyService.UploadingVideoService");
        intentFilter_update1.addCategory(Intent.CATEGORY_DEFAULT);

        registerReceiver(uploadingVideoReceiver, intentFilter_update1);

        uploadingFinalReceiver = new UploadingFinalReceiver();
        IntentFilter intentFilter_update2 = new IntentFilter("com.dramevik.app.MyService.UploadingFinalService");
        intentFilter_update2.addCategory(Intent.CATEGORY_DEFAULT);

        registerReceiver(uploadingFinalReceiver, intentFilter_update2);
    }

    /**
     * Unregisters the receivers registered in onStart, then clears the static root only if it
     * still points at this instance's view, so a newer instance's root is not wiped when an older
     * one is destroyed later.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(croppingReceiver);
        unregisterReceiver(uploadingVideoReceiver);
        unregisterReceiver(uploadingFinalReceiver);
        if (root == findViewById(R.id.root)) {
            root = null;
        }
        super.onDestroy();
        Utils.setParticipateStatus(false);
        Utils.cacheDeleteFolder();
    }

    /**
     * Deletes the app cache directory through deleteDir and shows the boolean result in a toast.
     */
    private void deleteCacheFolder() {
        File dir = getApplicationContext().getCacheDir();
        if (dir != null && dir.isDirectory()) {
            boolean result = deleteDir(dir);
            Toast.makeText(this, result + "", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Deletes depth-first and stops at the first failure, returning false; for cache/a/b.txt it
     * deletes b.txt, then a, then cache. A plain file skips the loop and is deleted directly.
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
     * Reports the active screen for the given user id; there is no onPostExecute override, so the
     * response body is discarded.
     */
    private class UploadActiveScreen extends AsyncTask<String, Integer, String> {
        String SetServerString = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected String doInBackground(String... params) {
            return uploadScreen(params[0], params[1]);
        }

        private String uploadScreen(String uID, String al) {
            String contentAsString = "";
            HttpURLConnection conn = null;
            InputStream is = null;
            try {
                String URL_update = "http://app-server.example/app/new_v_api.php?do=active_screen&user_id=" + uID + "&screen=5";
                Log.d(TAG, URL_update);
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


    }

    /**
     * Maps EXTRA_UPLOAD_PRO on the 300 scale: 0 or a missing extra hides the bar, 1 to 239 shows
     * it with that progress and "Uploading", 240 to 298 fills it to 300 with "Finishing Up", and
     * any other value, or any value while hideProgr is true, hides it.
     */
    private class CroppingReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int progPerc = intent.getIntExtra("EXTRA_UPLOAD_PRO", 0);
            if (progPerc == 0) {
                lay_upload_progress.setVisibility(View.GONE);

            } else if (progPerc > 0 && progPerc < 299&& !hideProgr) {
                if (progPerc >= 240) {
                    tv_upload_progress.setText("Finishing Up");
                    progress_upload.setProgress(300);
                } else {
                    progress_upload.setProgress(progPerc);
                    tv_upload_progress.setText("Uploading");
                }
                lay_upload_progress.setVisibility(View.VISIBLE);
            } else {
                lay_upload_progress.setVisibility(View.GONE);
            }


        }


    }

    /**
     * Applies the same mapping as CroppingReceiver for the uploading video broadcast; all three
     * receivers share one bar, so the latest broadcast sets its state.
     */
    private class UploadingVideoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int progPerc = intent.getIntExtra("EXTRA_UPLOAD_PRO", 0);
            if (progPerc == 0) {
                lay_upload_progress.setVisibility(View.GONE);

            } else if (progPerc > 0 && progPerc < 299&& !hideProgr) {
                if (progPerc >= 240) {
                    tv_upload_progress.setText("Finishing Up");
                    progress_upload.setProgress(300);
                } else {
                    progress_upload.setProgress(progPerc);
                    tv_upload_progress.setText("Uploading");
                }
                lay_upload_progress.setVisibility(View.VISIBLE);
            } else {
                lay_upload_progress.setVisibility(View.GONE);
            }


        }

    }

    /**
     * Same mapping again for the final upload broadcast.
     */
    private class UploadingFinalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int progPerc = intent.getIntExtra("EXTRA_UPLOAD_PRO", 0);
            if (progPerc == 0) {
                lay_upload_progress.setVisibility(View.GONE);

            } else if (progPerc > 0 && progPerc < 299&& !hideProgr) {
                if (progPerc >= 240) {
                    tv_upload_progress.setText("Finishing Up");
                    progress_upload.setProgress(300);
                } else {
                    progress_upload.setProgress(progPerc);
                    tv_upload_progress.setText("Uploading");
                }
                lay_upload_progress.setVisibility(View.VISIBLE);
            } else {
                lay_upload_progress.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Requires notifyText to have been looked up already, which happens in onClick's notification
     * case or when NotifySeenCount shows a positive count.
     */
    public void changeNotifyText() {
        notifyText.setText("");
    }

    /**
     * Returns the count last stored by NotifySeenCount, or 0 before it has stored one.
     */
    public int getNotificationCount() {
        return notificationCount;
    }

    public void setNotificationCount(int count) {
        this.notificationCount = count;
    }

    /**
     * Leaves the receivers registered; they stay active until onDestroy unregisters them.
     */
    @Override
    public void onStop() {
        super.onStop();

    }

}
