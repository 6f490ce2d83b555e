/*
 * Shows a list of font choices in a RecyclerView, where each row is either a text sample or an
 * image, chosen by the entry's type. Binding first hides both the text view and the image
 * container, then reveals the one that the type selects, so a recycled row never keeps a stale
 * view. Each shown view carries its adapter position as its tag. The adapter itself is the click
 * listener and passes that position to SmileyFragment.setFontTypeface. downLoadComplete redraws
 * every row from the same list that was passed in.
 */
package com.dramevik.app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dramevik.app.R;
import com.dramevik.app.fragments.SmileyFragment;
import com.dramevik.app.utils.StickerTypeFace;
import com.dramevik.app.utils.Utils;

import java.util.List;

public class StickerFontAdapter extends RecyclerView.Adapter<StickerFontAdapter.DataObjectHolder> implements View.OnClickListener{

    final String TAG = StickerFontAdapter.class.getSimpleName();
    private List<StickerTypeFace> typeFaceData;
    private Context context;

    public StickerFontAdapter(){}

    public StickerFontAdapter(List<StickerTypeFace> typeFaceData, Context context) {
        this.typeFaceData = typeFaceData;
        this.context = context;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cust_font_adapter, parent, false);
        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(final StickerFontAdapter.DataObjectHolder holder, final int position) {
        final StickerTypeFace adapterStickerTypeface = typeFaceData.get(position);
        // Tags are reset on every bind because a recycled holder moves between positions, and
        // onClick reads the position back from these tags.
        holder.img_font.setTag(position);
        holder.tv_font.setTag(position);
        holder.img_font_relative.setTag(position);
        // Both views are hidden before the switch, so a type outside 0 to 2 reaches default and
        // the row shows neither.
        holder.tv_font.setVisibility(View.GONE);
        holder.img_font_relative.setVisibility(View.GONE);

        holder.tv_font.setOnClickListener(StickerFontAdapter.this);
        holder.img_font_relative.setOnClickListener(StickerFontAdapter.this);

        switch (adapterStickerTypeface.getTypeFaceType()) {
            case 0: {
                holder.tv_font.setVisibility(View.VISIBLE);
                // Type 0 shows the text sample in the app's own font, applied through
                // Utils.appfontCon.
                Utils.appfontCon(holder.tv_font,context);
                Log.i(TAG, "Position :"+String.valueOf(position)+"   0 :");
                break;
            }

            case 1: {
                holder.tv_font.setVisibility(View.VISIBLE);
                String tName = typeFaceData.get(position).getTypeFaceName();
                // Type 1 treats the stored name as a font file path, and this adapter loads it
                // from disk again on every bind.
                Typeface typeFace = Typeface.createFromFile(tName);
                Log.i(TAG, "Position :"+String.valueOf(position)+"1 :"+tName);
                holder.tv_font.setTypeface(typeFace);
                break;
            }

            case 2: {
                holder.img_font_relative.setVisibility(View.VISIBLE);
                // Type 2 shows a drawable resource inside the image container instead of the text
                // sample.
                holder.img_font.setImageResource(adapterStickerTypeface.getDrawableImageID());
                Log.i(TAG, "Position :"+String.valueOf(position)+"2 :"+adapterStickerTypeface.getDrawableImageID());
                break;
            }

            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return typeFaceData.size();
    }

    @Override
    public void onClick(View v) {
        // The view id picks the branch, and each branch passes the tag as an Integer;
        // onBindViewHolder sets that tag on all three views.
        int id = v.getId();
        switch (id){
            case R.id.tv_font:
                SmileyFragment.setFontTypeface((Integer) v.getTag());
                break;
            case R.id.img_font_relative:
                SmileyFragment.setFontTypeface((Integer) v.getTag());
                break;
            case R.id.img_font:
                SmileyFragment.setFontTypeface((Integer) v.getTag());
                break;
        }
    }

    /**
     * Looks up the three child views once for each inflated row so binding can reuse them.
     */
    public static class DataObjectHolder extends  RecyclerView.ViewHolder{

        TextView tv_font;
        ImageView img_font;
        RelativeLayout img_font_relative;

        public DataObjectHolder(View itemView) {
            super(itemView);
            img_font = (ImageView) itemView.findViewById(R.id.img_font);
            tv_font = (TextView) itemView.findViewById(R.id.tv_font);
            img_font_relative = (RelativeLayout) itemView.findViewById(R.id.img_font_relative);
        }
    }

    /**
     * Rebinds every row so that entries added or changed in the shared list appear.
     */
    public void downLoadComplete(){
        notifyDataSetChanged();
    }
}
