/*
 * Adapts a list of Feed entries into list rows that show a user name, an about-me line and a round
 * avatar, with the row's checkbox hidden. Rows are recycled through a ViewHolder kept in the row's
 * tag. Each bind writes the row position into the tag of the clickable user area, and the
 * adapter's own onClick reads it back to find the Feed and open ProfileActivity for that user.
 */
package com.dramevik.app.adapter;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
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

public class DialogFolListFrag extends BaseAdapter implements View.OnClickListener {

	/**
	 * Backing rows. getCount, getItem and the click lookup all index into this list, so a position
	 * stored in a row tag is only valid while the list keeps that entry at that index.
	 */
	private List<Feed> ffFeed;
	Activity context;
	private LayoutInflater inflater;

	Set<String> hs;
	/**
	 * Sets the same three fields as the two-argument constructor; the Fragment argument is not
	 * stored.
	 */
	public DialogFolListFrag(Activity context, List<Feed> fbFeed,Fragment fragment) {
		this.ffFeed = fbFeed;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public DialogFolListFrag(Activity context, List<Feed> fbFeed) {
		this.ffFeed = fbFeed;
		this.context = context;
		this.inflater = LayoutInflater.from(context);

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
		// The position doubles as the id, so ids follow list order rather than the entry.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		// A null convertView means no row to recycle, so the child views are looked up once and
		// cached in a new holder; otherwise the holder comes back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.cust_first_fol, parent,false);
			mViewHolder = new ViewHolder();

			mViewHolder.chkBox=(CheckBox)convertView.findViewById(R.id.ff_button);
			mViewHolder.mTextViewUser = (TextView) convertView.findViewById(R.id.ff_name);
			mViewHolder.mTextViewAboutMe = (TextView) convertView.findViewById(R.id.ff_about);
			mViewHolder.mCircleImageView = (CircleImageView)convertView.findViewById(R.id.ff_image);
			mViewHolder.lay_userData = (RelativeLayout) convertView.findViewById(R.id.lay_userData);

			// The listener, hidden checkbox and fonts do not depend on the position, so they are
			// set only when the row is created.
			mViewHolder.lay_userData.setOnClickListener(this);

			mViewHolder.chkBox.setVisibility(View.GONE);

			Utils.appfont(mViewHolder.mTextViewUser,context);
			Utils.appfont(mViewHolder.mTextViewAboutMe,context);

			convertView.setTag(mViewHolder);
		} else
			mViewHolder = (ViewHolder) convertView.getTag();
		Feed f = ffFeed.get(position);
		mViewHolder.mTextViewUser.setText(f.getUserName());
		mViewHolder.mTextViewAboutMe.setText(f.getAboutMe());

		// Set on every bind, so a recycled row reports its current position and not the one it was
		// created for.
		mViewHolder.lay_userData.setTag(position);

		String thumbUser = f.getProfile_image();

		// Null, empty or whitespace-only URLs fall back to the default avatar; any other URL is
		// loaded with the avatar as placeholder.
		if (thumbUser != null && thumbUser.trim().length() > 0) {
			if(thumbUser.indexOf("graph.facebook.com") == -1) {
				Picasso.with(context).load(thumbUser)
						.placeholder(R.drawable.default_avatar)
						.into(mViewHolder.mCircleImageView);
			}else {
				// Facebook images are loaded over https
				String fb_url_image = thumbUser.replaceFirst("^http:", "https:");
				Picasso.with(context).load(fb_url_image)
						.placeholder(R.drawable.default_avatar)
						.into(mViewHolder.mCircleImageView);

			}

		} else {
			// Set explicitly so a recycled row does not keep the previous user's picture.
			mViewHolder.mCircleImageView
					.setImageResource(R.drawable.default_avatar);
		}

		return convertView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.lay_userData:
			// The tag is the Integer position written in getView; it is unboxed to fetch the Feed
			// whose user id is sent.
			upDateProfile(ffFeed.get((Integer) v.getTag()).getUser_id());
			break;

		}

	}

	private void upDateProfile(String userID) {
		// Sends the id under the extra key user_id.
		Intent i=new Intent(context,ProfileActivity.class);
		i.putExtra("user_id",userID);

		context.startActivity(i);

		}

	class ViewHolder {
		public CheckBox chkBox;
		public TextView mTextViewUser;
		public TextView mTextViewAboutMe;
		public CircleImageView mCircleImageView;
		public RelativeLayout lay_userData;

	}


}
