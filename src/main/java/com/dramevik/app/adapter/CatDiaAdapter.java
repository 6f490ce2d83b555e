/*
 * Feeds a list of categories into a list widget, one row per category from the cust_cat_lay
 * layout, each row showing the category name and its image loaded by Picasso from the category's
 * image path. getView reuses recycled rows through a holder stored as the row's tag, so the
 * findViewById lookups run only when a row is first inflated.
 */
package com.dramevik.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dramevik.app.R;
import com.dramevik.app.activities.VideoPosting;

import java.util.List;

public class CatDiaAdapter extends BaseAdapter
{
    private Activity context;
    private List<VideoPosting.Category> catList;
    private LayoutInflater inflater;
    /**
     * Holder of the row being bound right now; getView resets and reassigns it on every call, so
     * it carries nothing from one row to the next.
     */
    ViewHolder mViewHolder;

    public CatDiaAdapter(Activity context, List<VideoPosting.Category> catList)
    {
        this.catList=catList;
        this.context=context;
        inflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {

        return catList.size();
    }

    @Override
    public Object getItem(int position) {

        return catList.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        mViewHolder=null;
        if ((convertView == null))
        {
            mViewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.cust_cat_lay, parent, false);
            mViewHolder.catImage=(ImageView)convertView.findViewById(R.id.cat_img);
            mViewHolder.catName =(TextView)convertView.findViewById(R.id.cat_name);
            // The holder travels with the view, so a recycled row can be rebound later without new
            // lookups.
            convertView.setTag(mViewHolder);
        }
        else
        {
            mViewHolder=(ViewHolder) convertView.getTag();
        }
        mViewHolder.catName.setText(catList.get(position).getCatName());

        // Image and name are set on every bind, so a recycled row never keeps the category it
        // showed before.
        Picasso.with(context).load(catList.get(position).getCatImagePath()).into(mViewHolder.catImage);
        return convertView;
    }

    class ViewHolder
    {
        ImageView catImage;
        TextView catName;
    }
}
