/*
 * Shows a posted video on loop and offers ways to share it, a link to invite others, a map link
 * for its location, and a way back to MainActivity. onCreate reads the intent extras and starts
 * DownloadToShare, which copies the video at VideoPath into a local file and points exportPath at
 * it. It then binds the views and wires the listeners. Every share button checks isDownload, which
 * the task holds true from onPreExecute to onPostExecute, and sends exportPath to another app.
 * Facebook sharing goes from the dialog to shareOnFb, then either through a login whose result
 * returns via onActivityResult, or straight to publishVideo.
 */
package com.dramevik.app.activities;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.ImageView;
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
import com.dramevik.app.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.Arrays;

import org.json.JSONObject;

public class ShareActivity extends AppCompatActivity {
    VideoView VideoViewList;
    String VideoPath = "";
    ImageView ivutube, ivinsta, ivwht, ivtwit, iv_location;
    AlertDialog.Builder alertDialog;
    TextView tv_user, tv_time, tv_story, tv_invite, tv_location;
    /**
     * location holds the URL-decoded "location" extra, a JSON text read by getLocationDATA, and
     * location_ holds the raw extra.
     */
    String location = "", location_ = "";
    CircleImageView circle_user;
    SharedPreferences prefs1;
    private Toolbar toolbar;
    RelativeLayout ivskip;
    SharedPreferences.Editor editor;
    Context context;
    /**
     * Starts as the "exportPath" extra, but doInBackground overwrites it with the path of the
     * local copy, and every share action sends whatever it holds at click time.
     */
    String exportPath = "";
    /**
     * Guards the share buttons: true while DownloadToShare is copying, so a click only shows a
     * toast instead of sharing a file that is still being written.
     */
    Boolean isDownload = false;
    /**
     * Static, so once a login succeeds it stays true for later instances of this activity in the
     * same process, and shareOnFb skips the login from then on.
     */
    private static boolean bFacebookShare = false;
    /**
     * Three strings, name, latitude and longitude, in that order, or null when no location was
     * parsed.
     */
    String[] locationInfo;
    File exportDir;
    /**
     * Set when a login succeeds or a direct share starts, and consumed by onActivityResult, which
     * clears it and publishes once.
     */
    private boolean bFacebookSelected;
    ImageView sbtn_share_fb;
    /**
     * Receives onActivityResult calls and hands them to the Facebook SDK so the login callback
     * registered below can fire.
     */
    private CallbackManager mCallbackManager;
    String time, story;
    private LoginManager manager;
    ProgressDialog ringProgressDialog;
    private static final String TAG = ShareActivity.class.getSimpleName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_share);
        context = this;

        prefs1 = PreferenceManager.getDefaultSharedPreferences(this);
        MyApplication.getInstance().trackEvent("Activity", "Share Activity", "Register Activity Screen");

        try {
            // VideoPath and exportPath are read before the two decodes, so if a missing "time" or
            // "story" extra makes a decode throw, both paths are still set and only story may stay
            // null.
            VideoPath = getIntent().getStringExtra("VideoPath");
            exportPath = getIntent().getStringExtra("exportPath");
            time = URLDecoder.decode(getIntent().getStringExtra("time"), "UTF-8");

            story = URLDecoder.decode(getIntent().getStringExtra("story"), "UTF-8");

        } catch (Exception er) {

        }

        // onPreExecute runs at once on this thread, but onPostExecute is posted to the main thread
        // and cannot run until onCreate returns, so VideoViewList is bound before the task touches
        // it.
        new DownloadToShare().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{VideoPath});


        toolbar = (Toolbar) findViewById(R.id.app_bar);
        toolbar.setTitle("VIDEO POSTED");
        toolbar.setTitleTextColor(Color.WHITE);

        sbtn_share_fb = (ImageView) findViewById(R.id.share_fb);
        circle_user = (CircleImageView) findViewById(R.id.circle_user);
        ivinsta = (ImageView) findViewById(R.id.share_insta);
        ivwht = (ImageView) findViewById(R.id.share_wht);
        iv_location = (ImageView) findViewById(R.id.iv_location);
        tv_user = (TextView) findViewById(R.id.tv_username);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_story = (TextView) findViewById(R.id.tv_story);
        tv_invite = (TextView) findViewById(R.id.tv_invite);
        tv_location = (TextView) findViewById(R.id.tv_location);
        VideoViewList = (VideoView) findViewById(R.id.VideoViewList);
        ivutube = (ImageView) findViewById(R.id.share_utube);
        ivskip = (RelativeLayout) findViewById(R.id.share_skip);
        ivtwit = (ImageView) findViewById(R.id.share_twit);

        // Shows the stored "userName" preference, or an empty string when it was never saved.
        tv_user.setText(prefs1.getString("userName", ""));
        tv_story.setText(story);

        // Built once and shown by the share_fb button. YES starts shareOnFb and NO only closes the
        // dialog.
        alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Confirm  Sharing...");
        alertDialog.setMessage("Sharing it on facebook");
        alertDialog.setIcon(R.drawable.fb);

        alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                shareOnFb();
            }
        });
        alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();
            }
        });

        try {
            // A missing extra makes the decode throw, which lands in the outer catch. That catch
            // resets location to "" and leaves iv_location at its layout default.
            location_ = getIntent().getStringExtra("location");
            location = URLDecoder.decode(location_, "UTF-8");


            // matches("") is true only for the empty string, so any other text, even blank spaces,
            // shows the pin and is parsed as JSON.
            if (location.matches("")) {
                iv_location.setVisibility(View.GONE);
            } else {

                iv_location.setVisibility(View.VISIBLE);

                try {
                    // getLocationDATA never returns null, but indexing it here is still wrapped so
                    // a failure leaves the pin visible with no name text.
                    locationInfo = getLocationDATA(location);
                    tv_location.setText(locationInfo[0]);
                } catch (Exception er) {
                    er.printStackTrace();
                }
            }

        } catch (Exception ef) {
            location = "";
        }


        tv_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                MyApplication.getInstance().trackEvent("Location", "Location Maps", "Share Activity Screen");

                // Falls back to a toast when nothing was parsed or when both coordinates are "" or
                // "0.0". A latitude of "0.0" with a longitude of "12.5" still opens the map,
                // because only one side is empty or zero.
                if (locationInfo == null
                        || ((locationInfo[1].equalsIgnoreCase("") || locationInfo[1].equalsIgnoreCase("0.0"))
                        && (locationInfo[2].equalsIgnoreCase("") || locationInfo[2].equalsIgnoreCase("0.0")))) {
                    Toast.makeText(context, "Location redirect to this place is not available", Toast.LENGTH_LONG).show();
                } else {

                    // Open the location in a maps app with a zoom level of 8
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // With latitude "51.5" and longitude "-0.1", this builds "geo:51.5,-0.1",
                    // which the next lines extend to "geo:51.5,-0.1?z=8".
                    String uri = "geo:"
                            + String.format("%s,%s",
                            locationInfo[1],
                            locationInfo[2]);
                    String zoom = "8";
                    if (zoom != null) {
                        uri = String.format("%s?z=%s", uri, zoom);
                    }
                    intent.setData(Uri.parse(uri));
                    context.startActivity(intent);

                }
            }
        });


        // set user profile pic.

        String pic = prefs1.getString("pic", "");
        // An empty or all-blank "pic" preference falls through to the bundled default avatar,
        // while any other value is loaded by Picasso with that avatar as the placeholder.
        if (pic != null && pic.toString().trim().length() > 0) {

            if (pic.indexOf("graph.facebook.com") == -1) {

                Picasso.with(this)
                        .load(pic)
                        .placeholder(R.drawable.default_avatar)
                        .into(circle_user);

            } else {

                String fb_url_image = pic.replaceFirst("^http:", "https:");

                Picasso.with(this)
                        .load(fb_url_image)
                        .placeholder(R.drawable.default_avatar)
                        .into(circle_user);

            }

        } else {
            circle_user.setImageResource(R.drawable.default_avatar);
        }


        // The inbound intent is checked for an app-link target, and the result is only logged.
        Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(this, getIntent());
        if (targetUrl != null) {
            Log.i("Activity", "App Link Target URL: " + targetUrl.toString());
        }


        // Together with the prepared listener this loops the preview: playback starts once the
        // media is ready and restarts each time it ends.
        VideoViewList.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                VideoViewList.start();

            }
        });

        VideoViewList.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                VideoViewList.start();
            }
        });


        // The confirmation dialog appears only after the local copy has finished. While the copy
        // runs, a click only shows a toast.
        sbtn_share_fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isDownload) {
                    Toast.makeText(getApplicationContext(), "Video Preparing in process", Toast.LENGTH_SHORT).show();
                } else {
                    alertDialog.show();
                }
            }
        });


        tv_invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(ShareActivity.this, InviteActivity.class);
                startActivity(in);
            }
        });

        // Each of the four app buttons builds the same ACTION_SEND intent for an mp4 and differs
        // only in the target package and the names in the event and the toast.
        ivwht.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isDownload) {
                    Toast.makeText(getApplicationContext(), "Video Preparing in process", Toast.LENGTH_SHORT).show();
                } else {

                    try {
                        MyApplication.getInstance().trackEvent("Sharing", "WhatsApp", "WhatsApp sharing clicked");
                        Intent sharingIntent = new Intent(
                                android.content.Intent.ACTION_SEND);
                        sharingIntent.setType("video/mp4");
                        sharingIntent
                                .putExtra(
                                        android.content.Intent.EXTRA_SUBJECT,
                                        "Video Shared by TESTIFY");
                        sharingIntent.putExtra(Intent.EXTRA_STREAM,
                                Uri.parse("file://" + exportPath));
                        // Limiting the intent to one package makes startActivity throw when that
                        // app is absent, and the catch turns that into the install toast.
                        sharingIntent.setPackage("com.whatsapp");
                        startActivity(sharingIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(ShareActivity.this,
                                "Install WhatsApp to share videos.",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        ivutube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isDownload) {
                    Toast.makeText(getApplicationContext(), "Video Preparing in process", Toast.LENGTH_SHORT).show();
                } else {

                    try {
                        MyApplication.getInstance().trackEvent("Sharing", "YouTube", "YouTube sharing clicked");
                        Intent sharingIntent = new Intent(
                                android.content.Intent.ACTION_SEND);
                        sharingIntent.setType("video/mp4");
                        sharingIntent
                                .putExtra(
                                        android.content.Intent.EXTRA_SUBJECT,
                                        "Video Shared by TESTIFY");
                        sharingIntent.putExtra(Intent.EXTRA_STREAM,
                                Uri.parse("file://" + exportPath));
                        sharingIntent.setPackage("com.google.android.youtube");
                        startActivity(sharingIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(ShareActivity.this,
                                "Install YouTube to share videos.",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


        ivtwit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isDownload) {
                    Toast.makeText(getApplicationContext(), "Video Preparing in process", Toast.LENGTH_SHORT).show();
                } else {


                    try {
                        MyApplication.getInstance().trackEvent("Sharing", "Twitter", "Twitter sharing clicked");
                        Intent sharingIntent = new Intent(
                                android.content.Intent.ACTION_SEND);
                        sharingIntent.setType("video/mp4");
                        sharingIntent
                                .putExtra(
                                        android.content.Intent.EXTRA_SUBJECT,
                                        "Video Shared by TESTIFY");
                        sharingIntent.putExtra(Intent.EXTRA_STREAM,
                                Uri.parse("file://" + exportPath));
                        sharingIntent.setPackage("com.twitter.android");
                        startActivity(sharingIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(ShareActivity.this,
                                "Install Twitter to share videos.",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


        ivinsta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isDownload) {
                    Toast.makeText(getApplicationContext(), "Video Preparing in process", Toast.LENGTH_SHORT).show();
                } else {

                    try {
                        MyApplication.getInstance().trackEvent("Sharing", "Instagram", "Instagram sharing clicked");
                        Intent sharingIntent = new Intent(
                                android.content.Intent.ACTION_SEND);
                        sharingIntent.setType("video/mp4");
                        sharingIntent
                                .putExtra(
                                        android.content.Intent.EXTRA_SUBJECT,
                                        "Video Shared by TESTIFY");
                        sharingIntent.putExtra(Intent.EXTRA_STREAM,
                                Uri.parse("file://" + exportPath));
                        sharingIntent.setPackage("com.instagram.android");
                        startActivity(sharingIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(ShareActivity.this,
                                "Install Instagram to share videos.",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Skipping does the same as the back button: it opens MainActivity with "openFragment" set
        // to 2 and finishes, so this screen leaves the back stack.
        ivskip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MyApplication.getInstance().trackEvent("Sharing", "Skip", "Skip or back clicked");
                Intent i = new Intent(ShareActivity.this, MainActivity.class);
                i.putExtra("openFragment", 2);
                startActivity(i);
                finish();
            }
        });


        /*
        Facebook Sharing Code
         */

        bFacebookSelected = false;
        FacebookSdk.sdkInitialize(getApplicationContext());
        FacebookSdk.setIsDebugEnabled(true);
        // The manager is created before the login callback is registered, and onActivityResult
        // forwards to it, so the callback can only fire for results that pass through this
        // activity.
        mCallbackManager = CallbackManager.Factory.create();
        manager = LoginManager.getInstance();
        manager.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                // A successful login sets both flags. The onActivityResult call that delivered
                // this result then sees bFacebookSelected and publishes the video.
                bFacebookShare = true;
                bFacebookSelected = true;
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(ShareActivity.this, "Some error occurred. Please try again.", Toast.LENGTH_SHORT).show();
            }
        });


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The callback manager is fed first because the bFacebookSelected check below relies on
        // the login callback having already run from this call.
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }

        // Share video on facebook!
        if (bFacebookSelected) {
            // Clearing the flag before publishing means one selection leads to one publishVideo
            // call here.
            bFacebookSelected = false;
            publishVideo(exportPath, 0);
        }
    }

    @Override
    public void onBackPressed() {
        // Same exit as the skip button: MainActivity opens with "openFragment" 2 and this activity
        // finishes.
        Intent i = new Intent(this, MainActivity.class);
        i.putExtra("openFragment", 2);
        startActivity(i);
        finish();
    }


    /**
     * Reads NAME, LATITUDE and LONGITUDE in that order into a three-slot array preset to "". A
     * parse error stops at the failing key, so text with only NAME yields the name followed by two
     * empty coordinates.
     */
    private String[] getLocationDATA(String locData) {
        String[] locDATA = {"", "", ""};

        try {
            JSONObject jsonObject = new JSONObject(locData);
            locDATA[0] = jsonObject.getString("NAME");
            locDATA[1] = jsonObject.getString("LATITUDE");
            locDATA[2] = jsonObject.getString("LONGITUDE");
        } catch (Exception er) {
            er.printStackTrace();
        }

        return locDATA;
    }


    /**
     * Without an earlier successful login it asks for publish permission and leaves publishing to
     * the login callback and onActivityResult. Otherwise it marks the selection and publishes at
     * once.
     */
    private void shareOnFb() {

        if (!bFacebookShare) {
            try {
                manager.logInWithPublishPermissions(
                        this,
                        Arrays.asList("publish_actions"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            bFacebookSelected = true;
            // Share video on facebook!
            publishVideo(exportPath, 0);
        }
    }


    /**
     * steps counts attempts already made, and callers pass 0. The share runs through ShareApi
     * without a dialog, and each failure calls this method again with the next step.
     */
    private void publishVideo(final String path, final int steps) {

        // The toast is shown at the start of every attempt, retries included, before any result is
        // known.
        Toast.makeText(ShareActivity.this, "Shared on facebook", Toast.LENGTH_SHORT).show();

        File file = new File(path);
        Uri videoUrl = Uri.fromFile(file);
        ShareVideo video = new ShareVideo.Builder()
                .setLocalUrl(videoUrl)
                .build();
        // The same story text serves as both title and description, next to the local file URI and
        // a fixed content link.
        ShareVideoContent content = new ShareVideoContent.Builder()
                .setVideo(video)
                .setContentTitle(story)
                .setContentDescription(story)
                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.dramevik.app"))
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
                // retry up to 5 times
                if (steps < 5) {
                    // Starting from 0, the errors at steps 0 to 4 each trigger one more call, so
                    // there are at most six attempts in all, and a failure at step 5 ends
                    // silently.
                    publishVideo(path, steps + 1);
                }
            }
        });

    }


    /**
     * Copies the video at a given URL to a new file in exportDir off the main thread. It returns
     * "1" on success or "0" on failure, and onPostExecute reads that string.
     */
    public class DownloadToShare extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Raised here and lowered in onPostExecute, so for the whole copy the share buttons
            // only show their "preparing" toast.
            isDownload = true;
            ringProgressDialog = ProgressDialog.show(ShareActivity.this, "Please wait ...", "Preparing Video ...", true);
            ringProgressDialog.setCancelable(true);
            ringProgressDialog.show();
            // Runs before doInBackground, so exportDir is set and its folders exist by the time
            // the target path is built.
            checkAndCreateFolder();
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            String doData = "0";

            String fileExten = getFileExtn(f_url[0]);
            // The name uses whole seconds plus the URL's extension. At 12345678 ms with ".mp4" it
            // becomes exportDir + "/TEF_12345.mp4", so two copies in the same second share a name.
            exportPath = exportDir + "/TEF_" + String.valueOf(System.currentTimeMillis() / 1000) + fileExten;

            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(f_url[0]);

                Log.d(TAG, "" + url);

                URLConnection connection = url.openConnection();
                connection.connect();

                // The data is read through a second stream opened from the URL, with an 8192-byte
                // buffer.
                input = new BufferedInputStream(url.openStream(), 8192);

                output = new FileOutputStream(exportPath);

                byte data[] = new byte[1024];

                // Copies in chunks of up to 1024 bytes, writing only the count each read returns,
                // until read reports end of stream with -1.
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();

                return "1";

            } catch (Exception e) {
                Log.e(TAG, "Video download failed", e);
            } finally {
                // Both streams go to Utils.closeQuietly on every exit, so a failure partway
                // through the copy still reaches the close calls.
                Utils.closeQuietly(output);
                Utils.closeQuietly(input);
            }

            return doData;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            ringProgressDialog.dismiss();
            isDownload = false;

            // Only "1" starts playback of the local copy, which the preparation listeners then
            // keep looping. Any other result shows the retry toast and leaves the preview empty.
            if (result.equalsIgnoreCase("1")) {
                Uri video = Uri.parse(exportPath);
                VideoViewList.setVideoURI(video);
                VideoViewList.start();
            } else {
                Toast.makeText(ShareActivity.this, "Video could not be prepared. Please try again.", Toast.LENGTH_LONG).show();
            }
        }


    }


    /**
     * Prefers a "testifyDir/Export" folder under external storage when that is mounted, and
     * otherwise uses the app's cache directory. Missing folders are created with mkdirs.
     */
    private void checkAndCreateFolder() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            exportDir = new File(Environment.getExternalStorageDirectory(), "/testifyDir/Export");
        } else {
            exportDir = getCacheDir();
        }

        if (!exportDir.exists()) {
            exportDir.mkdirs();
        }
    }


    private String getFileExtn(String url) {
        // The extension keeps its dot and is taken from the last path segment only: "a/clip.mp4"
        // and "a/clip.mp4?x=1" both give ".mp4". A last segment without a '.' gives "".
        String name = Uri.parse(url).getLastPathSegment();
        // A URL with an empty path has no last segment, so name is null and the extension is "".
        int dot = name == null ? -1 : name.lastIndexOf('.');
        String extn = dot == -1 ? "" : name.substring(dot);
        return extn;
    }


}
