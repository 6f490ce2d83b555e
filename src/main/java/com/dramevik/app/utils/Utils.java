/*
 * Collects static helpers and process-wide state for the app's screens. Flags and challenge or ad
 * values are shared through static fields that any screen can read and write, with no locking.
 * There are also dialog and font helpers, network stream reading and closing, size and count
 * formatting, bitmap scaling, and file copy and cleanup under the testifyDir folder of external
 * storage. The file helpers depend on each other: saveFiletoDraft calls deleteFolder after a
 * successful copy, and copyFile relies on closeQuietly in its finally block.
 */
package com.dramevik.app.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

public class Utils {
	
	/**
	 * Static, so one value is shared by every screen in the process; any writer changes it for all
	 * readers.
	 */
	public static Boolean isAnotherfrag=false;
	public static Boolean isCameraOne=false;
	public  static Boolean isCountDone=false;
	public  static Boolean isPost=false;
	public  static Boolean isInternetUploadfail=false;
	public  static Boolean isCancelled=false;
	public  static Boolean isUploaded=false;
	public static Boolean isTick=false;
	public static Boolean isChallenge=false;
	public static Boolean isChallengeInvite = false;
	public static Boolean isFromChat=false;
	public static Boolean isChatUserDetailsReceived = false;
	public static String videoPath="";
	public static String sub="";
	public static String stickerName="";
	public static String isAdVisibleInFeed="";
	public static ArrayList imagePathArray = new ArrayList();
	public static ArrayList videoExtraDetail =new ArrayList();
	public static Boolean isEditorFeed=false;
	public static String adType;
	public static boolean participate;
	public static String challengeTitle;
	public static String challengeId;
	
	/**
	 * Read by the tutorial layouts during measuring; it is 0 until some code assigns it.
	 */
	public static int actionBarHeight;
	
	public static int windowWidth;
	public static int windowHeight;
	
	
	static final String TAG = "Utils";
	public static AlertDialog mAlertDialog;
	
	/**
	 * Keeps the dialog in mAlertDialog so other code can reach it later. Each call replaces that
	 * reference, and the earlier dialog is not dismissed here.
	 */
	public static void SetDiolog(final Activity activity, String string) {
		
		mAlertDialog = new AlertDialog.Builder(activity).create();
		mAlertDialog.setMessage(string);
		mAlertDialog.setButton("OK",
				new DialogInterface.OnClickListener() {

					// The empty listener still gives an OK button, and pressing it closes the
					// dialog.
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		mAlertDialog.show();
	}
	
	// Set Typeface for TextViews
		public static void appfont(final TextView mTextView,
				final Activity mActivity) {

			// Each call builds a new Typeface from the asset file; nothing here caches it between
			// calls.
			Typeface typeFace = Typeface.createFromAsset(mActivity.getAssets(),
					"mon_reg.ttf");
			mTextView.setTypeface(typeFace);

		}
	
	// Set Typeface for buttons
		public static void appfont1(final Button mTextView,
				final Activity mActivity) {

			Typeface typeFace = Typeface.createFromAsset(mActivity.getAssets(),
					"mon_reg.ttf");
			mTextView.setTypeface(typeFace);

		}
		
		// Set Typeface for TextViews
		public static void appfontCon(final TextView mTextView,
				final Context mActivity) {

			Typeface typeFace = Typeface.createFromAsset(mActivity.getAssets(),
					"mon_reg.ttf");
			mTextView.setTypeface(typeFace);

		}
		
		
		// Set Typeface for TextViews
		public static void appfontBold(final TextView mTextView,
				final Activity mActivity) {

			Typeface typeFace = Typeface.createFromAsset(mActivity.getAssets(),
					"mon_reg.ttf");
			mTextView.setTypeface(typeFace);

		}
	// Set Typeface for TextViews
	public static void appfont(final TextView mTextView,
			final Context context) {

		Typeface typeFace = Typeface.createFromAsset(context.getAssets(),
				"mon_reg.ttf");
		mTextView.setTypeface(typeFace);

	}
	
	// Set Typeface for Button
	public static void appfont(final Button mButton,
			final Activity mActivity) {

		Typeface typeFace = Typeface.createFromAsset(mActivity.getAssets(),
				"mon_reg.ttf");
		mButton.setTypeface(typeFace);

	}

	public static void appfontBold(final Button mButton,
			final Activity mActivity) {

		Typeface typeFace = Typeface.createFromAsset(mActivity.getAssets(),
				"mon_reg.ttf");
		mButton.setTypeface(typeFace);

	}
	
	public static void appfontEditText(final EditText mEditText,
			final Activity mActivity) {

		Typeface typeFace = Typeface.createFromAsset(mActivity.getAssets(),
				"mon_reg.ttf");
		mEditText.setTypeface(typeFace);

	}
	
	// Return UTF8 String
		public static String getUtf8(String value) {

			// Stays empty if encoding throws, for example on a null value, so callers get ""
			// rather than an exception.
			String string = "";

			try {
				// Form-encodes the value as UTF-8.
				string = URLEncoder.encode(value, "UTF-8");
				string = string.replace(" ", "%20");
			} catch (Exception e) {

				System.out.println("error " + e.toString());

			}

			return string;

		}
		
		public static BitmapDrawable getThumbOfVideo(String mVideoPath,
				Activity activity) {
	    return null;

	    }
	
		/**
		 * Joins the stream's lines with no separators, so line breaks are dropped. On a read
		 * error, the text read so far is returned. The stream is not closed here; callers close
		 * it, for example with closeQuietly.
		 */
		public static String responseServer(InputStream inputstream) {

			StringBuffer buffer = new StringBuffer();
			try {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(inputstream));
				String temp = null;
				while ((temp = reader.readLine()) != null) {
					buffer.append(temp);
				}
			} catch (Exception e) {
				Log.i("Exception", String.valueOf(e.getMessage()));

			}

			return buffer.toString();
		}

		/** Closes a response stream and its connection after a request, whether or not it failed. */
		public static void closeQuietly(InputStream is, HttpURLConnection conn) {
			// The stream is closed before the connection is disconnected; either argument may be
			// null.
			closeQuietly(is);
			if (conn != null)
				conn.disconnect();
		}

		/** Closes a stream, if there is one; a failure to close is only logged. */
		public static void closeQuietly(Closeable c) {
			if (c != null) {
				try {
					c.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
/**
	 * Method to convert from dp to pixel.
	 * 
	 * @param context the activity context
	 * @param dp the value that need to convert
	 * @return The pixel value equals to given dp value
	 */
	public static int dpToPx(final Context context, final float dp) {
		
		final float scale = context.getResources().getDisplayMetrics()
				.density;
		
		// Adding 0.5 before truncating rounds positive results to the nearest pixel; for example,
		// 10.3dp at density 2.0 gives 20.6 + 0.5 = 21.1, which becomes 21.
		return (int) (dp * scale + 0.5f);

	}


	public static int getScreenWidth(final Context context) {
		// A null context yields 0 instead of throwing.
		if (context == null)
			return 0; 
		DisplayMetrics dm = getDisplayMetrics(context);
		return dm.widthPixels;
	}
	
	/**
	 * Fills fresh metrics from the default display of the window manager.
	 */
	public static DisplayMetrics getDisplayMetrics(final Context context) {
		final WindowManager mWindowManager =
				(WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		final DisplayMetrics dm = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(dm);
		return dm;
	}
	
	/**
	 * Copies the file at fileName to filePath/dps, creating filePath and any missing parents
	 * first. The source is opened before the destination, so a missing source is logged and
	 * creates no empty destination file. Any error is only logged, and the finally block closes
	 * both streams again.
	 */
	public static void copyFile(String fileName, String dps, String filePath){
		  InputStream in = null;
		  OutputStream out = null;
		  try {
		  	  	File dir = new File(filePath);
					 if(!dir.exists()){
						 dir.mkdirs();
					 }
		   	  	      in = new FileInputStream(fileName);  
		   	    	
		         out = new FileOutputStream(filePath+"/"+dps);
		  
		         byte[] buffer = new byte[1024];
		         int length;
		         while ((length = in.read(buffer)) != -1){
		            out.write(buffer, 0, length);
		         }
		         in.close();
		         out.flush();
		         out.close();  
		   }catch (FileNotFoundException e) {
		         Log.e("tag", String.valueOf(e.getMessage()));
		   } catch (Exception e) {
		         Log.e("tag", String.valueOf(e.getMessage()));
		   } finally {
		         closeQuietly(in);
		         closeQuietly(out);
		   }
	}
	
	/**
	 * Converts a byte count by dividing by 1024 per step and stops at the first unit whose value
	 * is below 512. For example, 1048576 gives 1024 KB, which is not below 512, then "1.00 MB". A
	 * value that never drops below 512, even as TB, returns an empty string. The number uses the
	 * default locale's decimal separator.
	 */
	public static String getBytesString(long sizeToConvert) {
		
		String[] quantifiers = new String[]{ "KB", "MB", "GB", "TB" };
		double sizeNum = sizeToConvert;
		String s = "";
		for (int i = 0; i < quantifiers.length; i++) {
			sizeNum /= 1024;
			if (sizeNum < 512) {
				s = String.format("%.2f",sizeNum) + " " + quantifiers [i];
				break;
			}
		}

		return s;
	}
	
	/**
	 * Parses the count, takes one off, and shortens it with a base-1000 suffix. For example,
	 * "1501" becomes 1500, exp = 1, and "1.5 k"; "1" becomes "0". Text that is not a number throws
	 * NumberFormatException.
	 */
	public static String getFormatedNumber(String countInString){
		long count=(Long.parseLong(countInString))-1;
		if (count < 1000) 
			return "" +count;
	    int exp = (int) (Math.log(count) / Math.log(1000));
	    return String.format("%.1f %c",
	            count / Math.pow(1000, exp),
	            "kMGTPE".charAt(exp-1));
	}
	
	/**
	 * This method is used to set uniform width of bitmap after scale
	 */
	public static Bitmap scaleDown(final Bitmap realImage, final float maxImageSize,
		    final boolean filter) {
		
		    // The smaller ratio makes the bitmap fit a square of side maxImageSize while keeping
		    // its aspect. For example, 2000x1000 with a maximum of 500 gives a ratio of 0.25 and a
		    // size of 500x250. A bitmap smaller than the maximum is scaled up.
		    float ratio = Math.min(
		            maxImageSize / realImage.getWidth(),
		            maxImageSize / realImage.getHeight());
		    
		    int width = Math.round(ratio * realImage.getWidth());
		    
		    int height = Math.round(ratio * realImage.getHeight());
		    
		    final Bitmap newBitmap = Bitmap.createScaledBitmap(realImage,
		            width, height, filter);
		    
		    return newBitmap;
		}
	
	/**
	 * This method is used to get the Uri from lat long
	 * @return  Uri
	 */
	public static Uri encodedLocationString(String lat, String lng, String label) {
		// Only the q part is escaped with Uri.encode; the coordinates in the geo: prefix are used
		// as given. z=16 sets the map zoom.
		final String uriBegin = "geo:" + lat + "," + lng;

		final String query = lat + "," + lng + "(" + label + ")";
		final String encodedQuery = Uri.encode(query);
		final String uriString = uriBegin + "?q=" + encodedQuery + "&z=16";

		final Uri uri = Uri.parse(uriString);
		return uri;
	}
	
	/**
	 * 
	 * This method is used to save a clip into draft folder
	 */
	@SuppressLint("SdCardPath")
	public static File saveFiletoDraft(String frmPath) {

		// Only the last folder level is made here with mkdir, not its parents.
		String draftFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/testifyDir/Draft/";

		File draftFol = new File(draftFolder);
		 if(!draftFol.exists()){
			 draftFol.mkdir();
		 }

		File source = new File(frmPath);
		
		
		 // The copy keeps the source's file name, so a draft with the same name is overwritten.
		 String destinationPath= draftFolder + source.getName();
		
		final File destination = new File(destinationPath);
		
		try {
			FileUtils.copyFile(source, destination);
			
			// Remove Temp Files if Exixts
			try {
				// Cleanup of Temp runs only after a successful copy, and a failure there is only
				// logged and does not change the result.
				deleteFolder();
			}catch(Exception e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// Null is returned when the copy failed.
		return destination;
	}
	
	@SuppressLint("SdCardPath")
	public static File saveFiletoExport(String frmPath) {

		String exportFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/testifyDir/Export/";

		File exportFol = new File(exportFolder);
		 if(!exportFol.exists()){
			 exportFol.mkdir();
		 }

		File source = new File(frmPath);
		
		
		 String destinationPath= exportFolder + source.getName();
		final File destination = new File(destinationPath);
		
		try {
			FileUtils.copyFile(source, destination);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return destination;
	}
	
	/**
	 * 
	 * This method is temp folder(Concatenate) files deleting
	 */
	public static void deleteFolder(){
		 // Empties Temp of files at every depth; the folders themselves remain, because delDir
		 // deletes only non-directories.
		 String pathh = Environment.getExternalStorageDirectory() + "/testifyDir/Temp";
		 delDir(new File(pathh));
   }
	
	public static void cacheDeleteFolder(){
		String path =  Environment.getExternalStorageDirectory() + "/testifyDir/Cache";
		delDir(new File(path));
   }
	
	/**
	 * Deletes small files directly inside the Testify folder; see delunWanted.
	 */
	public static void unwantedDeleteFolder(){
		String pathh = Environment.getExternalStorageDirectory() + "/testifyDir/Testify";
		delunWanted(new File(pathh));
  }
	
	
	/**
	 * Looks only at the top level and skips subdirectories. The size is truncated to whole KB, so
	 * a 51199-byte file counts as 49 KB and is deleted, while 51200 bytes counts as 50 KB and is
	 * kept. A missing folder does nothing.
	 */
	private static void delunWanted(final File path) {
		
		Log.i(TAG, "PATH : " + path);
		
		if (path.exists()) {
			
			final File[] files = path.listFiles();
			
			if(files!=null){
				
				for (int i = 0; i < files.length; i++) {
					
					long b = files[i].length();
				
					long kb = (b/1024);
					
					Log.e("files", kb+ ":::" + files[i]);
					
					if (!files[i].isDirectory() && kb < 50) {
						Log.e("files", "" + files[i]);
						files[i].delete();
					}
				}
			
			}	
		}
	}
	
	
/**
 * Recurses into subdirectories and deletes every regular file, but never deletes a directory. A
 * missing path, or a listFiles result of null, is skipped.
 */
private static void delDir(final File path) {
		
		Log.i(TAG, "PATH : " + path);
		
		if (path.exists()) {
			
			final File[] files = path.listFiles();
			
			if(files!=null){
				
				for (int i = 0; i < files.length; i++) {
					
					if (files[i].isDirectory()) {
						delDir(files[i]);
					}
					else {
						files[i].delete();
					}
				}
			}	
		}
	}
	
	/**
	 * BEGIN: CHALLENGE AD CODE
	 */
	
	public static String getAdType() {
		return adType;
	}
	
	/**
	 * The value is stored in the static field, so every later getAdType call sees it, and it is
	 * logged at verbose level.
	 */
	public static void setAdType(String ad) {
		adType = ad;
		Log.v(TAG, adType);
	}
	
	public static boolean getParticipateStatus() {
		return participate;
	}
	
	public static void setParticipateStatus(boolean status) {
		participate = status;
	}
	
	
	public static String getChallengeTitle() {
		return challengeTitle;
	}
	
	public static void setChallengeTitle(String title) {
		Log.v(TAG, "Challenge title: "+title);
		challengeTitle = title;
	}
	
	public static String getChallengeId() {
		return challengeId;
	}
	
	public static void setChallengeId(String id) {
		challengeId = id;
	}
	
	
}
