/*
 * Adapter for a list of tagged names. Each row inflates tagged_name_item only when no recycled
 * view is offered, then sets the name and the app font each time it is shown.
 */
package com.dramevik.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dramevik.app.R;
import com.dramevik.app.utils.Utils;

import java.util.ArrayList;

/**
 * The names of the people tagged in a video being posted, shown side by side under the tag button.
 */
public class HorizontaltagshowAdapter extends BaseAdapter {

    private Activity context;
    private LayoutInflater inflater;
    /**
     * Kept by reference, so the caller's changes appear after notifyDataSetChanged.
     */
    private ArrayList<String> tagNames;

    public HorizontaltagshowAdapter(Activity context, ArrayList<String> tagNames) {
        this.context = context;
        this.tagNames = tagNames;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return tagNames.size();
    }

    @Override
    public Object getItem(int i) {
        return tagNames.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is the id, because the names carry no id of their own.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.tagged_name_item, viewGroup, false);
        }
        TextView tv_tagged_name = (TextView) view.findViewById(R.id.tv_tagged_name);
        tv_tagged_name.setText(tagNames.get(i));
        Utils.appfont(tv_tagged_name, context);
        return view;
    }
}
