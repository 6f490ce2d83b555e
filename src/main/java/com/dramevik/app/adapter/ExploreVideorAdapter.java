/*
 * Shows ExploreFeed videos in a RecyclerView as cards with story, user name, thumbnail and a fire
 * icon coloured by view count. Tapping a thumbnail opens FeedActivity with the tapped position as
 * a string, a chain value of "0" and the JSON in the static field ExplorePopular.jsonData. That
 * field is read when the click happens. RecyclerView's default getItemViewType is used, so every
 * item gets type 0 and the same card holder.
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
import com.dramevik.app.R;
import com.dramevik.app.activities.FeedActivity;
import com.dramevik.app.fragments.ExplorePopular;
import com.dramevik.app.utils.ExploreFeed;
import com.dramevik.app.utils.Utils;

import java.util.List;

public class ExploreVideorAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private List<ExploreFeed> mDataSet;
    /**
     * getItemViewType is not overridden, so each item reports RecyclerView's default of 0.
     */
    private static final int TYPE_FEED = 0;
    private static final int TYPE_FB_AD = 1;


    private Context context;


    public ExploreVideorAdapter(List<ExploreFeed> myDataset, Context context) {
        mDataSet = myDataset;
        this.context=context;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.cust_explo_video, parent, false);
        CustomViewHolder customViewHolder = new CustomViewHolder(view);

        return customViewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder,
                                  final int position) {

            // onCreateViewHolder only creates CustomViewHolder, so this branch runs for every
            // bind.
            if (holder instanceof CustomViewHolder) {
                CustomViewHolder baseHolder = (CustomViewHolder) holder;

                // Fonts are applied on every bind, not once per holder.
                Utils.appfontCon(baseHolder.tv_story, context);
                Utils.appfontCon(baseHolder.tv_userName, context);


                baseHolder.tv_story.setText(mDataSet.get(position).getStory());
                baseHolder.tv_userName.setText(mDataSet.get(position).getUserName());
                // The position tag is read back by the click listener below.
                baseHolder.img_Thumbnail.setTag(position);
                baseHolder.iv_fire.setTag(position);



                // blur_img shows until the thumbnail arrives.
                Picasso.with(context).load(mDataSet.get(position).getVideoThumb())
                        .placeholder(R.drawable.blur_img).into(baseHolder.img_Thumbnail);

                // A views string that is not a decimal integer makes parseInt throw while binding.
                // Up to 100 gives blue, 101 to 500 yellow, and above 500 red; e.g. 100 gives blue
                // and 101 gives yellow.
                int view = Integer.parseInt(mDataSet.get(position).getviews());
                Log.e("view",""+view);

                //case for Change the color of the fire:
                if(view <= 100){
                    Picasso.with(context).load(R.drawable.blue_fire).placeholder(R.drawable.blue_fire).into(baseHolder.iv_fire);
                }else if (view > 100 && view <= 500){
                    Picasso.with(context).load(R.drawable.yellow_fire).placeholder(R.drawable.yellow_fire).into(baseHolder.iv_fire);
                }else {
                    Picasso.with(context).load(R.drawable.red_fire).placeholder(R.drawable.red_fire).into(baseHolder.iv_fire);
                }

                // A new listener is attached on each bind and reads the position from the clicked
                // view's tag.
                baseHolder.img_Thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = (int) v.getTag();
                        new ExplorePopular();
                        Intent i = new Intent(context, FeedActivity.class);
                        // The position is sent as a decimal string, e.g. position 3 becomes "3".
                        i.putExtra("pos",""+pos);
                        i.putExtra("chain", "0");
                        // Read when clicked, so the extra carries whatever the static field holds
                        // at that moment, not at bind time.
                        i.putExtra("jsonData", ExplorePopular.jsonData);
                        context.startActivity(i);
                    }
                });


            }

    }



    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    /**
     * Looks up each card's views once, when the holder is created.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView tv_userName;
        TextView tv_story;
        ImageView img_Thumbnail ,iv_fire;


        public CustomViewHolder(View itemView) {
            super(itemView);

            tv_userName = (TextView) itemView.findViewById(R.id.tv_userName);
            tv_story = (TextView) itemView.findViewById(R.id.tv_story);
            img_Thumbnail = (ImageView) itemView.findViewById(R.id.img_Thumbnail);
            iv_fire = (ImageView)itemView.findViewById(R.id.iv_fire);
        }
    }

 
}
