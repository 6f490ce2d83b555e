/*
 * Runs the onboarding step where a new user picks people to follow from a server-supplied list of
 * suggestions. onCreate records this screen locally and on the server, shows an intro dialog and
 * starts FirstFollowSuggestionList; that task feeds parseJSONdata, which builds the
 * FirstFollowAdapter. The adapter reports selection counts back through a broadcast that updates
 * status_count. Tapping next calls addrequest to send the selected ids in one request, then leaves
 * for MainActivity or FacebookList and finishes this activity.
 */
package com.dramevik.app.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dramevik.app.R;
import com.dramevik.app.adapter.FirstFollowAdapter;
import com.dramevik.app.utils.Feed;
import com.dramevik.app.utils.Utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirstAddFriend extends AppCompatActivity {
	private static final String TAG = FirstAddFriend.class.getSimpleName();
	TextView status_count;
	Toolbar toolbar;
	SharedPreferences prefs1;
	RecyclerView first_following_list;
	ArrayList<Feed> ffFeed = new ArrayList<>();
	ProgressBar ffProgressBar;
	FirstFollowAdapter ffAdapter;
	/**
	 * allIds holds the selected user ids joined by commas, and ffURL is the suggestions endpoint
	 * that FirstFollowSuggestionList sets before its background fetch reads it.
	 */
	String ffURL = "", userID = "", to = "", allIds;
	/**
	 * followCount is set from the adapter's selection size each time addrequest runs, not from the
	 * broadcast count.
	 */
	int followCount = 0;
	ImageView go_nxt_image;
	MyBroadcastReceiver myBroadcastReceiver;
	SharedPreferences.Editor editor;
	Dialog mDialog;
	TextView tv_msg2_dialog;
	TextView tv_title_dialog, cust_fol_msg_one;
	Context context;
	/**
	 * FBflag picks the next screen after this one; isFolFive starts true and is not changed in
	 * this class.
	 */
	Boolean FBflag, isFolFive = true;
	TextView tv_next;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_add_friend);
		context = getApplicationContext();
		Utils.isCountDone = true;
		ffProgressBar = (ProgressBar) findViewById(R.id.ffProgressBar);
		go_nxt_image = (ImageView) findViewById(R.id.go_nxt_image);
		status_count = (TextView) findViewById(R.id.status_count);
		tv_next=(TextView)findViewById(R.id.tv_next);
		Utils.appfont(status_count, FirstAddFriend.this);
		toolbar = (Toolbar) findViewById(R.id.app_bar_first);
		toolbar.setTitle("Follow People");
		toolbar.setTitleTextColor(Color.WHITE);
		setSupportActionBar(toolbar);
		createDialog();
		prefs1 = PreferenceManager.getDefaultSharedPreferences(context);
		editor = prefs1.edit();
		// Screen number 3 is saved locally here and also reported to the server by
		// UploadActiveScreen just below.
		editor.putInt("activeScreen", 3);
		editor.putBoolean("isConDialog", true);
		editor.putBoolean("isCamTut", true);
		editor.commit();

		userID = prefs1.getString("id", "");
		new UploadActiveScreen().execute(userID, "3");

		// A missing FBlogin preference counts as true, so the user goes on to FacebookList unless
		// the flag was stored as false.
		FBflag = prefs1.getBoolean("FBlogin", true);
		first_following_list = (RecyclerView) findViewById(R.id.first_following_list);
		first_following_list.setLayoutManager(new LinearLayoutManager(this));
		new FirstFollowSuggestionList().execute();
		Utils.appfont(tv_next,FirstAddFriend.this);
		tv_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text label forwards to the image's listener, so both controls follow the
				// same follow-then-navigate path.
				go_nxt_image.performClick();
			}
		});
		go_nxt_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// addrequest starts the upload and returns at once; intentMethod then finishes the
				// activity while the follow request is still running.
				addrequest();
				if (isFolFive) {
					// Whichever branch runs, the destination depends only on FBflag: false opens
					// MainActivity and true opens FacebookList.
					if (!FBflag) {
						intentMethod(MainActivity.class);
					} else {
						intentMethod(FacebookList.class);
					}
				} else {

					if (!FBflag) {
						intentMethod(MainActivity.class);

					} else {
						intentMethod(FacebookList.class);
					}

				}
			}
		});

		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		myBroadcastReceiver = new MyBroadcastReceiver();
		IntentFilter intentFilter_updateExc = new IntentFilter("com.dramevik.app.adapter.UPDATE");
		intentFilter_updateExc.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(myBroadcastReceiver, intentFilter_updateExc);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myBroadcastReceiver);
	}

	//Use of broadcast from adapter.
	private class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The adapter sends its current selection count; a broadcast without the extra shows
			// 0.
			int update = intent.getIntExtra("EXTRA_UPDATE", 0);
			status_count.setText("Followed  " + update + "  People");
		}
	}

	private class FirstFollowSuggestionList extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ffProgressBar.setVisibility(View.VISIBLE);
			// Assigned on the UI thread before doInBackground reads it, so the fetch always uses
			// this value.
			ffURL = "http://api.example/app/new_v_api.php?do=famous_user";
		}

		@Override
		protected String doInBackground(Void... params) {
			String contentAsString = "";
			HttpURLConnection conn = null;
			InputStream is = null;
			try {
				String URL_update = ffURL;
				Log.d(TAG, URL_update);
				URL url = new URL(URL_update);
				conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				conn.getResponseCode();
				is = conn.getInputStream();
				// Any failure leaves contentAsString as "", and new JSONObject("") then throws in
				// parseJSONdata, which shows the "Could not load suggestions" toast.
				contentAsString = Utils.responseServer(is);
			} catch (Exception er) {
				er.printStackTrace();
			} finally {
				Utils.closeQuietly(is, conn);
			}
			return contentAsString;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			ffProgressBar.setVisibility(View.GONE);
			// Parsing runs on the UI thread because it also attaches the adapter to the
			// RecyclerView.
			parseJSONdata(s);
			first_following_list.setVisibility(View.VISIBLE);
		}
	}

	private void parseJSONdata(String data) {
		try {
			JSONObject jsonobj = new JSONObject(data);
			// The key must match the server's spelling exactly; a missing key throws JSONException
			// and no list is shown.
			JSONArray mJsonArray = jsonobj.getJSONArray("most_populer");
			for (int i = 0; i < mJsonArray.length(); i++) {
				JSONObject mJsonObject = mJsonArray.getJSONObject(i);
				Feed feed = new Feed();
				// Rows with a null user_id are still added to the list, as Feed objects with no
				// fields set.
				if (!mJsonObject.isNull("user_id")) {
					feed.setCompare(mJsonObject.getString("user_name"));
					feed.setTitle(mJsonObject.getString("user_name"));
					feed.setProfile_image(mJsonObject.getString("user_image_path"));
					feed.setUser_id(mJsonObject.getString("user_id"));
					feed.setAboutMe(mJsonObject.getString("user_about_me"));
				}
				ffFeed.add(feed);
			}
			// The adapter is created only after every row is collected, and addrequest relies on
			// it being non-null.
			ffAdapter = new FirstFollowAdapter(FirstAddFriend.this, ffFeed);
			first_following_list.setAdapter(ffAdapter);
		} catch (JSONException jex) {
			jex.printStackTrace();
			Toast.makeText(FirstAddFriend.this, "Could not load suggestions", Toast.LENGTH_SHORT).show();
		}
	}

	public void addrequest() {
		System.out.println("to " + to);
		// If next is tapped before the suggestions load, no adapter exists yet, so nothing is sent
		// and the count is left unchanged.
		if (ffAdapter == null)
			return;
		ArrayList<String> arrayList = ffAdapter.getList();
		// For selected ids "12" and "40", allIds becomes "12,40" and followCount becomes 2.
		allIds = TextUtils.join(",", arrayList);
		followCount = arrayList.size();
		status_count.setText("Followed  " + followCount + " People");
		Toast.makeText(FirstAddFriend.this, followCount + " Followed", Toast.LENGTH_SHORT).show();
		// With no selection, allIds is "" and no request is made, though the toast still reports 0
		// followed.
		if (!allIds.equalsIgnoreCase("")) {
			// The thread pool executor keeps this request from queuing behind other AsyncTasks on
			// the default serial executor.
			new UploadFileToServer().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userID, allIds);
		}
	}

	private class UploadFileToServer extends AsyncTask<String, Integer, String> {
		String SetServerString = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return uploadFile(params[0], params[1]);
		}

		@SuppressWarnings("deprecation")
		private String uploadFile(String uID, String al) {
			String contentAsString = "";
			HttpURLConnection conn = null;
			InputStream is = null;
			try {
				// The comma-joined id list goes into to_id as built, so one request follows
				// everyone selected.
				String URL_update = "http://api.example/app/new_v_api.php?do=Follow_multiple_request&from_id=" + uID + "&to_id=" + al;
				Log.d(TAG, "firstAddRequest url: " + URL_update);
				URL url = new URL(URL_update);
				conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				conn.getResponseCode();
				is = conn.getInputStream();
				contentAsString = Utils.responseServer(is);

			} catch (Exception er) {
				er.printStackTrace();
				// The flag is written on the background thread and read in onPostExecute, which
				// runs after doInBackground completes.
				uploadFailed = true;
			} finally {
				Utils.closeQuietly(is, conn);
			}
			return contentAsString;
		}

		private boolean uploadFailed = false;

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (uploadFailed) {
				// The application context saved in onCreate is used, since this activity has
				// usually finished by the time the upload completes.
				Toast.makeText(context, "Could not follow people, please try again", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private class UploadActiveScreen extends AsyncTask<String, Integer, String> {
		String SetServerString = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return uploadScreen(params[0], params[1]);
		}

		@SuppressWarnings("deprecation")
		private String uploadScreen(String uID, String al) {
			String contentAsString = "";
			HttpURLConnection conn = null;
			InputStream is = null;
			try {
				// The screen number passed in ("3" from onCreate) goes into the screen parameter
				// alongside the user id.
				String URL_update = "http://api.example/app/new_v_api.php?do=active_screen&user_id=" + uID + "&screen=" + al;
				Log.d(TAG, URL_update);
				URL url = new URL(URL_update);
				conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				conn.getResponseCode();
				is = conn.getInputStream();
				contentAsString = Utils.responseServer(is);
			} catch (Exception er) {
				er.printStackTrace();
			} finally {
				Utils.closeQuietly(is, conn);
			}
			return contentAsString;
		}

		@Override
		protected void onPostExecute(String result) {
			// The server's reply is not examined; a failed report only prints a stack trace.
			super.onPostExecute(result);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void createDialog() {
		// Built and shown on every onCreate, so the intro dialog appears each time this activity
		// is created.
		mDialog = new Dialog(this);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.first_dialog_screen);
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The dialog can be closed by back or an outside tap as well as by the OK image.
		mDialog.setCancelable(true);
		ImageView tv_ok_dialog = (ImageView) mDialog.findViewById(R.id.ok);
		TextView tv1 = (TextView) mDialog.findViewById(R.id.txtfirst);
		TextView tv2 = (TextView) mDialog.findViewById(R.id.txtsec);
		TextView tv3 = (TextView) mDialog.findViewById(R.id.txtthree);

		Utils.appfont(tv1, FirstAddFriend.this);
		Utils.appfont(tv2, FirstAddFriend.this);
		Utils.appfont(tv3, FirstAddFriend.this);
		tv_ok_dialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		mDialog.show();
	}

	private void intentMethod(Class s) {
		Intent i = new Intent(this, s);
		// Both destination screens receive openFragment with value 5.
		i.putExtra("openFragment", 5);
		startActivity(i);
		// Finishing removes this screen from the back stack, so back from the next screen does not
		// return here.
		finish();
	}
}
