/*
 * Grid adapter for Feed videos. Each cell shows a thumbnail, story text in a bold font and a fire
 * icon coloured by chain video views, and it is as tall as one third of the screen width. Cells
 * are recycled through a ViewHolder in the view tag, and the adapter listens for clicks on every
 * thumbnail. On a tap it checks the isnotInternet flag in the default SharedPreferences. If the
 * flag is set it shows a toast; otherwise it logs an analytics event and opens
 * SingleVideoPlayNotify with the tapped entry's ids and privacy flag.
 */
package com.dramevik.app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.dramevik.app.MyApplication;
import com.dramevik.app.R;
import com.dramevik.app.activities.SingleVideoPlayNotify;
import com.dramevik.app.utils.Feed;
import com.dramevik.app.utils.Utils;

import java.util.List;

public class ExploreRecentAdapter extends BaseAdapter implements View.OnClickListener {

	private List<Feed> newFeed;
	Activity activity;
	/**
	 * Assigned on each click, not in the constructor.
	 */
	SharedPreferences prefs1;
	private LayoutInflater inflater;
	public ExploreRecentAdapter(Activity context, List<Feed> newFeed) {
		this.newFeed = newFeed;
		this.activity = context;
		this.inflater = LayoutInflater.from(context);

		// Logged once per adapter instance.
		MyApplication.getInstance().trackEvent("RECENT", "Videos", "Video");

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
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder mViewHolder;
		// Sizing, font and click listener are set once per new cell; a recycled cell brings them
		// back through its cached holder.
		if (view == null) {
			mViewHolder = new ViewHolder();
			view = inflater.inflate(R.layout.cust_explore_recent, viewGroup, false);
			mViewHolder.mImageViewThumb = (ImageView) view.findViewById(R.id.grid_imageview_thumb);
			mViewHolder.relRoot = (RelativeLayout) view.findViewById(R.id.grid_root);
			mViewHolder.tv_story_grid = (TextView)view.findViewById(R.id.tv_story_grid);
			mViewHolder.img_chain_grid = (ImageView)view.findViewById(R.id.img_chain_grid);
			mViewHolder.iv_fire=(ImageView)view.findViewById(R.id.iv_fire);

			Utils.appfontBold(mViewHolder.tv_story_grid,activity);
			DisplayMetrics displaymetrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			int height = displaymetrics.heightPixels;
			int width = displaymetrics.widthPixels;

			// E.g. a 720-pixel-wide screen gives cells 240 pixels tall.
			width = width/3;

			mViewHolder.relRoot.getLayoutParams().height = width;
			mViewHolder.relRoot.requestLayout();

			mViewHolder.mImageViewThumb.setOnClickListener(this);
			view.setTag(mViewHolder);
		} else
			mViewHolder = (ViewHolder) view.getTag();


		Feed f = newFeed.get(i);

		// A null or blank thumbnail URL shows default_avatar; otherwise Picasso loads the URL
		// without a placeholder.
		if(f.getThumbImageUrl()!= null && f.getThumbImageUrl().toString().trim().length() >0) {
			Picasso.with(activity).load(f.getThumbImageUrl()).into(mViewHolder.mImageViewThumb);
		}
		else {
			mViewHolder.mImageViewThumb.setImageResource(R.drawable.default_avatar);
		}

		// The position tag is read back by onClick.
		mViewHolder.mImageViewThumb.setTag(i);	
		mViewHolder.tv_story_grid.setText(f.getStory());

		try {

			// Either result of isChained hides the chain icon, and an exception thrown here is
			// only logged.
			if (f.isChained()) {
				mViewHolder.img_chain_grid.setVisibility(View.GONE);
			} else {
				mViewHolder.img_chain_grid.setVisibility(View.GONE);
			}
		}catch (Exception e){
			Log.e("Exception",""+e);
		}

		// The string is parsed as a decimal integer, and one that is not makes parseInt throw. Up
		// to 100 gives blue, 101 to 500 gives yellow, and more gives red; e.g. 480 gives yellow.
		int views = Integer.parseInt(f.getChainVideoViews());
		Log.e("view",""+view);
		//case for Change the color of the fire:
		if(views <= 100){
			Picasso.with(activity).load(R.drawable.blue_fire).placeholder(R.drawable.blue_fire).into(mViewHolder.iv_fire);
		}else if (views > 100 && views <= 500){
			Picasso.with(activity).load(R.drawable.yellow_fire).placeholder(R.drawable.yellow_fire).into(mViewHolder.iv_fire);
		}else {
			Picasso.with(activity).load(R.drawable.red_fire).placeholder(R.drawable.red_fire).into(mViewHolder.iv_fire);
		}

		return view;
	}	
	@Override
	public void onClick(View v) {
		prefs1 = PreferenceManager.getDefaultSharedPreferences(activity);
		// Defaults to false when the key is absent, so clicks go through unless true has been
		// stored.
		Boolean isnotInternet = prefs1.getBoolean("isnotInternet", false);

		Log.e("Internet",""+isnotInternet);
		if(isnotInternet){
			Toast.makeText(activity,R.string.no_internet_msg,Toast.LENGTH_SHORT).show();
		}else {
			// Unboxes the Integer position set in getView.
			int pos = (int) v.getTag();
			MyApplication.getInstance().trackEvent("RECENT", "Videos", "Video clicked");
			Intent i = new Intent(activity, SingleVideoPlayNotify.class);
			// The entry's object id is sent as video_id, together with its private flag and ch_id.
			String videoId = newFeed.get(pos).getObjectId();
			i.putExtra("video_id", videoId);
			i.putExtra("itsPrivate", newFeed.get(pos).getIsPrivate());
			i.putExtra("ch_id", newFeed.get(pos).getCh_id());
			activity.startActivity(i);
		}
	}
	class ViewHolder{
		ImageView mImageViewThumb;
		TextView tv_story_grid;
		ImageView img_chain_grid,iv_fire;
		RelativeLayout relRoot;
	}

}
