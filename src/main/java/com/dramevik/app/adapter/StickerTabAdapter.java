/*
 * Shows sticker tab thumbnails in a RecyclerView, loading each image with Picasso and marking the
 * current tab with a selector view. The selection state lives on the StickerFeed items themselves,
 * through getTabCurrentPos and setTabCurrentPos. Tapping a thumbnail asks a SmileyFragment to load
 * that tab's stickers. It then clears the flag on every item, sets it on the tapped one and
 * redraws all rows, so after a tap exactly one tab is marked.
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

public class StickerTabAdapter extends RecyclerView.Adapter<StickerTabAdapter.DataObjectHolder> {

    private List<StickerFeed> tDataSet;
    private Context context;

    public StickerTabAdapter(List<StickerFeed> tDataSet, Context context) {
        this.tDataSet = tDataSet;
        this.context = context;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sticker_tab_adapter, parent, false);
        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {
        // The click handler reads the position from this tag, which is refreshed on each bind as
        // holders are recycled.
        holder.tab_img_thumbnail.setTag(position);
        holder.tab_selector_view.setTag(position);

        Picasso.with(context).load(tDataSet.get(position).getStickerTabImage()).into(holder.tab_img_thumbnail);

        // Both branches set visibility, so a recycled row drops a mark left over from its previous
        // position.
        if (tDataSet.get(position).getTabCurrentPos()){
            holder.tab_selector_view.setVisibility(View.VISIBLE);
        }else {
            holder.tab_selector_view.setVisibility(View.GONE);
        }

        holder.tab_img_thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SmileyFragment smiFrag = new SmileyFragment();
                int pos = (int) holder.tab_img_thumbnail.getTag();
                smiFrag.loadSticker(tDataSet.get(pos).getStickerTabId());
                // Clearing every flag before setting one keeps a single mark: tapping index 2
                // while 0 is marked leaves only index 2 true.
                for (int i =0; i<tDataSet.size(); i++){
                    tDataSet.get(i).setTabCurrentPos(false);
                }
                tDataSet.get(pos).setTabCurrentPos(true);
                // A full rebind is used because both the old tab's row and the new tab's row
                // change.
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getItemCount() {
        return tDataSet.size();
    }

    public static class DataObjectHolder extends RecyclerView.ViewHolder{

        ImageView tab_img_thumbnail;
        View tab_selector_view;

        public DataObjectHolder(View itemView) {
            super(itemView);
            tab_img_thumbnail = (ImageView) itemView.findViewById(R.id.tab_img_thumbnail);
            tab_selector_view = itemView.findViewById(R.id.tab_selector_view);

        }
    }

}
