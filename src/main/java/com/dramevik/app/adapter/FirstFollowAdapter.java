/*
 * Lists suggested users with a name, about text, avatar and checkbox, and tracks which of them are
 * checked. Checked state per position lives in the static SparseBooleanArray, which each
 * constructor replaces with an empty one and which the static setChecked also writes, so other
 * code can change a position's state before its next bind. Each checkbox change updates that array
 * and the list of selected user ids, then broadcasts ACTION_MyUpdate carrying the number of
 * distinct selected ids so a receiver can show a count.
 */
package com.dramevik.app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dramevik.app.R;
import com.dramevik.app.activities.FirstAddFriend;
import com.dramevik.app.utils.Feed;
import com.dramevik.app.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FirstFollowAdapter extends RecyclerView.Adapter<FirstFollowAdapter.CustomViewHolder> implements CompoundButton.OnCheckedChangeListener {

	Activity context;

	private List<Feed> ffFeed;
	private LayoutInflater inflater;
	/**
	 * Maps position to checked flag; a position never put reads as false through get.
	 */
	public static SparseBooleanArray array;

	/**
	 * User ids of checked rows, deduplicated after every change; getList hands out this same list
	 * object.
	 */
	ArrayList<String> ids;
	ArrayList<String> fId;
	public static ArrayList<Integer> checkedId;
	FirstAddFriend fAdd;
	Set<String> hs;


	public final static String EXTRA_KEY_UPDATE = "EXTRA_UPDATE";
	public final static String ACTION_MyUpdate = "com.dramevik.app.adapter.UPDATE";



	public FirstFollowAdapter(Activity context, List<Feed> ffFeed) {
		this.ffFeed = ffFeed;
		this.context = context;
		inflater = LayoutInflater.from(context);
		array = new SparseBooleanArray(ffFeed.size());
		ids = new ArrayList<String>();
		fAdd = new FirstAddFriend();
		checkedId= new ArrayList<Integer>();

		hs = new HashSet<String>();
	}

	@Override
	public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cust_first_fol, viewGroup, false);
		CustomViewHolder viewHolder = new CustomViewHolder(view);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(CustomViewHolder customViewHolder, int position) {

		Feed f = ffFeed.get(position);
		// Setting typeface
		Utils.appfont(customViewHolder.mTextViewAboutMe, context);
		Utils.appfont(customViewHolder.mTextViewUser, context);
		
		customViewHolder.mTextViewUser.setText(f.getTitle());
		customViewHolder.mTextViewAboutMe.setText(f.getAboutMe());


		// The listener is detached before setChecked, so restoring the stored state does not
		// fire onCheckedChanged for a recycled holder.
		customViewHolder.chkBox.setTag(position);
		customViewHolder.chkBox.setOnCheckedChangeListener(null);
		customViewHolder.chkBox.setChecked(array.get(position));
		customViewHolder.chkBox.setOnCheckedChangeListener(this);

		
		if(f.getProfile_image() != null && f.getProfile_image().toString().trim().length() > 0){
			
			if(f.getProfile_image().indexOf("graph.facebook.com")==-1){
				Picasso.with(context)
				.load(f.getProfile_image())
				.placeholder(R.drawable.default_avatar)
				.into(customViewHolder.mCircleImageView);

			}else{
				 String fb_url_image = f.getProfile_image().replaceFirst("^http://", "https://");
					Picasso.with(context)
						.load(fb_url_image)
						.placeholder(R.drawable.default_avatar)
						.into(customViewHolder.mCircleImageView);
			}
		}else{
			//if image path not present then set default image logo..
			customViewHolder.mCircleImageView.setImageResource(R.drawable.default_avatar);
		}

	}

	@Override
	public int getItemCount() {
		// A null list counts as empty.
		return (null != ffFeed ? ffFeed.size() : 0);
	}

	public class CustomViewHolder extends RecyclerView.ViewHolder {
		public TextView mTextViewUser;
		public TextView mTextViewAboutMe;
		public CircleImageView mCircleImageView;
		public CheckBox chkBox;

		public CustomViewHolder(View view) {
			super(view);

			mTextViewUser = (TextView) view.findViewById(R.id.ff_name);
			mTextViewAboutMe = (TextView) view.findViewById(R.id.ff_about);
			mCircleImageView = (CircleImageView) view.findViewById(R.id.ff_image);
			chkBox = (CheckBox) view.findViewById(R.id.ff_button);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The tag is the position set at bind time, so one index both picks the user id and keys
		// the checked state.
		int pos = (int)buttonView.getTag();
		Log.i("Button Tag", pos+"");
		String toObject = ffFeed.get(pos).getUser_id();
		
		array.put((int)buttonView.getTag(), isChecked); 
		Log.e("data", pos+"");
		if (isChecked) {
			ids.add(toObject);
			checkedId.add(pos);
		}
		else{
			// remove(Object) drops the first matching id, which is the only one left after the
			// deduplication below.
			ids.remove(toObject);
			checkedId.add(pos);
		}
		Log.v("USER_ID", ""+toObject);
		Log.v("id", ""+String.valueOf(checkedId.get(0)));
		 Log.v("id--", ""+checkedId);
		Log.v("id_Objct", ""+ids);
		// Round-tripping through the HashSet removes duplicate ids, for example when the same user
		// is checked twice; the list order then follows the set's iteration order, not the order
		// of checking.
		hs.clear();
		hs.addAll(ids);
		ids.clear();
		ids.addAll(hs);
		Log.e("id_Objct_set", ""+ids);
		// SEND BROADCAST FOR update count
		Intent intentUpdate = new Intent();
		intentUpdate.setAction(ACTION_MyUpdate);
		intentUpdate.addCategory(Intent.CATEGORY_DEFAULT);
		// The extra is the count of distinct selected ids, for example 2 after checking two
		// different users.
		intentUpdate.putExtra(EXTRA_KEY_UPDATE, ids.size());
		context.sendBroadcast(intentUpdate);
	}

	/**
	 * Writes straight into the shared static array; a checkbox shows the new state only when its
	 * row is bound again.
	 */
	public static void setChecked(int pos,boolean on) {
		array.put(pos, on);
	}
	
	public ArrayList<String> getList(){
		return ids;
	}
}
