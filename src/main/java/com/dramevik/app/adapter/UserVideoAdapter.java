/*
 * Binds each feed item to a row that shows the poster, caption, counts, tags, a link, location, an
 * optional banner ad and an inline video. onBindViewHolder fills the row's views, tags many of
 * them with the adapter position so click listeners can look the item up in the shared feed list,
 * and then builds a fresh player. CustomViewHolder owns that player: preparePlayer, releasePlayer,
 * the surface callbacks and the player listener callbacks together rebuild, resume or stop
 * playback. onViewRecycled releases the player and saves its position so the next bind can resume
 * the same video or restart a new one. Time labels come from localtime and printDifference.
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
import com.dramevik.app.activities.ProfileActivity;
import com.dramevik.app.activities.ShareVideos;
import com.dramevik.app.activities.TagActivity;
import com.dramevik.app.activities.UserVideoActivity;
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

public class UserVideoAdapter extends RecyclerView.Adapter<UserVideoAdapter.CustomViewHolder> {

	private static final String TAG = UserVideoAdapter.class.getSimpleName();
    private static String ADMOB_APP_ID = "";
	Handler mHandler = new Handler();
	Runnable mRunnable;
	/**
	 * Feed list shared with the caller; every position stored in a view tag or passed to a
	 * callback indexes into it.
	 */
	private List<Feed> ffFeed;
	private LayoutInflater inflater;
	Activity context;

	/**
	 * Default preferences; the "id" key is read as the signed-in user's id for like,
	 * delete-permission and share calls, with an empty string when absent.
	 */
	SharedPreferences prefs1;
	SharedPreferences.Editor editor;
	int a = 0, b = 0, vc = 0;
	List<String> chain = new ArrayList<String>();
	List<String> chainUser = new ArrayList<String>();
	List<String> chainUserName = new ArrayList<String>();
	/**
	 * Caching proxy from ProxyFactory; bind turns each video URL into a proxy URL so playback goes
	 * through the local cache.
	 */
	HttpProxyCacheServer proxy;
	private float x1, x2;
    private int position=0;

	/**
	 * Besides storing the list and helpers, reads the AdMob app id from resources and initializes
	 * the ads SDK, so every adapter construction repeats that initialization.
	 */
	public UserVideoAdapter(Activity context, List<Feed> ffFeed){

		this.ffFeed = ffFeed;
		this.context =context;
		inflater = LayoutInflater.from(context);
		prefs1 = PreferenceManager.getDefaultSharedPreferences(context);
		proxy = ProxyFactory.getProxy(context);

        ADMOB_APP_ID = context.getResources().getString(R.string.admob_app_id);
        MobileAds.initialize(context, ADMOB_APP_ID);
	}
	
	@Override
	public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cust_feed, parent, false);
		CustomViewHolder viewHolder = new CustomViewHolder(view);
		return viewHolder;
	}

    /**
     * Holds one row's views and its own player state, and listens to its surface, to player state
     * and errors, and to audio capability changes so it can rebuild the player when any of these
     * change.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder
            implements SurfaceHolder.Callback, PlayerListener.Listener, AudioCapabilitiesReceiver.Listener{
        public TextView tv_view_count, tv_comment_count, tv_like_count, tv_location,
                tv_story, tv_time, tv_username,tv_dot,tv_via, tv_shr_usr, tv_share_count,tv_tag_count,
        tv_viewChallenge;
        public ImageView iv_volume, iv_like, iv_share, iv_link, iv_comment, iv_location,iv_more,placeholderimg,iv_isfollow_status;
        public VideoView videoView;
        public ProgressBar videoBar;
        public String videoID="";
        public int pos=0;
        public String shareID="";
        public CircleImageView circle_user,circle_user1,circle_user2,circle_user3,circle_user4;
        public LinearLayout fbAdContainer,tag_lay;
        public RelativeLayout placeholder;
        public DonutProgress donutProgress;
        MediaController mediaController;
        /**
         * Default cookie handler captured when the holder is created; bind compares it with this
         * holder's own manager before installing that manager.
         */
        CookieHandler currentHandler = CookieHandler.getDefault();

        View shutterView;
        AspectRatioFrameLayout videoFrame;
        SurfaceView surfaceView;
        TextView debugTextView;
        AdView mAdView;
        /**
         * Proxied URI of the video currently bound; bind compares it with the new URI to decide
         * whether the saved position is kept, and surfaceCreated needs it to be non-null before it
         * rebuilds.
         */
        Uri contentUri;
        public CustomViewHolder(View view) {
            super(view);
            // defaultCookieManager is a field initializer, so it already exists when the
            // constructor body runs; the policy accepts cookies only from the server that served
            // the request.
            defaultCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
            donutProgress = (DonutProgress) view.findViewById(R.id.donut_progress);
            iv_isfollow_status = (ImageView) view.findViewById(R.id.iv_isfollow_status);
            tv_view_count = (TextView) view.findViewById(R.id.tv_view_count);
            placeholderimg = (ImageView) view.findViewById(R.id.placeholderimg);
            tv_tag_count = (TextView) view.findViewById(R.id.tv_tag_count);
            tag_lay = (LinearLayout) view.findViewById(R.id.tag_lay);
            placeholder = (RelativeLayout) view.findViewById(R.id.placeholder);
            tv_comment_count = (TextView) view.findViewById(R.id.tv_comment_count);
            tv_like_count = (TextView) view.findViewById(R.id.tv_like_count);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_username = (TextView) view.findViewById(R.id.tv_username);
            tv_location = (TextView) view.findViewById(R.id.tv_location);
            tv_story = (TextView) view.findViewById(R.id.tv_story);
            tv_via =(TextView) view.findViewById(R.id.tv_via);
            tv_shr_usr = (TextView) view.findViewById(R.id.tv_shr_usr);
            tv_share_count = (TextView) view.findViewById(R.id.tv_share_count);
            videoView = (VideoView) view.findViewById(R.id.VideoViewList);
            videoBar = (ProgressBar) view.findViewById(R.id.videoBar);
            iv_volume = (ImageView) view.findViewById(R.id.iv_volume);
            iv_like = (ImageView) view.findViewById(R.id.like_);
            iv_link = (ImageView) view.findViewById(R.id.link);
            iv_share = (ImageView) view.findViewById(R.id.share_);
            iv_comment = (ImageView) view.findViewById(R.id.comment_);
            iv_more = (ImageView) view.findViewById(R.id.more_);
            circle_user = (CircleImageView) view.findViewById(R.id.circle_user);
            iv_location = (ImageView) view.findViewById(R.id.iv_location);
            shutterView = view.findViewById(R.id.shutter);
            videoFrame = (AspectRatioFrameLayout) view.findViewById(R.id.video_frame);
            surfaceView = (SurfaceView) view.findViewById(R.id.surface_view);
            // Registers the holder for surface events, so the player is re-attached or rebuilt
            // when the surface appears and torn down when it goes away.
            surfaceView.getHolder().addCallback(this);
            debugTextView = (TextView) view.findViewById(R.id.debug_text_view);
            tv_viewChallenge = (TextView)view.findViewById(R.id.viewChallenge);
            mAdView = (AdView)itemView.findViewById(R.id.admobView);
        }

        /**
         * Null whenever no player is built; preparePlayer creates it and releasePlayer clears it.
         */
        PlayerListener player;
        EventLogger eventLogger;
        /**
         * Set when a new player still needs prepare(), and after an error.
         */
        boolean playerNeedsPrepare;
        /**
         * Set by onError; it stops surfaceCreated and the IDLE state from rebuilding until bind
         * clears it.
         */
        boolean playerFailed;
        boolean muted;
        /**
         * Playback position in milliseconds, saved by releasePlayer and used by preparePlayer to
         * seek the next player.
         */
        long playerPosition;
        final CookieManager defaultCookieManager = new CookieManager();
        /**
         * Re-attaches an existing player to the new surface. Otherwise it rebuilds one, but only
         * if a video is bound and has not failed, then reapplies the row's mute flag because
         * preparePlayer always unmutes.
         */
        public void surfaceCreated(SurfaceHolder holder) {
            if (player != null) {
                player.setSurface(holder.getSurface());
            } else if (contentUri != null && !playerFailed) {
                preparePlayer(true);
                muteMethod(muted);
            }
        }

        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Do nothing.
        }

        /**
         * Tears the player down when the surface goes away, so playback stops off screen and
         * surfaceCreated rebuilds it later.
         */
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (player != null) {
                player.release();
                player.blockingClearSurface();
                releasePlayer();
            }
        }

        DebugTextViewHelper debugViewHelper;
        /**
         * Progress ring value, reset to 4 on every bind; for example PREPARING gives 4+4=8, then
         * BUFFERING gives 8+16=24, and READY jumps to 100.
         */
        int count = 4;
        @Override
        public void onStateChanged(boolean playWhenReady, int playbackState) {
            String text = "playWhenReady=" + playWhenReady + ", playbackState=";
            switch(playbackState) {
                case ExoPlayer.STATE_BUFFERING:
                    donutProgress.setVisibility(View.VISIBLE);
                    count += 16;
                    donutProgress.setProgress(count);
                    // Once more than half is buffered, the real buffered percentage replaces the
                    // stepped count; for example 70 shows 70 instead of 24.
                    if (player.getBufferedPercentage() > 50) {
                        donutProgress.setProgress(player.getBufferedPercentage());
                    }
                    text += "buffering";
                    break;
                case ExoPlayer.STATE_ENDED:
                    text += "ended";
                    // Rewinds to the start when playback ends, so the video can start again
                    // without a rebind.
                    player.seekTo(0);
                    break;
                case ExoPlayer.STATE_IDLE:
                    text += "idle";
                    // IDLE shows the placeholder again, rebuilds the player and starts it playing.
                    // After an error, the player is not rebuilt until the row is bound again.
                    placeholder.setVisibility(View.VISIBLE);
                    if (!playerFailed) {
                        releasePlayer();
                        preparePlayer(true);
                    }
                    break;
                case ExoPlayer.STATE_PREPARING:
                    count+=4;
                    donutProgress.setProgress(count);
                    text += "preparing";
                    break;
                // READY hides the ring and the thumbnail overlay, then reports one view for this
                // row's video id and position.
                case ExoPlayer.STATE_READY:
                    count = 100;
                    donutProgress.setProgress(count);
                    donutProgress.setVisibility(View.GONE);
                    placeholder.setVisibility(View.GONE);
                    text += "ready";
                    UserVideoActivity ff = new UserVideoActivity();
                    ff.viewCount(videoID, pos, 1);
                    break;
                default:
                    text += "unknown";
                    break;
            }

        }

        @Override
        public void onError(Exception e) {
            String errorString = null;
            if (e instanceof UnsupportedDrmException) {
                // Special case DRM failures.
                UnsupportedDrmException unsupportedDrmException = (UnsupportedDrmException) e;
                // API levels below 18 always get the "not supported" text; otherwise the
                // exception's reason picks between the unsupported-scheme and unknown messages.
                errorString = context.getString(Util.SDK_INT < 18 ? R.string.error_drm_not_supported
                        : unsupportedDrmException.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME
                        ? R.string.error_drm_unsupported_scheme : R.string.error_drm_unknown);
            } else if (e instanceof ExoPlaybackException
                    && e.getCause() instanceof MediaCodecTrackRenderer.DecoderInitializationException) {
                // Special case for decoder initialization failures.
                MediaCodecTrackRenderer.DecoderInitializationException decoderInitializationException =
                        (MediaCodecTrackRenderer.DecoderInitializationException) e.getCause();
                // A null decoder name means no decoder could be chosen: the cause separates a
                // failed decoder query, a missing secure decoder and a missing decoder for the
                // mime type.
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
            // Both flags are set, so neither the IDLE handler nor surfaceCreated rebuilds, and the
            // next preparePlayer calls prepare() again.
            playerFailed = true;
            playerNeedsPrepare = true;
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                       float pixelWidthHeightRatio) {
            // Hides the shutter once a frame size is known and sizes the frame to the display
            // ratio; for example 1280x720 with pixel ratio 1 gives about 1.78, and a zero height
            // falls back to 1 so there is no division by zero.
            shutterView.setVisibility(View.GONE);
            videoFrame.setAspectRatio(
                    height == 0 ? 1 : (width * pixelWidthHeightRatio) / height);
        }

        @Override
        public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
            // Rebuilds the player so the renderers pick up the new audio capabilities.
            // playWhenReady and the background flag are read first and restored, and releasePlayer
            // saves the position that preparePlayer seeks back to.
            if (player != null) {
                boolean backgrounded = player.getBackgrounded();
                boolean playWhenReady = player.getPlayWhenReady();
                releasePlayer();
                preparePlayer(playWhenReady);
                player.setBackgrounded(backgrounded);
            }
        }

        // Internal methods
        private PlayerListener.RendererBuilder getRendererBuilder() {

            // Each player reads the holder's current contentUri, so contentUri must be set before
            // preparePlayer builds a new player.
            String userAgent = Util.getUserAgent(context, "ExoPlayer");
            return new ExtractorRendererBuilder(context, userAgent, contentUri);
        }

        /**
         * Does nothing when no player exists. Otherwise it saves the current position before
         * releasing, then ends the logger session, so a later preparePlayer resumes from that
         * point.
         */
        private void releasePlayer() {
            if (player != null) {
                debugViewHelper  = null;
                playerPosition = player.getCurrentPosition();
                player.release();
                player = null;
                eventLogger.endSession();
                eventLogger = null;
            }
        }
        /**
         * Requires a non-null player; callers reach it right after preparePlayer or from the
         * volume button.
         */
        private void muteMethod(Boolean boo){
            if(boo){
                player.setMute(true);
            }
            else{
                player.setMute(false);
            }
        }
        /**
         * Builds a player only when none exists: it registers the holder and logger as listeners,
         * seeks to the saved position and marks it for prepare. prepare() runs once per player.
         * The surface, play flag and unmuted state are applied on every call.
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
	@Override
	public void onBindViewHolder(final CustomViewHolder holder, final int position) {
		final Feed f = ffFeed.get(position);
		Utils.appfont(holder.tv_view_count,context);
		Utils.appfont(holder.tv_comment_count,context);
		Utils.appfont(holder.tv_like_count,context);
		Utils.appfont(holder.tv_location,context);
		Utils.appfont(holder.tv_story,context);
		Utils.appfont(holder.tv_time,context);
		Utils.appfont(holder.tv_via,context);
        Utils.appfont(holder.tv_shr_usr,context);
        Utils.appfont(holder.tv_share_count,context);
        Utils.appfont(holder.tv_username,context);

        // Positions stored in tags let listeners find the item in ffFeed when clicked; the
        // follow-status icon is always hidden here.
        holder.iv_location.setTag(position);
        holder.tv_via.setTag(position);
		holder.tv_shr_usr.setTag(position);
        holder.iv_isfollow_status.setVisibility(View.GONE);

        try{
            // An empty location hides the pin icon; the try keeps a missing location from aborting
            // the bind, leaving the pin as it was.
            if(f.getLocation().matches("")){
                holder.iv_location.setVisibility(View.GONE);
            }
            else{
                holder.iv_location.setVisibility(View.VISIBLE);
            }
            holder.tv_location.setText(f.getLocation());
        }catch (Exception e){
            e.printStackTrace();
        }

        holder.tv_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty or "0.0" coordinates are treated as unknown and only show a toast.
                if(f.getLocLatitude().equalsIgnoreCase("") || f.getLocLatitude().equalsIgnoreCase("0.0")
                        || f.getLocLongitude().equalsIgnoreCase("") || f.getLocLongitude().equalsIgnoreCase("0.0")){
                    Toast.makeText(context,"Location redirect to this place is not available",Toast.LENGTH_LONG).show();
                }
                else{
                    // With zoomLevel 8 the data becomes geo:lat,lng?z=8, for example
                    // geo:12.5,77.1?z=8; the zero check only matters if the zoom is changed to 0.
                    int zoomLevel = 8;
                    Intent intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    String data = String.format("geo:%s,%s", f.getLocLatitude(), f.getLocLongitude());
                    if (zoomLevel != 0) {
                        data = String.format("%s?z=%s", data, zoomLevel);
                    }
                    intent.setData(Uri.parse(data));
                    context.startActivity(intent);
                }
            }
        });

		// The share labels are cleared first so a recycled row never keeps "via" text from a
		// shared item.
		holder.tv_via.setText("");
		holder.tv_shr_usr.setText("");
		// Shared items show the sharer as the main name, "via" and the original poster, and load
		// the share user's picture.
		if(f.getType().matches("share")){
			holder.tv_username.setText(f.getshrUsername());
			holder.tv_via.setText("via");
			holder.tv_shr_usr.setText(f.getUserName());
			if(f.getShare_user_imagepath()!=null && f.getShare_user_imagepath().trim().length()>0){
                if(f.getShare_user_imagepath().indexOf("graph.facebook.com") == -1){
                    Picasso.with(context)
                            .load(f.getShare_user_imagepath())
                            .placeholder(R.drawable.default_avatar)
                            .into(holder.circle_user);
                }else{
                    String fb_url_image = f.getShare_user_imagepath().replaceFirst("^http://","https://");
                    Picasso.with(context)
                            .load(fb_url_image)
                            .placeholder(R.drawable.default_avatar)
                            .into(holder.circle_user);
                }
			}else{
				holder.circle_user.setImageResource(R.drawable.default_avatar);
			}
		}else{
			holder.tv_username.setText(f.getUserName());

			if(f.getProfile_image()!=null && f.getProfile_image().toString().trim().length()>0){
                if(f.getProfile_image().indexOf("graph.facebook.com") == -1){
                    Picasso.with(context)
                            .load(f.getProfile_image())
                            .placeholder(R.drawable.default_avatar)
                            .into(holder.circle_user);
                }else{
                    String fb_url_image = f.getProfile_image().replaceFirst("^http://","https://");
                    Picasso.with(context)
                            .load(fb_url_image)
                            .placeholder(R.drawable.default_avatar)
                            .into(holder.circle_user);
                }
			}else{
				holder.circle_user.setImageResource(R.drawable.default_avatar);
			}
		}
        // The item's epoch-seconds date is formatted in the local zone, then parsed back with a
        // pattern that has no zone. Parsing stops before the trailing zone text, so both dates
        // compare in the same zone. An empty localtime result makes parse throw, and the time
        // label keeps its previous text.
        String dateTime = localtime(f.getDate());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currenttime=sdf.format( new java.util.Date());
        try {
            Date date1 = sdf.parse(dateTime);
            Date date2 = sdf.parse(currenttime);
            String time = printDifference(date1, date2);
            holder.tv_time.setText(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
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
		holder.iv_volume.setTag(position);
		holder.iv_link.setTag(position);
		holder.tv_like_count.setTag(position);
        holder.videoView.setTag(position);
        holder.tag_lay.setTag(position);
        holder.tv_tag_count.setTag(position);
        holder.iv_more.setTag(position);
		holder.circle_user.setTag(position);
        holder.placeholder.setTag(position);
        holder.placeholderimg.setTag(position);
        holder.placeholder.setVisibility(View.VISIBLE);
		// Only "1" and "0" change the like icon; any other value leaves the icon from the previous
		// binding.
		if(f.getIsLike().matches("1")){
			holder.iv_like.setImageResource(R.drawable.blue_like);
		}else if(f.getIsLike().matches("0")) {
			holder.iv_like.setImageResource(R.drawable.like_black);
		}
        // The overlay image comes from getThumbImageUrl; a null or blank value shows the blur
        // drawable.
        if(f.getThumbImageUrl()!=null && f.getThumbImageUrl().toString().trim().length()>0){
            Picasso.with(context)
                    .load(f.getThumbImageUrl())
                    .placeholder(R.drawable.blur_img)
                    .into(holder.placeholderimg);
        }else{
            holder.placeholderimg.setImageResource(R.drawable.blur_img);
        }

        // An empty tag count hides the tag row; otherwise the count is shown and a click opens
        // TagActivity with the item's tag details.
        if(f.getTagcount().matches("")){
            holder.tag_lay.setVisibility(View.GONE);
        }else{
            holder.tag_lay.setVisibility(View.VISIBLE);
            holder.tv_tag_count.setText(f.getTagcount());
        }

        holder.tag_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = (Integer)view.getTag();
                Intent i = new Intent(context, TagActivity.class);
                i.putExtra("tagIds", f.getTagdetail());
                context.startActivity(i);
            }
        });

		// The like state is read from the bound item at click time: "0" sends "like", and any
		// other value sends "dislike". The icon flips right away, before the request made through
		// likeVideo.
		holder.iv_like.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
                MyApplication.getInstance().trackEvent("Adapter", "Like","Like clicked");
				int pos = (Integer) view.getTag();
				String index = "first";
				String status;
				if(f.getIsLike().equalsIgnoreCase("0")){
					status = "like";
					holder.iv_like.setImageResource(R.drawable.blue_like);
				}else{
					status = "dislike";
					holder.iv_like.setImageResource(R.drawable.like_black);
				}				
				UserVideoActivity ff = new UserVideoActivity();
				String id = prefs1.getString("id", "");
				String video = ffFeed.get(pos).getObjectId();
				ff.likeVideo(video,pos,index,status,id);
			}
		});

		holder.tv_like_count.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int pos = (Integer) view.getTag();
				Intent in = new Intent(context,LikeListActivity.class);
				in.putExtra("video_id", ffFeed.get(pos).getObjectId());
				context.startActivity(in);
			}
		});
		
		holder.iv_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int pos = (Integer) view.getTag();
				Intent in = new Intent(context,CommentActivity.class);
				in.putExtra("video_id", ffFeed.get(pos).getObjectId());
				context.startActivity(in);
			}
		});
		
		// Every bind resets the volume icon and the holder's mute flag together, matching the
		// unmuted state that preparePlayer leaves.
		holder.iv_volume.setImageResource(R.drawable.vol_mute);

        // An empty URL hides the link icon, and no listener is set in that case.
        if(f.getUrl().equalsIgnoreCase("")){
            holder.iv_link.setVisibility(View.GONE);
        }
        else{
            holder.iv_link.setVisibility(View.VISIBLE);
            holder.iv_link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = (Integer) view.getTag();
                    String url = ffFeed.get(pos).getUrl();
                    Uri uri = null;
                    try {
                        if(url.contains("http") || url.contains("https")){
                            uri = Uri.parse(url);
                        }
                        else{
                            uri = Uri.parse("http://"+url);
                        }
                    }
                    catch (Exception e){
                        e.printStackTrace();
                        Toast.makeText(context,"URL not appropriate",Toast.LENGTH_SHORT).show();
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                }
            });
        }

        // The mute flag belongs to the holder, so each row keeps its own state. Every bind resets
        // it to false.
        holder.muted = false;

		holder.iv_volume.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                MyApplication.getInstance().trackEvent("Adapter", "Volume","Volume clicked");
				// Toggles the row's player mute together with the icon and the holder flag, so
				// surfaceCreated can later reapply the same state.
				if(holder.muted){
					holder.muteMethod(false);
					holder.iv_volume.setImageResource(R.drawable.vol_mute);
					holder.muted = false;
				}else{
					holder.muteMethod(true);
					holder.iv_volume.setImageResource(R.drawable.volon);
					holder.muted = true;
				}

			}
		});

        // The video source is the item's getThumbnailUrl value routed through the caching proxy.
        Uri video = Uri.parse(proxy.getProxyUrl(f.getThumbnailUrl()));

		// Installs this holder's cookie manager as the process-wide default unless the handler
		// captured when the holder was created is already that manager; the most recently bound
		// row decides the default.
		if(holder.currentHandler != holder.defaultCookieManager)
			CookieHandler.setDefault(holder.defaultCookieManager);
		// The comparison has to run before contentUri is overwritten. Clearing playerFailed lets
		// this row retry playback after an earlier error.
		boolean sameVideo = video.equals(holder.contentUri);
		holder.contentUri = video;
		holder.count = 4;
		holder.playerFailed = false;

        // releasePlayer writes the current position, so the reset below must come after it. A new
        // video starts at 0, while rebinding the same URI resumes where it stopped.
        if (holder.player != null) {
            holder.releasePlayer();
        }
        if (!sameVideo) {
            holder.playerPosition = 0;
        }
        // preparePlayer reads contentUri, which was set just above, to build a player for the new
        // video and start it.
        holder.preparePlayer(true);

        // READY uses these values to report a view, so they must match the bound item.
        holder.videoID=ffFeed.get(position).getObjectId();
        holder.shareID=ffFeed.get(position).getShare_video_id();
        holder.pos=position;

        holder.iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyApplication.getInstance().trackEvent("Adapter", "share","share clicked");
                int pos=(Integer)view.getTag();
                // Uses the bound position captured by the listener rather than the view tag, and
                // passes the item's share video id.
                Intent i=new Intent(context, ShareVideos.class);
                i.putExtra("video_id", ffFeed.get(position).getShare_video_id());
                context.startActivity(i);
            }
        });


        holder.iv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the options menu on each click. Export, report and delete actions read
                // the item at the tagged position.
                final int pos = (Integer) view.getTag();
                final Dialog myDialog = new Dialog(context);
                myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                myDialog.setContentView(R.layout.cust_dia_menus);
                myDialog.setCancelable(true);

                TextView tv_export_svdo = (TextView)myDialog.findViewById(R.id.tv_export_svdo);

                RelativeLayout del_lay = (RelativeLayout)myDialog.findViewById(R.id.del_layout);
                RelativeLayout rep_lay = (RelativeLayout)myDialog.findViewById(R.id.rep_lay);

                TextView tv_export_cvdo = (TextView)myDialog.findViewById(R.id.tv_export_cvdo);
                TextView txt_report = (TextView)myDialog.findViewById(R.id.txt_report);
                TextView repo_no = (TextView)myDialog.findViewById(R.id.repo_no);
                TextView rep_yes = (TextView)myDialog.findViewById(R.id.rep_yes);
                TextView txt_delete = (TextView)myDialog.findViewById(R.id.txt_delete);
                TextView del_no = (TextView)myDialog.findViewById(R.id.del_no);
                TextView del_yes = (TextView)myDialog.findViewById(R.id.del_yes);
                View v_vro = myDialog.findViewById(R.id.v_cvdo);

                del_lay.setVisibility(View.GONE);

                Utils.appfontBold(tv_export_svdo,context);
                Utils.appfontBold(tv_export_cvdo,context);
                Utils.appfontBold(txt_report,context);
                Utils.appfont(repo_no,context);
                Utils.appfont(rep_yes,context);
                Utils.appfontBold(txt_delete,context);
                Utils.appfont(del_no,context);
                Utils.appfont(del_yes,context);

                String uID = ffFeed.get(pos).getUser_id();
                String id = prefs1.getString("id","");

                rep_lay.setVisibility(View.VISIBLE);

                // Posts by the signed-in user show delete instead of report; a reported item shows
                // its report text in light gray.
                if(id.matches(uID)){
                    del_lay.setVisibility(View.VISIBLE);
                    rep_lay.setVisibility(View.GONE);
                }
                if(ffFeed.get(pos).is_reported()){
                    txt_report.setTextColor(context.getResources().getColor(R.color.gray_light));
                }

                tv_export_svdo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(context,"Export video started",Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(context, ExportService.class);
                        intent.putExtra("singleVideo",true);
                        // Starts the export service for one video, passing the same URL that the
                        // player streams.
                        intent.putExtra("sVideoUrl",ffFeed.get(pos).getThumbnailUrl());
                        context.startService(intent);
                        myDialog.dismiss();
                    }
                });
                tv_export_cvdo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, ExportVideoActivity.class);
                        intent.putExtra("chainList",ffFeed.get(pos).getChainVideoIds());
                        intent.putExtra("chainTitle",ffFeed.get(pos).getStory());
                        context.startActivity(intent);
                        myDialog.dismiss();
                    }
                });
                rep_yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Confirming a report only shows a toast for items already reported; in
                        // either case the dialog closes.
                        if(ffFeed.get(pos).is_reported()){
                            Toast.makeText(context,"Already Reported",Toast.LENGTH_LONG).show();
                            myDialog.dismiss();
                        }else {
                            myDialog.dismiss();
                        }
                    }
                });

                del_yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String video_id = ffFeed.get(pos).getObjectId();
                        // shr is 1 for shared items and 0 otherwise; the position goes to
                        // deleteVideo as a string.
                        int shr = 0;

                        if(ffFeed.get(pos).getType().matches("share")){
                            shr = 1;
                        }

                        UserVideoActivity ff = new UserVideoActivity();
                        ff.deleteVideo(video_id, pos+"", shr);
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

		holder.tv_shr_usr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyApplication.getInstance().trackEvent("Adapter", "share","share user clicked");
                int pos = (Integer) view.getTag();
                String userID = ffFeed.get(pos).getShare_user_id();
                Intent i = new Intent(context,ProfileActivity.class);
                i.putExtra("user_id",userID);
                context.startActivity(i);
            }
        });

        holder.tv_share_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A share count of exactly "0" ignores the click; otherwise the list screen opens
                // in share mode for this video.
                if(!f.getShareCount().equalsIgnoreCase("0")){
                    int pos = (Integer) view.getTag();
                    Intent in = new Intent(context,LikeListActivity.class);
                    in.putExtra("share",true);
                    in.putExtra("video_id", ffFeed.get(pos).getObjectId());
                    context.startActivity(in);
                }
            }
        });

        // Shows a banner on every fourth row after the first, so rows 4, 8 and 12 get ads while
        // rows 0 to 3 do not.
        if (position!=0 && position % 4 == 0)
        {
            holder.mAdView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("AA1A98A819475DF1342E4FC2C219AD50")
                    .build();
            holder.mAdView.loadAd(adRequest);
        }else{
            holder.mAdView.setVisibility(View.GONE);
        }

        // A challenge id of "0" hides the challenge link; any other id fetches that challenge's
        // details on click.
        if(ffFeed.get(position).getCh_id().equalsIgnoreCase("0")){
            holder.tv_viewChallenge.setVisibility(View.GONE);
        }else{
            holder.tv_viewChallenge.setVisibility(View.VISIBLE);
            holder.tv_viewChallenge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new FeedFragment().getChallengeDetail(f.getCh_id(),context);
                }
            });
        }
	}

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (null != ffFeed ? ffFeed.size() : 0 );
    }

    @Override
    public void onViewRecycled(CustomViewHolder holder) {
        // Releasing here saves the playback position before the holder is reused; the next bind
        // keeps or resets it depending on whether the URI matches.
        super.onViewRecycled(holder);
        holder.releasePlayer();
    }

    @Override
    public int getItemViewType(int position) {
        // get throws for an out-of-range position; every row returns the default view type.
        Feed feed = ffFeed.get(position);
            return super.getItemViewType(position);
    }

    public void showAlertDialog(final int position) {
		AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(context);
		mAlertDialog.setIcon(R.drawable.share_24_white);
		mAlertDialog.setTitle("Share");
		mAlertDialog.setMessage("Do you want to share this video ?");
		// YES sends the item's share video id, its position, its share user id and the signed-in
		// user's id to shareVideo; NO does nothing beyond the dialog closing.
		mAlertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String id = prefs1.getString("id", "");
						MainActivity ff = new MainActivity();
						ff.shareVideo(ffFeed.get(position).getShare_video_id(),
								position, ffFeed.get(position).getShare_user_id(),
								"first", ffFeed.get(position), id);
                        System.out.println("Share Count: "+ffFeed.get(position).getShareCount());
					}
				});
		mAlertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		mAlertDialog.show();
	}

	/**
	 * Takes epoch seconds as text, truncating any fraction, so "12.9" becomes 12 seconds, or 12000
	 * ms. It returns the date formatted with a zone suffix, or an empty string for null, empty or
	 * unparsable input.
	 */
	public String localtime(String utcTime){
		String formattedDate = "";
		if (utcTime != null && utcTime.length() > 0) {
			try {
				long unixSeconds = Double.valueOf(utcTime).longValue();
				Date date = new Date(unixSeconds * 1000L);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
				formattedDate = sdf.format(date);
			} catch (Exception e) {}
		}
		return formattedDate;
	}

    /**
     * Splits the millisecond gap into whole days, hours, minutes and seconds, then reports only
     * the largest nonzero unit. For example 90,061,000 ms gives 1d, and 125,000 ms gives 2m.
     */
    public String printDifference(Date startDate, Date endDate) {
        long different = endDate.getTime() - startDate.getTime();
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
        String time;
        long elapsedSeconds = different / secondsInMilli;
        // A future start date gives a negative gap; for example -5,000 ms leaves every unit at
        // zero or below, so the result is "1s".
        if(elapsedSeconds<0){
            elapsedSeconds=1;
        }
        if (elapsedDays > 0) {
            time = elapsedDays + "d";
        } else if (elapsedHours > 0) {
            time = elapsedHours + "h";
        } else if (elapsedMinutes > 0) {
            time = elapsedMinutes + "m";
        } else{
            time = elapsedSeconds + "s";
        }
        return time;
    }
}
