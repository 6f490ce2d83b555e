/*
 * Adapter for a ListView of users that can be tagged, each row showing a name, an avatar and a
 * check mark. Selection is kept in two places: a flag on each Category item, and the public lists
 * arraySelect and tagUserDetails that callers read. Clicking a row toggles it. Selecting appends
 * to both lists, and deselecting removes the name and the detail at the same index.
 * notifyDataSetChanged then redraws the rows from the item flags.
 */
package com.dramevik.app.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dramevik.app.R;
import com.dramevik.app.activities.VideoPosting;
import com.dramevik.app.utils.Utils;
import com.dramevik.app.vtool.TagUserDetail;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class TagDialAdapter extends BaseAdapter implements View.OnClickListener {

    private Activity context;
    private LayoutInflater inflater;
    private List<VideoPosting.Category> tagList;
    /**
     * Holds the names of selected entries in the order they were picked, index-aligned with
     * tagUserDetails.
     */
    public ArrayList<String> arraySelect;
    public List<TagUserDetail> tagUserDetails;
    /**
     * Overwritten on each getView call, so it only ever refers to the most recently bound row's
     * views.
     */
    ViewHolder mViewHolder;

    public TagDialAdapter(Activity context, List<VideoPosting.Category> tagList) {
        this.tagList = tagList;
        this.context = context;
        ArrayList<VideoPosting.Category> tagNames = new ArrayList<VideoPosting.Category>();
        arraySelect = new ArrayList<String>();
        tagUserDetails= new ArrayList<TagUserDetail>();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return tagList.size();
    }

    @Override
    public Object getItem(int i) {
        return tagList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        mViewHolder = new ViewHolder();
        if(view==null){
            view = inflater.inflate(R.layout.cust_tag_lay,viewGroup,false);
        }
        // Recycled rows are rebound every time so they never show another item's data
        mViewHolder.tagImage = (CircleImageView) view.findViewById(R.id.tag_img);
        mViewHolder.tagName = (TextView) view.findViewById(R.id.tag_name);
        mViewHolder.tag_checked = (RelativeLayout) view.findViewById(R.id.tag_checked);

        mViewHolder.tagName.setText(tagList.get(i).getCatName());
        // Applies the app font to the name on every bind.
        Utils.appfont(mViewHolder.tagName,context);
        String thumbUser = tagList.get(i).getCatImagePath();
        // A null path or one of only whitespace falls through to the default avatar.
        if (thumbUser!=null && thumbUser.trim().length()>0) {

            if (thumbUser.indexOf("graph.facebook.com") == -1) {
                Picasso.with(context).load(thumbUser).placeholder(R.drawable.default_avatar).into(mViewHolder.tagImage);
            } else {
                String fb_url_image = thumbUser.replaceFirst("^http://", "https://");
                Picasso.with(context).load(fb_url_image).placeholder(R.drawable.default_avatar).into(mViewHolder.tagImage);
            }
        } else {
            mViewHolder.tagImage.setImageResource(R.drawable.default_avatar);
        }


        view.setOnClickListener(this);

        // Both branches set visibility, so a recycled row shows the check mark only from its own
        // item's flag.
        if(tagList.get(i).getSelected()){
            mViewHolder.tag_checked.setVisibility(View.VISIBLE);
        }else{
            mViewHolder.tag_checked.setVisibility(View.GONE);
        }

        // onClick reads this position back to find the tapped item.
        view.setTag(i);
        return view;
    }

    @Override
    public void onClick(View view) {
        // The position comes from the tag set in getView, and the check mark is looked up inside
        // the clicked row.
        int pos = (int) view.getTag();
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.tag_checked);

        if(tagList.get(pos).getSelected()){
            tagList.get(pos).setSelected(false);
            // arraySelect and tagUserDetails are filled in parallel, so they share indices
            int selectedIndex = arraySelect.indexOf(tagList.get(pos).getCatName());
            // remove(Object) deletes the first equal name, which is the same entry indexOf found,
            // so the two lists stay aligned even with duplicate names.
            arraySelect.remove(tagList.get(pos).getCatName());
            // If the name is missing, indexOf returns -1 and the detail list is left alone.
            if (selectedIndex >= 0) {
                tagUserDetails.remove(selectedIndex);
            }
            relativeLayout.setVisibility(View.GONE);
        }else{
            tagList.get(pos).setSelected(true);
            arraySelect.add(tagList.get(pos).getCatName());
            // The detail records the category id as the tagged user id, together with the tag user
            // name.
            TagUserDetail tagUd = new TagUserDetail();
            tagUd.setTaggedUserID(tagList.get(pos).getCatID());
            tagUd.setTagUserName(tagList.get(pos).getTagUserName());
            tagUserDetails.add(tagUd);
            relativeLayout.setVisibility(View.VISIBLE);
        }
        Log.e("ARRAY_SELECTED",""+arraySelect);
        // The visibility change above shows at once, and the rebind then reapplies it from the
        // item flags.
        notifyDataSetChanged();
    }

    class ViewHolder{
        CircleImageView tagImage;
        TextView tagName;
        RelativeLayout tag_checked;
    }





}
