/*
 * RecyclerView adapter that loads each sticker's image into a sticker_grid_item cell with Picasso.
 * A tap passes that image to the static SmileyFragment.setImageAsWaterMark, so no fragment
 * instance is needed here.
 */
package com.dramevik.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.dramevik.app.R;
import com.dramevik.app.fragments.SmileyFragment;
import com.dramevik.app.utils.StickerFeed;

import java.util.List;

/**
 * Row of the stickers of the chosen sticker tab. A tap hands the sticker's image to SmileyFragment
 * as the watermark to put on the video.
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.DataObjectHolder> {

    /**
     * Kept by reference and read again on every bind and tap, so changes in the caller's list show
     * after a notify call.
     */
    private List<StickerFeed> sDataSet;
    private Context context;

    public StickerAdapter(List<StickerFeed> sDataSet, Context context) {
        this.sDataSet = sDataSet;
        this.context = context;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sticker_grid_item, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, int position) {
        // The position is stored as the view's tag, and the click handler reads it back from the
        // view. Because each bind overwrites the tag, a recycled cell always reports the sticker
        // it currently shows.
        holder.sticker_img.setTag(position);
        Picasso.with(context).load(sDataSet.get(position).getStickerImage()).into(holder.sticker_img);
        holder.sticker_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) v.getTag();
                SmileyFragment.setImageAsWaterMark(sDataSet.get(pos).getStickerImage());
            }
        });
    }

    @Override
    public int getItemCount() {
        return sDataSet.size();
    }

    public static class DataObjectHolder extends RecyclerView.ViewHolder {

        ImageView sticker_img;

        public DataObjectHolder(View itemView) {
            super(itemView);
            sticker_img = (ImageView) itemView.findViewById(R.id.sticker_grid_img);
        }
    }
}
