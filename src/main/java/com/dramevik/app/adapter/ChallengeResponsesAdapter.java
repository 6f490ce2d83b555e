/*
 * Binds a list of Feed entries to RecyclerView rows. Each row shows the poster, the counts, the
 * follow and like state, and a looping video played by a per-row PlayerListener whose source is
 * routed through an HttpProxyCacheServer. onBindViewHolder fills the views, tags the clickable
 * views with the row position so listeners look up the entry at click time, and releases and
 * rebuilds the row's player; onViewRecycled releases it again. CustomViewHolder drives its own
 * player from surface, audio-capability and playback-state callbacks, which also move the progress
 * donut and hide the placeholder. Like and delete go to the hosting OpenChallengesDetailActivity,
 * while follow, camera and view counting go through a new ExploreSearch. Time labels come from
 * localtime followed by printDifference, which turn a Unix-seconds string into an age such as
 * "3h".
 */
package com.dramevik.app.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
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
import com.dramevik.app.activities.LikeListActivity;
import com.dramevik.app.activities.MainActivity;
import com.dramevik.app.activities.OpenChallengesDetailActivity;
import com.dramevik.app.activities.ProfileActivity;
import com.dramevik.app.activities.ShareVideos;
import com.dramevik.app.activities.TagActivity;
import com.dramevik.app.fragments.ExploreSearch;
import com.dramevik.app.utils.Feed;
import com.dramevik.app.utils.ProxyFactory;
import com.dramevik.app.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Every row uses one layout and one holder type, so viewType plays no part in creating or binding
 * rows.
 */
public class ChallengeResponsesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_FEED = 0;
    private static final String TAG = ChallengeResponsesAdapter.class.getSimpleName();
    /**
     * Static, so every adapter instance shares it; each constructor overwrites it from the
     * admob_app_id string resource.
     */
    private static String ADMOB_APP_ID = "";
    private static final int TYPE_FB_AD = 1;
    /**
     * Must be an Activity. The like and delete clicks also cast it to
     * OpenChallengesDetailActivity, so the adapter has to be hosted there for those actions.
     */
    Activity context;
    /**
     * The list is kept by reference. Bind and click handlers read entries by position, so changes
     * the caller makes to it are seen on the next bind or click.
     */
    private List<Feed> ffFeed;
    private LayoutInflater inflater;
    SharedPreferences.Editor editor;
    private float x1;
    private float x2;

    /**
     * Shared by all rows and overwritten on each bind with the proxied URI of the row being bound.
     */
    Uri video;
    /**
     * Default SharedPreferences. Its "id" string is compared with entry user ids for ownership
     * checks and sent with like, follow and delete requests.
     */
    SharedPreferences prefs1;
    Handler mHandler = new Handler();
    Runnable mRunnable;
    /**
     * Cache proxy whose local URLs stand in front of the remote video URLs, so the player reads
     * through it.
     */
    HttpProxyCacheServer proxy;
    int unusedCounterOne = 0;
    int unusedCounterTwo = 0;
    int videoCount = 0;
    List<String> chain = new ArrayList<>();
    List<String> chainUser = new ArrayList<>();
    List<String> chainUserName = new ArrayList<>();
    private int position = 0;
    private String adType = Utils.getAdType();

    /**
     * Needs an Activity for the inflater, the preferences, the proxy and the Mobile Ads
     * initialisation, which runs on every construction with the app id from resources.
     */
    public ChallengeResponsesAdapter(Activity context, List<Feed> ffFeed) {
        this.ffFeed = ffFeed;
        this.context = context;
        inflater = LayoutInflater.from(context);
        prefs1 = PreferenceManager.getDefaultSharedPreferences(context);
        proxy = ProxyFactory.getProxy(context);

        ADMOB_APP_ID = context.getResources().getString(R.string.admob_app_id);
        MobileAds.initialize(context, ADMOB_APP_ID);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent and wrapped in a new CustomViewHolder. The holder's
        // constructor looks up all the row views and registers the surface callback.
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.challenge_responses_single_row, null);
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {

        // onCreateViewHolder only returns CustomViewHolder, so this branch runs for every row.
        if (holder1 instanceof CustomViewHolder) {
            final CustomViewHolder holder = (CustomViewHolder) holder1;
            // Captured by the listeners below. Some of them read f directly, others re-read ffFeed
            // at the tagged position; both name the same entry unless the list changes after
            // binding.
            final Feed f = ffFeed.get(position);

            Utils.appfont(holder.tv_view_count, context);
            Utils.appfont(holder.tv_comment_count, context);
            Utils.appfont(holder.tv_like_count, context);
            Utils.appfont(holder.tv_location, context);
            Utils.appfont(holder.tv_story, context);
            Utils.appfont(holder.tv_time, context);
            Utils.appfont(holder.tv_share_count, context);
            Utils.appfont(holder.tv_username, context);
            holder.tv_username.setText(f.getUserName());
            holder.tv_username.setText(f.getUserName());
            // localtime formats in the device zone with a trailing zone name, and this pattern
            // stops parsing before that name. The current time is formatted and re-parsed so both
            // dates share second precision and the same zone. An empty or unparsable date throws,
            // and the label is left blank.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                holder.tv_time.setText(printDifference(sdf.parse(localtime(f.getDate())), sdf.parse(sdf.format(new Date()))));
            } catch (Exception e) {
                holder.tv_time.setText("");
            }
            // Positions are stored as view tags because a recycled holder gets new listeners on
            // each bind, and the handlers cast the tag back to Integer to find their entry.
            holder.iv_isfollow_status.setTag(position);
            holder.tv_view_count.setText(f.getChainVideoViews());
            holder.tv_story.setText(f.getStory());
            holder.tv_comment_count.setText(f.getCommentCount());
            holder.tv_share_count.setText(f.getShareCount());
            holder.tv_share_count.setTag(position);
            holder.tv_like_count.setText(f.getLikeCount());

            holder.tv_view_count.setTag(position);
            holder.iv_comment.setTag(position);
            holder.iv_share.setTag(position);
            holder.iv_like.setTag(position);
            holder.iv_plus.setTag(position);
            holder.iv_link.setTag(position);
            holder.iv_more.setTag(position);
            holder.webView.setTag(position);

            holder.tag_lay.setTag(position);
            holder.iv_volume.setTag(position);

            holder.tv_like_count.setTag(position);

            holder.videoView.setTag(position);
            holder.circle_user.setTag(position);
            // Loads the local loading animation. The placeholder stays visible until
            // onStateChanged reaches STATE_READY and hides it.
            holder.webView.loadUrl("file:///android_asset/loadinggif.html");
            holder.placeholder.setVisibility(View.VISIBLE);
            holder.iv_location.setTag(position);
            holder.placeholder.setTag(position);
            holder.tv_tag_count.setTag(position);
            holder.placeholderimg.setTag(position);

            // matches("") is true only for an empty string, so the tag row is hidden then and
            // otherwise shows the count.
            if (f.getTagcount().matches("")) {

                holder.tag_lay.setVisibility(View.GONE);
            } else {
                holder.tag_lay.setVisibility(View.VISIBLE);
                holder.tv_tag_count.setText(f.getTagcount());
            }

            // If getLocation() returns null, the call throws inside the try, the exception is only
            // logged, and the location views keep whatever a previous binding left.
            try {
                if (f.getLocation().matches("")) {
                    holder.iv_location.setVisibility(View.GONE);
                } else {
                    holder.iv_location.setVisibility(View.VISIBLE);
                }
                holder.tv_location.setText(f.getLocation());
            } catch (Exception e1) {
                Log.e("searchVideoAdapter", String.valueOf(e1.getMessage()));
            }

            {

                // The follow code maps to isFoll and an icon: "0" gives 0 with the grey tick, "1"
                // gives 1 with the blue tick, and any other value gives 2 with the pending tick.
                // The follow click reads isFoll later.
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

            // Entries whose sharer id equals the stored user id hide the follow icon entirely.
            if (f.getShare_user_id().equalsIgnoreCase(prefs1.getString("id", ""))) {
                holder.iv_isfollow_status.setVisibility(View.GONE);
            }

            holder.tv_location.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Both coordinates must be non-empty and not "0.0". For example, latitude
                    // "12.5" and longitude "77.1" give "geo:12.5,77.1", which becomes
                    // "geo:12.5,77.1?z=8".
                    if (!f.getLocLatitude().equalsIgnoreCase("") && !f.getLocLatitude().equalsIgnoreCase("0.0") &&
                            !f.getLocLongitude().equalsIgnoreCase("") && !f.getLocLongitude().equalsIgnoreCase("0.0")) {

                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);

                        String data = String.format("geo:%s,%s",
                                f.getLocLatitude(), f.getLocLongitude());
                        String zoomLevel = "8";
                        // zoomLevel is a non-null literal, so the zoom suffix is always appended.
                        if (zoomLevel != null) {
                            data = String.format("%s?z=%s", data,
                                    zoomLevel);
                        }
                        intent.setData(Uri.parse(data));
                        context.startActivity(intent);
                    } else {

                        Toast.makeText(context, "Location redirect to this place is not available",
                                Toast.LENGTH_LONG).show();


                    }


                }
            });


            // When there is no thumbnail, the blur image is set explicitly so a recycled row does
            // not keep the previous entry's picture.
            if (f.getThumbImageUrl() != null && f.getThumbImageUrl().toString().trim().length() > 0) {

                Picasso.with(context).load(f.getThumbImageUrl())
                        .placeholder(R.drawable.blur_img)
                        .into(holder.placeholderimg);

            } else {
                holder.placeholderimg.setImageResource(R.drawable.blur_img);

            }


            // Only "1" and "0" set an icon. Any other value leaves the icon the recycled holder
            // already had.
            if (f.getIsLike().matches("1")) {
                holder.iv_like.setImageResource(R.drawable.blue_like);

            } else if (f.getIsLike().matches("0")) {
                holder.iv_like.setImageResource(R.drawable.like_black);

            }

            // The status is chosen from the entry's current isLike value, and only the icon flips
            // here; the Feed is not changed. likeVideo then gets the object id, the tagged
            // position, the literal "first", "like" or "dislike", and the stored user id.
            holder.iv_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int pos = (Integer) v.getTag();


                    String status;
                    // check for like
                    if (f.getIsLike().equalsIgnoreCase("0")) {
                        status = "like";
                        holder.iv_like.setImageResource(R.drawable.blue_like);
                    } else {
                        status = "dislike";
                        holder.iv_like.setImageResource(R.drawable.like_black);
                    }

                    // Throws ClassCastException if the adapter is hosted by any other activity.
                    OpenChallengesDetailActivity ff = (OpenChallengesDetailActivity) context;
                    String id = prefs1.getString("id", "");

                    String video = ffFeed.get(pos).getObjectId();
                    String index = "first";
                    Log.e("poslike",""+pos);
                    ff.likeVideo(video, pos,index, status, id);
                }
            });

            holder.iv_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    MyApplication.getInstance().trackEvent("Adapter", "share", "share clicked");

                    int pos = (Integer) v.getTag();

                    Intent i = new Intent(context, ShareVideos.class);
                    // Uses the bound position captured when the row was bound, not the tag read
                    // into pos.
                    i.putExtra("video_id", ffFeed.get(position).getShare_video_id());
                    context.startActivity(i);


                }
            });

            // video likelist
            holder.tv_like_count.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (Integer) v.getTag();
                    Intent in = new Intent(context, LikeListActivity.class);
                    in.putExtra("video_id", ffFeed.get(pos).getObjectId());
                    context.startActivity(in);
                }
            });

            // comment list

            holder.iv_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (Integer) v.getTag();
                    Intent in = new Intent(context, CommentActivity.class);
                    in.putExtra("video_id", ffFeed.get(pos).getObjectId());
                    context.startActivity(in);
                }
            });

            // Each bind resets the volume control to muted with isclick false. isclick true means
            // sound was switched on through this control.
            holder.iv_volume.setImageResource(R.drawable.vol_mute);
            holder.isclick = false;
            holder.iv_volume.setOnClickListener(new View.OnClickListener() {
                @Override

                public void onClick(View v) {

                    MyApplication.getInstance().trackEvent("Adapter", "Volume", "Volume clicked");
                    // Toggles between the two states, keeping the player's mute flag, the icon and
                    // isclick in step.
                    if (holder.isclick) {
                        holder.muteMethod(false);
                        holder.iv_volume.setImageResource(R.drawable.vol_mute);
                        holder.isclick = false;
                    } else {
                        holder.muteMethod(true);
                        holder.iv_volume.setImageResource(R.drawable.volon);
                        holder.isclick = true;
                    }
                }

            });

            // The URI from the previous binding of this holder. If the same video is bound again,
            // the saved playerPosition is kept so playback resumes where it stopped.
            Uri previous = holder.contentUri;
            try {

                // The video source is read from getThumbnailUrl, the same value the export menu
                // sends as the single-video URL. A null URL surfaces as NullPointerException, and
                // contentUri is then null.
                String proxyUrl = proxy.getProxyUrl(f.getThumbnailUrl());
                video = Uri.parse(proxyUrl);
                holder.contentUri = video;
            } catch (NullPointerException e) {
                holder.contentUri = null;

            }

            // currentHandler was captured in the holder constructor before defaultCookieManager
            // was created, so the two never match. Each bind therefore installs this holder's
            // CookieManager as the process-wide default.
            if (holder.currentHandler != holder.defaultCookieManager) {
                CookieHandler.setDefault(holder.defaultCookieManager);
            }
            // Any old player is released first. releasePlayer saves its position, and the line
            // below may then reset it before preparePlayer seeks to it.
            if (holder.player != null) {
                holder.releasePlayer();
            }
            if (holder.contentUri == null || !holder.contentUri.equals(previous)) {
                holder.playerPosition = 0;
            }
            // Builds a fresh player for contentUri, prepares it, and starts playback as soon as it
            // is ready.
            holder.preparePlayer(true);


            // These fields are read in onStateChanged, which reports a view for videoID at pos
            // when playback becomes ready.
            if (ffFeed.size() != 0) {
                holder.videoID = ffFeed.get(position).getObjectId();
                holder.shareID = ffFeed.get(position).getShare_video_id();
                holder.pos = position;
            }

            //Get tag IDs for a particular story
            holder.tag_lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (Integer) v.getTag();

                    Intent i = new Intent(context, TagActivity.class);
                    i.putExtra("tagIds", f.getTagdetail());
                    context.startActivity(i);
                }
            });

            if (f.getProfile_image() != null && f.getProfile_image().toString().trim().length() > 0) {


                if (f.getProfile_image().indexOf("graph.facebook.com") == -1) {

                Picasso.with(context).load(f.getProfile_image())
                        .placeholder(R.drawable.default_avatar)
                        .into(holder.circle_user);
                }else{

                    String fb_url_image = f.getProfile_image().replaceFirst("^http:", "https:");


                    Picasso.with(context).load(fb_url_image)
                            .placeholder(R.drawable.default_avatar)
                            .into(holder.circle_user);

                }
            } else {
                holder.circle_user.setImageResource(R.drawable.default_avatar);
            }

            // open camera

            holder.iv_plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The camera request goes to a newly constructed ExploreSearch, not to a
                    // fragment already on screen.
                    int pos = (Integer) v.getTag();

                    String video_id = ffFeed.get(pos).getObjectId();
                    ExploreSearch ff = new ExploreSearch();
                    ff.callCamera(video_id);
                }
            });

            holder.iv_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (Integer) v.getTag();
                    // The menu dialog is built on each tap. The export rows are always shown,
                    // report shows for other users' entries and delete only for the user's own.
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
                    myDialog.findViewById(R.id.v_cvdo);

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

                    // matches treats uID as a regular expression over the whole stored id. For
                    // plain numeric ids this is an exact comparison, and ownership then swaps
                    // report for delete.
                    if (id.matches(uID)) {
                        del_lay.setVisibility(View.VISIBLE);
                        rep_lay.setVisibility(View.GONE);
                    }
                    // An entry already reported locally greys out the report text. The report row
                    // stays clickable and answers "Already Reported".
                    if (ffFeed.get(pos).is_reported()) {
                        txt_report.setTextColor((context.getResources().getColor(R.color.gray_light)));
                    }
                    // Starts ExportService in single-video mode with the row's source URL and
                    // closes the menu.
                    tv_export_svdo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Toast.makeText(context, "Export video started", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(context, ExportService.class);
                            intent.putExtra("singleVideo", true);
                            intent.putExtra("sVideoUrl", ffFeed.get(pos).getThumbnailUrl());
                            Log.i("FeedAdaper", " SingleVideoURl " + ffFeed.get(pos).getThumbnailUrl());
                            context.startService(intent);
                            myDialog.dismiss();
                        }
                    });

                    // Passes the entry's chain video ids and its story, used as the title, to
                    // ExportVideoActivity.
                    tv_export_cvdo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, ExportVideoActivity.class);
                            intent.putExtra("chainList", ffFeed.get(pos).getChainVideoIds());
                            intent.putExtra("chainTitle", ffFeed.get(pos).getStory());
                            context.startActivity(intent);
                            myDialog.dismiss();
                        }
                    });
                    // Reporting only sets the entry's is_reported flag and shows a toast; nothing
                    // else is sent from this handler.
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

                    // shr is 1 when the entry type is exactly "share" and 0 otherwise. deleteVideo
                    // gets the position as a string.
                    del_yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String video_id = ffFeed.get(pos).getObjectId();
                            int shr = 0;

                            if (ffFeed.get(pos).getType().matches("share")) {
                                shr = 1;
                            } else {
                                shr = 0;
                            }
                            OpenChallengesDetailActivity ff = (OpenChallengesDetailActivity) context;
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

            //Follow-Unfollow functionality-------START-----------
            holder.iv_isfollow_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String uURl = "";
                    String status = "";


                    // With ProfileType 1, state 0 moves to pending (2) with a private follow
                    // request carrying result 2, and any other state unfollows to 0. Otherwise, 0
                    // follows to 1 with result 1, 1 unfollows to 0, and from 2 neither branch
                    // runs, so FollUSer receives an empty URL and status.
                    if (prefs1.getInt("ProfileType", 0) == 1) {

                        if (holder.isFoll == 0) {
                            holder.iv_isfollow_status.setImageResource(R.drawable.tick_pending);
                            holder.isFoll = 2;
                            uURl = "http://service.example/api/vab_api.php?do=Follow_request_private&from_id=" + prefs1.getString("id", "") + "&to_id=" + f.getUser_id() + "&result=2";
                            status = "2";
                        } else {
                            holder.iv_isfollow_status.setImageResource(R.drawable.tickgrey);
                            holder.isFoll = 0;
                            uURl = "http://service.example/api/vab_api.php?do=unfollow&from_id=" + prefs1.getString("id", "") + "&to_id=" + f.getUser_id();
                            status = "0";
                        }


                    } else {

                        if (holder.isFoll == 0) {
                            holder.iv_isfollow_status.setImageResource(R.drawable.tickblue);
                            holder.isFoll = 1;
                            uURl = "http://service.example/api/new_app_service.php?do=Follow_request&from_id=" + prefs1.getString("id", "") + "&to_id=" + f.getUser_id() + "&result=1";
                            status = "1";
                        } else if (holder.isFoll == 1) {
                            holder.iv_isfollow_status.setImageResource(R.drawable.tickgrey);
                            holder.isFoll = 0;
                            uURl = "http://service.example/api/vab_api.php?do=unfollow&from_id=" + prefs1.getString("id", "") + "&to_id=" + f.getUser_id();
                            status = "0";
                        }
                    }

                    // The icon and isFoll have already changed before the request is handed to a
                    // newly constructed ExploreSearch. isFoll lives in the holder, so a later
                    // rebind resets it from the Feed.
                    ExploreSearch ff = new ExploreSearch();
                    ff.FollUSer(uURl, status);

                }
            });
            //END-----------------------------------------------------------------
            if (f.getUrl().equalsIgnoreCase("")) {

                // Entries without a URL hide the link icon; the listener is attached only when a
                // URL is present.
                holder.iv_link.setVisibility(View.GONE);
            } else {

                holder.iv_link.setVisibility(View.VISIBLE);
                holder.iv_link.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyApplication.getInstance().trackEvent("FeedAdapter", "Link", "Link clicked");
                        int pos = (Integer) v.getTag();
                        Uri uri = null;
                        String url = ffFeed.get(pos).getUrl();

                        try {
                            if (url.contains("http") || url.contains("https")) {
                                 uri = Uri.parse(url);
                            } else {
                                uri = Uri.parse("http://" + url);
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                            Toast.makeText(context,"URL not appropriate",Toast.LENGTH_SHORT).show();
                        }

                        // The intent is still started if parsing threw and uri remained null.
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                        context.startActivity(intent);

                    }
                });
            }
            //open  user profile
            holder.circle_user.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int pos = (Integer) v.getTag();
                    String userID = ffFeed.get(pos).getUser_id();
                    Intent i = new Intent(context, ProfileActivity.class);
                    i.putExtra("user_id", userID);
                    context.startActivity(i);
                }
            });


            //share count list
            holder.tv_share_count.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Tapping a share count of "0" does nothing. Otherwise LikeListActivity opens
                    // in share mode for this object id.
                    if (!f.getShareCount().equalsIgnoreCase("0")) {
                        int pos = (Integer) v.getTag();
                        Intent in = new Intent(context, LikeListActivity.class);
                        in.putExtra("share", true);
                        in.putExtra("video_id", ffFeed.get(pos).getObjectId());

                        context.startActivity(in);
                    }
                }
            });

            // Show a banner ad on every fourth row after the first
            if (position != 0 && position % 4 == 0) {
                // Rows at positions 4, 8, 12 and so on request a new banner on every bind. All
                // other rows hide the AdView so a recycled holder does not keep showing an ad.
                holder.mAdView.setVisibility(View.VISIBLE);
                AdRequest adRequest = new AdRequest.Builder().addTestDevice("AA1A98A819475DF1342E4FC2C219AD50").build();
                holder.mAdView.loadAd(adRequest);

            } else {
                holder.mAdView.setVisibility(View.GONE);

            }

        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return (null != ffFeed ? ffFeed.size() : 0);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Releasing here frees the row's player as soon as the row leaves the screen, and saves
        // its position in playerPosition for a rebind of the same video.
        if (holder instanceof CustomViewHolder) {
            ((CustomViewHolder) holder).releasePlayer();
        }
        super.onViewRecycled(holder);
    }

    public void showAlertDialog(final int position) {
        // YES constructs a MainActivity directly and passes the share video id, the position, the
        // sharer id, "first", the entry and the stored user id to shareVideo. NO only closes the
        // dialog.
        AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(context);
        mAlertDialog.setIcon(R.drawable.share_24_white);
        mAlertDialog.setTitle("Share");
        mAlertDialog.setMessage("Do you want to share this video ?");
        mAlertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String id = prefs1.getString("id", "");


                MainActivity mainActivity = new MainActivity();

                mainActivity.shareVideo(ffFeed.get(position).getShare_video_id(), position, ffFeed.get(position).getShare_user_id(), "first", ffFeed.get(position), id);

                System.out.println("Share Count: " + ffFeed.get(position).getShareCount());
            }
        });

        // Setting Negative "NO" Button
        mAlertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        mAlertDialog.show();
    }

    /**
     * Holds one row's views and that row's player lifecycle. It is the surface callback and the
     * player listener, so attaching, releasing and rebuilding the player follow both the bind
     * calls and the surface and playback events.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder implements
            SurfaceHolder.Callback, PlayerListener.Listener, AudioCapabilitiesReceiver.Listener {
        public LinearLayout fbAdContainer;

        public TextView tv_username, tv_like_count, tv_comment_count, tv_time;
        public TextView tv_share_count;
        public TextView tv_location;
        public TextView tv_story;
        public TextView tv_view_count;
        public CircleImageView circle_user;
        public CircleImageView circle_user1, circle_user2, circle_user3, circle_user4;
        public VideoView videoView;
        public ImageView iv_volume;
        public ImageView iv_like;
        public ImageView iv_link;
        public ImageView iv_comment;
        public ImageView iv_share;
        public TextView tv_dot;
        public ImageView iv_plus;
        public ImageView iv_location;
        public ImageView iv_more;
        public WebView webView;
        public String videoID = "";
        public int pos = 0;
        public String shareID = "";
        public DonutProgress donutProgress;
        public ProgressBar videoBar;
        public ImageView placeholderimg;
        public RelativeLayout placeholder;
        /**
         * The default CookieHandler at the time the holder was built. It is compared in
         * onBindViewHolder and never reassigned.
         */
        CookieHandler currentHandler;
        /**
         * Progress value for the donut. It starts at 4 only in the constructor, rises on preparing
         * and buffering events, and is set to 100 when playback is ready.
         */
        int count;
        /**
         * Accepts cookies only from the server that sent them. It is installed as the process
         * default on bind.
         */
        final CookieManager defaultCookieManager;
        public LinearLayout tag_lay;
        public TextView tv_tag_count;

        View shutterView;
        AspectRatioFrameLayout videoFrame;
        SurfaceView surfaceView;
        TextView debugTextView;
        ImageView iv_isfollow_status;
        /**
         * Follow state 0, 1 or 2, taken from the Feed on bind and changed by the follow click.
         */
        int isFoll;
        boolean isclick;

        Uri contentUri;

        PlayerListener player;
        boolean playerNeedsPrepare;
        /**
         * Playback position in milliseconds saved by releasePlayer. preparePlayer seeks to it on
         * the next build, and the bind resets it to 0 when the URI changes.
         */
        long playerPosition;
        EventLogger eventLogger;
        MediaController mediaController;
        DebugTextViewHelper debugViewHelper;

        AdView mAdView;

        /**
         * Registers the holder as the SurfaceHolder callback so the player gets a surface, or is
         * created, once the surface exists.
         */
        public CustomViewHolder(View view) {
            super(view);
            currentHandler = CookieHandler.getDefault();
            count = 4;
            defaultCookieManager = new CookieManager();
            defaultCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
            donutProgress = (DonutProgress) view.findViewById(R.id.donut_progress);

            iv_isfollow_status = (ImageView) view.findViewById(R.id.iv_isfollow_status);
            tag_lay = (LinearLayout) view.findViewById(R.id.tag_lay);
            tv_tag_count = (TextView) view.findViewById(R.id.tv_tag_count);

            videoBar = (ProgressBar) view.findViewById(R.id.videoBar);
            placeholderimg = (ImageView) view.findViewById(R.id.placeholderimg);
            placeholder = (RelativeLayout) view.findViewById(R.id.placeholder);


            tv_username = (TextView) view.findViewById(R.id.tv_username);
            tv_like_count = (TextView) view.findViewById(R.id.tv_like_count);
            tv_comment_count = (TextView) view.findViewById(R.id.tv_comment_count);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_share_count = (TextView) view.findViewById(R.id.tv_share_count);
            tv_location = (TextView) view.findViewById(R.id.tv_location);
            tv_story = (TextView) view.findViewById(R.id.tv_story);
            tv_view_count = (TextView) view.findViewById(R.id.tv_view_count);
            circle_user = (CircleImageView) view.findViewById(R.id.circle_user);
            videoView = (VideoView) view.findViewById(R.id.VideoViewList);
            iv_volume = (ImageView) view.findViewById(R.id.iv_volume);
            iv_like = (ImageView) view.findViewById(R.id.like_);
            iv_link = (ImageView) view.findViewById(R.id.link);
            iv_comment = (ImageView) view.findViewById(R.id.comment_);
            iv_share = (ImageView) view.findViewById(R.id.share_);
            iv_plus = (ImageView) view.findViewById(R.id.iv_plus);
            iv_location = (ImageView) view.findViewById(R.id.iv_location);
            iv_more = (ImageView) view.findViewById(R.id.more_);
            webView = (WebView) view.findViewById(R.id.webViewGif);
            shutterView = view.findViewById(R.id.shutter);
            videoFrame = (AspectRatioFrameLayout) view.findViewById(R.id.video_frame);
            surfaceView = (SurfaceView) view.findViewById(R.id.surface_view);
            surfaceView.getHolder().addCallback(this);
            debugTextView = (TextView) view.findViewById(R.id.debug_text_view);
            // itemView is the same view passed to the constructor.
            mAdView = (AdView) itemView.findViewById(R.id.admobView);

        }


        // SurfaceHolder.Callback
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // An existing player just gets the new surface. Without one, a player is built if a
            // URI is bound, and the row's sound choice is applied again after preparePlayer
            // unmutes.
            if (player != null) {
                player.setSurface(holder.getSurface());
            } else if (contentUri != null) {
                preparePlayer(true);
                muteMethod(isclick);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.e("surfaceChanged", "surfaceChanged");
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Releases and clears the surface while the player is still referenced. releasePlayer
            // then saves the position, drops the reference and ends the logger session.
            if (player != null) {
                player.release();
                player.blockingClearSurface();
                releasePlayer();
            }
        }

        // AudioCapabilitiesReceiver.Listener
        @Override
        public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
            // Rebuilds the player with the same play-when-ready and backgrounded flags.
            // playerPosition saved by releasePlayer keeps the playback point.
            if (player != null) {
                boolean backgrounded = player.getBackgrounded();
                boolean playWhenReady = player.getPlayWhenReady();
                releasePlayer();
                preparePlayer(playWhenReady);
                player.setBackgrounded(backgrounded);
            }
        }

        // PlayerListener.Listener

        @Override
        public void onStateChanged(boolean playWhenReady, int playbackState) {

            String text = "playWhenReady=" + playWhenReady + ", playbackState=";
            // Only the progress views, looping and view counting act on the state. For example,
            // from count 4 a preparing event gives 11 and a buffering event gives 27, unless more
            // than 50 percent is buffered; then that percentage is shown instead.
            switch (playbackState) {
                case ExoPlayer.STATE_BUFFERING:

                    donutProgress.setVisibility(View.VISIBLE);
                    count += 16;
                    donutProgress.setProgress(count);
                    if (player.getBufferedPercentage() > 50) {
                        donutProgress.setProgress(player.getBufferedPercentage());
                    }
                    text += "buffering";
                    Log.i("ExoPlayer", "STATE_BUFFERING");

                    break;
                case ExoPlayer.STATE_ENDED:
                    text += "ended";
                    Log.i("ExoPlayer", "STATE_ENDED");
                    // Seeking to the start after the end makes the clip loop, because
                    // play-when-ready stays set.
                    player.seekTo(0);

                    break;
                case ExoPlayer.STATE_IDLE:
                    text += "idle";
                    placeholder.setVisibility(View.VISIBLE);
                    Log.i("ExoPlayer", "STATE_IDLE");

                    break;
                case ExoPlayer.STATE_PREPARING:
                    count += 7;
                    donutProgress.setProgress(count);
                    text += "preparing";
                    Log.i("ExoPlayer", "STATE_PREPARING");


                    break;
                case ExoPlayer.STATE_READY:
                    count = 100;
                    donutProgress.setProgress(count);
                    donutProgress.setVisibility(View.GONE);
                    placeholder.setVisibility(View.GONE);
                    text += "ready";
                    Log.i("ExoPlayer", "STATE_READY");
                    // Counts a view each time the state becomes ready, including after buffering
                    // and after each loop restart, using the videoID and pos set on bind.
                    ExploreSearch ff = new ExploreSearch();
                    ff.viewCount(videoID,pos,1);

                    break;
                default:
                    text += "unknown";
                    break;
            }

        }


        @Override
        public void onError(Exception e) {
            // Picks a message resource for DRM or decoder failures. For example, a DRM error below
            // SDK 18 selects error_drm_not_supported. Every error then flags the player for
            // another prepare() on the next preparePlayer call.
            String errorString = null;
            if (e instanceof UnsupportedDrmException) {
                // Special case DRM failures.
                UnsupportedDrmException unsupportedDrmException = (UnsupportedDrmException) e;
                errorString = context.getString(Util.SDK_INT < 18 ? R.string.error_drm_not_supported
                        : unsupportedDrmException.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME
                        ? R.string.error_drm_unsupported_scheme : R.string.error_drm_unknown);
            } else if (e instanceof ExoPlaybackException
                    && e.getCause() instanceof MediaCodecTrackRenderer.DecoderInitializationException) {
                // Special case for decoder initialization failures.
                MediaCodecTrackRenderer.DecoderInitializationException decoderInitializationException =
                        (MediaCodecTrackRenderer.DecoderInitializationException) e.getCause();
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

            playerNeedsPrepare = true;
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                       float pixelWidthHeightRatio) {
            // The ratio is width times pixel ratio over height, so 1280x720 with ratio 1.0 gives
            // about 1.78. A height of 0 uses 1 instead of dividing by zero.
            shutterView.setVisibility(View.GONE);
            videoFrame.setAspectRatio(
                    height == 0 ? 1 : (width * pixelWidthHeightRatio) / height);
        }

        // User controls.

        private void muteMethod(Boolean boo) {
            // Needs a live player. Every caller reaches it after preparePlayer, from the volume
            // click, or while a player exists.
            if (boo) {
                player.setMute(true);
            } else {

                player.setMute(false);
            }
        }


        // Internal methods.

        private PlayerListener.RendererBuilder getRendererBuilder() {

            // The renderer builder reads contentUri, the proxied URL, at the time the player is
            // built.
            String userAgent = Util.getUserAgent(context, "ExoPlayer");


            return new ExtractorRendererBuilder(context, userAgent, contentUri);


        }

        /**
         * The position is read before release because the reference is dropped right after. The
         * event logger is closed and cleared together with the player.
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
         * Builds a player only when none exists: it seeks to the saved position, flags it for
         * prepare and attaches the event logger and debug helper. prepare() then runs once per new
         * player or after an error. Each call also sets the surface and play-when-ready and
         * unmutes, whatever isclick says.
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
     * Takes Unix seconds as text; a fraction is truncated, so "1500000000.7" becomes 1500000000
     * seconds. The result is formatted in the device zone with a zone suffix. Null, empty or
     * non-numeric input gives "".
     */
    public String localtime(String utcTime) {
        String formattedDate = "";

        if (utcTime != null && utcTime.length() > 0) {
            try {

                long unixSeconds = Double.valueOf(utcTime).longValue();
                Date date = new Date(unixSeconds * 1000);


                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
                formattedDate = sdf.format(date);
            } catch (Exception e) {
            }
        }
        return formattedDate;
    }


    /**
     * Shows only the largest non-zero unit, so a gap of 1 day 5 hours gives "1d" and 3 hours 25
     * minutes gives "3h". A start up to a minute ahead of the end makes the seconds negative and
     * gives "1s"; for example, -90 s gives minutes -1 and seconds -30, which prints "1s".
     */
    public String printDifference(Date startDate, Date endDate) {

        String return_str = "";

        //milliseconds
        long different = endDate.getTime() - startDate.getTime();

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        // Each step divides by the unit size and keeps the remainder for the next smaller unit.
        // Milliseconds left under one second are dropped.
        long elapsedDays = different / daysInMilli;
        different = different % daysInMilli;

        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;

        long elapsedMinutes = different / minutesInMilli;
        different = different % minutesInMilli;

        long elapsedSeconds = different / secondsInMilli;

        if (elapsedSeconds < 0) {
            elapsedSeconds = 1L;
        }

        if (elapsedDays > 0) {
            return_str = elapsedDays + "d";
        } else if (elapsedHours > 0) {
            return_str += elapsedHours + "h";
        } else if (elapsedMinutes > 0) {
            return_str += elapsedMinutes + "m";
        } else {
            return_str += elapsedSeconds + "s";
        }

        return return_str;
    }
}
