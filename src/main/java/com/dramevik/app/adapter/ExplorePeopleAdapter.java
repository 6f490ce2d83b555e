/*
 * Lists users from ExploreFeed entries as cards with a name and a profile picture. Each bind
 * stores the position in the picture's tag and registers the adapter itself as its click listener.
 * onClick reads that tag back, logs an analytics event and opens ProfileActivity with the entry's
 * user id. Another event is logged when the adapter is built.
 */
package com.dramevik.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dramevik.app.MyApplication;
import com.dramevik.app.R;
import com.dramevik.app.activities.ProfileActivity;
import com.dramevik.app.utils.ExploreFeed;

import java.util.List;

public class ExplorePeopleAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {


    private List<ExploreFeed> mDataSet;
    /**
     * The only view type; getItemViewType returns it for every position.
     */
    private static final int TYPE_FEED = 0;
    private Context context;

    public ExplorePeopleAdapter(List<ExploreFeed> myDataset, Context context) {
        mDataSet = myDataset;
        this.context=context;

        MyApplication.getInstance().trackEvent("Popular", "People", "People");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.cust_expo_people, parent, false);
        CustomViewHolder customViewHolder = new CustomViewHolder(view);

        return customViewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder,
                                  final int position) {

            // Every holder here comes from onCreateViewHolder as a CustomViewHolder, so this check
            // always passes.
            if (holder instanceof CustomViewHolder) {
                CustomViewHolder baseHolder = (CustomViewHolder) holder;

                baseHolder.tv_userName.setText(mDataSet.get(position).getUserName());
                // The picture URL is taken from the entry's video-thumbnail field.
                String thumbUser = mDataSet.get(position).getVideoThumb();
                // Rewritten on each bind, so a recycled holder points at its current position; one
                // adapter instance serves as the listener for every card.
                baseHolder.img_Thumbnail.setTag(position);
                baseHolder.img_Thumbnail.setOnClickListener(this);


                // A null or blank URL gives default_avatar. An http URL on a graph.facebook.com
                // host is changed to https, and any other URL is loaded as it is, with
                // default_avatar as placeholder.
                if (thumbUser != null && thumbUser.trim().length() > 0) {
                    if(thumbUser.indexOf("graph.facebook.com") == -1) {
                        Picasso.with(context).load(thumbUser)
                                .placeholder(R.drawable.default_avatar)
                                .into(baseHolder.img_Thumbnail);
                    }else {
                        // Facebook images are loaded over https
                        String fb_url_image = thumbUser.replaceFirst("^http:", "https:");
                        Picasso.with(context).load(fb_url_image)
                                .placeholder(R.drawable.default_avatar)
                                .into(baseHolder.img_Thumbnail);

                    }

                } else {
                    // Explicit reset, so a recycled card drops the previous user's picture.
                    baseHolder.img_Thumbnail
                            .setImageResource(R.drawable.default_avatar);
                }

            }

    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView tv_userName;
        ImageView img_Thumbnail;


        public CustomViewHolder(View itemView) {
            super(itemView);

            tv_userName = (TextView) itemView.findViewById(R.id.tv_userName);
            img_Thumbnail = (ImageView) itemView.findViewById(R.id.img_Thumbnail);
        }
    }

    /**
     * Every position reports the same type, so all cards share one holder layout.
     */
    @Override
    public int getItemViewType(int position) {
        return TYPE_FEED;
    }

    @Override
    public void onClick(View v) {
        MyApplication.getInstance().trackEvent("Popular", "People", "People Clicked");
        // The tag was set in onBindViewHolder as an Integer; the cast unboxes it to index the
        // list.
        int pos = (int) v.getTag();
        String userID = mDataSet.get(pos).getUserID();
        Intent i = new Intent(context, ProfileActivity.class);
        i.putExtra("user_id", userID);
        context.startActivity(i);
    }


}
