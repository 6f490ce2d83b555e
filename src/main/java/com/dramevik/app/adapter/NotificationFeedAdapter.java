/*
 * Binds Notification items into rows that show the text, a relative age such as "5m ago", the
 * sender's avatar and an optional thumbnail, with an AdMob banner at positions 4, 8, 12 and so on.
 * The constructor reads profile values from default SharedPreferences and initializes MobileAds.
 * onBindViewHolder turns the item's Unix-seconds time into text with localtime, parses that beside
 * the current time, and passes both Dates to printDifference to get the age label. Tapping the
 * text or the thumbnail marks the notification seen through a new NotificationFragment. The
 * thumbnail also opens the video or challenge, and the avatar opens the sender's profile.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.squareup.picasso.Picasso;
import com.dramevik.app.R;
import com.dramevik.app.activities.ProfileActivity;
import com.dramevik.app.activities.SingleVideoPlayNotify;
import com.dramevik.app.fragments.FeedFragment;
import com.dramevik.app.fragments.NotificationFragment;
import com.dramevik.app.utils.Notification;
import com.dramevik.app.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NotificationFeedAdapter extends RecyclerView.Adapter<NotificationFeedAdapter.CustomViewHolder> {
	private List<Notification> newFeed;
	Activity context;
	String from = "";
	private LayoutInflater inflater;
	String name = "";
	String path = "";
	String adType = "";
	/**
	 * These are static, so every adapter instance shares them, and each constructor overwrites
	 * both from string resources before calling MobileAds.initialize.
	 */
	private static String ADMOB_AD_UNIT_ID = "";
	private static String ADMOB_APP_ID = "";
	SharedPreferences prefs1;

	/**
	 * Looks up the row's views once per inflated layout, so binding only sets content; mAdView is
	 * found through itemView, which is the same view passed in.
	 */
	public class CustomViewHolder extends RecyclerView.ViewHolder {
		TextView mTextviewNotification;
		RelativeLayout rel_profile;
		TextView mTextTime;
		CircleImageView mProfile;
		CircleImageView mvideoThumb;
		AdView mAdView;

		public CustomViewHolder(View view) {
			super(view);
			mTextviewNotification = (TextView) view
					.findViewById(R.id.tv_notification);
			rel_profile = (RelativeLayout) view.findViewById(R.id.rel_profile);
			mTextTime = (TextView) view.findViewById(R.id.tv_date);
			mProfile = (CircleImageView) view
					.findViewById(R.id.leftNavLogoImageView);
			mvideoThumb = (CircleImageView) view
					.findViewById(R.id.rightNavLogoImageView);
			mAdView = (AdView) itemView.findViewById(R.id.admobView);

		}
	}

	public NotificationFeedAdapter(Activity context, List<Notification> feedItem, String from) {
		// The caller's list itself is kept, so items added to it appear after the adapter is
		// notified.
		this.newFeed = feedItem;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.from = from;
        prefs1 = PreferenceManager.getDefaultSharedPreferences(context);
        path = prefs1.getString("pic", "");
        // Builds name as the first name, a space, then the last name: "Ann" and "" give "Ann ".
        // Both absent give a single space, since getString returns the "" default and only null is
        // skipped.
        String firstname = prefs1.getString("first_name", "");
        String lastname = prefs1.getString("last_name", "");
        if (firstname != null) {
            name += firstname;
        }
        if (lastname != null) {
            name += " " + lastname;
        }


		ADMOB_AD_UNIT_ID = context.getResources().getString(R.string.admob_ad_unit_id);
		ADMOB_APP_ID = context.getResources().getString(R.string.admob_app_id);
		// Runs on every adapter construction, using the app id read just above.
		MobileAds.initialize(context, ADMOB_APP_ID);
	}

	@Override
	public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_feed_notification, parent, false);
		CustomViewHolder viewHolder = new CustomViewHolder(view);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(final CustomViewHolder holder, final int pos) {

		final Notification f = newFeed.get(pos);

		Utils.appfont(holder.mTextviewNotification, context);
		Utils.appfont(holder.mTextTime, context);

		// The match is case-sensitive. A row whose text contains none of "Followed", "requested a
		// video" or "sent a Follow" keeps its thumbnail and gets no text click.
		if ((f.getText().indexOf("Followed") == -1)
				&& (f.getText().indexOf("requested a video") == -1)
				&& (f.getText().indexOf("sent a Follow") == -1)) {
			holder.mvideoThumb.setVisibility(View.VISIBLE);
			// Clearing the listener matters because holders are recycled; otherwise a row last
			// bound as a follow notification would keep its text click.
			holder.mTextviewNotification.setOnClickListener(null);
		}else{
			holder.mvideoThumb.setVisibility(View.GONE);
			// For follow and request rows, the text marks the item seen, passing the notification
			// id and the item's uid.
			holder.mTextviewNotification.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String userID = f.getUid();
					String n_id = f.getId();
					NotificationFragment notifyFragment = new NotificationFragment();
					notifyFragment.seenNotify(n_id,userID);
				}
			});
		}

		holder.mTextviewNotification.setText(f.getText());
		
		// localtime appends a zone name, which sdf below ignores because parse(String) stops after
		// the seconds field.
		String dateTime = localtime(f.getTime());

		  String thumbUser = f.getImagepath();

		// The notification time and the current time both go through this pattern in the default
		// zone, so both are cut to whole seconds and compared the same way.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String currenttime = sdf.format(new Date());

		// Graph image URLs are switched from http to https before loading. A null or blank path
		// sets INVISIBLE, which also replaces the GONE set above, so the space stays reserved.
		if(f.getThumb_path()!=null && f.getThumb_path().toString().trim().length()>0){
			if(f.getThumb_path().indexOf("graph.facebook.com")==-1){
				Picasso.with(context).load(f.getThumb_path()).placeholder(R.drawable.default_avatar).into(holder.mvideoThumb);
			}
			else{
				String fb_url_image = f.getThumb_path().replaceFirst("^http://", "https://");
				Picasso.with(context).load(fb_url_image).placeholder(R.drawable.default_avatar).into(holder.mvideoThumb);
			}

		}else{
			holder.mvideoThumb.setVisibility(View.INVISIBLE);
		}

		// Challenge items load the challenge icon after any thumb path, so Picasso replaces the
		// earlier request for the same view; the one-element array only holds the drawable id.
		if(newFeed.get(pos).getType().equalsIgnoreCase("Challenge")) {
			int[] image = {R.drawable.ch_icon};
			Picasso.with(context).load(image[0]).placeholder(R.drawable.default_avatar).into(holder.mvideoThumb);
		}

        if(thumbUser!=null && thumbUser.toString().trim().length()>0){
            // VISIBLE is set again because a recycled holder may have been hidden by the else
            // branch below.
            holder.mProfile.setVisibility(View.VISIBLE);
            if(thumbUser.indexOf("graph.facebook.com")==-1){
                Picasso.with(context).load(thumbUser).placeholder(R.drawable.default_avatar).into(holder.mProfile);
            }else{
                String fb_url_image = thumbUser.replaceFirst("^http://", "https://");
                Picasso.with(context).load(fb_url_image).placeholder(R.drawable.default_avatar).into(holder.mProfile);
            }
		}else{
            holder.mProfile.setVisibility(View.INVISIBLE);
        }

		// With an empty time, localtime returns "", parse throws, and the catch leaves mTextTime
		// as it was.
		try {
			
			Date date1 = sdf.parse(dateTime);
			Date date2 = sdf.parse(currenttime);

			String time = printDifference(date1, date2);
			holder.mTextTime.setText(time + " ago");
		} catch (ParseException e1) {

		}
		holder.mProfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Opens the profile of the item's from id, sent under the "user_id" extra.
				String userID = f.getFrom_id();
				Intent i = new Intent(context, ProfileActivity.class);
				i.putExtra("user_id", userID);
				context.startActivity(i);
				System.out.println("mCircleImageView1 clicked");
				System.out.println("Clicked Profile FirstName: " + newFeed.get(pos).getFirst_name());
				System.out.println("Clicked Profile Id: " + newFeed.get(pos).getUser_id());
			}
		});

        holder.mvideoThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is marked seen first. Challenge items then go to
                // FeedFragment.getChallengeDetail with the video id, and all other items open
                // SingleVideoPlayNotify with that id as "video_id".
                String userID = f.getUid();
                String n_id = f.getId();
                NotificationFragment notifyFragment = new NotificationFragment();
                notifyFragment.seenNotify(n_id,userID);

                if(newFeed.get(pos).getType().equalsIgnoreCase("Challenge")) {
                    String videoId = f.getVideo_id();
                    new FeedFragment().getChallengeDetail(videoId, context);
                }else{
                    Intent i = new Intent(context, SingleVideoPlayNotify.class);
                    String videoId = f.getVideo_id();
                    i.putExtra("video_id", videoId);
                    context.startActivity(i);
                }
            }
        });

		// Position 0 is excluded even though 0 % 4 is 0. A matching row loads an ad on every bind,
		// and the other rows set GONE so a recycled holder drops the banner it showed before.
		if (pos != 0 && pos % 4 == 0) {
			holder.mAdView.setVisibility(View.VISIBLE);
			AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice("AA1A98A819475DF1342E4FC2C219AD50")
					.build();
			holder.mAdView.loadAd(adRequest);

		} else {
			holder.mAdView.setVisibility(View.GONE);
		}

	}

	@Override
	public int getItemCount() {
		// A null list counts as empty.
		return (null != newFeed ? newFeed.size() : 0);
	}

	/**
	 * Reads utcTime as Unix seconds in decimal text. Double.valueOf accepts a fraction and
	 * longValue truncates it, so "1500000000.9" becomes 1500000000 s, which is 1500000000000 ms.
	 * Null or empty input gives "", and non-numeric text throws NumberFormatException.
	 */
	public String localtime(String utcTime) {
		String formattedDate = "";

		if (utcTime != null && utcTime.length() > 0) {
			long unixSeconds = Double.valueOf(utcTime).longValue();
			Date date = new Date(unixSeconds * 1000L); // *1000 is to convert
														// seconds to
														// milliseconds

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
			// the format of your date

			formattedDate = sdf.format(date);
		}
		return formattedDate;
	}

	/**
	 * Splits endDate minus startDate into whole days, hours, minutes and seconds, and reports only
	 * the largest unit above zero. For example, 90061000 ms is 1 day with 3661000 left over, then
	 * 1 h, 1 m and 1 s, so the result is "1d"; 45000 ms gives "45s".
	 */
	public String printDifference(Date startDate, Date endDate) {

		long different = endDate.getTime() - startDate.getTime();

		long secondsInMilli = 1000;
		long minutesInMilli = secondsInMilli * 60;
		long hoursInMilli = minutesInMilli * 60;
		long daysInMilli = hoursInMilli * 24;

		long elapsedDays = different / daysInMilli;
		different = different % daysInMilli;

		long elapsedHours = different / hoursInMilli;
		different = different % hoursInMilli;

		long elapsedMinutes = different / minutesInMilli;
		different = different % minutesInMilli;

		long elapsedSeconds = different / secondsInMilli;

		// When startDate is after endDate, no unit passes the > 0 tests and the seconds branch is
		// used. A negative seconds value is raised to 1, so -5000 ms gives "1s" rather than "-5s".
		if (elapsedSeconds < 0) {
			elapsedSeconds = 1;
		}

		String time = "";
		if (elapsedDays > 0) {
			time = elapsedDays + "d";
		} else if (elapsedHours > 0) {

			time = elapsedHours + "h";
		} else if (elapsedMinutes > 0) {

			time = elapsedMinutes + "m";
		} else {
			time = elapsedSeconds + "s";
		}

		return time;
	}

}
