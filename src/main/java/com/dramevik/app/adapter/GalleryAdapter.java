/*
 * Shows thumbnails of local videos and, on a tap, opens VideoProcess for the chosen video and
 * closes the current activity. Each thumbnail loads from a file path through Picasso, with a
 * placeholder shown until it is ready.
 */
package com.dramevik.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.dramevik.app.MyApplication;
import com.dramevik.app.R;
import com.dramevik.app.activities.VideoProcess;
import com.dramevik.app.utils.VideoViewInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.CustomViewHolder> {

	private List<VideoViewInfo> videoItems;
	private LayoutInflater inflater;
	Activity activity;

	public GalleryAdapter(Activity activity, ArrayList<VideoViewInfo> _items) {
		this.videoItems = _items;
		this.activity = activity;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}

	@Override
	public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cust_gallery_adap, parent, false);
		CustomViewHolder viewHolder = new CustomViewHolder(view);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(CustomViewHolder holder, int position) {

		final VideoViewInfo f = videoItems.get(position);
		// The thumbnail is loaded as a File, so getthumbPath must be a filesystem path, not a URL.
		File file = new File(f.getthumbPath());
		Log.e("File", f.getthumbPath());
		Picasso.with(activity)
						.load(file)
						.placeholder(R.drawable.blur_img)
						.into(holder.thumb_video);

		// The listener captures this row's VideoViewInfo in f, so a recycled holder gets a new
		// listener for its new item on every bind.
		holder.thumb_video.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Videos
				MyApplication.getInstance().trackEvent("GalleryActivity M", "GalleryActivity M Videos", "GalleryActivity M Video Clicked");
				// An empty file path shows an error toast instead of starting VideoProcess.
				if (!f.getfilePath().equalsIgnoreCase("")) {
					Intent i = new Intent(activity, VideoProcess.class);
					i.putExtra("videoPath", f.getfilePath());
					// isGallery is false when the path contains DCIM and true otherwise; for
					// example, a path under DCIM/Camera gives false.
					if (f.getfilePath().indexOf("DCIM") != -1) {
						i.putExtra("isGallery", false);
					} else {
						i.putExtra("isGallery", true);
					}

					activity.startActivity(i);
					// Finishing removes this activity from the back stack, so going back from
					// VideoProcess does not return here.
					activity.finish();
				} else {
					Toast.makeText(activity, "Something wrong happened", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return videoItems.size();
	}

	 public class CustomViewHolder extends RecyclerView.ViewHolder {
		 
		 ImageView thumb_video;
		public CustomViewHolder(View view) {
	            super(view);
	            
	            thumb_video = (ImageView) view.findViewById(R.id.thumb_video);
	        }
	 }
}
