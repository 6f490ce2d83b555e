/*
 * Lists users found by search, one row per Feed item, showing name, about-me text, avatar and a
 * follow button whose icon reflects the follow status. Each bind tags the row's views with their
 * position, and the click listeners read that tag back to pick the user. A tap on the follow
 * button changes the icon at once and sends the new status through a new ExploreSearch instance.
 * The item's clickable flag guards this, so a second tap during a request only shows a toast. A
 * tap on the name or avatar opens ProfileActivity for that user.
 */
package com.dramevik.app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.dramevik.app.R;
import com.dramevik.app.activities.ProfileActivity;
import com.dramevik.app.fragments.ExploreSearch;
import com.dramevik.app.utils.Feed;
import com.dramevik.app.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class SearchUserAdapter extends RecyclerView.Adapter<SearchUserAdapter.CustomViewHolder> {
    private List<Feed> ffFeed;
    Activity context;
    /**
     * Supplies the "id" value sent as the first argument of every follow request.
     */
    SharedPreferences prefs1;
    private LayoutInflater inflater;
    public class CustomViewHolder extends RecyclerView.ViewHolder {

        public TextView mTextViewUser;
        public TextView mTextViewAboutMe;
        public CircleImageView mCircleImageView;
        public ImageView iv_follow_user;


        public CustomViewHolder(View view) {
            super(view);
            mTextViewUser = (TextView) view.findViewById(R.id.tv_searchusername);
            mTextViewAboutMe = (TextView) view.findViewById(R.id.tv_aboutme);
            mCircleImageView = (CircleImageView) view.findViewById(R.id.iv_profileimage);
            iv_follow_user = (ImageView) view.findViewById(R.id.iv_followButton);
        }
    }

    public SearchUserAdapter(Activity context, List<Feed>feed){
        this.ffFeed=feed;
        this.context =context;
        this.inflater = LayoutInflater.from(context);
        prefs1 = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_search_adap, viewGroup, false);
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, final int position) {

        final Feed f = ffFeed.get(position);
        Log.e("f",""+ f.getUserName());
        Utils.appfont(customViewHolder.mTextViewAboutMe,context);
        Utils.appfont(customViewHolder.mTextViewUser,context);

        // Tags are rewritten on every bind, so a recycled view's listeners read the row it now
        // shows; parseInt on the tag's text turns it back into an index.
        customViewHolder.iv_follow_user.setTag(position);
        customViewHolder.mTextViewAboutMe.setTag(position);
        customViewHolder.mTextViewAboutMe.setTag(position);
        customViewHolder.mTextViewUser.setTag(position);
        customViewHolder.mCircleImageView.setTag(position);

        customViewHolder.mTextViewUser.setText(f.getUserName());

        customViewHolder.mTextViewAboutMe.setText(f.getAboutMe());

        // Status 0 shows the grey tick, 1 the blue tick and 2 the pending tick. Any other value
        // leaves whatever icon the recycled view had before.
        int followStatus = f.getFollowStatus();
        if (followStatus == 0){
            customViewHolder.iv_follow_user.setImageResource(R.drawable.tickgrey);
        }else if (followStatus == 1){
            customViewHolder.iv_follow_user.setImageResource(R.drawable.tickblue);
        }if (followStatus == 2){
            customViewHolder.iv_follow_user.setImageResource(R.drawable.tick_pending);
        }

        // Graph image URLs are switched to https. A null or blank path sets default_avatar
        // directly instead of loading through Picasso.
        if (f.getProfile_image() != null && f.getProfile_image().toString().trim().length() > 0) {

            if (f.getProfile_image().indexOf("graph.facebook.com") == -1) {
                Picasso.with(context).load(f.getProfile_image()).placeholder(R.drawable.default_avatar).into(customViewHolder.mCircleImageView);
            } else {
                String fb_url_image = f.getProfile_image().replaceFirst("^http://", "https://");
                Picasso.with(context).load(fb_url_image).placeholder(R.drawable.default_avatar).into(customViewHolder.mCircleImageView);
            }
        }else{
            customViewHolder.mCircleImageView.setImageResource(R.drawable.default_avatar);
        }

        customViewHolder.iv_follow_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int pos = Integer.parseInt(v.getTag().toString());
                ExploreSearch ExpSearch = new ExploreSearch();
                String id = prefs1.getString("id", "");
                String to_id = ffFeed.get(pos).getUser_id();
                // The clickable flag guards against a second request: it is cleared before the
                // request is sent, and while it is false each tap only shows the toast.
                if(f.getClickableView()){
                    f.setClickableView(false);
                    // From status 0, the new status is 1 for a public account (isPrivate 0) or 2,
                    // pending, for any other value. From any non-zero status the tap unfollows
                    // with 0. The icon changes before followUSer runs, so it shows the requested
                    // state rather than a confirmed one.
                    if(f.getFollowStatus() == 0){

                        if(f.getIsPrivate() == 0){
                            customViewHolder.iv_follow_user.setImageResource(R.drawable.tickblue);
                            ExpSearch.followUSer(id,1, pos, to_id);
                        }else {
                            customViewHolder.iv_follow_user.setImageResource(R.drawable.tick_pending);
                            ExpSearch.followUSer(id,2, pos, to_id);
                        }

                    }else{
                        customViewHolder.iv_follow_user.setImageResource(R.drawable.tickgrey);
                        ExpSearch.followUSer(id,0, pos, to_id);
                    }

                }else{
                    Toast.makeText(context, "Request on progress", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Name and avatar taps act the same way: each opens ProfileActivity with the tagged row's
        // user id under "user_id".
        customViewHolder.mTextViewUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int pos  = Integer.parseInt(v.getTag().toString());
                String userID = ffFeed.get(pos).getUser_id();

                Intent i = new Intent(context, ProfileActivity.class);
                i.putExtra("user_id", userID);
                context.startActivity(i);
            }
        });


        customViewHolder.mCircleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos  = Integer.parseInt(v.getTag().toString());
                String userID = ffFeed.get(pos).getUser_id();

                Intent i = new Intent(context, ProfileActivity.class);
                i.putExtra("user_id", userID);
                context.startActivity(i);
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (null != ffFeed ? ffFeed.size() : 0);
    }
}
