/*
 * Shows a drag-reorderable list of feed entries for export, each row with a thumbnail, duration,
 * position number, full name, user name and view count, and lets the user remove rows. Two
 * parallel lists back it: the library's item list of (id, label) pairs, which supplies stable ids,
 * and expoFeed, whose entries fill each row at the same index. Removing a row through its remove
 * icon drops that index from both lists, renumbers the remaining entries from 1 and rebinds every
 * row.
 */
package com.dramevik.app.adapter;

import android.app.Activity;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dramevik.app.R;
import com.dramevik.app.utils.Feed;
import com.dramevik.app.utils.Utils;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;
import java.util.List;

public class ExportAdapter  extends DragItemAdapter<Pair<Long, String>, ExportAdapter.ViewHolder> implements View.OnClickListener{
    private int mLayoutId;
    private int mGrabHandleId;
    /**
     * Row data read by onBindViewHolder; it must keep the same length and order as mItemList,
     * because both are indexed by the same adapter position.
     */
    private List<Feed> expoFeed;
    Activity context;

    public ExportAdapter(ArrayList<Pair<Long, String>> list, int layoutId, int grabHandleId, boolean dragOnLongPress, Activity context, List<Feed> expoFeed) {
        super(dragOnLongPress);
        mLayoutId = layoutId;
        mGrabHandleId = grabHandleId;
        this.expoFeed = expoFeed;
        this.context = context;
        // Stable ids come from the first value of each pair in getItemId, which lets the drag
        // library follow rows while they move.
        setHasStableIds(true);
        setItemList(list);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row layout is the layoutId given to the constructor; parent supplies layout params
        // only, and the view is not attached here.
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        // Row content comes from expoFeed at this position, not from the Pair in mItemList, so the
        // two lists must line up index for index.
        Feed myFeeds = expoFeed.get(position);

        holder.expo_duration.setText(myFeeds.getVideoDuration());
        holder.expo_number.setText(String.valueOf(myFeeds.getExpoPos()));
        holder.expo_name.setText(myFeeds.getFname()+" "+myFeeds.getLname());
        holder.expo_username.setText(myFeeds.getUserName());
        holder.expo_view_cnt.setText(myFeeds.getChainVideoViews());
        Picasso.with(context).load(myFeeds.getThumbImageUrl()).placeholder(R.drawable.blur_img).into(holder.expo_thumb);
        holder.remove_image.setOnClickListener(this);
        // The holder is stored here so onClick can read its current position to pick the entry
        // to remove.
        holder.remove_image.setTag(holder);
        holder.itemView.setTag(position);
    }

    @Override
    public long getItemId(int position) {
        return mItemList.get(position).first;
    }

    @Override
    public void onClick(View v) {
        // The tag is the ViewHolder set at bind time, and getAdapterPosition gives its current
        // index, or NO_POSITION while the row is being removed or not yet laid out, in which case
        // nothing is removed.
        int pos = ((ViewHolder) v.getTag()).getAdapterPosition();
        Log.i("onClick", " ID:"+ v.getId()+"   TAG:"+pos);
        if (v.getId() == R.id.remove_Item && pos != RecyclerView.NO_POSITION) {
            Log.i("onClick", " ID:"+ v.getId()+"  Del ID:"+R.id.remove_Item);
            // The int index selects remove(int index), not remove(Object). The same index is
            // removed from both lists to keep them aligned.
            expoFeed.remove(pos);
            mItemList.remove(pos);
            updatePos();
        }
    }
    /**
     * Renumbers the display positions to 1..n. For example, removing the second of three rows
     * leaves positions 1 and 2. The full rebind afterwards also refreshes the shown rows.
     */
    private void updatePos() {
        int leftListItem = expoFeed.size();
        for(int i = 0; i < leftListItem; i++){
            expoFeed.get(i).setExpoPos(i+1);
        }
        this.notifyDataSetChanged();
    }

    public class ViewHolder extends DragItemAdapter.ViewHolder {
        public TextView expo_duration;
        public TextView expo_number;
        public TextView expo_name;
        public TextView expo_username;
        public TextView expo_view_cnt;
        public ImageView expo_thumb;
        public ImageView remove_image;
        public ImageView iv_imoticon;

        public ViewHolder(final View itemView) {
            // mGrabHandleId names the child view that the drag library treats as the drag handle
            // for this row.
            super(itemView, mGrabHandleId);
            expo_duration = (TextView) itemView.findViewById(R.id.expo_duration);
            expo_number = (TextView) itemView.findViewById(R.id.expo_number);
            expo_name = (TextView) itemView.findViewById(R.id.expo_name);
            expo_username = (TextView) itemView.findViewById(R.id.expo_username);
            expo_thumb = (ImageView)itemView.findViewById(R.id.expo_thumb);
            remove_image = (ImageView)itemView.findViewById(R.id.remove_Item);
            iv_imoticon = (ImageView)itemView.findViewById(R.id.iv_imoticon);
            expo_view_cnt = (TextView) itemView.findViewById(R.id.expo_view_cnt);

            Utils.appfontBold(expo_name, context);
            Utils.appfont(expo_duration, context);
            Utils.appfont(expo_username, context);
            Utils.appfont(expo_view_cnt, context);
            Utils.appfont(expo_number, context);

        }

        @Override
        public void onItemClicked(View view) {
            Log.i("onItemClicked", "" + view.getId());
        }

        @Override
        public boolean onItemLongClicked(View view) {
            // Returning true reports the long click as handled.
            return true;
        }
    }
}
