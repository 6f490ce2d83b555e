/*
 * Lists follow requests with the requester's avatar, a status line and approve and decline
 * buttons. Each bind tags the three clickable views with the row position. Tapping the avatar
 * opens ProfileActivity for that user, while approve or decline go through a separate listener
 * that passes the user id, follow id, the choice and the position to
 * NotificationFragment.approveOrDeclineUser. The row's approval state picks its text and whether
 * the buttons show.
 */
package com.dramevik.app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.dramevik.app.R;
import com.dramevik.app.activities.ProfileActivity;
import com.dramevik.app.fragments.NotificationFragment;
import com.dramevik.app.utils.Feed;
import com.dramevik.app.utils.MulliTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class FollowRequestAdapter extends RecyclerView.Adapter<FollowRequestAdapter.CustomViewHolder> implements View.OnClickListener  {

	Activity activity;

	List<Feed> feed;
	LayoutInflater inflater;

	SharedPreferences prefs1;

	/**
	 * Handles approve and decline taps; the position tag picks the Feed entry the choice applies
	 * to.
	 */
	private android.view.View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int pos = (int)v.getTag();

			Feed feedCData = feed.get(pos);

			// The entry's clickable flag is cleared before the request is made, so further taps on
			// the same row are ignored; nothing in this adapter sets it back.
			if (feedCData.getClickableView()) {
				feedCData.setClickableView(false);
				String userID = feedCData.getUser_id();

				switch (v.getId()) {
				case R.id.approve_follow_request:
					NotificationFragment nFragment = new NotificationFragment();
					// Integer.parseInt throws NumberFormatException if the user id or follow id is
					// not a plain integer; the position travels as a string.
					nFragment.approveOrDeclineUser(Integer.parseInt(userID), Integer.parseInt(feedCData.getFollowID()), true,String.valueOf(pos));
					break;
				case R.id.decline_follow_request:
					NotificationFragment mFragment = new NotificationFragment();
					mFragment.approveOrDeclineUser(Integer.parseInt(userID), Integer.parseInt(feedCData.getFollowID()), false,String.valueOf(pos));
					break;
				}
			}
		}
	};


	public FollowRequestAdapter(Activity activity, List<Feed> feed) {
		this.activity = activity;
		this.feed = feed;
		
		inflater = LayoutInflater.from(activity);
		prefs1 = PreferenceManager.getDefaultSharedPreferences(activity);
	}

	@Override
	public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_cirnfirm_follow, parent, false);
		CustomViewHolder viewHolder = new CustomViewHolder(view);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(final CustomViewHolder holder, int position) {
		
		

		// The avatar uses the adapter itself as listener while both buttons share onClickListener;
		// each reads the position tag set just below.
		holder.img_follower.setOnClickListener(this);

		holder.decline_follow_request.setOnClickListener(onClickListener);
		holder.approve_follow_request.setOnClickListener(onClickListener);



		holder.img_follower.setTag(position);
		holder.decline_follow_request.setTag(position);
		holder.approve_follow_request.setTag(position);

		Feed feedData = feed.get(position);
		String thumbFollower = feedData.getThumbImageUrl();
		if(thumbFollower != null && thumbFollower.toString().trim().length() > 0){

			if(thumbFollower.indexOf("graph.facebook.com")==-1){
				Picasso.with(activity)
				.load(thumbFollower)
				.placeholder(R.drawable.default_avatar)
				.into(holder.img_follower);

			}else{
				String fb_url_image = thumbFollower.replaceFirst("^http://", "https://");
				Picasso.with(activity)
				.load(fb_url_image)
				.placeholder(R.drawable.default_avatar)
				.into(holder.img_follower);
			}
		}else{
			//if image path not present then set default image logo..
			holder.img_follower.setImageResource(R.drawable.default_avatar);
		}
		String fName= feedData.getFname();
		String lName = feedData.getLname();


		// State 1 means approved and 2 declined, both hiding the buttons; 0 means pending and
		// shows them with the requester's name. Any other value leaves the text and button
		// visibility as the recycled holder last had them.
		if (feedData.getFollowApproved() == 1) {
			holder.tv_follower.setText("Follow request approved");
			holder.decline_follow_request.setVisibility(View.GONE);
			holder.approve_follow_request.setVisibility(View.GONE);
		}else if (feedData.getFollowApproved() == 0) {

			holder.tv_follower.setText(fName + " " + lName + " sent you a follow request");
			holder.decline_follow_request.setVisibility(View.VISIBLE);
			holder.approve_follow_request.setVisibility(View.VISIBLE);

		}

		if (feedData.getFollowApproved() == 2) {
			holder.tv_follower.setText("Follow request declined");
			holder.decline_follow_request.setVisibility(View.GONE);
			holder.approve_follow_request.setVisibility(View.GONE);
		}



	}
	@Override
	public int getItemCount() {
		return feed.size();
	}

	public class CustomViewHolder extends RecyclerView.ViewHolder {
		CircleImageView img_follower;
		MulliTextView tv_follower;
		ImageView decline_follow_request;
		ImageView approve_follow_request;
		public CustomViewHolder(View view) {
			super(view);

			img_follower = (CircleImageView) view.findViewById(R.id.img_follower);
			tv_follower = (MulliTextView) view.findViewById(R.id.tv_follower);
			decline_follow_request = (ImageView) view.findViewById(R.id.decline_follow_request);
			approve_follow_request = (ImageView) view.findViewById(R.id.approve_follow_request);

		}
	}

	@Override
	public void onClick(View v) {
		int pos = (int)v.getTag();

		Feed feedCData = feed.get(pos);
		String userID = feedCData.getUser_id();

		// Only the avatar id is handled; any other view routed to this listener does nothing.
		switch (v.getId()) {
		case R.id.img_follower:
			Intent intent = new Intent(activity, ProfileActivity.class);
			intent.putExtra("user_id", userID);
			activity.startActivity(intent);
			break;
		}

	}
}
