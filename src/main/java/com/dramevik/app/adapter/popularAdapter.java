/*
 * Binds a list of Feed entries to video cards in a RecyclerView, and each card plays its clip
 * inline through an ExoPlayer-based PlayerListener owned by its view holder. onBindViewHolder
 * fills the texts, icons and images from the entry at the bound position and attaches click
 * handlers that open other activities or call helpers on FeedActivity, FeedFragment and
 * MainActivity. It then points the holder's player at a proxied copy of the entry's video URL.
 * From then on, surface and playback callbacks on the holder drive the progress ring and the
 * placeholder, and they restart the player when it goes idle. Handlers look up entries in the
 * shared ffFeed list by the position stored in each view's tag, and compare owners against the
 * current user id kept in default preferences under "id".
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
import com.dramevik.app.activities.FeedActivity;
import com.dramevik.app.activities.LikeListActivity;
import com.dramevik.app.activities.MainActivity;
import com.dramevik.app.activities.ProfileActivity;
import com.dramevik.app.activities.ShareVideos;
import com.dramevik.app.activities.TagActivity;
import com.dramevik.app.fragments.FeedFragment;
import com.dramevik.app.utils.Feed;
import com.dramevik.app.utils.ProxyFactory;
import com.dramevik.app.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One adapter serves every card; there is a single view type, and each holder carries its own
 * player and UI state.
 */
public class popularAdapter extends RecyclerView.Adapter<popularAdapter.CustomViewHolder> {

    private static final String TAG = popularAdapter.class.getSimpleName();
    /**
     * Static but overwritten from string resources in the constructor, so the most recently built
     * adapter sets the value for all instances.
     */
    private static String ADMOB_AD_UNIT_ID = "";
    private static String ADMOB_APP_ID = "";
    /**
     * The hosting activity, used to start activities and services, build dialogs and show toasts.
     */
    Activity context;
    String adType;
    Handler mHandler = new Handler();
    Runnable mRunnable;
    int adCount = 0;
    int pendingCount = 0;
    int videoCount = 0;
    SharedPreferences.Editor editor;
    /**
     * Held by reference, so click handlers that call ffFeed.get(pos) see the list as it is at
     * click time, not at bind time.
     */
    private List<Feed> ffFeed;
    private LayoutInflater inflater;
    /**
     * Default shared preferences; the "id" key holds the signed-in user's id, and "ProfileType"
     * selects which follow flow is used.
     */
    SharedPreferences prefs1;
    List<String> chain = new ArrayList<String>();
    List<String> chainUser = new ArrayList<String>();
    List<String> chainUserName = new ArrayList<String>();
    private float swipeStartX;
    private float swipeEndX;
    private int position = 0;
    /**
     * Video cache proxy from ProxyFactory; getProxyUrl rewrites a remote URL so that playback is
     * served through the local caching server.
     */
    HttpProxyCacheServer proxy;

    /**
     * Stores the feed and activity, resolves the preference and proxy singletons, and initializes
     * Mobile Ads with the app id before any banner in a card is loaded.
     */
    public popularAdapter(Activity context, List<Feed> ffFeed) {
        this.ffFeed = ffFeed;
        this.context = context;
        inflater = LayoutInflater.from(context);
        prefs1 = PreferenceManager.getDefaultSharedPreferences(context);
        proxy = ProxyFactory.getProxy(context);
        ADMOB_AD_UNIT_ID = context.getResources().getString(R.string.admob_ad_unit_id);
        ADMOB_APP_ID = context.getResources().getString(R.string.admob_app_id);
        MobileAds.initialize(context, ADMOB_APP_ID);

    }


    /**
     * Inflates one cust_feed card; attachToRoot is false because RecyclerView adds the view to the
     * parent itself.
     */
    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cust_feed, viewGroup, false);
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }


    /**
     * Runs on every (re)bind of a recycled holder, so each visible state must be set explicitly
     * here; anything left unset keeps the value from the previous entry.
     */
    @Override
    public void onBindViewHolder(final CustomViewHolder holder, final int position) {
        final Feed f = ffFeed.get(position);
        // Fonts are applied again on each bind rather than once in the holder.
        Utils.appfont(holder.tv_view_count, context);
        Utils.appfont(holder.tv_comment_count, context);
        Utils.appfont(holder.tv_like_count, context);
        Utils.appfont(holder.tv_location, context);
        Utils.appfont(holder.tv_story, context);
        Utils.appfont(holder.tv_time, context);
        Utils.appfont(holder.tv_share_count, context);
        Utils.appfont(holder.tv_username, context);

        // Each clickable view stores the bound position as its tag, and handlers read it back with
        // (Integer) getTag() to find their entry in ffFeed.
        holder.tv_username.setTag(position);
        holder.tv_username.setText(f.getUserName());

        // localtime turns the epoch-seconds string into "yyyy-MM-dd HH:mm:ss z". Parsing it with
        // the zone-less pattern reads only the leading date and time and ignores the zone suffix,
        // so both dates are read in the default zone. For example, a post made 90 minutes ago
        // yields "1h". An empty result throws ParseException, and tv_time is then left unchanged.
        String dateTime = localtime(f.getDate());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currenttime = sdf.format(new Date());
        try {
            Date date1 = sdf.parse(dateTime);
            Date date2 = sdf.parse(currenttime);


            String time = printDifference(date1, date2);
            holder.tv_time.setText(time);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        // Counts arrive as strings and are shown as given, with no number formatting.
        holder.tv_view_count.setText(f.getChainVideoViews());
        holder.tv_story.setText(f.getStory());
        holder.tv_comment_count.setText(f.getCommentCount());
        holder.tv_share_count.setText(f.getShareCount());
        holder.tv_share_count.setTag(position);
        holder.iv_like.setTag(position);
        holder.tv_like_count.setText(f.getLikeCount());

        holder.placeholder.setTag(position);
        holder.placeholderimg.setTag(position);
        holder.placeholder.setVisibility(View.VISIBLE);
        holder.tag_lay.setTag(position);

        holder.iv_isfollow_status.setTag(position);
        holder.tv_tag_count.setTag(position);
        // matches("") is true only for the empty string, so an entry with no tag count hides the
        // whole tag row.
        if (f.getTagcount().matches("")) {
            holder.tag_lay.setVisibility(View.GONE);
        } else {
            holder.tag_lay.setVisibility(View.VISIBLE);
            holder.tv_tag_count.setText(f.getTagcount());
        }
        holder.iv_isfollow_status.setVisibility(View.VISIBLE);
        // Follow state "0" shows the grey tick, "1" the blue tick, and any other value the pending
        // tick. isFoll records the same 0/1/2 so that the follow click handler can toggle without
        // rereading the entry.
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
        // The follow icon is hidden when the post's sharing user is the signed-in user.
        if (f.getShare_user_id().equalsIgnoreCase(prefs1.getString("id", ""))) {
            holder.iv_isfollow_status.setVisibility(View.GONE);
        }

        // Reads the tag details from the entry captured at bind time and opens TagActivity with
        // them.
        holder.tag_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = (Integer) view.getTag();
                Intent i = new Intent(context, TagActivity.class);
                i.putExtra("tagIds", f.getTagdetail());
                context.startActivity(i);
            }
        });

        // Values other than "1" and "0" leave the like icon as it was.
        if (f.getIsLike().equalsIgnoreCase("1")) {
            holder.iv_like.setImageResource(R.drawable.blue_like);
        } else if (f.getIsLike().equalsIgnoreCase("0")) {
            holder.iv_like.setImageResource(R.drawable.like_black);

        }


        // Picasso shows blur_img while loading; a null or blank thumbnail URL gets the same image
        // directly.
        if (f.getThumbImageUrl() != null && f.getThumbImageUrl().toString().trim().length() > 0) {

            Picasso.with(context).load(f.getThumbImageUrl()).placeholder(R.drawable.blur_img).into(holder.placeholderimg);

        } else {
            holder.placeholderimg.setImageResource(R.drawable.blur_img);
        }

        // An empty location hides the pin icon but still sets the (empty) text; any exception here
        // is printed and the rest of the bind goes on.
        try {


            if (f.getLocation().matches("")) {
                holder.iv_location.setVisibility(View.GONE);
            } else {
                holder.iv_location.setVisibility(View.VISIBLE);
            }
            holder.tv_location.setText(f.getLocation());

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // Opens the coordinates in any app that handles geo URIs. For latitude "12.5" and
        // longitude "77.1" the data becomes "geo:12.5,77.1?z=8". An empty value or "0.0" for
        // either coordinate counts as unavailable and shows a toast instead.
        holder.tv_location.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (f.getLocLatitude().equalsIgnoreCase("") || f.getLocLatitude().equalsIgnoreCase("0.0") || f.getLocLongitude().equalsIgnoreCase("") || f.getLocLongitude().equalsIgnoreCase("0.0")) {
                    Toast.makeText(context, "Location redirect to this place is not available", Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);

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
        // Tags are refreshed on every bind so that recycled views point at the current position.
        holder.tv_view_count.setTag(position);
        holder.iv_comment.setTag(position);
        holder.iv_share.setTag(position);
        holder.iv_like.setTag(position);
        holder.iv_volume.setTag(position);
        holder.tv_like_count.setTag(position);
        holder.videoView.setTag(position);
        holder.iv_more.setTag(position);
        holder.circle_user.setTag(position);
        holder.iv_trophy.setTag(position);
        holder.iv_link.setTag(position);


        // Opens ShareVideos for the share video id of the position captured when the listener was
        // created, not the one read from the tag.
        holder.iv_share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                MyApplication.getInstance().trackEvent("Adapter", "share", "share clicked");
                int pos = (Integer) v.getTag();
                Intent i = new Intent(context, ShareVideos.class);
                i.putExtra("video_id", ffFeed.get(position).getShare_video_id());
                context.startActivity(i);

            }
        });

        // Hands the video object id, position, the fixed index "first", an empty status, the
        // current user id and the video owner's id to madeMyDayVideo on a freshly created
        // FeedFragment.
        holder.iv_trophy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MyApplication.getInstance().trackEvent("Adapter", "MadeMyDayBadge", " MadeMyDayBadge clicked");
                int pos = (Integer) v.getTag();
                String status = "";
                String index = "first";
                FeedFragment ff = new FeedFragment();
                String id = prefs1.getString("id", "");
                String video = ffFeed.get(pos).getObjectId();
                String video_user_id = ffFeed.get(pos).getUser_id();
                ff.madeMyDayVideo(video, pos, index, status, id, video_user_id, context);

            }
        });

        // Sends "like" when the bound entry's isLike is "0" and "dislike" otherwise. The icon is
        // not changed here; it follows the entry's isLike the next time the card is bound.
        holder.iv_like.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MyApplication.getInstance().trackEvent("Adapter", "Like", "Like clicked");
                int pos = (Integer) v.getTag();
                String status;
                String index = "first";

                if (f.getIsLike().equalsIgnoreCase("0")) {
                    status = "like";

                } else {
                    status = "dislike";
                }
                FeedActivity ff = new FeedActivity();
                String id = prefs1.getString("id", "");
                String video = ffFeed.get(pos).getObjectId();
                ff.likeVideo(video, pos, index, status, id);
            }
        });


        // The link icon shows only when the entry has a URL, and only then gets a listener; a
        // recycled holder with no URL keeps the icon hidden.
        if (f.getUrl().equalsIgnoreCase("")) {
            holder.iv_link.setVisibility(View.GONE);
        } else {
            holder.iv_link.setVisibility(View.VISIBLE);
            holder.iv_link.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int pos = (Integer) v.getTag();
                    String url = ffFeed.get(pos).getUrl();
                    Uri uri = null;

                    try {

                        if (url.contains("http") || url.contains("https")) {
                            uri = Uri.parse(url);
                        } else {
                            uri = Uri.parse("http://" + url);
                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                        Toast.makeText(context, "URL not appropriate", Toast.LENGTH_SHORT).show();
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                }

            });
        }

        // Opens the list of users who liked the video.
        holder.tv_like_count.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int pos = (Integer) v.getTag();
                Intent in = new Intent(context, LikeListActivity.class);
                in.putExtra("video_id", ffFeed.get(pos).getObjectId());
                context.startActivity(in);

            }
        });


        // A share count of exactly "0" makes the tap do nothing. Otherwise LikeListActivity opens
        // with "share" set to true, so it lists shares instead of likes.
        holder.tv_share_count.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (f.getShareCount().equalsIgnoreCase("0")) {
                } else {
                    int pos = (Integer) v.getTag();
                    Intent in = new Intent(context, LikeListActivity.class);
                    in.putExtra("share", true);
                    in.putExtra("video_id", ffFeed.get(pos).getObjectId());
                    context.startActivity(in);
                }
            }
        });





        // Opens the comment screen for the entry's object id.
        holder.iv_comment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int pos = (Integer) v.getTag();
                Intent in = new Intent(context, CommentActivity.class);
                in.putExtra("video_id", ffFeed.get(pos).getObjectId());
                context.startActivity(in);
            }
        });


        // Every bind starts muted. isclick false means muted, and preparePlayer applies it through
        // muteMethod(isclick).
        holder.iv_volume.setImageResource(R.drawable.vol_mute);
        holder.isclick = false;
        // Toggles sound for this card's player and keeps isclick, the icon and the mute state in
        // step.
        holder.iv_volume.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MyApplication.getInstance().trackEvent("Adapter", "Volume", "Volume clicked");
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

        // The player streams the entry's getThumbnailUrl() value through the cache proxy.
        // Comparing it with the holder's previous contentUri decides whether the saved playback
        // position is kept.
        Uri video = Uri.parse(proxy.getProxyUrl(f.getThumbnailUrl()));
        // currentHandler is captured only when the holder is built, and the holder's own
        // CookieManager is installed as the process-wide default whenever it differs from that
        // captured value.
        if (holder.currentHandler != holder.defaultCookieManager) {
            CookieHandler.setDefault(holder.defaultCookieManager);
        }
        boolean sameVideo = video.equals(holder.contentUri);
        holder.contentUri = video;
        // Releasing first stores the old player's position in playerPosition and clears player, so
        // preparePlayer below builds a new player for the new contentUri.
        if (holder.player != null) {
            holder.releasePlayer();
        }
        // Must follow releasePlayer, which would otherwise overwrite the reset. For example,
        // rebinding the same entry resumes at its saved position, while a different entry starts
        // at 0.
        if (!sameVideo) {
            holder.playerPosition = 0;
        }
        // Creates, prepares and starts the player at once; playback begins as soon as it reaches
        // the ready state.
        holder.preparePlayer(true);
        // videoID and pos are read in onStateChanged when playback becomes ready, to report a
        // view.
        holder.videoID = ffFeed.get(position).getObjectId();
        holder.shareID = ffFeed.get(position).getShare_video_id();
        holder.pos = position;

        if (f.getProfile_image() != null && f.getProfile_image().toString().trim().length() > 0) {

            if (f.getProfile_image().indexOf("graph.facebook.com") == -1) {
                Picasso.with(context).load(f.getProfile_image()).placeholder(R.drawable.default_avatar).into(holder.circle_user);

            } else {
                String fb_url_image = f.getProfile_image().replaceFirst("^http://", "https://");
                Picasso.with(context).load(fb_url_image).placeholder(R.drawable.default_avatar).into(holder.circle_user);

            }

        } else {

            holder.circle_user.setImageResource(R.drawable.default_avatar);
        }


        // Builds a fresh untitled dialog on each tap. The post owner sees delete instead of
        // report, and both owners and others see the two export actions.
        holder.iv_more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final int pos = (Integer) v.getTag();
                final Dialog myDialog = new Dialog(context);
                myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                myDialog.setContentView(R.layout.cust_dia_menus);
                myDialog.setCancelable(true);
                final TextView tv_export_svdo = (TextView) myDialog.findViewById(R.id.tv_export_svdo);
                final RelativeLayout del_lay = (RelativeLayout) myDialog.findViewById(R.id.del_layout);
                final RelativeLayout rep_lay = (RelativeLayout) myDialog.findViewById(R.id.rep_lay);
                final TextView tv_export_cvdo = (TextView) myDialog.findViewById(R.id.tv_export_cvdo);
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
                Utils.appfont(rep_yes, context);
                Utils.appfontBold(txt_delete, context);
                Utils.appfont(del_no, context);
                Utils.appfont(del_yes, context);

                String uID = ffFeed.get(pos).getUser_id();


                String id = prefs1.getString("id", "");

                rep_lay.setVisibility(View.VISIBLE);
                // matches treats uID as a regular expression; for ids with no regex metacharacters
                // it amounts to an equality test with the current user's id.
                if (id.matches(uID)) {
                    del_lay.setVisibility(View.VISIBLE);
                    rep_lay.setVisibility(View.GONE);
                }


                // The report label is greyed for entries already reported, but it stays clickable.
                if (ffFeed.get(pos).is_reported()) {
                    txt_report.setTextColor(context.getResources().getColor(R.color.gray_light));
                }
                // Starts ExportService in single-video mode with the entry's video URL and closes
                // the menu.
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

                // Opens the chain export screen with the entry's chain video ids, using its story
                // as the title.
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

                // Both branches dismiss the menu; only an entry that is already reported also
                // shows a toast.
                rep_yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (ffFeed.get(pos).is_reported()) {
                            Toast.makeText(context, "Already Reported", Toast.LENGTH_LONG).show();
                            myDialog.dismiss();
                        } else {
                            myDialog.dismiss();
                        }

                    }
                });
                // Passes the object id and the position as a string to deleteVideo on a new
                // FeedActivity, then shows the "Done.." toast regardless of the result.
                del_yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String video_id = ffFeed.get(pos).getObjectId();
                        FeedActivity ff = new FeedActivity();
                        ff.deleteVideo(video_id, "" + pos);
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

        // Opens the profile of the entry's owner; the username tap below does the same.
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

        // When the stored ProfileType is 1, not following (0) becomes pending (2) through a
        // private follow request, and any other state unfollows to 0. Otherwise 0 becomes
        // following (1) and 1 unfollows to 0, while pending (2) sends nothing. The icon and isFoll
        // change at once, but the entry's follow value does not, so the next bind shows the state
        // stored in the entry.
        holder.iv_isfollow_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String onDpClickUrl = "";
                String finalStatus = "";
                if (prefs1.getInt("ProfileType", 0) == 1) {
                    if (holder.isFoll == 0) {
                        holder.iv_isfollow_status.setImageResource(R.drawable.tick_pending);
                        holder.isFoll = 2;
                        onDpClickUrl = "http://backend.example/app/vab_api.php?do=Follow_request_private&from_id=" + prefs1.getString("id", "") + "&to_id=" + f.getUser_id() + "&result=2";
                        finalStatus = "2";
                    } else {
                        holder.iv_isfollow_status.setImageResource(R.drawable.tickgrey);
                        holder.isFoll = 0;
                        onDpClickUrl = "http://backend.example/app/vab_api.php?do=unfollow&from_id=" + prefs1.getString("id", "") + "&to_id=" + f.getUser_id();
                        finalStatus = "0";
                    }
                } else {
                    if (holder.isFoll == 0) {
                        holder.iv_isfollow_status.setImageResource(R.drawable.tickblue);
                        holder.isFoll = 1;
                        onDpClickUrl = "http://backend.example/app/new_app_service.php?do=Follow_request&from_id=" + prefs1.getString("id", "") + "&to_id=" + f.getUser_id() + "&result=1";
                        finalStatus = "1";
                    } else if (holder.isFoll == 1) {
                        holder.iv_isfollow_status.setImageResource(R.drawable.tickgrey);
                        holder.isFoll = 0;
                        onDpClickUrl = "http://backend.example/app/vab_api.php?do=unfollow&from_id=" + prefs1.getString("id", "") + "&to_id=" + f.getUser_id();
                        finalStatus = "0";
                    }
                }
                // An empty URL means no state change was chosen, for instance a pending state on
                // the public flow, so no request is made.
                if (!onDpClickUrl.isEmpty()) {
                    FeedActivity ff = new FeedActivity();
                    ff.FollUSer(onDpClickUrl, finalStatus);
                }
            }
        });

        holder.tv_username.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int pos = (Integer) v.getTag();
                String userID = ffFeed.get(pos).getUser_id();

                Intent i = new Intent(context, ProfileActivity.class);
                i.putExtra("user_id", userID);
                context.startActivity(i);


            }
        });

        adType = Utils.getAdType();

        // every fourth item after the first shows a banner ad
        if ((position != 0) && (position % 4 == 0)) {
            // For example, positions 4, 8 and 12 load a banner, while positions 0, 5 and 6 hide
            // it.
            holder.mAdView.setVisibility(View.VISIBLE);

            AdRequest adRequest = new AdRequest.Builder().addTestDevice("AA1A98A819475DF1342E4FC2C219AD50").build();

            holder.mAdView.loadAd(adRequest);
        } else {
            // Recycled holders may have shown an ad before, so the banner has to be hidden
            // explicitly.
            holder.mAdView.setVisibility(View.GONE);
        }

        // A challenge id of "0" means the post belongs to no challenge. Otherwise the link fetches
        // details through getChallengeDetail on a new FeedFragment, using the position captured at
        // bind time.
        if (ffFeed.get(position).getCh_id().equalsIgnoreCase("0")) {
            holder.tv_viewChallenge.setVisibility(View.GONE);
        } else {
            holder.tv_viewChallenge.setVisibility(View.VISIBLE);
            holder.tv_viewChallenge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FeedFragment feedFragment = new FeedFragment();
                    feedFragment.getChallengeDetail(ffFeed.get(position).getCh_id(), context);
                }
            });
        }


    }


    /**
     * A null feed list counts as empty.
     */
    @Override
    public int getItemCount() {
        return (ffFeed != null) ? ffFeed.size() : 0;
    }

    /**
     * Falls through to the default, so every item uses the same view type and layout.
     */
    @Override
    public int getItemViewType(int position) {
        Feed feed = ffFeed.get(position);

        return super.getItemViewType(position);
    }

    /**
     * Owns one player for one card. It implements SurfaceHolder.Callback so that the surface
     * lifecycle creates and destroys the player, and PlayerListener.Listener so that playback
     * states drive the progress ring and placeholder.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder implements SurfaceHolder.Callback, PlayerListener.Listener, AudioCapabilitiesReceiver.Listener {
        public DonutProgress donutProgress;
        ImageView iv_isfollow_status;
        public TextView tv_username;
        public LinearLayout fbAdContainer;
        public ProgressBar videoBar;
        public ImageView placeholderimg;
        public RelativeLayout placeholder;
        public LinearLayout tag_lay;
        public ImageView iv_trophy;
        public TextView tv_like_count, tv_tag_count, tv_comment_count, tv_time, tv_share_count, tv_location, tv_story, tv_view_count;
        public CircleImageView circle_user, circle_user1, circle_user2, circle_user3, circle_user4;
        public VideoView videoView;

        public ImageView iv_volume, iv_like, iv_link, iv_comment, iv_share, iv_more, iv_location;
        public RelativeLayout up_panel;
        public TextView tv_dot;

        /**
         * Set on bind and used to report a view when playback becomes ready.
         */
        public String videoID = "";
        public int pos = 0;
        public String shareID = "";
        /**
         * 0 = not following, 1 = following, 2 = pending; kept in step with iv_isfollow_status.
         */
        int isFoll;
        /**
         * true means sound on; preparePlayer reapplies it after each player rebuild.
         */
        boolean isclick = false;


        View shutterView;
        AspectRatioFrameLayout videoFrame;
        SurfaceView surfaceView;
        TextView debugTextView;
        PlayerListener player;
        DebugTextViewHelper debugViewHelper;
        /**
         * true after a player is created or fails, so that the next preparePlayer calls prepare
         * exactly once. STATE_IDLE restarts playback only while it is false.
         */
        boolean playerNeedsPrepare;
        /**
         * Position in milliseconds saved by releasePlayer and restored with seekTo when the next
         * player is created.
         */
        long playerPosition;
        MediaController mediaController;
        Uri contentUri;
        /**
         * Progress counter for the donut ring; it starts at 4 and grows with each preparing and
         * buffering event.
         */
        int count = 4;
        public TextView tv_viewChallenge;
        EventLogger eventLogger;
        CookieHandler currentHandler = CookieHandler.getDefault();
        final CookieManager defaultCookieManager = new CookieManager();
        AdView mAdView;

        /**
         * The cookie manager accepts cookies only from the server that set them. It is installed
         * as the default on bind when the captured default differs.
         */
        public CustomViewHolder(View itemView) {
            super(itemView);
            defaultCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);

            donutProgress = (DonutProgress) itemView.findViewById(R.id.donut_progress);
            iv_isfollow_status = (ImageView) itemView.findViewById(R.id.iv_isfollow_status);
            tv_username = (TextView) itemView.findViewById(R.id.tv_username);

            videoBar = (ProgressBar) itemView.findViewById(R.id.videoBar);
            placeholderimg = (ImageView) itemView.findViewById(R.id.placeholderimg);
            placeholder = (RelativeLayout) itemView.findViewById(R.id.placeholder);
            tag_lay = (LinearLayout) itemView.findViewById(R.id.tag_lay);
            iv_trophy = (ImageView) itemView.findViewById(R.id.trophy);
            tv_like_count = (TextView) itemView.findViewById(R.id.tv_like_count);
            tv_tag_count = (TextView) itemView.findViewById(R.id.tv_tag_count);
            tv_comment_count = (TextView) itemView.findViewById(R.id.tv_comment_count);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_share_count = (TextView) itemView.findViewById(R.id.tv_share_count);
            tv_location = (TextView) itemView.findViewById(R.id.tv_location);
            tv_story = (TextView) itemView.findViewById(R.id.tv_story);
            tv_view_count = (TextView) itemView.findViewById(R.id.tv_view_count);
            circle_user = (CircleImageView) itemView.findViewById(R.id.circle_user);
            videoView = (VideoView) itemView.findViewById(R.id.VideoViewList);


            iv_volume = (ImageView) itemView.findViewById(R.id.iv_volume);
            iv_like = (ImageView) itemView.findViewById(R.id.like_);
            iv_link = (ImageView) itemView.findViewById(R.id.link);
            iv_comment = (ImageView) itemView.findViewById(R.id.comment_);
            iv_share = (ImageView) itemView.findViewById(R.id.share_);
            iv_more = (ImageView) itemView.findViewById(R.id.more_);
            iv_location = (ImageView) itemView.findViewById(R.id.iv_location);

            shutterView = itemView.findViewById(R.id.shutter);
            videoFrame = (AspectRatioFrameLayout) itemView.findViewById(R.id.video_frame);
            surfaceView = (SurfaceView) itemView.findViewById(R.id.surface_view);
            // Registering this holder makes surface creation and destruction attach, build or tear
            // down the player.
            surfaceView.getHolder().addCallback(this);
            debugTextView = (TextView) itemView.findViewById(R.id.debug_text_view);

            tv_viewChallenge = (TextView) itemView.findViewById(R.id.viewChallenge);
            mAdView = (AdView) itemView.findViewById(R.id.admobView);

        }

        /**
         * An existing player just gets the new surface; when none exists but a video was bound,
         * one is built and started.
         */
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (player != null) {
                player.setSurface(holder.getSurface());
            } else if (contentUri != null) {
                preparePlayer(true);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Do nothing.
        }

        /**
         * Tears down the player when the card's surface goes away, so no player runs offscreen;
         * surfaceCreated rebuilds it from contentUri and the saved position.
         */
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (player != null) {

                player.release();
                player.blockingClearSurface();
                releasePlayer();
            }
        }

        /**
         * Rebuilds the player when audio output capabilities change, keeping its play-when-ready
         * and backgrounded flags.
         */
        @Override
        public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
            if (player != null) {
                boolean backgrounded = player.getBackgrounded();
                boolean playWhenReady = player.getPlayWhenReady();
                releasePlayer();
                preparePlayer(playWhenReady);
                player.setBackgrounded(backgrounded);
            }
        }

        /**
         * Drives the loading UI. Preparing adds 4 and each buffering event adds 16, for example 4
         * to 8 and then to 24, 40 and so on. Once more than half is buffered, the buffered
         * percentage is shown instead. Ready jumps to 100 and hides the ring and the placeholder.
         */
        @Override
        public void onStateChanged(boolean playWhenReady, int playbackState) {
            String text = "playWhenReady=" + playWhenReady + ", playbackState=";

            switch (playbackState) {
                case ExoPlayer.STATE_BUFFERING:
                    donutProgress.setVisibility(View.VISIBLE);
                    count = count + 16;
                    donutProgress.setProgress(count);
                    if (player.getBufferedPercentage() > 50) {
                        donutProgress.setProgress(player.getBufferedPercentage());
                    }

                    text += "buffering";
                    break;
                case ExoPlayer.STATE_ENDED:
                    // At the end the counter resets and the player rewinds to the start.
                    count = 0;
                    player.seekTo(0);


                    text += "ended";
                    break;
                case ExoPlayer.STATE_IDLE:
                    text += "idle";
                    // Going idle shows the placeholder again and rebuilds the player. An error
                    // sets playerNeedsPrepare, which stops this branch from rebuilding.
                    placeholder.setVisibility(View.VISIBLE);
                    if (!playerNeedsPrepare) {
                        releasePlayer();
                        preparePlayer(true);
                    }
                    break;
                case ExoPlayer.STATE_PREPARING:
                    count = count + 4;
                    donutProgress.setProgress(count);

                    text += "preparing";
                    break;
                case ExoPlayer.STATE_READY:
                    count = 100;
                    donutProgress.setProgress(count);
                    donutProgress.setVisibility(View.GONE);
                    placeholder.setVisibility(View.GONE);
                    text += "ready";
                    // Reports one view for the bound video each time the state turns ready,
                    // through viewCount on a new FeedActivity.
                    FeedActivity ff = new FeedActivity();
                    ff.viewCount(videoID, pos, 1);
                    break;
                default:
                    text += "unknown";
                    break;
            }
        }

        /**
         * Turns DRM failures and decoder initialization failures into localized messages; other
         * exceptions show no toast. On SDK levels below 18 any DRM failure reads as unsupported.
         * Every error sets playerNeedsPrepare so that the next preparePlayer prepares again.
         */
        @Override
        public void onError(Exception e) {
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
            if (errorString != null) {
                Toast.makeText(context, errorString, Toast.LENGTH_LONG).show();
            }
            playerNeedsPrepare = true;

        }

        /**
         * Hides the shutter and sets the frame's ratio to width times pixel ratio over height, so
         * 640 by 360 with square pixels gives about 1.78. A zero height falls back to 1 to avoid
         * dividing by zero.
         */
        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                       float pixelWidthHeightRatio) {
            shutterView.setVisibility(View.GONE);
            videoFrame.setAspectRatio(
                    height == 0 ? 1 : (width * pixelWidthHeightRatio) / height);
        }

        /**
         * Needs a non-null player; preparePlayer calls it right after the player exists.
         */
        private void muteMethod(Boolean boo) {
            if (boo) {
                player.setMute(true);
            } else {
                player.setMute(false);

            }

        }

        /**
         * Builds an extractor-based renderer for contentUri, so contentUri must be set before a
         * player is created.
         */
        private PlayerListener.RendererBuilder getRendererBuilder() {
            String userAgent = Util.getUserAgent(context, "ExoPlayer");

            return new ExtractorRendererBuilder(context, userAgent, contentUri);
        }
        /**
         * Does nothing without a player. It saves the current position before releasing, so the
         * next preparePlayer resumes there, and it ends the event logger session tied to this
         * player.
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
         * Creates a player only when none exists, seeking it to playerPosition and attaching this
         * holder and a new EventLogger as listeners. prepare runs only while playerNeedsPrepare is
         * set. The surface, play-when-ready flag and mute state are applied on every call.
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
            muteMethod(isclick);
        }
    }


    /**
     * Asks for confirmation, then passes the entry's share ids, position, the "first" index, the
     * entry itself and the current user id to shareVideo on a new MainActivity. NO simply closes
     * the dialog.
     */
    public void showAlertDialog(final int position) {
        AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(context);
        mAlertDialog.setIcon(R.drawable.share_24_white);
        mAlertDialog.setTitle("Share");
        mAlertDialog.setMessage("Do you want to share this video ?");
        mAlertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String id = prefs1.getString("id", "");
                MainActivity mainActivity = new MainActivity();
                mainActivity.shareVideo(ffFeed.get(position).getShare_video_id(), position, ffFeed.get(position).getShare_user_id(), "first", ffFeed.get(position), id);
                System.out.println("Share Count: " + ffFeed.get(position).getShareCount());
            }
        });
        mAlertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        mAlertDialog.show();
    }

    /**
     * Accepts epoch seconds, possibly fractional: "1500000000.7" is truncated to 1500000000 and
     * then multiplied by 1000 for Date. The result is formatted in the default zone with a zone
     * suffix. Null, empty or unparsable input returns "".
     */
    public String localtime(String utcTime) {

        String formattedDate = "";
        if (utcTime != null && utcTime.length() > 0) {
            try {
                long unixSeconds = Double.valueOf(utcTime).longValue();
                Date date = new Date(unixSeconds * 1000L); // *1000 is to convert seconds to milliseconds
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");

                formattedDate = sdf.format(date);
            } catch (Exception e) {


            }
        }

        return formattedDate;
    }

    /**
     * Returns only the largest non-zero unit of endDate minus startDate. For example, 93784000 ms,
     * which is 1 d 2 h 3 m 4 s, gives "1d"; 190000 ms gives "3m"; 45000 ms gives "45s"; and zero
     * gives "0s".
     */
    public String printDifference(Date startDate, Date endDate) {


        long different = endDate.getTime() - startDate.getTime();
        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;
        long elapsedDays = different / daysInMilli;
        // Each remainder keeps the leftover below the unit just taken, so every later unit stays
        // under its natural limit.
        different = different % daysInMilli;
        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;
        long elapsedMinutes = different / minutesInMilli;
        long elapsedSeconds = (different % minutesInMilli) / secondsInMilli;
        // A start after the end makes the difference negative. For -5000 ms, days, hours and
        // minutes truncate to 0 and seconds come out as -5, which is clamped to 1, giving "1s".
        if (elapsedSeconds < 0) {
            elapsedSeconds = 1;
        }
        String time = "";
        // Only positive units are chosen, so any negative days, hours or minutes fall through to
        // the seconds value.
        if (elapsedDays > 0) {
            time = "" + elapsedDays + "d";
        } else {
            if (elapsedHours > 0) {
                time = "" + elapsedHours + "h";
            } else {
                if (elapsedMinutes > 0) {
                    time = "" + elapsedMinutes + "m";
                } else {
                    time = "" + elapsedSeconds + "s";
                }
            }

        }
        return time;
    }


}
