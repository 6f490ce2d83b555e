/*
 * Lists users, each row showing a circular avatar, the user's name and about-me text, with the
 * row's checkbox always hidden. The adapter is itself the click listener for each row's user area.
 * A click reads the row position from the tag and asks the hosting ProfileActivity to show that
 * user's profile, so the context given to either constructor has to be a ProfileActivity.
 */
package com.dramevik.app.adapter;

import android.app.Activity;
import android.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dramevik.app.R;
import com.dramevik.app.activities.ProfileActivity;
import com.dramevik.app.utils.Feed;
import com.dramevik.app.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.Set;

public class DialogFolList extends BaseAdapter implements View.OnClickListener {

    Activity context;
    private List<Feed> ffFeed;
    private LayoutInflater inflater;
    Set<String> hs;

    public DialogFolList(Activity context, List<Feed> ffFeed, Fragment fragment) {
        this.ffFeed = ffFeed;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public DialogFolList(Activity context, List<Feed> ffFeed) {
        this.ffFeed = ffFeed;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {

        return ffFeed.size();
    }

    @Override
    public Object getItem(int position) {

        return ffFeed.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        // A new row gets its lookups, listener, hidden checkbox and fonts once; a recycled row
        // only gets fresh data and a new position tag below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cust_first_fol, parent, false);

            mViewHolder = new ViewHolder();

            mViewHolder.chkBox = (CheckBox) convertView.findViewById(R.id.ff_button);

            mViewHolder.mTextViewUser = (TextView) convertView.findViewById(R.id.ff_name);
            mViewHolder.mTextViewAboutMe = (TextView) convertView.findViewById(R.id.ff_about);
            mViewHolder.mCircleImageView = (CircleImageView) convertView.findViewById(R.id.ff_image);

            mViewHolder.lay_userData = (RelativeLayout) convertView.findViewById(R.id.lay_userData);
            mViewHolder.lay_userData.setOnClickListener(this);

            mViewHolder.chkBox.setVisibility(View.GONE);

            Utils.appfont(mViewHolder.mTextViewUser, context);
            Utils.appfont(mViewHolder.mTextViewAboutMe, context);

            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        Feed f = ffFeed.get(position);

        mViewHolder.mTextViewUser.setText(f.getUserName());
        mViewHolder.mTextViewAboutMe.setText(f.getAboutMe());
        // Rewritten on every bind, so a click on a recycled row reaches the user it shows now.
        mViewHolder.lay_userData.setTag(position);

        String thumbUser = f.getProfile_image();

        // Null or blank paths show the default avatar. graph.facebook.com addresses are moved from
        // http to https first, and all other addresses load as given.
        if (thumbUser != null && thumbUser.trim().length() > 0) {
            if (thumbUser.indexOf("graph.facebook.com") == -1) {
                Picasso.with(context).load(thumbUser).placeholder(R.drawable.default_avatar).into(mViewHolder.mCircleImageView);
            } else {
                String fb_url_image = thumbUser.replaceFirst("^http://", "https://");
                Picasso.with(context).load(fb_url_image).placeholder(R.drawable.default_avatar).into(mViewHolder.mCircleImageView);

            }
        } else {
            mViewHolder.mCircleImageView.setImageResource(R.drawable.default_avatar);
        }

        return convertView;
    }

    @Override
    public void onClick(View view) {

        // Only the user area registers this listener, so any other id falls through with no
        // action.
        switch (view.getId()) {
            case R.id.lay_userData:

                upDateProfile(ffFeed.get((int) view.getTag()).getUser_id());

                break;
        }
    }

    /**
     * The cast throws ClassCastException unless the adapter was built with a ProfileActivity.
     */
    private void upDateProfile(String UserId) {

        ((ProfileActivity) context).updateUserProfile(UserId);

    }

    class ViewHolder {


        public CheckBox chkBox;
        public TextView mTextViewUser;


        public TextView mTextViewAboutMe;
        public RelativeLayout lay_userData;
        public CircleImageView mCircleImageView;
    }
}
