/*
 * Binds a list of Feed records into RecyclerView rows, each showing a video post with its author,
 * story, hashtag labels, counters, location and action icons, and each row owns a video player.
 * onBindViewHolder fills a CustomViewHolder from the Feed at that position and stores the position
 * as a tag on clickable views, so most listeners look up the current Feed again when tapped. For
 * non-chain posts it also starts inline playback through a caching proxy URL. The holder manages
 * its player: it prepares on bind or when its surface appears, releases on recycle or surface
 * loss, and keeps the playback position in between. Liking, following, deleting and view counting
 * go to FeedFragment methods, while a Facebook login callback and fbData drive posting an app
 * link.
 */
package com.dramevik.app.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.danikula.videocache.HttpProxyCacheServer;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecUtil;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.drm.UnsupportedDrmException;
import com.google.android.exoplayer.util.DebugTextViewHelper;
import com.google.android.exoplayer.util.Util;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.squareup.picasso.Picasso;
import com.dramevik.app.ExprtService.ExportService;
import com.dramevik.app.MyApplication;
import com.dramevik.app.PlayerSupport.EventLogger;
import com.dramevik.app.PlayerSupport.ExtractorRendererBuilder;
import com.dramevik.app.PlayerSupport.PlayerListener;
import com.dramevik.app.R;
import com.dramevik.app.activities.CommentActivity;
import com.dramevik.app.activities.ExportVideoActivity;
import com.dramevik.app.activities.InviteActivity;
import com.dramevik.app.activities.LikeListActivity;
import com.dramevik.app.activities.MainActivity;
import com.dramevik.app.activities.ProfileActivity;
import com.dramevik.app.activities.ShareVideos;
import com.dramevik.app.activities.ShowSelectedTagVideos;
import com.dramevik.app.fragments.FeedFragment;
import com.dramevik.app.utils.Feed;
import com.dramevik.app.utils.ProxyFactory;
import com.dramevik.app.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;

/**
 * The adapter keeps the caller's ffFeed reference as-is and reads it by position at bind time and
 * again at click time, so the list and the rows only agree if the caller notifies the adapter
 * after changing it.
 */
public class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.CustomViewHolder> {

    /**
     * Cache proxy obtained once in the constructor; each non-chain video address is rewritten
     * through it before it reaches the player.
     */
    HttpProxyCacheServer proxy;
    private LayoutInflater inflater;
    private List<Feed> ffFeed;
    SharedPreferences prefs1;
    OkHttpClient client;
    Activity context;
    Boolean isFirstTimeVideoPlaying;
    String video_user_id;
    /**
     * Read from default preferences when position 0 is bound; false means the one-time made-my-day
     * overlay has not been shown yet.
     */
    private boolean isFirstTimeLogin;
    SharedPreferences.Editor editor;
    /**
     * Shared as plain text by the pinned send intents and used as the content URL of the Facebook
     * link post in publishVideo.
     */
    final String playStoreLink = "http://invite.reelcast.example/feed";
    private float x1, x2;
    private static final int TYPE_FEED = 0;
    private static final int TYPE_FB_AD = 1;
    private static final int TYPE_VDOPIA_AD = 2;
    private static final String TAG = "FeedAdapter";
    Handler mHandler = new Handler();
    Runnable mRunnable;
    int a = 0;
    int b = 0;
    int vc = 0;
    List<String> chain = new ArrayList<>();
    List<String> chainUser = new ArrayList<>();
    List<String> chainUserName = new ArrayList<>();
    Boolean isAnim = false;
    private int position = 0;
    /**
     * Static, so every new adapter replaces it, and fbData on any instance forwards activity
     * results to the manager created by the latest constructor.
     */
    private static CallbackManager mCallbackManager;
    private boolean bFacebookSelected;
    private LoginManager manager;
    FeedFragment ff;
    /**
     * Static and set by the login success callback; it lasts for the process, so once set, later
     * share taps in any adapter publish directly instead of starting a login.
     */
    private static boolean bFacebookShare = false;

    /**
     * Initializes the Facebook SDK and registers a login callback, creates the FeedFragment used
     * by the plus and challenge actions, obtains the cache proxy, and initializes mobile ads with
     * app and unit IDs read from string resources. All of this runs again on each construction.
     */
    public FeedAdapter(Activity context, List<Feed> ffFeed) {
        this.ffFeed = ffFeed;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.prefs1 = PreferenceManager.getDefaultSharedPreferences(context);
        bFacebookSelected = false;
        FacebookSdk.sdkInitialize(context);
        FacebookSdk.setIsDebugEnabled(true);
        mCallbackManager = CallbackManager.Factory.create();
        manager = LoginManager.getInstance();
        // On success both flags are set so the next share tap publishes; onCancel leaves
        // bFacebookShare false, so the next tap asks for login again.
        manager.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                bFacebookShare = true;
                bFacebookSelected = true;
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException e) {
                Toast.makeText(context, "Something went wrong. Please try again", Toast.LENGTH_SHORT).show();
            }
        });
        // This instance is the one used by iv_plus and the challenge link; the like, trophy,
        // follow, delete and view-count paths each create a new FeedFragment instead.
        ff = new FeedFragment();
        AppEventsLogger.activateApp(context);

        proxy = ProxyFactory.getProxy(this.context);

        // Both ID fields are static, so each construction rewrites them for every adapter
        // instance.
        ADMOB_AD_UNIT_ID = context.getResources().getString(R.string.admob_ad_unit_id);
        ADMOB_APP_ID = context.getResources().getString(R.string.admob_app_id);
        MobileAds.initialize(context, ADMOB_APP_ID);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.cust_feed_demo, viewGroup, false);
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    /**
     * Replaces each character matched by the pattern with one space rather than deleting it, e.g.
     * "party" followed by U+2600 becomes "party " with a trailing space. The UTF-8 encode and
     * decode round trip returns equal text for well-formed input; if the charset were rejected,
     * utf8tweet would stay empty and an empty string would be returned.
     */
    public String removeEmojiAndSymbolFromString(String content) {

        String utf8tweet = "";
        try {
            byte[] utf8Bytes = content.getBytes("UTF-8");
            utf8tweet = new String(utf8Bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The first two alternatives are surrogate-pair ranges, so they match supplementary
        // characters written as a high surrogate followed by a low surrogate; the third is a
        // single range in the basic plane.
        Pattern unicodeOutliers = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
        Matcher unicodeOutlierMatcher = unicodeOutliers.matcher(utf8tweet);
        utf8tweet = unicodeOutlierMatcher.replaceAll(" ");
        return utf8tweet;
    }

    /**
     * Runs for every bind, including rebinds of recycled holders, so it resets visibility, text,
     * icons and tags that an earlier item may have changed and replaces every click listener.
     * Listeners capture this bind's Feed f and hashtag list, while most also read the position
     * back from their view's tag.
     */
    @Override
    public void onBindViewHolder(final CustomViewHolder holder, final int position) {


        // Position 0 carries a one-time hint: the first bind at position 0 with no stored flag
        // writes isFirstTimeLogin=true and shows the overlay; later binds find the flag set and
        // leave the overlay as it is.
        if (position == 0) {
            try {
                prefs1 = PreferenceManager.getDefaultSharedPreferences(context);
                editor = prefs1.edit();
                isFirstTimeLogin = prefs1.getBoolean("isFirstTimeLogin", false);
            } catch (Exception e1) {

                e1.printStackTrace();
            }
            try {
                if (!isFirstTimeLogin) {

                    // commit writes synchronously before the overlay becomes visible, so the flag
                    // is stored before the hint is shown and the hint is not repeated on a later
                    // launch.
                    editor.putBoolean("isFirstTimeLogin", true);
                    editor.commit();
                    holder.madeMyDayDialog.setVisibility(View.VISIBLE);
                    holder.madeMyDayDialogCancel.setVisibility(View.VISIBLE);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        // Positions 0 to 2 keep whatever overlay visibility the holder already has, and every
        // later position hides it, so a holder that showed the hint is cleared once it is reused
        // further down the list.
        if (position == 0 || position == 1 || position == 2) {

        } else {
            holder.madeMyDayDialog.setVisibility(View.GONE);
            holder.madeMyDayDialogCancel.setVisibility(View.GONE);
        }

        // Hashtags in order of appearance; final because the ten label listeners read it when
        // tapped, long after this bind returns.
        final ArrayList<String> list = new ArrayList<String>();
        final Feed f = ffFeed.get(position);

        Utils.appfont(holder.suggestedHashTags, context);
        Utils.appfont(holder.tv_view_count, context);
        Utils.appfont(holder.tv_comment_count, context);
        Utils.appfont(holder.tv_like_count, context);
        Utils.appfont(holder.tv_location, context);
        Utils.appfont(holder.tv_story, context);
        Utils.appfont(holder.tv_time, context);
        Utils.appfont(holder.tv_share_count, context);
        Utils.appfont(holder.tv_username, context);
        Utils.appfont(holder.tv_via, context);
        Utils.appfont(holder.tv_shr_usr, context);

        Utils.appfont(holder.t1, context);
        Utils.appfont(holder.t2, context);
        Utils.appfont(holder.t3, context);
        Utils.appfont(holder.t4, context);
        Utils.appfont(holder.t5, context);
        Utils.appfont(holder.t6, context);
        Utils.appfont(holder.t7, context);
        Utils.appfont(holder.t8, context);
        Utils.appfont(holder.t9, context);
        Utils.appfont(holder.t10, context);
        Utils.appfont(holder.tv_shareApp, context);

        // The placeholder is shown on every bind and hidden again only when the player reports
        // READY in onStateChanged.
        holder.placeholder.setVisibility(View.VISIBLE);
        // Each clickable view stores its adapter position as a tag; listeners read it back with
        // (int) v.getTag(), so a recycled holder reports the position of its latest bind.
        holder.iv_location.setTag(position);
        holder.placeholder.setTag(position);
        holder.placeholderimg.setTag(position);
        holder.tv_username.setTag(position);
        holder.tv_via.setTag(position);
        holder.tv_shr_usr.setTag(position);
        holder.iv_trophy.setTag(position);

        // All four tag rows start visible and are hidden by tag count below: l4 goes when there
        // are no tags, l2 and l3 when there are fewer than four, and only l3 when there are four
        // to seven. A null story skips that step, so all rows stay visible with empty labels.
        holder.l1.setVisibility(View.VISIBLE);
        holder.l2.setVisibility(View.VISIBLE);
        holder.l3.setVisibility(View.VISIBLE);
        holder.l4.setVisibility(View.VISIBLE);

        String story = f.getStory();
        String[] hash;
        if (story != null) {

            // Newlines become spaces so a tag that starts a line still starts its own token after
            // the split on spaces.
            story = story.replace("\n", " ");

            hash = story.split(" ");
            for (String st : hash) {

                if (st.length() == 0) {

                } else {
                    // Only tokens whose first character is '#' are scanned, and splitting on '#'
                    // lets one token hold several tags. Example: "#beach#sun," splits into "",
                    // "beach" and "sun,"; the empty part is dropped and "#beach" and "#sun," are
                    // added, punctuation included.
                    if (st.charAt(0) == '#') {
                        String[] sss = st.split("#");
                        for (String s : sss) {
                            // A part made only of matched symbols becomes spaces rather than an
                            // empty string, so it passes the check below and is added as a tag
                            // such as "# ".
                            s = removeEmojiAndSymbolFromString(s);

                            if (!s.equalsIgnoreCase("")) {
                                list.add("#" + s);
                            }
                        }
                    }

                }

            }
            if (list.size() == 0) {
                holder.l4.setVisibility(View.GONE);
            }

            // Example: 5 tags keep l1, l2 and l4 and hide l3; 2 tags keep only l1 and l4.
            if (list.size() < 4) {
                holder.l2.setVisibility(View.GONE);
                holder.l3.setVisibility(View.GONE);
            } else if (list.size() < 8) {
                holder.l3.setVisibility(View.GONE);
            }

        }

        // to fix index out of bound exception i am padding empty string
        if (list.size() < 11) {
            // Example: 3 tags get 8 empty strings appended for a size of 11; with 11 or more tags
            // nothing is appended and tags after the tenth are never shown.
            int left = 11 - list.size();
            for (int i = 0; i < left; i++) {
                list.add("");
            }
        }

        // Setting HashTags to Text View

        holder.t1.setText(list.get(0));
        holder.t2.setText(list.get(1));
        holder.t3.setText(list.get(2));
        holder.t4.setText(list.get(3));
        holder.t5.setText(list.get(4));
        holder.t6.setText(list.get(5));
        holder.t7.setText(list.get(6));
        holder.t8.setText(list.get(7));
        holder.t9.setText(list.get(8));
        holder.t10.setText(list.get(9));

        // Twelve hex colors, two of them listed twice; the draws below take ten of them without
        // replacement.
        List<String> colors = new ArrayList<>();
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
        // Each draw removes the chosen entry, so the list shrinks from 12 to 2 and no entry is
        // picked twice, yet the duplicated values can still give two labels the same color. A new
        // Random on each bind means a row's colors change whenever it is rebound.
        int index = random.nextInt(colors.size());


        holder.t1.setTextColor(Color.parseColor(colors.get(index)));
        colors.remove(index);

        index = random.nextInt(colors.size());
        holder.t2.setTextColor(Color.parseColor(colors.get(index)));
        colors.remove(index);

        index = random.nextInt(colors.size());
        holder.t3.setTextColor(Color.parseColor(colors.get(index)));
        colors.remove(index);

        index = random.nextInt(colors.size());
        holder.t4.setTextColor(Color.parseColor(colors.get(index)));
        colors.remove(index);

        index = random.nextInt(colors.size());
        holder.t5.setTextColor(Color.parseColor(colors.get(index)));
        colors.remove(index);

        index = random.nextInt(colors.size());
        holder.t6.setTextColor(Color.parseColor(colors.get(index)));
        colors.remove(index);


        index = random.nextInt(colors.size());
        holder.t7.setTextColor(Color.parseColor(colors.get(index)));
        colors.remove(index);

        index = random.nextInt(colors.size());
        holder.t8.setTextColor(Color.parseColor(colors.get(index)));
        colors.remove(index);

        index = random.nextInt(colors.size());
        holder.t9.setTextColor(Color.parseColor(colors.get(index)));
        colors.remove(index);

        index = random.nextInt(colors.size());
        holder.t10.setTextColor(Color.parseColor(colors.get(index)));
        colors.remove(index);

        // Each label opens ShowSelectedTagVideos with the tag text at its own index, '#' included;
        // a label filled by padding passes an empty string.
        holder.t1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent i = new Intent(context, ShowSelectedTagVideos.class);
                i.putExtra("tag", list.get(0));
                context.startActivity(i);
            }
        });

        holder.t2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent i = new Intent(context, ShowSelectedTagVideos.class);
                i.putExtra("tag", list.get(1));
                context.startActivity(i);
            }
        });

        holder.t3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent i = new Intent(context, ShowSelectedTagVideos.class);
                i.putExtra("tag", list.get(2));
                context.startActivity(i);
            }
        });

        holder.t4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent i = new Intent(context, ShowSelectedTagVideos.class);
                i.putExtra("tag", list.get(3));
                context.startActivity(i);
            }
        });

        holder.t5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent i = new Intent(context, ShowSelectedTagVideos.class);
                i.putExtra("tag", list.get(4));
                context.startActivity(i);
            }
        });

        holder.t6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent i = new Intent(context, ShowSelectedTagVideos.class);
                i.putExtra("tag", list.get(5));
                context.startActivity(i);
            }
        });

        holder.t7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent i = new Intent(context, ShowSelectedTagVideos.class);
                i.putExtra("tag", list.get(6));
                context.startActivity(i);
            }
        });

        holder.t8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent i = new Intent(context, ShowSelectedTagVideos.class);
                i.putExtra("tag", list.get(7));
                context.startActivity(i);
            }
        });

        holder.t9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent i = new Intent(context, ShowSelectedTagVideos.class);
                i.putExtra("tag", list.get(8));
                context.startActivity(i);
            }
        });

        holder.t10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent i = new Intent(context, ShowSelectedTagVideos.class);
                i.putExtra("tag", list.get(9));
                context.startActivity(i);
            }
        });


        // matches("") is true only for an empty location, which hides the pin icon. A null
        // location throws inside this try and is only printed, leaving the icon and text from the
        // holder's previous item.
        try {
            if (f.getLocation().matches("")) {
                holder.iv_location.setVisibility(View.GONE);
            } else {
                holder.iv_location.setVisibility(View.VISIBLE);
            }
            holder.tv_location.setText(f.getLocation());
        } catch (Exception e) {
            e.printStackTrace();
        }


        holder.tv_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // The map redirect is refused only when both coordinates are empty or exactly
                // "0.0". Otherwise a geo URI is built with zoom 8, e.g. latitude "12.97" and
                // longitude "77.59" give "geo:12.97,77.59?z=8".
                if ((f.getLocLatitude().equalsIgnoreCase("") || f.getLocLatitude().equalsIgnoreCase("0.0"))
                        && (f.getLocLongitude().equalsIgnoreCase("") || f.getLocLongitude().equalsIgnoreCase("0.0"))) {
                    Toast.makeText(context, "Location redirect to this place is not available", Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    String data = String.format("geo:%s,%s", f.getLocLatitude(), f.getLocLongitude());
                    String zoomLevel = "8";
                    if (zoomLevel != null) {
                        data = String.format("%s?z=%s", data, zoomLevel);
                    }
                    intent.setData(Uri.parse(data));
                    context.startActivity(intent);
                }

            }
        });

        holder.tv_invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent i = new Intent(context, InviteActivity.class);
                context.startActivity(i);
            }
        });

        // Both labels are cleared first so a holder that last showed a shared post shows neither
        // "via" nor a second name for an original post.
        holder.tv_via.setText("");
        holder.tv_shr_usr.setText("");

        // For a shared post, tv_username shows getshrUsername, "via" is inserted, tv_shr_usr shows
        // getUserName, and the avatars come from getShare_user_imagepath instead of
        // getProfile_image.
        if (f.getType().matches("share")) {
            holder.tv_username.setText(f.getshrUsername());
            holder.tv_via.setText("via");
            holder.tv_shr_usr.setText(f.getUserName());

            if (f.getProfile_image() != null && f.getShare_user_imagepath().toString().trim().length() > 0) {
                if (f.getShare_user_imagepath().indexOf("graph.facebook.com") != -1) {
                    String fb_url_image = f.getShare_user_imagepath().replaceFirst("^http://", "https://");
                    Picasso.with(context).
                            load(fb_url_image).
                            placeholder(R.drawable.default_avatar).
                            into(holder.circle_user);

                    Picasso.with(context).
                            load(fb_url_image).
                            placeholder(R.drawable.default_avatar).
                            into(holder.bcircle_user);
                } else {
                    Picasso.with(context).
                            load(f.getShare_user_imagepath()).
                            placeholder(R.drawable.default_avatar).
                            into(holder.circle_user);

                    Picasso.with(context).
                            load(f.getShare_user_imagepath()).
                            placeholder(R.drawable.default_avatar).
                            into(holder.bcircle_user);
                }
            } else {
                // When there is no image path, only circle_user is set to the default avatar;
                // bcircle_user keeps whatever it showed before.
                holder.circle_user.setImageResource(R.drawable.default_avatar);
            }


        } else {
            holder.tv_username.setText(f.getUserName());

            if (f.getProfile_image() != null && f.getProfile_image().toString().trim().length() > 0) {
                if (f.getProfile_image().indexOf("graph.facebook.com") != -1) {
                    String fb_url_image = f.getProfile_image().replaceFirst("^http://", "https://");
                    Picasso.with(context).
                            load(fb_url_image).
                            placeholder(R.drawable.default_avatar).
                            into(holder.circle_user);

                    Picasso.with(context).
                            load(fb_url_image).
                            placeholder(R.drawable.default_avatar).
                            into(holder.bcircle_user);
                } else {
                    Picasso.with(context).
                            load(f.getProfile_image()).
                            placeholder(R.drawable.default_avatar).
                            into(holder.circle_user);

                    Picasso.with(context).
                            load(f.getProfile_image()).
                            placeholder(R.drawable.default_avatar).
                            into(holder.bcircle_user);
                }
            } else {
                holder.circle_user.setImageResource(R.drawable.default_avatar);
            }
        }

        // localtime gives a formatted string ending in a zone name; sdf's pattern has no zone, and
        // DateFormat.parse(String) stops once the pattern is satisfied and ignores the suffix, so
        // both dates are read in the default zone. An empty result from localtime makes parse
        // throw, and the time label is blanked.
        String dateTime = localtime(f.getDate());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currenttime = sdf.format(new Date());
        Date date1 = null;
        try {
            date1 = sdf.parse(dateTime);
            Date date2 = sdf.parse(currenttime);
            String time = printDifference(date1, date2);
            holder.tv_time.setText(time);
        } catch (ParseException e1) {
            e1.printStackTrace();
            holder.tv_time.setText("");
        }

        // Counts are shown exactly as the Feed strings hold them; numberFormat is not applied
        // here.
        holder.tv_view_count.setText(f.getChainVideoViews());
        holder.tv_story.setText(f.getStory());
        holder.tv_comment_count.setText(f.getCommentCount());
        holder.tv_share_count.setText(f.getShareCount());
        holder.tv_like_count.setText(f.getLikeCount());
        holder.tv_invite.setVisibility(View.VISIBLE);

        holder.shutterView.setTag(position);
        holder.videoFrame.setTag(position);
        holder.surfaceView.setTag(position);
        holder.tv_view_count.setTag(position);
        holder.iv_isfollow_status.setTag(position);
        holder.tv_share_count.setTag(position);
        holder.iv_comment.setTag(position);
        holder.iv_share.setTag(position);
        holder.iv_like.setTag(position);
        holder.iv_plus.setTag(position);
        holder.iv_link.setTag(position);
        holder.iv_more__.setTag(position);
        holder.webView.setTag(position);
        holder.iv_volume.setTag(position);
        holder.tv_like_count.setTag(position);
        holder.tv_tag_count.setTag(position);
        holder.videoView.setTag(position);
        holder.circle_user.setTag(position);
        holder.bcircle_user.setTag(position);
        holder.tvchainVideoStatus.setTag(position);

        // The bundled loading page is reloaded into the row's WebView on every bind.
        holder.webView.loadUrl("file:///android_asset/loadinggif.html");

        // Follow icons appear only when Utils.isEditorFeed is set. isFoll mirrors the icon: "0" is
        // grey (0), "1" is blue (1), and any other value is pending (2). The click handler further
        // down reads and updates it.
        if (Utils.isEditorFeed) {
            holder.iv_isfollow_status.setVisibility(View.VISIBLE);
            if (f.getFollow().equalsIgnoreCase("0")) {
                holder.iv_isfollow_status.setImageResource(R.drawable.tickgrey);
                holder.isFoll = 0;
            } else if (f.getFollow().equalsIgnoreCase("1")) {
                holder.iv_isfollow_status.setImageResource(R.drawable.tickblue);
                holder.isFoll = 1;
            } else {
                holder.iv_isfollow_status.setImageResource(R.drawable.tick_pending);
                holder.isFoll = 2;
            }
        }

        // Posts whose share_user_id equals the stored "id" never show a follow icon, whatever
        // isEditorFeed says.
        if (f.getShare_user_id().equalsIgnoreCase(prefs1.getString("id", ""))) {
            holder.iv_isfollow_status.setVisibility(View.GONE);
        }

        // Only "1" and "0" change the icon; any other value keeps the like icon from the holder's
        // previous bind.
        if (f.getIsLike().matches("1")) {
            holder.iv_like.setImageResource(R.drawable.blue_like);
        } else if (f.getIsLike().matches("0")) {
            holder.iv_like.setImageResource(R.drawable.like_black);
        }

        // The invite label is shown for the user's own posts, for liked posts, or when the Feed's
        // isAnim flag is set, and hidden otherwise.
        if (f.getShare_user_id().equalsIgnoreCase(prefs1.getString("id", ""))
                || f.getIsLike().matches("1")) {
            holder.tv_invite.setVisibility(View.VISIBLE);
        } else {
            if (f.getisAnim()) {
                holder.tv_invite.setVisibility(View.VISIBLE);
            } else {
                holder.tv_invite.setVisibility(View.GONE);
            }
        }

        // This listener reads ffFeed with the position captured at bind time; the tag value it
        // reads into pos is not used for the lookup.
        holder.iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                MyApplication.getInstance().trackEvent("Adapter", "share", "share clicked");

                int pos = (int) v.getTag();
                Intent i = new Intent(context, ShareVideos.class);
                i.putExtra("video_id", ffFeed.get(position).getShare_video_id());
                context.startActivity(i);
            }
        });

        // Opens the profile for getShare_user_id of the item whose position is stored in the
        // label's tag.
        holder.tv_shr_usr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                MyApplication.getInstance().trackEvent("Adapter", "share", "share user clicked");
                int pos = (int) v.getTag();
                String userID = ffFeed.get(pos).getShare_user_id();
                Intent i = new Intent(context, ProfileActivity.class);
                i.putExtra("user_id", userID);
                context.startActivity(i);
            }
        });


        // Every bind resets the icon to vol_mute and isClick to false, in step with preparePlayer,
        // which ends by calling muteMethod(false).
        holder.iv_volume.setImageResource(R.drawable.vol_mute);


        holder.isClick = false;
        holder.iv_volume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                MyApplication.getInstance().trackEvent("Adapter", "Volume", "Volume clicked");

                // isClick is passed straight to setMute: a tap from false calls setMute(true) and
                // shows volon, and the next tap reverses both. surfaceCreated reapplies isClick
                // when it rebuilds the player.
                if (holder.isClick) {
                    holder.muteMethod(false);
                    holder.iv_volume.setImageResource(R.drawable.vol_mute);
                    holder.isClick = false;
                } else {
                    holder.muteMethod(true);
                    holder.iv_volume.setImageResource(R.drawable.volon);
                    holder.isClick = true;
                }
            }
        });


        // The icon and like_status depend on f.getIsLike() at tap time, which this listener does
        // not change; "0" sends "like" and any other value sends "dislike". The request goes to
        // likeVideo on a new FeedFragment with the tagged position and the stored user id.
        holder.iv_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                MyApplication.getInstance().trackEvent("Adapter", "Like", "Like clicked");

                int pos = (int) v.getTag();
                String like_status = "like";
                String type = "first";
                if (f.getIsLike().equalsIgnoreCase("0")) {
                    like_status = "like";
                    holder.iv_like.setImageResource(R.drawable.blue_like);
                } else {
                    like_status = "dislike";
                    holder.iv_like.setImageResource(R.drawable.like_black);
                }
                FeedFragment ff = new FeedFragment();
                String id = prefs1.getString("id", "");
                String video = ffFeed.get(pos).getObjectId();
                ff.likeVideo(video, pos, type, like_status, id);
            }
        });

        // Sends the made-my-day action with an empty like_status and also passes the host
        // activity. The owner id goes into the adapter-wide video_user_id field, so the most
        // recent tap in any row overwrites it.
        holder.iv_trophy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                MyApplication.getInstance().trackEvent("Adapter", "MadeMyDayBadge", " MadeMyDayBadge clicked");

                int pos = (int) v.getTag();
                String like_status = "";
                String type = "first";

                FeedFragment ff = new FeedFragment();
                String id = prefs1.getString("id", "");
                String video = ffFeed.get(pos).getObjectId();
                video_user_id = ffFeed.get(pos).getUser_id();
                ff.madeMyDayVideo(video, pos, type, like_status, id, video_user_id, context);
            }
        });

        holder.madeMyDayDialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.madeMyDayDialog.setVisibility(View.GONE);
                holder.madeMyDayDialogCancel.setVisibility(View.GONE);
            }
        });

        // The share list opens only when the count is not "0", and it passes share=true; the
        // like-count label opens the same activity without that extra, whatever the count is.
        holder.tv_share_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (!f.getShareCount().equalsIgnoreCase("0")) {
                    int pos = (int) v.getTag();
                    Intent in = new Intent(context, LikeListActivity.class);
                    in.putExtra("share", true);
                    in.putExtra("video_id", ffFeed.get(pos).getObjectId());
                    context.startActivity(in);
                }
            }
        });

        holder.tv_like_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                int pos = (int) v.getTag();
                Intent in = new Intent(context, LikeListActivity.class);
                in.putExtra("video_id", ffFeed.get(pos).getObjectId());
                context.startActivity(in);
            }
        });

        // A missing or blank thumbnail URL shows blur_img; otherwise Picasso shows blur_img until
        // the image loads.
        if (f.getThumbImageUrl() != null && f.getThumbImageUrl().toString().trim().length() > 0) {
            Picasso.with(context).
                    load(f.getThumbImageUrl()).
                    placeholder(R.drawable.blur_img).
                    into(holder.placeholderimg);

        } else {
            holder.placeholderimg.setImageResource(R.drawable.blur_img);
        }


        holder.iv_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                int pos = (int) v.getTag();

                Intent in = new Intent(context, CommentActivity.class);
                in.putExtra("video_id", ffFeed.get(pos).getObjectId());
                context.startActivity(in);
            }
        });


        // isChain is parsed as an integer: 0 plays the video inline, and any other number releases
        // the player and clears contentUri so that surfaceCreated will not start one.
        if (Integer.parseInt(f.getisChain()) == 0) {
            holder.tvchainVideoStatus.setVisibility(View.GONE);
            holder.bcircle_user.setVisibility(View.GONE);

            Uri video = null;
            // getThumbnailUrl supplies the video address here, as it does for single-video export,
            // and the proxy turns it into a URL served through the local cache.
            video = Uri.parse(proxy.getProxyUrl(f.getThumbnailUrl()));

            // Installs this holder's cookie manager as the process-wide default whenever the
            // handler captured at holder creation differs from it.
            if (holder.currentHandler != holder.defaultCookieManager) {
                CookieHandler.setDefault(holder.defaultCookieManager);
            }

            // sameVideo is decided before release. releasePlayer saves playerPosition, so
            // rebinding the same URI resumes where it stopped, while a different URI resets the
            // position to 0 before preparePlayer seeks there.
            boolean sameVideo = video.equals(holder.contentUri);
            holder.contentUri = video;
            if (holder.player != null) {
                holder.releasePlayer();
            }
            if (!sameVideo) {
                holder.playerPosition = 0;
            }
            holder.preparePlayer(true);
            // videoID, shareID and pos are kept on the holder for the viewCount call made when the
            // player reaches READY.
            holder.videoID = ffFeed.get(position).getObjectId();
            holder.shareID = ffFeed.get(position).getShare_video_id();
            holder.pos = position;
        } else {
            holder.releasePlayer();
            holder.contentUri = null;
        }
        // Builds a fresh menu dialog on each tap. The owner of the item sees the delete section
        // and others see the report section; both sections have export options.
        holder.iv_more__.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final int pos = (int) v.getTag();
                final Dialog myDialog = new Dialog(context);
                myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                myDialog.setContentView(R.layout.cust_dia_menus);
                myDialog.setCancelable(true);
                TextView tv_export_svdo = (TextView) myDialog.findViewById(R.id.tv_export_svdo);
                RelativeLayout del_lay = (RelativeLayout) myDialog.findViewById(R.id.del_layout);
                RelativeLayout rep_lay = (RelativeLayout) myDialog.findViewById(R.id.rep_lay);
                TextView tv_export_cvdo = (TextView) myDialog.findViewById(R.id.tv_export_cvdo);

                TextView txt_report = (TextView) myDialog.findViewById(R.id.txt_report);
                TextView repo_no = (TextView) myDialog.findViewById(R.id.repo_no);
                TextView rep_yes = (TextView) myDialog.findViewById(R.id.rep_yes);

                TextView txt_delete = (TextView) myDialog.findViewById(R.id.txt_delete);
                TextView del_no = (TextView) myDialog.findViewById(R.id.del_no);
                TextView del_yes = (TextView) myDialog.findViewById(R.id.del_yes);
                View v_cvdo = myDialog.findViewById(R.id.v_cvdo);

                del_lay.setVisibility(View.GONE);

                Utils.appfontBold(tv_export_svdo, context);
                Utils.appfontBold(tv_export_cvdo, context);
                Utils.appfontBold(txt_report, context);
                Utils.appfont(repo_no, context);
                Utils.appfontBold(txt_delete, context);
                Utils.appfont(del_no, context);
                Utils.appfont(del_yes, context);
                Utils.appfont(rep_yes, context);

                String uID = ffFeed.get(pos).getUser_id();
                String id = prefs1.getString("id", "");

                rep_lay.setVisibility(View.VISIBLE);

                // matches treats uID as a regular expression; for ids made only of digits this is
                // the same as an exact equality check.
                if (id.matches(uID)) {
                    del_lay.setVisibility(View.VISIBLE);
                    rep_lay.setVisibility(View.GONE);
                }

                // Items already reported have their report text greyed, but the report section can
                // still be tapped.
                if (ffFeed.get(pos).is_reported()) {
                    txt_report.setTextColor(context.getResources().getColor(R.color.gray_light));
                }


                tv_export_svdo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Single export passes the same proxied-source address used for playback
                        // to ExportService through the sVideoUrl extra and closes the menu.
                        Toast.makeText(context, "Export video started", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(context, ExportService.class);
                        intent.putExtra("singleVideo", true);
                        intent.putExtra("sVideoUrl", ffFeed.get(pos).getThumbnailUrl());
                        context.startService(intent);
                        myDialog.dismiss();
                    }
                });

                tv_export_cvdo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Chain export hands the chain video ids and the story, used as the title,
                        // to ExportVideoActivity.
                        Intent intent = new Intent(context, ExportVideoActivity.class);
                        intent.putExtra("chainList", ffFeed.get(pos).getChainVideoIds());
                        intent.putExtra("chainTitle", ffFeed.get(pos).getStory());
                        context.startActivity(intent);
                        myDialog.dismiss();
                    }
                });

                // Reporting only sets is_reported on the in-memory Feed and shows a toast; a
                // second tap finds the flag set and reports "Already Reported".
                rep_yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (ffFeed.get(pos).is_reported()) {
                            Toast.makeText(context, "Already Reported", Toast.LENGTH_LONG).show();
                            myDialog.dismiss();
                        } else {
                            ffFeed.get(pos).setIs_reported(true);
                            Toast.makeText(context, "Reported", Toast.LENGTH_LONG).show();
                            myDialog.dismiss();
                        }
                    }
                });

                // Delete sends the object id, the position as a string, and shr=1 for shared posts
                // or 0 otherwise to deleteVideo on a new FeedFragment.
                del_yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String video_id = ffFeed.get(pos).getObjectId();
                        int shr = 0;
                        if (ffFeed.get(pos).getType().matches("share")) {
                            shr = 1;
                        }
                        FeedFragment ff = new FeedFragment();
                        ff.deleteVideo(video_id, pos + "", shr);
                        Toast.makeText(context, "Done..", Toast.LENGTH_LONG).show();
                        myDialog.dismiss();
                    }
                });

                repo_no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        myDialog.dismiss();
                    }
                });

                del_no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        myDialog.dismiss();
                    }
                });

                myDialog.show();
            }
        });

        holder.iv_isfollow_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                String onDpClickUrl = "";
                String finalStatus = "";
                // With ProfileType 1, a grey icon (isFoll 0) becomes pending (2) through the
                // private follow request, and any other state unfollows back to 0.
                if (prefs1.getInt("ProfileType", 0) == 1) {
                    if (holder.isFoll == 0) {
                        holder.iv_isfollow_status.setImageResource(R.drawable.tick_pending);
                        holder.isFoll = 2;
                        onDpClickUrl = "http://api.reelcast.example/app/vab_api.php?do=Follow_request_private&from_id=" + prefs1.getString("id", "") + "&to_id=" + f.getUser_id() + "&result=2";
                        finalStatus = "2";
                    } else {
                        holder.iv_isfollow_status.setImageResource(R.drawable.tickgrey);
                        onDpClickUrl = "http://api.reelcast.example/app/vab_api.php?do=unfollow&from_id=" + prefs1.getString("id", "") + "&to_id=" + f.getUser_id();
                        holder.isFoll = 0;
                        finalStatus = "0";
                    }
                } else {
                    // Otherwise 0 follows directly to 1 and 1 unfollows to 0; with isFoll 2
                    // neither branch runs, so onDpClickUrl and finalStatus stay empty when passed
                    // on.
                    if (holder.isFoll == 0) {
                        holder.iv_isfollow_status.setImageResource(R.drawable.tickblue);
                        holder.isFoll = 1;
                        onDpClickUrl = "http://api.reelcast.example/app/new_app_service.php?do=Follow_request&from_id=" + prefs1.getString("id", "") + "&to_id=" + f.getUser_id() + "&result=1";
                        finalStatus = "1";
                    } else if (holder.isFoll == 1) {
                        holder.iv_isfollow_status.setImageResource(R.drawable.tickgrey);
                        holder.isFoll = 0;
                        onDpClickUrl = "http://api.reelcast.example/app/vab_api.php?do=unfollow&from_id=" + prefs1.getString("id", "") + "&to_id=" + f.getUser_id();
                        finalStatus = "0";
                    }
                }

                FeedFragment ff = new FeedFragment();
                ff.FollUSer(onDpClickUrl, finalStatus);
            }
        });

        // Uses the adapter's own ff instance, created in the constructor, to open the camera for
        // the tagged item's object id.
        holder.iv_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                int pos = (int) v.getTag();
                String video_id = ffFeed.get(pos).getObjectId();
                ff.callCamera(video_id);

            }
        });

        // The link icon and its listener appear only for a non-empty URL; an empty one hides the
        // icon and keeps whatever listener it had before.
        if (f.getUrl().equalsIgnoreCase("")) {
            holder.iv_link.setVisibility(View.GONE);
        } else {
            holder.iv_link.setVisibility(View.VISIBLE);
            holder.iv_link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    MyApplication.getInstance().trackEvent("FeedAdapter", "Link", "Link clicked");

                    int pos = (int) v.getTag();
                    String url = ffFeed.get(pos).getUrl();

                    Uri uri = null;
                    try {
                        if (url.contains("http://") || url.contains("https://")) {
                            uri = Uri.parse(url);
                        } else {
                            uri = Uri.parse("http://" + url);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, "URL not appropriate", Toast.LENGTH_SHORT).show();
                    }

                    // ActivityNotFoundException covers devices with nothing to handle the view
                    // intent; the user gets a toast instead of a crash.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "No web browser installed", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }


        holder.tv_username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                int pos = (int) v.getTag();
                String userID = ffFeed.get(pos).getUser_id();
                Intent i = new Intent(context, ProfileActivity.class);
                i.putExtra("user_id", userID);
                context.startActivity(i);
            }
        });

        // The avatar and the username both open the profile for getUser_id, even on shared posts,
        // where the name shown comes from getshrUsername.
        holder.circle_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                int pos = (int) v.getTag();
                String userID = ffFeed.get(pos).getUser_id();
                Intent i = new Intent(context, ProfileActivity.class);
                i.putExtra("user_id", userID);
                context.startActivity(i);
            }
        });

// this code is for share app
        holder.shareAppLayout.setVisibility(View.GONE);
        // The whole share-app block is hidden first so recycled holders do not keep it.
        holder.shareAppLayoutButtonContainer.setVisibility(View.GONE);
        holder.lineAbove.setVisibility(View.GONE);
        holder.lineBelow.setVisibility(View.GONE);
        holder.tv_shareApp.setVisibility(View.GONE);

        // The block appears at positions 5 and 15 and on the last item, but never at position 0,
        // so a one-item list never shows it; with 10 items it appears at 5 and 9.
        if (position != 0) {
            if (position == 5 || position == 15 || position == ffFeed.size() - 1) {
                holder.shareAppLayout.setVisibility(View.VISIBLE);
                holder.shareAppLayoutButtonContainer.setVisibility(View.VISIBLE);
                holder.lineAbove.setVisibility(View.VISIBLE);
                holder.lineBelow.setVisibility(View.VISIBLE);
                holder.tv_shareApp.setVisibility(View.VISIBLE);

                holder.shareFb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        try {
                            // Before a successful login, a tap only starts the login with
                            // publish_actions, and publishing follows through fbData when the
                            // result is RESULT_OK. Once bFacebookShare is set, taps publish
                            // straight away.
                            if (!bFacebookShare) {
                                try {
                                    manager.logInWithPublishPermissions(context, Arrays.asList("publish_actions"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                bFacebookSelected = true;
                                publishVideo(0);
                            }

                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                            Toast.makeText(context, "Not shared. Please try after some time", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                holder.shareWhatsApp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                        try {
                            // The send intent is pinned to one app package; if that app is
                            // missing, startActivity throws ActivityNotFoundException and a toast
                            // asks the user to install it. Html.fromHtml returns a Spanned, and
                            // concatenating it with "" turns it back into plain text.
                            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                            sharingIntent.setPackage("com.whatsapp");
                            sharingIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(playStoreLink) + "");
                            sharingIntent.setType("text/plain");
                            context.startActivity(sharingIntent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                            Toast.makeText(context, "Not shared. Kindly install whatsapp and continue", Toast.LENGTH_SHORT).show();
                        }

                    }
                });

                holder.shareTwitter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                        try {
                            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                            sharingIntent.setPackage("com.twitter.android");
                            sharingIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(playStoreLink) + "");
                            sharingIntent.setType("text/plain");
                            context.startActivity(sharingIntent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                            Toast.makeText(context, "Not shared. Kindly install Twitter app and continue", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
            }
        }


        // Ads are possible only when Utils.isAdVisibleInFeed is "1", and then only on every fourth
        // position starting at 0 (0, 4, 8 and so on); other positions hide the view so reused
        // holders drop an old ad.
        if (Utils.isAdVisibleInFeed.equalsIgnoreCase("1")) {
            adType = Utils.getAdType();
            if (position % 4 == 0) {
                try {
                    holder.mAdView.setVisibility(View.VISIBLE);

                    // A new request is built and loaded on each qualifying bind, so scrolling back
                    // to the row loads the ad again; it registers one test device id.
                    AdRequest adRequest = new AdRequest.Builder()
                            .addTestDevice("AA1A98A819475DF1342E4FC2C219AD50")
                            .build();
                    holder.mAdView.loadAd(adRequest);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

            } else {
                holder.mAdView.setVisibility(View.GONE);

            }
        } else {
            holder.mAdView.setVisibility(View.GONE);
        }

        // A ch_id of "0" means no challenge; otherwise the link asks the adapter's ff for the
        // challenge detail, using the position captured at bind time.
        if (ffFeed.get(position).getCh_id().equalsIgnoreCase("0")){
            holder.tv_viewChallenge.setVisibility(View.GONE);
        }else{
            holder.tv_viewChallenge.setVisibility(View.VISIBLE);
            holder.tv_viewChallenge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ff.getChallengeDetail(ffFeed.get(position).getCh_id(), context);
                }
            });
        }
    }

    /**
     * Releasing here saves the playback position and frees the player before the holder is reused;
     * the next bind compares contentUri to decide whether to keep that position.
     */
    @Override
    public void onViewRecycled(CustomViewHolder holder) {
        super.onViewRecycled(holder);
        holder.releasePlayer();
    }

    /**
     * Must be called from the host activity's onActivityResult so the Facebook SDK can complete
     * login. When the callback manager handles the result and it is RESULT_OK, the app link is
     * published immediately.
     */
    public void fbData(int requestCode, int resultCode, Intent data) {
        if (mCallbackManager != null) {
            if (mCallbackManager.onActivityResult(requestCode, resultCode, data)
                    && resultCode == Activity.RESULT_OK) {
                publishVideo(0);
            }
        }
    }

    /**
     * Posts a fixed title, description and playStoreLink through ShareApi without a share dialog
     * and reports success, cancel or error with a toast.
     */
    private void publishVideo(final int steps) {



        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentTitle("Reelcast:Video Editor & Sharing")
                .setContentDescription(
                        "I'm using Reelcast video app & lovin' it. Try it:")
                .setContentUrl(
                        Uri.parse(playStoreLink))
                .build();

        ShareApi.share(content, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Toast.makeText(context, "Posted Successfully", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
                Toast.makeText(context, "Not posted", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(context, "There was some error. Please try again.", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * A null list is treated as empty, so no rows are bound.
     */
    @Override
    public int getItemCount() {
            return (null != ffFeed ? ffFeed.size() : 0);
    }

    /**
     * Parses with Integer.parseInt, so a non-numeric value or one outside the int range throws
     * NumberFormatException. Any value above 999 becomes whole thousands plus "k", rounded down:
     * "1500" gives "1k" and "250000" gives "250k"; 999 and below come back unchanged.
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
     * YES passes the item's share video id, position, share user id, the "first" marker, the Feed
     * itself and the stored user id to shareVideo on a newly constructed MainActivity; NO only
     * closes the dialog.
     */
    public void showAlertDialog(final int position) {
        AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(context);
        mAlertDialog.setIcon(R.drawable.share_24_white);
        mAlertDialog.setTitle("Share");
        mAlertDialog.setMessage("Do you want to share this video ?");
        mAlertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                String id = prefs1.getString("id", "");
                MainActivity mainActivity = new MainActivity();
                mainActivity.shareVideo(ffFeed.get(position).getShare_video_id(),
                        position, ffFeed.get(position).getShare_user_id(),
                        "first", ffFeed.get(position), id);
                System.out.println("Share Count: " + ffFeed.get(position).getShareCount());
            }
        });

        mAlertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        mAlertDialog.show();
    }

    /**
     * Reads the value as seconds since the epoch; Double.valueOf accepts a fraction, which
     * longValue drops, so "12.9" counts as 12 seconds. Null, empty or non-numeric input returns an
     * empty string.
     */
    public String localtime(String utcTime) {
        String formattedDate = "";
        if (utcTime != null && utcTime.length() > 0) {
            try {

                long unixSeconds = Double.valueOf(utcTime).longValue();
                Date date = new Date(unixSeconds * 1000L); // *1000 is to convert
                // seconds to milliseconds
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss z");
                formattedDate = sdf.format(date);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return formattedDate;
    }

    public String printDifference(Date startDate, Date endDate) {
        // milliseconds
        long different = endDate.getTime() - startDate.getTime();
        // Breaks the gap down step by step with division and remainder. Example: 90,061,000 ms is
        // 1 day, 1 hour, 1 minute and 1 second, and only the largest non-zero unit is returned,
        // giving "1d"; 150,000 ms gives "2m".
        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        long elapsedDays = different / daysInMilli;
        different = different % daysInMilli;

        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;

        long elapsedMinutes = different / minutesInMilli;
        different = different % minutesInMilli;

        long elapsedSeconds = different / secondsInMilli;
        different = different % secondsInMilli;

        String time = "";

        // A start date in the future leaves every unit at zero or below. Negative seconds are
        // forced to 1, so for example -5,000 ms gives "1s", while a gap of exactly 0 gives "0s".
        if (elapsedSeconds < 0)
            elapsedSeconds = 1;

        if (elapsedDays > 0) {
            time = elapsedDays + "d";
        } else if (elapsedHours > 0) {
            time = elapsedHours + "h";
        } else if (elapsedMinutes > 0) {
            time = elapsedMinutes + "m";
        } else {
            time = elapsedSeconds + "s";
        }
        return time;
    }

    /**
     * Holds one row's views together with that row's player state. It is the surface callback,
     * player listener and audio-capabilities listener, so all player events for the row arrive
     * here.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder implements
            SurfaceHolder.Callback, PlayerListener.Listener, AudioCapabilitiesReceiver.Listener {

        public CircleImageView circle_user1, circle_user2, circle_user3, circle_user4;
        public CircleImageView bcircle_user1, bcircle_user2, bcircle_user3, bcircle_user4;
        public LinearLayout tag_lay;
        public String videoID = "";
        public int pos = 0;
        public String shareID = "";
        /**
         * The default cookie handler captured when the holder is created; onBindViewHolder
         * compares it with defaultCookieManager before installing that manager globally.
         */
        CookieHandler currentHandler = CookieHandler.getDefault();
        /**
         * Progress value for the donut indicator; it starts at 4 and is advanced by
         * onStateChanged.
         */
        int count = 4;
        final CookieManager defaultCookieManager = new CookieManager();
        ImageView iv_isfollow_status;
        public VideoView videoView;
        public ProgressBar videoBar;
        public DonutProgress donutProgress;
        public ImageView iv_more__, placeholderimg;
        public RelativeLayout placeholder;
        public ImageView iv_location, iv_volume, iv_trophy;
        public TextView tv_username, tv_via, tv_shr_usr, tv_like_count, tv_tag_count,
                tv_comment_count, tv_time, tv_invite, tv_share_count, tv_location, tv_story,
                tv_view_count;
        public CircleImageView circle_user, bcircle_user;
        public ImageView iv_like, iv_comment, iv_share, iv_plus, iv_link;
        public WebView webView;
        public TextView tvchainVideoStatus,suggestedHashTags;
        public LinearLayout hashTagsContainer;
        public ImageView madeMyDayDialog,madeMyDayDialogCancel;
        public TextView tv_shareApp;
        public LinearLayout shareAppLayout;
        public ImageView shareFb;
        public ImageView shareInstagram;
        public ImageView shareWhatsApp;
        public ImageView shareTwitter;
        View lineAbove;
        View lineBelow;
        public LinearLayout shareAppLayoutButtonContainer;
        View shutterView;
        AspectRatioFrameLayout videoFrame;
        SurfaceView surfaceView;
        TextView debugTextView;
        /**
         * Follow state shown by iv_isfollow_status: 0 grey, 1 blue, 2 pending.
         */
        int isFoll;
        /**
         * Current volume toggle; it is passed to setMute directly and reset to false on every
         * bind.
         */
        boolean isClick;

        PlayerListener player;
        /**
         * Set when a player is created or after an error, so that the next preparePlayer calls
         * prepare; cleared once prepare runs.
         */
        boolean playerNeedsPrepare;

        /**
         * Position saved by releasePlayer and sought to when the next player is created; reset to
         * 0 when the bound video changes.
         */
        long playerPosition;

        DebugTextViewHelper debugViewHelper;

        /**
         * Source for the player; null for chain posts, which stops surfaceCreated from building a
         * player.
         */
        Uri contentUri;

        public LinearLayout l1;
        public LinearLayout l2;
        public LinearLayout l3;
        public LinearLayout l4;

        public TextView t1;
        public TextView t2;
        public TextView t3;
        public TextView t4;
        public TextView t5;
        public TextView t6;
        public TextView t7;
        public TextView t8;
        public TextView t9;
        public TextView t10;
        public TextView tv_viewChallenge;
        MediaController mediaController;
        EventLogger eventLogger;

        public LinearLayout fbAdContainer;
        AdView mAdView;



        /**
         * Looks up every row view once. Registering the holder as the SurfaceHolder callback ties
         * player creation and release to the SurfaceView's lifecycle.
         */
        public CustomViewHolder(final View view) {
            super(view);
            // ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain matches the server that sent
            // them.
            defaultCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
            iv_isfollow_status = (ImageView) view.findViewById(R.id.iv_isfollow_status);
            videoView = (VideoView) view.findViewById(R.id.VideoViewList);
            videoBar = (ProgressBar) view.findViewById(R.id.videoBar);
            donutProgress = (DonutProgress) view.findViewById(R.id.donut_progress);
            iv_more__ = (ImageView) view.findViewById(R.id.more_);
            placeholderimg = (ImageView) view.findViewById(R.id.placeholderimg);
            placeholder = (RelativeLayout) view.findViewById(R.id.placeholder);
            iv_location = (ImageView) view.findViewById(R.id.iv_location);
            iv_volume = (ImageView) view.findViewById(R.id.iv_volume);
            iv_trophy = (ImageView) view.findViewById(R.id.trophy);
            tv_username = (TextView) view.findViewById(R.id.tv_username);
            tv_via = (TextView) view.findViewById(R.id.tv_via);
            tv_shr_usr = (TextView) view.findViewById(R.id.tv_shr_usr);
            tv_like_count = (TextView) view.findViewById(R.id.tv_like_count);
            tv_tag_count = (TextView) view.findViewById(R.id.tv_tag_count);
            tv_comment_count = (TextView) view.findViewById(R.id.tv_comment_count);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_invite = (TextView) view.findViewById(R.id.tv_invite);
            tv_share_count = (TextView) view.findViewById(R.id.tv_share_count);
            tv_location = (TextView) view.findViewById(R.id.tv_location);
            tv_story = (TextView) view.findViewById(R.id.tv_story);
            tv_view_count = (TextView) view.findViewById(R.id.tv_view_count);
            circle_user = (CircleImageView) view.findViewById(R.id.circle_user);
            bcircle_user = (CircleImageView) view.findViewById(R.id.circle_user_b);
            iv_like = (ImageView) view.findViewById(R.id.like_);
            iv_comment = (ImageView) view.findViewById(R.id.comment_);
            iv_share = (ImageView) view.findViewById(R.id.share_);
            iv_plus = (ImageView) view.findViewById(R.id.iv_plus);
            iv_link = (ImageView) view.findViewById(R.id.link);
            webView = (WebView) view.findViewById(R.id.webViewGif);
            tvchainVideoStatus = (TextView) view.findViewById(R.id.tv_chainVideoStatus);
            suggestedHashTags =(TextView) view.findViewById(R.id.suggestedHash);
            hashTagsContainer= (LinearLayout) view.findViewById(R.id.hashTagsContainer);
            madeMyDayDialog=(ImageView) view.findViewById(R.id.madeMyDayDialog);
            madeMyDayDialogCancel=(ImageView) view.findViewById(R.id.madeMyDayDialogCancel);
            tv_shareApp= (TextView) view.findViewById(R.id.tv_share_app);
            shareAppLayout = (LinearLayout) view.findViewById(R.id.LinearLAy);
            shareFb = (ImageView) view.findViewById(R.id.share_fb);
            shareInstagram = (ImageView) view.findViewById(R.id.share_insta);
            shareWhatsApp = (ImageView) view.findViewById(R.id.share_wht);
            shareTwitter = (ImageView) view.findViewById(R.id.share_twit);
            lineAbove = view.findViewById(R.id.lineAbove);
            lineBelow = view.findViewById(R.id.lineBelow);
            shareAppLayoutButtonContainer = (LinearLayout) view.findViewById(R.id.layoutButtonContainer);
            shutterView = view.findViewById(R.id.shutter);
            videoFrame = (AspectRatioFrameLayout) view.findViewById(R.id.video_frame);
            surfaceView = (SurfaceView) view.findViewById(R.id.surface_view);
            debugTextView = (TextView) view.findViewById(R.id.debug_text_view);
            surfaceView.getHolder().addCallback(this);

            videoBar.setVisibility(View.GONE);
            l1 = (LinearLayout) view.findViewById(R.id.l1);
            l2 = (LinearLayout) view.findViewById(R.id.l2);
            l3 = (LinearLayout) view.findViewById(R.id.l3);
            l4 = (LinearLayout) view.findViewById(R.id.l4);

            t1 = (TextView) view.findViewById(R.id.scrollText1);
            t2 = (TextView) view.findViewById(R.id.scrollText2);
            t3 = (TextView) view.findViewById(R.id.scrollText3);
            t4 = (TextView) view.findViewById(R.id.scrollText11);
            t5 = (TextView) view.findViewById(R.id.scrollText12);
            t6 = (TextView) view.findViewById(R.id.scrollText13);
            t7 = (TextView) view.findViewById(R.id.scrollText14);
            t8 = (TextView) view.findViewById(R.id.scrollText15);
            t9 = (TextView) view.findViewById(R.id.scrollText16);
            t10 = (TextView) view.findViewById(R.id.scrollText17);
            tv_viewChallenge = (TextView) itemView.findViewById(R.id.viewChallenge);

            mAdView = (AdView)itemView.findViewById(R.id.admobView);
        }

        /**
         * An existing player is simply given the new surface. Without one, a player is built for
         * contentUri if set, and the current volume toggle is reapplied after preparePlayer's own
         * muteMethod(false).
         */
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (player != null) {
                player.setSurface(holder.getSurface());
            } else if (contentUri != null) {
                preparePlayer(true);
                muteMethod(isClick);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        /**
         * Gives the player up together with its surface; releasePlayer then drops the reference so
         * the next surfaceCreated builds a new one.
         */
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (player != null) {
                player.release();
                player.blockingClearSurface();
                releasePlayer();
            }
        }

        // AudioCapabilitiesReceiver.Listener methods

        @Override
        public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
            // Rebuilds the player so it picks up the new audio output, carrying over the
            // backgrounded and playWhenReady flags; releasePlayer keeps the position for the new
            // player.
            if (player != null) {
                boolean backgrounded = player.getBackgrounded();
                boolean playWhenReady = player.getPlayWhenReady();
                releasePlayer();
                preparePlayer(playWhenReady);
                player.setBackgrounded(backgrounded);
            }
        }

        // PlayerListener.Listener implementation

        @Override
        public void onStateChanged(boolean playWhenReady, int playbackState) {
            // Drives the donut indicator and placeholder from player state. Example: starting from
            // 4, preparing adds 3 (7) and each buffering event adds 16 (23, 39). Once more than
            // 50% is buffered, that percentage is shown instead, and READY sets 100 and hides both
            // views.
            String text = "playWhenReady=" + playWhenReady + ", playbackState=";
            switch (playbackState) {
                case ExoPlayer.STATE_BUFFERING:
                    donutProgress.setVisibility(View.VISIBLE);
                    count += 16;
                    donutProgress.setProgress(count);
                    if (player.getBufferedPercentage() > 50) {
                        donutProgress.setProgress(player.getBufferedPercentage());
                    }
                    text += "buffering";
                    break;
                case ExoPlayer.STATE_ENDED:
                    text += "ended";
                    count = 0;
                    // Ended playback resets the counter and seeks back to 0, so the video starts
                    // again from the beginning.
                    player.seekTo(0);
                    break;
                case ExoPlayer.STATE_IDLE:
                    text += "idle";
                    placeholder.setVisibility(View.VISIBLE);

                    break;
                case ExoPlayer.STATE_PREPARING:
                    count += 3;
                    donutProgress.setProgress(count);
                    text += "preparing";
                    break;
                case ExoPlayer.STATE_READY:
                    count = 100;
                    donutProgress.setProgress(count);
                    donutProgress.setVisibility(View.GONE);
                    placeholder.setVisibility(View.GONE);
                    text += "ready";
                    // Each READY report sends a view for the holder's stored videoID, pos and
                    // shareID through a new FeedFragment.
                    FeedFragment ff = new FeedFragment();
                    ff.viewCount(videoID, pos, shareID);
                    break;
                default:
                    text += "unknown";
                    break;
            }
        }

        /**
         * Turns DRM and decoder failures into messages from string resources; any other exception
         * shows no toast. In every case the next preparePlayer call prepares again.
         */
        @Override
        public void onError(Exception e) {
            String errorString = null;
            if (e instanceof UnsupportedDrmException) {
                // Special case DRM failures.
                UnsupportedDrmException unsupportedDrmException = (UnsupportedDrmException) e;
                // Below API 18 the message says DRM is not supported; otherwise it depends on
                // whether the scheme is unsupported or the reason is unknown.
                errorString = context.getString(Util.SDK_INT < 18 ? R.string.error_drm_not_supported
                        : unsupportedDrmException.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME
                        ? R.string.error_drm_unsupported_scheme : R.string.error_drm_unknown);
            } else if (e instanceof ExoPlaybackException
                    && e.getCause() instanceof MediaCodecTrackRenderer.DecoderInitializationException) {
                // Special case for decoder initialization failures.
                MediaCodecTrackRenderer.DecoderInitializationException decoderInitializationException =
                        (MediaCodecTrackRenderer.DecoderInitializationException) e.getCause();
                // A null decoderName means no decoder could be chosen, either because the decoder
                // query failed, no secure decoder exists, or there is none for the MIME type; a
                // name means that decoder failed to start.
                if (decoderInitializationException.decoderName == null) {
                    if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                        errorString = context.getString(R.string.error_querying_decoders);
                    } else if (decoderInitializationException.secureDecoderRequired) {
                        errorString = context.getString(R.string.error_no_secure_decoder,
                                decoderInitializationException.mimeType);
                    } else {
                        errorString = context.getString(R.string.error_no_decoder,
                                decoderInitializationException.mimeType);
                    }
                } else {
                    errorString = context.getString(R.string.error_instantiating_decoder,
                            decoderInitializationException.decoderName);
                }
            }
            if (errorString != null) {
                Toast.makeText(context, errorString, Toast.LENGTH_LONG).show();
            }
            playerNeedsPrepare = true;
        }

        /**
         * Hides the shutter once the size is known. The frame ratio is width times pixel ratio
         * over height, e.g. 1280x720 with ratio 1 gives about 1.78, and a height of 0 falls back
         * to 1.
         */
        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                       float pixelWidthHeightRatio) {
            shutterView.setVisibility(View.GONE);
            videoFrame.setAspectRatio(
                    height == 0 ? 1 : (width * pixelWidthHeightRatio) / height);
        }

        /**
         * Does nothing without a player; surfaceCreated reapplies the toggle after it builds one.
         */
        private void muteMethod(Boolean boo) {
            if (player == null) {
                return;
            }
            if (boo) {
                player.setMute(true);
            } else {
                player.setMute(false);
            }
        }

        // Internal methods

        private PlayerListener.RendererBuilder getRendererBuilder() {
            // Builds a renderer builder for contentUri as it is at call time, so contentUri must
            // be set before preparePlayer creates a player.
            String userAgent = Util.getUserAgent(context, "ExoPlayer");
            return new ExtractorRendererBuilder(context, userAgent, contentUri);
        }

        /**
         * Saves the current position before releasing so the next preparePlayer can seek to it,
         * then ends the event logger session; calling it with no player does nothing.
         */
        private void releasePlayer() {
            if (player != null) {
                debugViewHelper = null;
                playerPosition = player.getCurrentPosition();

                player.release();
                player = null;
                eventLogger.endSession();
                eventLogger = null;
            }
        }

        /**
         * Creates a player only when none exists, seeking to playerPosition and attaching the
         * event logger and debug view helper. It then prepares once if needed, attaches the
         * surface, sets playWhenReady and ends unmuted by way of muteMethod(false).
         */
        private void preparePlayer(boolean playWhenReady) {
            if (player == null) {
                player = new PlayerListener(getRendererBuilder());
                player.addListener(this);
                player.seekTo(playerPosition);
                playerNeedsPrepare = true;

                eventLogger = new EventLogger();
                eventLogger.startSession();
                player.addListener(eventLogger);
                player.setInfoListener(eventLogger);
                player.setInternalErrorListener(eventLogger);
                debugViewHelper = new DebugTextViewHelper(player, debugTextView);
            }
            if (playerNeedsPrepare) {
                player.prepare();
                playerNeedsPrepare = false;
            }
            player.setSurface(surfaceView.getHolder().getSurface());
            player.setPlayWhenReady(playWhenReady);
            muteMethod(false);
        }

    }

    /**
     * Static and shared by all adapters; each bind with ads enabled overwrites it from
     * Utils.getAdType.
     */
    static String adType = "";

    /**
     * Set by every constructor from string resources; the app ID is also passed to
     * MobileAds.initialize.
     */
    private static String ADMOB_AD_UNIT_ID = "";
    private static String ADMOB_APP_ID = "";

    private HttpProxyCacheServer getProxy() {
        return new HttpProxyCacheServer(context);
    }


}
