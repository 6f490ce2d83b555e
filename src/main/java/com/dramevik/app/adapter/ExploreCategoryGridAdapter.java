/*
 * Builds grid cells for a list of Category items, each with a name and an image loaded by Picasso.
 * Every cell is sized to one third of the screen width in height, read from the activity's display
 * metrics. getView inflates a fresh cell on each call instead of reusing the recycled one.
 */
package com.dramevik.app.adapter;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dramevik.app.R;
import com.dramevik.app.utils.Category;
import com.dramevik.app.utils.Utils;

import java.util.List;

public class ExploreCategoryGridAdapter extends BaseAdapter{

    private Activity activity;
    private List<Category> mDataSet;
    private LayoutInflater inflater;
    public ExploreCategoryGridAdapter(List<Category> mydataset, Activity activity) {
        this.mDataSet = mydataset;
        this.activity=activity;
        this.inflater = LayoutInflater.from(activity);
    }


    @Override
    public int getCount() {
        return mDataSet.size();
    }

    @Override
    public Object getItem(int i) {
        return mDataSet.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder mViewHolder = new ViewHolder();
        // The passed-in view is replaced by a new inflation each time, so no holder is stored and
        // nothing carries over between positions.
        view = inflater.inflate(R.layout.cust_explore_category, viewGroup, false);

        mViewHolder.catName = (TextView) view.findViewById(R.id.cat_Name);
        mViewHolder.catImage = (ImageView) view.findViewById(R.id.cat_Image);
        mViewHolder.cust_category_parent = (RelativeLayout) view.findViewById(R.id.cust_category_parent);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;

        // One third of the screen width, e.g. a 1080-pixel-wide screen gives cells 360 pixels
        // tall.
        width = width/3;

        Utils.appfont(mViewHolder.catName,activity);

        // Changing the layout params alone does not re-measure the view, so requestLayout follows.
        mViewHolder.cust_category_parent.getLayoutParams().height = width;
        mViewHolder.cust_category_parent.requestLayout();

        Picasso.with(activity).load(mDataSet.get(i).getCatImage()).into(mViewHolder.catImage);
        mViewHolder.catName.setText(mDataSet.get(i).getCatName());

        // The cell's tag is its position.
        view.setTag(i);
        return view;
    }

    class ViewHolder {
        ImageView catImage;
        TextView catName;
        RelativeLayout cust_category_parent;
    }

}
