/*
 * Shows a RecyclerView of ExploreFeed videos as cards with story text, a thumbnail and a fire icon
 * whose colour follows the view count. It logs an analytics event through MyApplication when it is
 * built and another when a thumbnail is tapped. The tap opens SingleVideoPlayNotify with the
 * item's video id and ch_id. There is one holder class, and the user-name view in the card layout
 * is hidden.
 */
package com.dramevik.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dramevik.app.MyApplication;
import com.dramevik.app.R;
import com.dramevik.app.activities.SingleVideoPlayNotify;
import com.dramevik.app.utils.ExploreFeed;
import com.dramevik.app.utils.Utils;

import java.util.List;

public class ExploreChainAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ExploreFeed> mDataSet;
    private Context context;


    public ExploreChainAdapter(List<ExploreFeed> myDataset, Context context) {
        mDataSet = myDataset;
        this.context=context;

        // Logged once per adapter instance, not once per item shown.
        MyApplication.getInstance().trackEvent("Editor Choice", "Videos", "Video");

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.cust_explo_video, parent, false);
        ExploreChainAdapter.CustomViewHolder customViewHolder = new ExploreChainAdapter.CustomViewHolder(view);

        return customViewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder,
                                  final int position) {


        // onCreateViewHolder only ever returns CustomViewHolder, so every holder passes this
        // check.
        if (holder instanceof ExploreChainAdapter.CustomViewHolder) {
            ExploreChainAdapter.CustomViewHolder baseHolder = (ExploreChainAdapter.CustomViewHolder) holder;


            // The font is applied on every bind, not once per holder.
            Utils.appfontCon(baseHolder.tv_story, context);
            baseHolder.tv_story.setText(mDataSet.get(position).getStory());
            baseHolder.img_Thumbnail.setTag(position);
            baseHolder.iv_fire.setTag(position);




            // blur_img is shown until the thumbnail loads.
            Picasso.with(context).load(mDataSet.get(position).getVideoThumb())
                    .placeholder(R.drawable.blur_img).into(baseHolder.img_Thumbnail);

            // A new listener is attached on each bind. It captures this bind's final position, so
            // the intent uses the item last bound to this holder.
            baseHolder.img_Thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (int) v.getTag();
                    MyApplication.getInstance().trackEvent("Editor Choice", "Videos", "Video clicked");
                    Intent i = new Intent(context, SingleVideoPlayNotify.class);
                    i.putExtra("video_id", mDataSet.get(position).getVideoID());
                    i.putExtra("ch_id",mDataSet.get(position).getCh_id());
                    context.startActivity(i);
                }
            });


            // getviews returns a String, and one that is not a decimal integer makes parseInt
            // throw NumberFormatException while binding.
            int view = Integer.parseInt(mDataSet.get(position).getviews());
            Log.e("view",""+view);

            // Up to 100 views is blue, 101 to 500 is yellow, and above 500 is red; e.g. 250 gives
            // yellow and 501 gives red. The placeholder is the same drawable, so the icon shows
            // that colour while loading.
            if (view <= 100) {
                Picasso.with(context).load(R.drawable.blue_fire).placeholder(R.drawable.blue_fire).into(baseHolder.iv_fire);
            } else if (view > 100 && view <= 500) {
                Picasso.with(context).load(R.drawable.yellow_fire).placeholder(R.drawable.yellow_fire).into(baseHolder.iv_fire);
            } else {
                Picasso.with(context).load(R.drawable.red_fire).placeholder(R.drawable.red_fire).into(baseHolder.iv_fire);
            }


        }

    }


    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    /**
     * Looks up the card's views once. tv_userName is hidden at creation and this adapter never
     * fills it.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView tv_userName, tv_story;
        ImageView img_Thumbnail, iv_fire;


        public CustomViewHolder(View itemView) {
            super(itemView);

            tv_userName = (TextView) itemView.findViewById(R.id.tv_userName);
            tv_userName.setVisibility(View.GONE);

            tv_story = (TextView) itemView.findViewById(R.id.tv_story);
            img_Thumbnail = (ImageView) itemView.findViewById(R.id.img_Thumbnail);
            iv_fire = (ImageView) itemView.findViewById(R.id.iv_fire);
        }
    }


}
