/*
 * Backs a ListView of users who liked something, each row showing a user name and an avatar that
 * opens that user's profile when tapped. Rows reuse views through a ViewHolder kept in the view's
 * tag, and the avatar's own tag holds the current row index for the click handler. The constructor
 * also reads a first name, last name and picture path from default shared preferences into name
 * and path.
 */
package com.dramevik.app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dramevik.app.R;
import com.dramevik.app.activities.ProfileActivity;
import com.dramevik.app.utils.Comment;
import com.dramevik.app.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class LikeListAdapter extends BaseAdapter {

	Activity context;
	private LayoutInflater inflater;
	private List<Comment> newFeed;
	
	SharedPreferences prefs1;

	private Activity activity;
	
	String name = "";
	String path = "";

	public LikeListAdapter(Activity context, List<Comment> newFeed) {
		this.newFeed = newFeed;
		this.context = context;

		inflater = LayoutInflater.from(context);
		prefs1 = PreferenceManager.getDefaultSharedPreferences(context);
		String firstname, lastname;
		firstname = prefs1.getString("first_name", "");
		lastname = prefs1.getString("last_name", "");
		path = prefs1.getString("pic", "");

		// The name is built as first, a space, then last; for example "A" and "B" give "A B", and
		// an empty last name leaves a trailing space.
		if (firstname != null) {
			name = name + firstname;
		}
		if (lastname != null) {
			name = name + " " + lastname;
		}
		
		Log.e("newFeed", ""+newFeed);
	}

	@Override
	public int getCount() {
		return newFeed.size();
	}

	@Override
	public Object getItem(int i) {
		return newFeed.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The row index serves as the id, so ids shift when the list changes.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		ViewHolder mViewHolder;

		// A null view means there is no row to recycle, so a new one is inflated and its
		// ViewHolder cached in the tag; otherwise the cached holder is reused.
		if (view == null) {
			
			view = inflater.inflate(R.layout.adapter_like_list, viewgroup, false);
			mViewHolder = new ViewHolder();
			mViewHolder.mCircleImageView = (CircleImageView) view.findViewById(R.id.likers_imageView);
			mViewHolder.mTextViewUser = (TextView) view.findViewById(R.id.likers_textview_name);
			Utils.appfont(mViewHolder.mTextViewUser, context);
			
			view.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) view.getTag();
		}
		
		// Set on every bind so a recycled avatar reports its current row, not the row it was first
		// created for.
		mViewHolder.mCircleImageView.setTag(i);

		Comment c = newFeed.get(i);
		mViewHolder.mTextViewUser.setText(c.getUsername());
		if(c.getImagepath() != null && c.getImagepath().toString().trim().length() > 0){

			if(c.getImagepath().indexOf("graph.facebook.com")==-1){
				Picasso.with(context)
				.load(c.getImagepath())
				.placeholder(R.drawable.default_avatar)
				.into(mViewHolder.mCircleImageView);

			}else{
				String fb_url_image = c.getImagepath().replaceFirst("^http://", "https://");
				Picasso.with(context)
				.load(fb_url_image)
				.placeholder(R.drawable.default_avatar)
				.into(mViewHolder.mCircleImageView);

			}
		} else {
			// Cancelling first keeps a load started for this view's earlier row from replacing the
			// default avatar after it is set.
			Picasso.with(context).cancelRequest(mViewHolder.mCircleImageView);
			mViewHolder.mCircleImageView.setImageResource(R.drawable.default_avatar);
		}
		
		// A new listener is attached on each bind; it looks up the user id through the tag rather
		// than capturing i.
		mViewHolder.mCircleImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int pos = (int)v.getTag();
				String uId = newFeed.get(pos).getUser_id();
				
				Intent i = new Intent(context, ProfileActivity.class);
				i.putExtra("user_id", uId);
				context.startActivity(i);
			}
		});
		return view;
	}

	class ViewHolder {
		CircleImageView mCircleImageView;
		TextView mTextViewUser;

	}
}
