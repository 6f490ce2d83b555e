/*
 * Splash screen that prepares shared state and then, after a fixed 4 s delay, opens the next
 * screen. On creation it stores the screen and action bar sizes in static Utils fields and asks
 * the server about the installed version code in UpdateAsynk. It also registers a connectivity
 * receiver, starts GCM registration and the ad check in the background, and schedules the routing
 * runnable. UpdateAsynk and the runnable share AysnkFlag: a code 2 reply that arrives before the
 * delay ends sends the user to UpdateActivity instead. Otherwise the stored user id and the
 * activeScreen preference pick the destination, and intentMethod passes on the openFragment extra.
 */
package com.dramevik.app.activities;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.dramevik.app.R;
import com.dramevik.app.utils.CheckAdToShowAsync;
import com.dramevik.app.utils.ConnectivityChangeReceiver;
import com.dramevik.app.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends AppCompatActivity
{
	/**
	 * Delay in milliseconds before routing; UpdateAsynk has to finish within this window for its
	 * result to affect where the user goes.
	 */
	private final int SPLASH_DISPLAY_LENGTH = 4000;
	Context context;
	 GoogleCloudMessaging gcm;
	 String regid;
	 String PROJECT_NUMBER = "YOUR_GCM_SENDER_ID";
	 private static final String TAG=SplashScreenActivity.class.getSimpleName();
	 ImageView img_splash;
	 TextView tv_website,tv_collaborative;
	 /**
	  * fragInt is copied from the launching intent's openFragment extra and is 0 when the extra is
	  * absent; intentMethod forwards only 4 and 44.
	  */
	 int version,fragInt=0;
	 RelativeLayout lay_animate;
	 SharedPreferences.Editor editor;
	 SharedPreferences prefs1;
	 File tempDir;
	 /**
	  * AysnkFlag starts true and is cleared only by UpdateAsynk on a ResponseCode of 2; the
	  * delayed routing reads it once.
	  */
	 Boolean AysnkFlag=true,isvideoRecord=false;
	 String adType;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate ( final Bundle savedInstanceState )
	{
		super.onCreate ( savedInstanceState );
		setContentView ( R.layout.activity_splash_screen );

		setHeightWidth();
		deleteTempFolder();
		tv_website=(TextView)findViewById(R.id.tv_website);
		tv_collaborative=(TextView)findViewById(R.id.tv_collaborative);
		img_splash=(ImageView)findViewById(R.id.img_splash);
		lay_animate=(RelativeLayout)findViewById(R.id.lay_animate);
		
		Utils.appfontBold(tv_website, this);
		Utils.appfontBold(tv_collaborative, this);
		try {
			 // version stays 0 if the lookup fails, and 0 is then sent to the server.
			 version = this.getApplicationContext().getPackageManager().getPackageInfo(this.getApplicationContext().getPackageName(), 0 ).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Started before editor is assigned below; this works because onPostExecute runs on the
		// main thread, which only happens after onCreate returns.
		new UpdateAsynk().execute(version);
		try {
			checkConnection();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			 fragInt=getIntent().getIntExtra("openFragment", 0);
		} catch (Exception e) {
		}

		Log.e(TAG, "versionName"+version);

		prefs1 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		editor = prefs1.edit();
		// Only staged on the shared editor; it is written when getRegId commits or UpdateAsynk
		// applies this same editor.
		editor.putBoolean("actiPromo", true);

		getRegId();

		new CheckAdToShowAsync().execute();

		/* Opens the next screen and closes this splash screen after a delay. */
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run()
			{
				// If the update check did not clear the flag, a non-empty stored id picks a screen
				// from activeScreen: 0 or 3 opens FirstAddFriend, 2 opens FbEditProfileActivity, 4
				// opens FacebookList, and 5 or any other value opens MainActivity; an empty id
				// opens NewLoginActivity. Example: id 42 with activeScreen 0 goes to
				// FirstAddFriend.
				if (AysnkFlag){
					String id= prefs1.getString("id","");
					int activeScreen=prefs1.getInt("activeScreen",0);
					Boolean FBlogin= prefs1.getBoolean("FBlogin", true);
					if(id.length()>0)
					{
						if (activeScreen==3||activeScreen==0){
							intentMethod(FirstAddFriend.class);
						}
						else if(activeScreen==2)
						{
							intentMethod(FbEditProfileActivity.class);
						}
						else if(activeScreen==4)
						{
							intentMethod(FacebookList.class);
						}
                        else if (activeScreen==5)
						{
                            intentMethod(MainActivity.class);
                        }
						else
						{
							intentMethod(MainActivity.class);
						}
					}
					else{
						intentMethod(NewLoginActivity.class);
					}
				}
			else {
					intentMethod(UpdateActivity.class);
				}
			}
		}, SPLASH_DISPLAY_LENGTH);
	}

	/**
	 * Forwards openFragment only for 4 or 44, and any other value is dropped; finish removes the
	 * splash so Back does not return to it.
	 */
	private void intentMethod(Class activityClass) {
		Intent mainIntent = new Intent(SplashScreenActivity.this,activityClass);
		if (fragInt==4){
			mainIntent.putExtra("openFragment",4);
		}else if (fragInt==44){
			mainIntent.putExtra("openFragment",44);
		}
		SplashScreenActivity.this.startActivity(mainIntent);
		SplashScreenActivity.this.finish();
	}

	/**
	 * True when any network of type WIFI or MOBILE reports connected; networks of other types are
	 * ignored.
	 */
	private boolean haveNetworkConnection() {
		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		for (NetworkInfo ni : netInfo) {
			if (ni.getTypeName().equalsIgnoreCase("WIFI"))
				if (ni.isConnected())
					haveConnectedWifi = true;
			if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
				if (ni.isConnected())
					haveConnectedMobile = true;
		}
		return haveConnectedWifi || haveConnectedMobile;
	}

	public void getRegId(){
		// Registration blocks on the network, so it runs off the main thread; on IOException
		// nothing is stored, and the returned message is discarded because onPostExecute does
		// nothing.
		new AsyncTask<Void, Void, String>(){
			@Override
			protected String doInBackground(Void... params) {
				String msg="";
				try
				{
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
					}
					regid = gcm.register(PROJECT_NUMBER);
					msg = "Device registered, registration ID=" + regid;
					editor.putString("GCM_ID",""+regid);
					// commit writes synchronously, which is acceptable on this background thread,
					// and it also persists the actiPromo flag staged in onCreate.
					editor.commit();


				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
				}

				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
			}

		}.execute(null, null, null);
	}

	private void checkConnection() {
		try {
			// Failures while registering are printed and ignored so the splash still proceeds.
			this.registerReceiver(new ConnectivityChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setHeightWidth() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		Utils.windowHeight = displaymetrics.heightPixels;
		Utils.windowWidth = displaymetrics.widthPixels;


		TypedValue tv = new TypedValue();
		// actionBarHeight is overwritten only when the theme defines actionBarSize; otherwise
		// Utils keeps its previous value.
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
			Utils.actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
	}

	private void deleteTempFolder() {
		String state = Environment.getExternalStorageState();
		/* Checks for sdcard status for application */
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			tempDir = new File(Environment.getExternalStorageDirectory() + "/testifyDir/", "Temp");
		}
		// tempDir stays null when external storage is not mounted, and this check covers that
		// case.
		if (tempDir != null && tempDir.isDirectory()) {
			tempDir.list();
		}
	}

	private class UpdateAsynk extends AsyncTask<Integer, Integer, String> {

		String SetServerString = "";


		@Override
		protected String doInBackground(Integer... params) {

			String res = uploadFile(params[0]);
			return res;
		}

		/**
		 * Any failure, including an error status that makes getInputStream throw, yields an empty
		 * string; onPostExecute cannot parse that, so AysnkFlag stays true.
		 */
		private String uploadFile(int versionNo) {
			String contentAsString = "";
			try {
				String URL_update = "http://videoapp.example/api/new_v_api.php?do=version_status&version_no="+versionNo;
				Log.e(TAG, URL_update);
				URL url = new URL(URL_update);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				int response = conn.getResponseCode();
				InputStream is = conn.getInputStream();
				// Convert the InputStream into a string
				contentAsString = Utils.responseServer(is);

				// Makes sure that the InputStream is closed after the app is
				// finished using it.
				if (is != null) {
					is.close();
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return contentAsString;
		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println("SERVER RESPONSE :: " + result);
			try {
				JSONObject responsejson = new JSONObject(result);
				if (responsejson.has("ResponseCode"))
				{
					String ResponseCode= responsejson.getString("ResponseCode");
					// Code 2 diverts routing to UpdateActivity. When ResponseMsg is present,
					// update_image must be present as well, because getString throws before the
					// flag is cleared and routing then continues as usual.
					if(ResponseCode.equalsIgnoreCase("2")) {
						if(responsejson.has("ResponseMsg")){
							editor.putString("ResponseMsg",responsejson.getString("ResponseMsg"));
							editor.putString("ReponseImg",responsejson.getString("update_image"));
							editor.apply();
						}
						AysnkFlag=false;
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}
}
