/*
 * Shows one posted video, saves a local copy of it and lets the user send that copy to other apps
 * or to Facebook before leaving the screen. On start, singleVideoPlay fetches the video's details
 * as JSON and stores them by position in the data list. It then starts DownloadToShare, which
 * saves the video file at exportPath and plays it in a loop. The share buttons read exportPath and
 * are refused while isDownload is true; the Facebook button goes through a confirm dialog, an
 * optional login whose result returns through onActivityResult, and then publishVideo. The skip
 * button may run ShareService to record the share, which on success runs NotifyUserFollowers, then
 * deletes the local copy and closes the screen.
 */
package com.dramevik.app.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import bolts.AppLinks;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.squareup.picasso.Picasso;
import com.dramevik.app.MyApplication;
import com.dramevik.app.R;
import com.dramevik.app.adapter.TagDialAdapter;
import com.dramevik.app.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareVideos extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {
    private final String TAG = "ShareVideos";
    CheckBox chkbutton;
    ProgressBar pbar;
    TextView tv_user,tv_time,tv_story,tv_location;
    VideoView VideoViewList;

    CircleImageView circle_user;
    ImageView iv_location,ivwht,ivinsta,ivutube,ivtwit;
    TagDialAdapter tagDialAdapter;
    /**
     * Static, so a successful login stays remembered for every later instance of this screen in
     * the same process; shareOnFb then publishes straight away instead of asking to log in again.
     */
    private static boolean bFacebookShare=false;
    /**
     * Set when a login succeeds; onActivityResult reads and clears it, so each login result leads
     * to at most one publish.
     */
    private boolean bFacebookSelected;
    private CallbackManager mCallbackManager;
    private LoginManager manager;
    AlertDialog.Builder alertDialog;
    File f;
    /**
     * exportPath stays empty until DownloadToShare's background step names the local file; the
     * share intents and publishVideo all point at it.
     */
    String videoPath,fileName,story,storyEncoded,exportPath="";
    String video_id = "";
    /**
     * Mirrors the checkbox for the skip button; it starts true whatever state the layout gives the
     * box, and only onCheckedChanged changes it.
     */
    Boolean isChk = true;
    RelativeLayout ivskip;
    ProgressDialog ringProgressDialog;
    /**
     * True from the start of DownloadToShare until its result is delivered; every share button
     * except skip shows a toast instead of sharing while it is set.
     */
    Boolean isDownload = false;
    Toolbar toolbar;

    ImageView sbtn_share_fb;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_share_videos);
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        toolbar.setTitle("SHARE THIS VIDEO");
        toolbar.setTitleTextColor(Color.WHITE);
        MyApplication.getInstance().trackEvent("Activity","Share Videos","Share Screen");
        prefs1= PreferenceManager.getDefaultSharedPreferences(this);
        chkbutton = (CheckBox) findViewById(R.id.chkbutton);
        pbar= (ProgressBar)findViewById(R.id.pbar);
        video_id=getIntent().getStringExtra("video_id");
        sbtn_share_fb=(ImageView) findViewById(R.id.share_fb);
        circle_user=(CircleImageView) findViewById(R.id.circle_user);
        ivinsta=(ImageView) findViewById(R.id.share_insta);
        ivwht=(ImageView) findViewById(R.id.share_wht);
        iv_location=(ImageView) findViewById(R.id.iv_location);
        tv_user=(TextView) findViewById(R.id.tv_username);
        tv_time=(TextView) findViewById(R.id.tv_time);
        tv_story=(TextView) findViewById(R.id.tv_story);
        tv_location=(TextView) findViewById(R.id.tv_location);
        VideoViewList=(VideoView) findViewById(R.id.VideoViewList);
        ivutube=(ImageView) findViewById(R.id.share_utube);
        ivskip=(RelativeLayout) findViewById(R.id.share_skip);
        ivtwit=(ImageView) findViewById(R.id.share_twit);
        chkbutton.setOnCheckedChangeListener(this);
        pbar.setVisibility(View.VISIBLE);
        fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
        f = new File(Environment.getExternalStorageDirectory() + "/testifyDir/Temp/" + fileName);
        // Details must load first: the JSON handler fills data and only then starts the download,
        // so the share buttons have no file to send until both tasks finish.
        new singleVideoPlay().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Restarting on completion makes the downloaded clip loop.
        VideoViewList.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                VideoViewList.start();
            }
        });

        // Playback begins as soon as the player is ready, which happens after DownloadToShare sets
        // the local URI.
        VideoViewList.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                VideoViewList.start();
            }
        });

        bFacebookSelected = false;
        FacebookSdk.sdkInitialize(getApplicationContext());
        FacebookSdk.setIsDebugEnabled(true);
        mCallbackManager = CallbackManager.Factory.create();
        manager = LoginManager.getInstance();
        alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Confirm  Sharing...");
        alertDialog.setMessage("Sharing it on facebook");
        alertDialog.setIcon(R.drawable.fb);
        // YES only runs shareOnFb; NO closes the dialog with nothing shared.
        alertDialog.setPositiveButton("YES",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        shareOnFb();

                    }
                });
        alertDialog.setNegativeButton("NO",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        // Login results arrive through mCallbackManager, which onActivityResult feeds; a success
        // sets both flags, so the publish that follows there can go ahead and later taps skip the
        // login.
        manager.registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        bFacebookShare = true;
                        bFacebookSelected = true;

                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException e) {
                        Toast.makeText(ShareVideos.this, "Some error occurred. Please try again.", Toast.LENGTH_SHORT).show();

                    }
                });

        AppLinks.getTargetUrlFromInboundIntent(this, getIntent());

        sbtn_share_fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the download runs, exportPath may not name a finished file, so the dialog
                // is held back.
                if(isDownload == true){
                    Toast.makeText(getApplicationContext(),"Video Preparing in process",Toast.LENGTH_SHORT).show();
                }else {
                    alertDialog.show();
                }
            }
        });

        ivwht.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isDownload == true){
                    Toast.makeText(getApplicationContext(),"Video Preparing in process",Toast.LENGTH_SHORT).show();
                }else {
                    try {
                        MyApplication.getInstance().trackEvent("Sharing", "WhatsApp", "WhatsApp sharing clicked");
                        // Each share button builds the same send intent for the local MP4 and pins
                        // it to one app's package; if that app is absent, startActivity throws and
                        // the catch shows an install hint.
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("video/mp4");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT,"Video Shared by TESTIFY");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + exportPath));
                        shareIntent.setPackage("com.whatsapp");
                        startActivity(shareIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(ShareVideos.this, "Install WhatsApp to share videos.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


        ivutube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(isDownload == true){
                    Toast.makeText(getApplicationContext(),"Video Preparing in process",Toast.LENGTH_SHORT).show();
                }else {
                    try {
                        MyApplication.getInstance().trackEvent("Sharing", "YouTube", "YouTube sharing clicked");
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("video/mp4");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT,"Video Shared by TESTIFY");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + exportPath));
                        shareIntent.setPackage("com.google.android.youtube");
                        startActivity(shareIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(ShareVideos.this, "Install YouTube to share videos.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        ivtwit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(isDownload == true){
                    Toast.makeText(getApplicationContext(),"Video Preparing in process",Toast.LENGTH_SHORT).show();
                }else {
                    try {
                        MyApplication.getInstance().trackEvent("Sharing", "Twitter", "Twitter sharing clicked");
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("video/mp4");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT,"Video Shared by TESTIFY");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + exportPath));
                        shareIntent.setPackage("com.twitter.android");
                        startActivity(shareIntent);

                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(ShareVideos.this, "Install Twitter to share videos.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


        ivinsta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isDownload == true){
                    Toast.makeText(getApplicationContext(),"Video Preparing in process",Toast.LENGTH_SHORT).show();
                }else {
                    try {
                        MyApplication.getInstance().trackEvent("Sharing", "Instagram", "Instagram sharing clicked");
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("video/mp4");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT,"Video Shared by TESTIFY");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + exportPath));
                        shareIntent.setPackage("com.instagram.android");
                        startActivity(shareIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(ShareVideos.this, "Install Instagram to share videos.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


        ivskip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getInstance().trackEvent("Sharing","Skip","Skip or back clicked");
                // Recording the share needs the checkbox ticked and the details list filled; data
                // is null before the details task finishes and empty when the server did not
                // answer with code 1.
                if(isChk && data != null && !data.isEmpty())
                {
                      // Runs on the thread pool and is not tied to this screen, so it can still
                      // finish after finish() below; it reads data and prefs1 from this instance.
                      new ShareService().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

                // The local copy is removed whether or not a share was recorded; a failed delete
                // is ignored so the screen still closes.
                try{
                    File fileSrc = new File(exportPath);
                    fileSrc.delete();
                }catch (Exception er){
                }

                finish();
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Keeps isChk in step with the checkbox; only the skip button reads it.
        if(isChecked){
            isChk = true;
        }else{
            isChk = false;
        }
    }

    /**
     * Returns the suffix from the last dot, dot included, when that dot comes after the last
     * slash, else an empty string. For a path ending /v/clip.mp4 the result is .mp4; for one
     * ending /video under a dotted host name, the last dot lies before the last slash and the
     * result is empty.
     */
    private String getFileExtn(String url){
        if (url.lastIndexOf(".") < url.lastIndexOf("/")) {
            return "";
        }
        return url.substring(url.lastIndexOf("."),url.length());
    }

    /**
     * Parses a JSON location holding NAME, LATITUDE and LONGITUDE into a three-slot array in that
     * order. Slots start empty and are filled one by one, so a parse error leaves the rest blank:
     * with NAME present but LATITUDE missing, the result is the name followed by two empty
     * strings.
     */
    private String[] getLocationDATA(String locData){
        String[] locDATA = {"","",""};
        try {
            JSONObject jsonObject = new JSONObject(locData);
            locDATA[0] = jsonObject.getString("NAME");
            locDATA[1] = jsonObject.getString("LATITUDE");
            locDATA[2] = jsonObject.getString("LONGITUDE");
        }catch (Exception er){
            er.printStackTrace();
        }
        return locDATA;
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The callback manager must see the result first: a login success is reported through it
        // and sets bFacebookSelected, which the check below depends on.
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
        // The flag is cleared before publishing so a second result cannot post the same video
        // twice; the details list must be loaded because publishVideo takes its title from it.
        if (bFacebookSelected && ShareVideos.this.data != null && !ShareVideos.this.data.isEmpty()) {
            bFacebookSelected = false;
            publishVideo(exportPath,0);
        }
    }

    SharedPreferences.Editor editor;
    SharedPreferences prefs1;

    File exportDir;
    /**
     * Chooses the Export folder on shared storage when it is mounted, otherwise the app's cache
     * directory, and creates it if needed. DownloadToShare calls this on the UI thread before its
     * background step, which builds exportPath from exportDir.
     */
    private void checkAndCreateFolder(){
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            exportDir = new File(Environment.getExternalStorageDirectory(),"/testifyDir/Export");
        }else{
            exportDir = getCacheDir();
        }
        if(!exportDir.exists()) {
            exportDir.mkdirs();
        }
    }

    /**
     * With a remembered login it publishes at once; otherwise it only starts the login, and the
     * publish follows from onActivityResult once the login succeeds.
     */
    private void shareOnFb() {
        if (bFacebookShare) {
            bFacebookSelected = true;
            publishVideo(exportPath,0);
        } else {
            try {
                       // Asks for publish permission; the outcome comes back through
                       // onActivityResult and the callback registered in onCreate.
                       manager.logInWithPublishPermissions(
                                    ShareVideos.this,
                                    Arrays.asList("publish_actions"));


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shares the local file at path through the Facebook share API, using the story at index 4 of
     * data as both title and description. steps counts the attempts so far: each error makes
     * another call with steps + 1, and a call with steps 5 does not retry, so one tap leads to at
     * most six attempts.
     */
    private void publishVideo(final String path,final int steps) {
        Toast.makeText(ShareVideos.this, "Shared on facebook", Toast.LENGTH_SHORT).show();
        File file = new File(path);
        Uri videoUrl = Uri.fromFile(file);

        ShareVideo video = new ShareVideo.Builder()
                .setLocalUrl(videoUrl)
                .build();

        ShareVideoContent content = new ShareVideoContent.Builder()
                .setVideo(video)
                .setContentTitle(data.get(4))
                .setContentDescription(data.get(4))
                .setContentUrl(Uri.parse("https://www.facebook.com/exampleapp/"))
                .build();
        ShareApi.share(content, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {
                // retry a limited number of times
                if(steps < 5){
                    publishVideo(path, steps + 1);
                }
            }
        });
    }


    /**
     * Video details by fixed position, filled by singleVideoPlay: 0 id, 1 owner id, 2 video URL, 3
     * thumbnail, 4 story, 12 location JSON, 13 owner name, 14 avatar URL. Other code reads by
     * these indexes, so the add order must not change.
     */
    List<String> data;
    /**
     * Fetches the details of video_id for the stored user. When the server answers code 1, it
     * fills data, shows the owner and story, and starts the download.
     */
    private class singleVideoPlay extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // This dialog cannot be cancelled, so the screen is blocked until the details request
            // returns.
            ringProgressDialog = ProgressDialog.show(ShareVideos.this, "Please wait ...", "Preparing Video ...", true);
            ringProgressDialog.setCancelable(false);
            ringProgressDialog.show();
        }

        @Override
        protected String doInBackground(Void... params)
        {
            String contentAsString = "";
            // The user id comes from default shared preferences under id, or is empty if none is
            // stored.
            String id = prefs1.getString("id", "");
            try
            {
                String URL_update = "http://media-share.example/api/new_v_api.php?do=single_video_detail&video_id=" + video_id + "&user_id=" + id;
                Log.d(TAG, URL_update);
                URL url = new URL(URL_update);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();

                conn.getResponseCode();
                InputStream is = conn.getInputStream();
                contentAsString = Utils.responseServer(is);
                if (is != null) {
                    is.close();
                }

            } catch (Exception er) {
                er.printStackTrace();
            }
            // Any network error is only printed, so the result is an empty string; onPostExecute
            // then fails to parse it and shows the error toast.
            return contentAsString;
        }


        @Override
        protected void onPostExecute(String s)
        {
            super.onPostExecute(s);
            // A fresh list replaces data on every result, so when the response is not code 1 it
            // stays empty and skip records nothing.
            data = new ArrayList<>();
            // The shared dialog field is dismissed before DownloadToShare, started below, replaces
            // it with its own dialog.
            ringProgressDialog.dismiss();
            try
            {
                JSONObject JsonObject = new JSONObject(s);

                if (JsonObject.has("ResponseCode")) {
                    String res = JsonObject.getString("ResponseCode");
                    if (res.equalsIgnoreCase("1")) {
                        JSONObject mJsonObject = JsonObject.getJSONObject("Videos");

                        data.add(mJsonObject.getString("id")); //0
                        data.add(mJsonObject.getString("user_id")); //1
                        data.add(mJsonObject.getString("video_path")); //2
                        data.add(mJsonObject.getString("thumb_path")); //3
                        data.add(mJsonObject.getString("story")); //4
                        data.add(mJsonObject.getString("time_duration")); //5
                        data.add(mJsonObject.getString("time")); //6
                        data.add(mJsonObject.getString("catg_id")); //7
                        data.add(mJsonObject.getString("share_user_id")); //8
                        data.add(mJsonObject.getString("share_video_id")); //9

                        data.add(mJsonObject.getString("type")); //10
                        data.add(mJsonObject.getString("view")); //11
                        data.add(mJsonObject.getString("location")); //12



                        data.add(mJsonObject.getString("main_username")); //13


                        data.add(mJsonObject.getString("user_imagepath")); //14


                        data.add(mJsonObject.getString("shr_username")); //15



                        data.add(mJsonObject.getString("shr_user_imagepath")); //16


                        // The download uses the video URL at index 2 and runs in parallel with the
                        // view setup below.
                        new DownloadToShare().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data.get(2));
                        tv_user.setText(data.get(13));
                        tv_story.setText(data.get(4));
                        try{
                            // matches with an empty pattern is true only for an empty string, so
                            // any non-empty location shows the marker and is parsed; only the
                            // place name is displayed.
                            if(data.get(12).matches("")){
                                iv_location.setVisibility(View.GONE);
                            }else{
                                iv_location.setVisibility(View.VISIBLE);
                                try{
                                    locationInfo = getLocationDATA(data.get(12));
                                    tv_location.setText(locationInfo[0]);
                                }catch (Exception er){
                                    er.printStackTrace();
                                }
                            }
                        }catch (Exception er){

                        }


                        // A null, empty or blank avatar URL falls back to the default image.
                        if (data.get(14) != null && data.get(14).toString().trim().length() > 0)
                        {

                            // Avatar URLs that point at Facebook's graph host have a leading http:
                            // swapped for https: before loading; others load as given.
                            if (data.get(14).indexOf("graph.facebook.com") == -1)
                            {
                                Picasso.with(ShareVideos.this)
                                        .load(data.get(14))
                                        .placeholder(R.drawable.default_avatar)
                                        .into(circle_user);
                            }
                            else
                            {  String fb_url_image = data.get(14).replaceFirst("^http:", "https:");
                                Picasso.with(ShareVideos.this)
                                        .load(fb_url_image)
                                        .placeholder(R.drawable.default_avatar)
                                        .into(circle_user);
                            }
                        }
                        else
                        {
                            circle_user.setImageResource(R.drawable.default_avatar);
                        }

                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // Only a parse failure hides the progress bar here; a well-formed answer leaves
                // that to DownloadToShare.
                pbar.setVisibility(View.GONE);
                Toast.makeText(ShareVideos.this, "Some error occurred. Please try again.", Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * Saves the video URL passed as its one parameter to a local file and, on success, plays it
     * from there. isDownload stays true for the whole run, so the share buttons wait for the file.
     */
    public class DownloadToShare extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isDownload = true;
            ringProgressDialog = ProgressDialog.show(ShareVideos.this, "Please wait ...", "Preparing Video ...", true);
            // Unlike the details dialog this one can be cancelled, but isDownload stays set until
            // the task finishes.
            ringProgressDialog.setCancelable(true);
            ringProgressDialog.show();
            // Must run before doInBackground, since exportDir is read there.
            checkAndCreateFolder();
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;

            String fileExten = getFileExtn(f_url[0]);

            // The file name is TEF_ plus the current time in whole seconds plus the URL's
            // extension: at 12345678 ms with a .mp4 URL, the path ends TEF_12345.mp4.
            exportPath = exportDir+"/TEF_"+String.valueOf(System.currentTimeMillis() / 1000)+fileExten;
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(f_url[0]);
                Log.d(TAG,""+url);
                URLConnection connection = url.openConnection();
                connection.connect();
                // download the file
                input = new BufferedInputStream(url.openStream(), 8192);

                // Output stream
                output = new FileOutputStream(exportPath);

                // Copies in 1024-byte chunks until read returns -1 at the end of the stream; only
                // the count bytes actually read from each chunk are written.
                byte data[] = new byte[1024];

                while ((count = input.read(data)) != -1) {
                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

                // "1" and "0" report success or failure to onPostExecute.
                return "1";
            } catch (Exception e) {
                e.printStackTrace();
                return "0";
            } finally {
                // Closing again quietly in finally releases the streams when the copy fails
                // partway; on success they are already closed.
                Utils.closeQuietly(output);
                Utils.closeQuietly(input);
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            ringProgressDialog.dismiss();
            // Cleared whatever the result, so the buttons become usable even after a failed
            // download.
            isDownload = false;
      pbar.setVisibility(View.GONE);
           // Only a complete copy is loaded into the player; the prepared listener then starts it
           // and the completion listener loops it.
           if(result.equalsIgnoreCase("1")){
              Uri video = Uri.parse(exportPath);
              VideoViewList.setVideoURI(video);
              VideoViewList.start();
            }
        }

    }

    /**
     * Records this share on the server from data and the stored user id, and on success triggers
     * the follower notification.
     */
    private class ShareService extends AsyncTask<Void, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected String doInBackground(Void... params) {
            return uploadFile();
        }

        @SuppressWarnings("deprecation")
        private String uploadFile() {
            String contentAsString = "";

            // Also stores the URL-encoded story in storyEncoded, which NotifyUserFollowers reuses,
            // so that task must start only after this one.
            videoPath=data.get(2);
            story=data.get(4);
            // The story is the only value encoded; the other data fields go into the query as they
            // are.
            storyEncoded = URLEncoder.encode(story);
            try {
                String URL_update = "http://media-share.example/api/new_app_service.php?do=InsertShareVideos&user_id=" + prefs1.getString("id","") + "&share_video_id="+data.get(0)+"&share_user_id="+data.get(1)+"&video_path=" + data.get(2) + "&story="+storyEncoded+"&thumb_path=" + data.get(3);
                Log.d(TAG, URL_update);
                URL url = new URL(URL_update);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();

                conn.getResponseCode();
                InputStream is = conn.getInputStream();
                contentAsString = Utils.responseServer(is);
                if (is != null) {
                    is.close();
                }
            } catch (Exception er) {
                er.printStackTrace();
            }

            return contentAsString;
        }



        @Override
        protected void onPostExecute(String result) {



            try {
                // An empty result from a failed request fails to parse, and the error is only
                // printed.
                JSONObject responsejson = new JSONObject(result);
                if (responsejson.has("ResponseCode")) {
                    String res = responsejson.getString("ResponseCode");
                    // These reads throw JSONException when a key is absent, which also skips the
                    // code checks below.
                    responsejson.getString("time");
                    responsejson.getString("refresh");

                    responsejson.getString("regestration_id");
                    // Code 1 means the share was stored and followers are notified; code 3 means
                    // it already existed; other codes show nothing.
                    if (res.equalsIgnoreCase("1"))
                    {
                        new NotifyUserFollowers().execute();

                    } else if (res.equalsIgnoreCase("3")) {

                        Toast.makeText(getApplicationContext(),"You have already shared this video",Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }

    }


    /**
     * Asks the server to notify the user's followers about the shared video, sending the stored
     * user id, the video id at index 0 and the encoded story.
     */
    public class NotifyUserFollowers extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params)
        {
            String contentAsString = "";

            try {

                String users_following_notified_url = "http://media-share.example/api/vab_api.php?do=share_post_notification&user_id=" + prefs1.getString("id", "") + "&video_id=" + data.get(0)+"&story=" + storyEncoded;

                Log.e("ShareVideos","notifyMyFollowersURL"+users_following_notified_url);

                URL url = new URL(users_following_notified_url);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                conn.getResponseCode();
                InputStream is = conn.getInputStream();
                contentAsString = Utils.responseServer(is);
                if (is != null) {
                    is.close();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Network errors are printed and give an empty result.
            return contentAsString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try
            {
                // The reply is only parsed; nothing is shown to the user, and a bad reply is just
                // printed.
                JSONObject responsejson = new JSONObject(result);
                if (responsejson.has("ResponseCode")) {
                    responsejson.getString("ResponseCode");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Holds the last parsed location as name, latitude and longitude.
     */
    String[] locationInfo;



}
