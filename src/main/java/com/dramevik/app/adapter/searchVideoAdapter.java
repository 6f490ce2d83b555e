/*
 * Binds each Feed of ExploreSearch's results into a cust_feed row: texts, like icon, avatar,
 * poster and follow tick, with the video loaded only when the row is tapped. Each bind stops any
 * playback and shows the poster again, so rows reused by RecyclerView start idle. Likes, view
 * counts, follows and profile taps call methods on a new ExploreSearch instance. A follow tap
 * first flips the Feed's follow value locally and redraws the row, then sends the request.
 */
package com.dramevik.app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.squareup.picasso.Picasso;
import com.dramevik.app.R;
import com.dramevik.app.activities.CommentActivity;
import com.dramevik.app.activities.LikeListActivity;
import com.dramevik.app.activities.ShareVideos;
import com.dramevik.app.common.URLSupporter;
import com.dramevik.app.fragments.ExploreSearch;
import com.dramevik.app.utils.Feed;
import com.dramevik.app.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * ExploreSearch's video results, one cust_feed row each: the poster until the row is tapped, then
 * the video plays in the row. Likes, views, follows and profile taps go through ExploreSearch, which
 * updates its result list and redraws this adapter.
 */
public class searchVideoAdapter extends RecyclerView.Adapter<searchVideoAdapter.CustomViewHolder> {

    Activity context;
    private List<Feed> ffFeed;
    /**
     * Read for the signed-in user's "id", which is sent with likes and follows and compared with
     * each row's owner.
     */
    SharedPreferences prefs1;

    public searchVideoAdapter(Activity context, List<Feed> ffFeed) {
        this.context = context;
        this.ffFeed = ffFeed;
        prefs1 = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cust_feed, viewGroup, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, int position) {
        final Feed f = ffFeed.get(position);
        // The listeners below capture the position at bind time and use it until the row is bound
        // again.
        final int pos = position;
        Utils.appfont(holder.tv_username, context);
        Utils.appfont(holder.tv_story, context);
        Utils.appfont(holder.tv_like_count, context);
        Utils.appfont(holder.tv_comment_count, context);
        Utils.appfont(holder.tv_view_count, context);
        Utils.appfont(holder.tv_share_count, context);

        holder.tv_username.setText(f.getUserName());
        holder.tv_story.setText(f.getStory());
        holder.tv_like_count.setText(f.getLikeCount());
        holder.tv_comment_count.setText(f.getCommentCount());
        holder.tv_view_count.setText(f.getChainVideoViews());
        holder.tv_share_count.setText(f.getShareCount());
        // An isLike of "1" shows the blue icon; any other value shows the black one.
        holder.iv_like.setImageResource(f.getIsLike().equalsIgnoreCase("1") ? R.drawable.blue_like : R.drawable.like_black);

        if (f.getProfile_image() != null && f.getProfile_image().trim().length() > 0) {
            String image = f.getProfile_image();
            if (image.indexOf("graph.facebook.com") != -1) {
                image = image.replaceFirst("^http://", "https://");
            }
            Picasso.with(context).load(image).placeholder(R.drawable.default_avatar).into(holder.circle_user);
        } else {
            holder.circle_user.setImageResource(R.drawable.default_avatar);
        }
        // A blank thumbnail address explicitly resets the poster to blur_img, for the same
        // recycling reason.
        if (f.getThumbImageUrl().trim().length() > 0) {
            Picasso.with(context).load(f.getThumbImageUrl()).placeholder(R.drawable.blur_img).into(holder.placeholderimg);
        } else {
            holder.placeholderimg.setImageResource(R.drawable.blur_img);
        }

        // A recycled row stops the video of the row it showed before.
        holder.videoView.stopPlayback();
        holder.placeholder.setVisibility(View.VISIBLE);
        holder.placeholder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On a tap, the video view is shown, the prepared listener is set, and then the
                // URI is given. Once the video is prepared, it loops, the poster is hidden and one
                // view is reported for pos. Looping does not prepare the video again, so one tap
                // counts one view.
                holder.videoView.setVisibility(View.VISIBLE);
                holder.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.setLooping(true);
                        holder.placeholder.setVisibility(View.GONE);
                        holder.videoView.start();
                        new ExploreSearch().viewCount(f.getObjectId(), pos, 1);
                    }
                });
                holder.videoView.setVideoURI(Uri.parse(f.getThumbnailUrl()));
            }
        });

        holder.iv_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the like: a row liked with "1" sends "dislike", and anything else sends
                // "like".
                String status = f.getIsLike().equalsIgnoreCase("1") ? "dislike" : "like";
                new ExploreSearch().likeVideo(f.getObjectId(), pos, "first", status, prefs1.getString("id", ""));
            }
        });
        holder.tv_like_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(context, LikeListActivity.class);
                in.putExtra("video_id", f.getObjectId());
                context.startActivity(in);
            }
        });
        holder.iv_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(context, CommentActivity.class);
                in.putExtra("video_id", f.getObjectId());
                context.startActivity(in);
            }
        });

        holder.iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, ShareVideos.class);
                // Sharing uses the Feed's share video id, not its object id.
                i.putExtra("video_id", f.getShare_video_id());
                context.startActivity(i);
            }
        });

        // The username and the avatar share one listener, so both open the same profile.
        View.OnClickListener profileClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ExploreSearch().callProfile(f.getUser_id());
            }
        };
        holder.tv_username.setOnClickListener(profileClick);
        holder.circle_user.setOnClickListener(profileClick);

        final String id = prefs1.getString("id", "");
        // The follow tick is hidden on the user's own videos. Otherwise "1" shows the blue tick,
        // "2" the pending tick, and any other value the grey tick.
        if (f.getUser_id().equalsIgnoreCase(id)) {
            holder.iv_isfollow_status.setVisibility(View.GONE);
        } else {
            holder.iv_isfollow_status.setVisibility(View.VISIBLE);
            holder.iv_isfollow_status.setImageResource(f.getFollow().equalsIgnoreCase("1") ? R.drawable.tickblue
                    : f.getFollow().equalsIgnoreCase("2") ? R.drawable.tick_pending : R.drawable.tickgrey);
        }
        holder.iv_isfollow_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url;
                // Only "0" or an empty value sends a follow request, with result=1, and sets the
                // value to "1". Any other value, including a pending "2", sends an unfollow and
                // sets "0"; for example, tapping a pending tick turns it grey.
                if (f.getFollow().equalsIgnoreCase("0") || f.getFollow().equalsIgnoreCase("")) {
                    f.setFollow("1");
                    url = URLSupporter.followRequestByID + id + "&to_id=" + f.getUser_id() + "&result=1";
                } else {
                    f.setFollow("0");
                    url = URLSupporter.globalUnFollowUser + id + "&to_id=" + f.getUser_id();
                }
                // The row is redrawn before the request, so the tick changes at once. The new
                // follow value is passed to FollUSer with the URL.
                notifyItemChanged(pos);
                new ExploreSearch().FollUSer(url, f.getFollow());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of failing.
        return (ffFeed != null) ? ffFeed.size() : 0;
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView tv_username, tv_story, tv_like_count, tv_comment_count, tv_view_count, tv_share_count;
        ImageView iv_like, iv_comment, iv_share, placeholderimg, iv_isfollow_status;
        CircleImageView circle_user;
        RelativeLayout placeholder;
        VideoView videoView;

        public CustomViewHolder(View view) {
            super(view);
            tv_username = (TextView) view.findViewById(R.id.tv_username);
            tv_story = (TextView) view.findViewById(R.id.tv_story);
            tv_like_count = (TextView) view.findViewById(R.id.tv_like_count);
            tv_comment_count = (TextView) view.findViewById(R.id.tv_comment_count);
            tv_view_count = (TextView) view.findViewById(R.id.tv_view_count);
            tv_share_count = (TextView) view.findViewById(R.id.tv_share_count);
            iv_like = (ImageView) view.findViewById(R.id.like_);
            iv_comment = (ImageView) view.findViewById(R.id.comment_);
            iv_share = (ImageView) view.findViewById(R.id.share_);
            placeholderimg = (ImageView) view.findViewById(R.id.placeholderimg);
            iv_isfollow_status = (ImageView) view.findViewById(R.id.iv_isfollow_status);
            circle_user = (CircleImageView) view.findViewById(R.id.circle_user);
            placeholder = (RelativeLayout) view.findViewById(R.id.placeholder);
            videoView = (VideoView) view.findViewById(R.id.VideoViewList);
            // This row plays with the VideoView only; the parts of cust_feed it has no data for stay hidden.
            int[] unused = {R.id.tag_lay, R.id.trophy, R.id.link, R.id.more_, R.id.iv_volume, R.id.iv_location,
                    R.id.tv_location, R.id.tv_time, R.id.viewChallenge, R.id.admobView, R.id.donut_progress,
                    R.id.shutter, R.id.surface_view};
            // Every id listed must exist in cust_feed; otherwise setVisibility is called on null
            // when the row is created.
            for (int unusedId : unused) {
                view.findViewById(unusedId).setVisibility(View.GONE);
            }
        }
    }
}
