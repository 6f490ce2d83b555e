/*
 * Runs the video editor screen: it copies the chosen video into a Temp working folder, lets the
 * user switch between tool fragments, and turns each edit request into an FFmpeg command run
 * through the libffmpeg wrapper. Edits read the working copy at tempPath, or the backup copy at
 * backup_path, and write to proPath. In most cases a successful output is then renamed over
 * tempPath and the matching fragment is told to refresh, so tempPath carries the edits made so
 * far. Shared editing state lives in static fields, several of them public, such as the mute,
 * audio and sticker flags and the subtitle list. Setup has to finish before any edit: the
 * background copy, proPath and the FFmpeg instance all exist before prePareEditor wires the
 * buttons. Saving and posting hand the working file to CroppingService, VideoSubtitleMergeService
 * or the posting screen, and two broadcast receivers show those services' progress in the UI.
 */
package com.dramevik.app.activities;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.soundcloud.android.crop.Crop;
import com.dramevik.app.MyApplication;
import com.dramevik.app.MyService.CroppingService;
import com.dramevik.app.MyService.VideoSubtitleMergeService;
import com.dramevik.app.R;
import com.dramevik.app.common.ConnectionDetector;
import com.dramevik.app.fragments.AudioReplaceFragment;
import com.dramevik.app.fragments.CenterCropFragment;
import com.dramevik.app.fragments.FfFragment;
import com.dramevik.app.fragments.RotateFragment;
import com.dramevik.app.fragments.SmileyFragment;
import com.dramevik.app.fragments.SubFragment;
import com.dramevik.app.fragments.TrimFragment;
import com.dramevik.app.utils.Utils;
import com.dramevik.app.vtool.SubtitleDetail;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoProcess extends AppCompatActivity implements View.OnClickListener, MediaScannerConnection.OnScanCompletedListener {
    final String TAG = VideoProcess.class.getSimpleName();
    /**
     * Subtitle entries for the current video. prePareEditor replaces it with an empty list, and it
     * is cleared on undo and when the user proceeds past an unapplied edit. Any entry with
     * non-empty text makes saving go through the merge service.
     */
    public static List<SubtitleDetail> subDetail;
    /**
     * Working folder testifyDir/Temp under external storage, set by createTempDir and
     * createTempVideo; every temporary file made here lives in it.
     */
    public static File tempDir = null;
    /**
     * Second copy of the working video, made by createTempVideo from tempPath. The audio effect
     * cases, the filter case and the sticker crop stage read from it instead of tempPath.
     */
    public static String backup_path = "";
    /**
     * Path of the working copy that most commands read; successful outputs are renamed onto it.
     */
    public static String tempPath = "";
    public static boolean isMuted = false;
    /**
     * Set by the audio effect cases. While true, switching tools repoints tempPath at backup_path
     * before the new fragment receives its path.
     */
    public static boolean isAudioEdit = false;
    public static Boolean isGallery = false, isCam = false;
    public static String isFrontCam = "0";
    public static String video_id = "";
    /**
     * Set together with isMuted by the mute command and cleared with it on undo; while true, the
     * speed commands drop audio instead of filtering it.
     */
    public static Boolean audioMute = false;
    /**
     * When true, switching tools first asks whether to drop the unapplied edit; the Proceed
     * Anyways button clears it.
     */
    public static boolean warning = false;
    /**
     * Mirrors the EXTRA_EXTRA flag of the subtitle merge broadcast.
     */
    public static Boolean blockAPPLY = false;
    /**
     * Audio input for the replace command (case 5); emptied as soon as that command array is
     * built.
     */
    public static String audioFileUrl = "";
    public static int aDuration = 0;
    /**
     * When true, the next sticker overlay shows only between stickerStartTime and stickerEndTime;
     * it is cleared once that overlay command is built.
     */
    public static Boolean sticketTimerSelected = false;
    public static Boolean isAudio = false;
    /**
     * audioFile is where the audio extraction cases write; audioFile1 is the audio input of the
     * swap command, case 121.
     */
    public static String audioFile = "", audioFile1 = "";
    /**
     * Path of the video handed in by the intent; the working copies are made from it, and rotate
     * case 31 reads it directly.
     */
    public static String videopath;
    public static int stickerStartTime, stickerEndTime;
    static MediaMetadataRetriever metadataRetriever;
    static Context context;
    static int videoLength = 0;
    /**
     * fragmentType keeps the last edit type for the refresh after it finishes. buttonObjectID is
     * the id of the tool whose fragment is shown, and tempObjectID holds a tool tapped while a
     * warning was pending.
     */
    static int fragmentType = 4, buttonObjectID = 0, tempObjectID = 0;
    private static FFmpeg fFmpeg;

    /**
     * Set to 10 by the filter case. From then on duration checks and posting read proPath rather
     * than tempPath, and finished commands are no longer renamed onto tempPath. Nothing in this
     * class sets it back.
     */
    static int check = 0;
    /**
     * True when the source path contains DCIM or testifyDir; the sticker overlay then applies
     * transpose=1 before the overlay.
     */
    static Boolean isTransposable = false;
    static Boolean delayThread = false;
    /**
     * stepSticker is the stage of the sticker chain (0 crop, 1 overlay, higher finish); progress
     * counts that chain's FFmpeg progress lines.
     */
    static int stepSticker = 0,
            progress = 0;//FOR STICKER
    static ImageView edit_expand,
            save_edited_file;
    static ProgressDialog pDialog, waitProgress;
    /**
     * Sticker image path and overlay position, kept from invokeEditorOperation for the overlay
     * stage, which runs in a later callback.
     */
    static String pOne, pTwo;
    /**
     * Intent for CroppingService, created in onCreate and given the videopath extra just before
     * each start.
     */
    Intent intentCrop;
    /**
     * Read only by progPercentage: percProg is the latest percentage, tempPerc the value before
     * it, and tempProg the fallback when the division fails.
     */
    int percProg = 0, tempProg, tempPerc = 0;
    private boolean doubleBackToExitPressedOnce;
    Boolean havingSubtitle = false;
    /**
     * Progress counter shared by the FFmpeg handlers. Each progress line adds one until it reaches
     * 95; it then drops back to 12 and climbs again, so the bar loops rather than tracking real
     * progress.
     */
    int count = 0;
    ImageView edit_cut,
            edit_dubs,
            edit_smiley,
            edit_fast_slow,
            edit_video_filter,
            edit_subt,
            edit_rota;
    SubtitleMergeReceiver subtitleMergeReceiver;
    CroppingReceiver croppingReceiver;
    ProgressDialog mProgressDialog;
    SharedPreferences prefs1;
    FragmentTransaction transaction;
    AudioReplaceFragment audioReplaceFragment;
    SubFragment subFragment;
    TrimFragment trimFragment;
    FfFragment ffFragment;
    CenterCropFragment centerCropFragment;
    RotateFragment rotateFragment;
    SmileyFragment smileyFragment;
    InterstitialAd mInterstitialAd;
    /**
     * Set by Save & Exit, so the save flow finishes the activity after its work is started or
     * refused.
     */
    Boolean saveNexit = false;

    /**
     * Remaining double-speed passes for fast forward; preNameFile counts it down and
     * ultraFastForwarding stops at 0.
     */
    int fsnoOfTimes = 1;
    Handler myWaitHandler = new Handler(Looper.getMainLooper());
    int inpp = 0;
    /**
     * Size in bytes of the working copy, taken at the start of each edit; progPercentage divides
     * by it.
     */
    long vLength;
    SharedPreferences.Editor editor;
    private static ProgressDialog progressDialog;
    ProgressDialog progDialog;

    /**
     * proPath is the one FFmpeg output path. Every command reuses it, because the previous output
     * has either been renamed onto tempPath or deleted. temp_backup is the undo snapshot.
     */
    private static String proPath = "", temp_backup = "";
    /**
     * exportEnable is true while the merge service reports an export running, and then save and
     * post only show a blocking dialog. isUPLOAD picks upload or export wording for those dialogs.
     */
    static Boolean exportEnable = false, isUPLOAD = false;
    private static Boolean isProcessing = false, subTitleAdded = false;
    /**
     * Starts true and is set false once the working files go to a service or the posting screen,
     * so Exit does not delete a folder that is still being read.
     */
    private Boolean deleteTempFolder = true;
    private boolean subTitleIconClicked;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on the UI thread.
     */
    private Handler waitHandler = new Handler();

    /*All Onclick Listener*/
    private View.OnClickListener actionMenuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String ssid;

            // Top bar and save actions. While exportEnable is true, every action except close only
            // shows a blocking dialog.
            switch (v.getId()) {
                case R.id.edit_close:
                    showCloseInterruptDialog();
                    break;

                // Post goes straight to the posting check, which enforces the 60 second limit.
                case R.id.post_video:
                    if (!exportEnable) {
                        postingValidationCheckPost();
                        deleteTempFolder = false;
                    } else
                        showAlertDialogVideo(4);
                    break;

                case R.id.tv_post_video:
                    // The stored user id is read only to tag the tracking event sent when posting
                    // is blocked.
                    prefs1 = PreferenceManager.getDefaultSharedPreferences(VideoProcess.this);
                    ssid = prefs1.getString("id", "");

                    if (!exportEnable) {
                        // Chat flow: there is no posting screen. The result goes to
                        // CroppingService alone, and only if it is at most 60 whole seconds long.
                        if (Utils.isFromChat) {
                            if (getMediaDuration() <= 60) {
                                // After the filter case the latest result is at proPath, not
                                // tempPath.
                                if (check == 10)
                                    intentCrop.putExtra("videopath", proPath);
                                else
                                    intentCrop.putExtra("videopath", tempPath);

                                startService(intentCrop);
                                // The service now reads the working file, so closing must not
                                // delete the folder.
                                deleteTempFolder = false;

                            } else
                                showAlertDialogVideo(0);

                        } else {
                            // With the subtitle tool open and its apply button not pressed, the
                            // user confirms first, so unapplied subtitles are not dropped without
                            // notice.
                            if (getSubTitleIconClickedStatus()) {
                                if (SubFragment.getAppliedClickedStatus()) {
                                    postingValidationCheckPost();
                                    deleteTempFolder = false;
                                } else {

                                    AlertDialog.Builder builder = new AlertDialog.Builder(VideoProcess.this);
                                    builder.setMessage("Press the apply button to apply your changes");
                                    builder.setPositiveButton("Proceed Anyways", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            postingValidationCheckPost();
                                            deleteTempFolder = false;
                                        }
                                    });

                                    builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    });

                                    AlertDialog dialog = builder.create();
                                    dialog.show();
                                }
                            } else {
                                postingValidationCheckPost();
                                deleteTempFolder = false;
                            }
                        }
                    } else {
                        MyApplication.getInstance().trackEvent("VideoProcess", "Editor", "Next" + ssid);
                        showAlertDialogVideo(4);
                    }
                    break;

                // Save: the export runs when the interstitial closes, or at once when no ad is
                // loaded.
                case R.id.save_edited_file:
                    prefs1 = PreferenceManager.getDefaultSharedPreferences(VideoProcess.this);
                    ssid = prefs1.getString("id", "");

                    MyApplication.getInstance().trackEvent("VideoProcess", "Editor", "SAVE" + ssid);

                    if (!exportEnable) {
                        ConnectionDetector cn = new ConnectionDetector(VideoProcess.this);
                        final Boolean isInternet = cn.isConnectingToInternet();

                        final boolean adLoaded = mInterstitialAd.isLoaded();
                        if (adLoaded)
                            mInterstitialAd.show();

                        // Subtitles or a sticker name need the merge service. It runs only with
                        // internet access and receives save type 1, the URL-encoded subtitle JSON
                        // and the working path. A plain video is copied to the export folder
                        // instead and handed to the media scanner so galleries list it.
                        AdListener saveListener = new AdListener() {
                            @Override
                            public void onAdClosed() {
                                // Code to be executed when the interstitial ad is closed.
                                if (checkForSubtitle() || !Utils.stickerName.equalsIgnoreCase("")) {
                                    if (isInternet) {
                                        deleteTempFolder = false;
                                        Intent serviceIntent = new Intent(VideoProcess.this, VideoSubtitleMergeService.class);
                                        serviceIntent.putExtra("saveTYPE", 1);
                                        // An empty string is passed when no subtitle has text, for
                                        // example when only a sticker is set.
                                        serviceIntent.putExtra("Subtitle", subtitleAsJSONString());
                                        serviceIntent.putExtra("videoPath", tempPath);

                                        startService(serviceIntent);
                                        Toast.makeText(VideoProcess.this, R.string.just_save, Toast.LENGTH_LONG).show();
                                    } else
                                        Toast.makeText(VideoProcess.this, R.string.noInternet, Toast.LENGTH_LONG).show();
                                } else {
                                    File file = Utils.saveFiletoExport(tempPath);
                                    // A null result from the export copy is reported as not saved.
                                    if (file != null) {
                                        updateMedia(file.toString());
                                        Toast.makeText(VideoProcess.this, "Video saved in testifyDir Export folder", Toast.LENGTH_LONG).show();
                                    } else
                                        Toast.makeText(VideoProcess.this, "Video could not be saved", Toast.LENGTH_LONG).show();
                                }
                                // Save & Exit ends here, after the save was started or refused.
                                if (saveNexit) finish();

                                // Loads the next ad so a later save can show one.
                                requestNewInterstitial();
                            }
                        };
                        mInterstitialAd.setAdListener(saveListener);
                        // With no ad to wait for, the save work runs right away on this thread.
                        if (!adLoaded)
                            saveListener.onAdClosed();
                    } else
                        showAlertDialogVideo(3);
                    break;
            }
        }
    };


    /**
     * Reads the intent extras, shows the preparing dialog, schedules the background copy and
     * registers both service receivers; onDestroy unregisters the same two.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_process);

        context = this;

        Utils.setParticipateStatus(false);
        // Clears any sticker name left from an earlier session, because save checks it to decide
        // whether the merge service is needed.
        Utils.stickerName = "";
        videopath = getIntent().getStringExtra("videoPath");
        isTransposable = getIsTransposable(videopath);

        try {
            video_id = getIntent().getStringExtra("video_id");
        } catch (Exception e) {
            video_id = "";
            e.printStackTrace();
        }
        try {
            isGallery = getIntent().getBooleanExtra("isGallery", false);
        } catch (Exception e) {
        }
        try {
            isCam = getIntent().getBooleanExtra("isCam", false);
        } catch (Exception e) {
        }
        try {
            isCam = getIntent().getBooleanExtra("isCam", false);
        } catch (Exception e) {
        }
        try {
            // getStringExtra gives null when the extra is absent, so isFrontCam can end up null.
            isFrontCam = getIntent().getStringExtra("isFrontCam");
        } catch (Exception e) {
        }
        // Horizontal 0 to 100 dialog shared by all FFmpeg edits; it cannot be cancelled while a
        // command runs.
        progressDialog = new ProgressDialog(VideoProcess.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(getResources().getString(R.string.process_msg));
        progressDialog.setCancelable(false);
        showProgressDialog();
        if (pDialog != null) {
            pDialog = null;
        }
        pDialog = new ProgressDialog(VideoProcess.this);
        // The copy starts from waitRunnable; until prePareEditor runs, no editor button has a
        // listener.
        waitHandler.postDelayed(waitRunnable, 300);

        /**************
         * IntentFilter creation for BROADCAST UPDATE
         ***************/
        croppingReceiver = new CroppingReceiver();
        // This action string has to match the broadcast CroppingService sends; the receiver shows
        // or hides mProgressDialog.
        IntentFilter intentFilter_update1 = new IntentFilter("com.dramevik.app.MyService.CroppingService");
        intentFilter_update1.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(croppingReceiver, intentFilter_update1);
        intentCrop = new Intent(this, CroppingService.class);

        if (mProgressDialog != null) {
            mProgressDialog = null;
        }
        mProgressDialog = new ProgressDialog(this);

        /**************
         * IntentFilter creation for BROADCAST UPDATE
         ***************/
        subtitleMergeReceiver = new SubtitleMergeReceiver();
        // This action string has to match the broadcast the merge service sends; the receiver
        // toggles exportEnable and blockAPPLY.
        IntentFilter intentFilter_update = new IntentFilter("com.dramevik.app.MyService.VideoSubtitleMergeService");
        intentFilter_update.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(subtitleMergeReceiver, intentFilter_update);

        // Preloads an interstitial for the save flow; save checks isLoaded before showing it.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        requestNewInterstitial();
    }

    /**
     * Called at start and after each save, because an interstitial that has been shown needs a new
     * load.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Spinner shown from onCreate until prePareEditor dismisses it.
     */
    private void showProgressDialog() {
        progDialog = new ProgressDialog(VideoProcess.this);
        progDialog.setMessage("Preparing your video...");
        progDialog.setCancelable(false);
        progDialog.show();
    }

    /**
     * Runs once on the main thread. It moves the file copying to a plain thread, then hands the UI
     * setup back to waitHandler.
     */
    private Runnable waitRunnable = new Runnable() {
        @Override
        public void run() {
            waitHandler.removeCallbacks(waitRunnable);
            progDialog.setProgress(20);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Order matters: createTempDir sets tempPath, which createTempVideo copies and
                    // getTempFileName uses for its folder.
                    createTempDir();
                    createTempVideo();

                    proPath = getTempFileName(new File(tempPath));
                    waitHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The user may leave during the copy, so the views are not built on a
                            // finishing or destroyed activity. isDestroyed exists only from API
                            // 17.
                            if (isFinishing() || (Build.VERSION.SDK_INT >= 17 && isDestroyed()))
                                return;
                            try {
                                // setDataSource in prePareEditor throws IllegalArgumentException
                                // when the copied file cannot be opened, and the screen then
                                // closes with a message.
                                prePareEditor();
                            }catch (IllegalArgumentException ie){
                                Toast.makeText(VideoProcess.this,"Video Doesn't exist. Please choose another video.",Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }
                    });
                }
            }).start();
        }
    };

    private void dismissProgressDialog() {
        if (progDialog != null && progDialog.isShowing()) {
            progDialog.dismiss();
        }
    }

    /**
     * Wires every button, creates one instance of each tool fragment, shows the crop fragment
     * first, snapshots the working copy for undo and reads its length. It has to run on the UI
     * thread after tempPath exists.
     */
    private void prePareEditor() throws IllegalArgumentException{
        subDetail = new ArrayList<>();
        findViewById(R.id.edit_close).setOnClickListener(actionMenuListener);
        findViewById(R.id.post_video).setOnClickListener(actionMenuListener);
        findViewById(R.id.tv_post_video).setOnClickListener(actionMenuListener);
        Utils.appfont((TextView) findViewById(R.id.tv_post_video), VideoProcess.this);

        edit_expand = (ImageView) findViewById(R.id.edit_expand);
        edit_rota = (ImageView) findViewById(R.id.edit_rota);
        edit_smiley = (ImageView) findViewById(R.id.edit_smiley);
        edit_subt = (ImageView) findViewById(R.id.edit_subt);
        edit_fast_slow = (ImageView) findViewById(R.id.edit_fast_slow);
        edit_cut = (ImageView) findViewById(R.id.edit_cut);
        edit_dubs = (ImageView) findViewById(R.id.edit_dubs);
        save_edited_file = (ImageView) findViewById(R.id.save_edited_file);

        edit_expand.setOnClickListener(this);
        edit_smiley.setOnClickListener(this);
        edit_rota.setOnClickListener(this);
        edit_subt.setOnClickListener(this);
        edit_fast_slow.setOnClickListener(this);
        edit_cut.setOnClickListener(this);
        edit_dubs.setOnClickListener(this);
        save_edited_file.setOnClickListener(actionMenuListener);
        subFragment = new SubFragment();
        trimFragment = new TrimFragment();
        rotateFragment = new RotateFragment();//3
        ffFragment = new FfFragment();
        smileyFragment = new SmileyFragment();//6
        centerCropFragment = new CenterCropFragment();//4
        audioReplaceFragment = new AudioReplaceFragment();//5

        Bundle bundle = new Bundle();
        bundle.putString("videoPath", tempPath);
        centerCropFragment.setArguments(bundle);
        transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_layout, centerCropFragment);
        // commitAllowingStateLoss, because this runs from a posted callback that can arrive after
        // the activity saved its state, and a plain commit throws then.
        transaction.commitAllowingStateLoss();

        // Marks the crop tool as current, so tapping it again does nothing.
        buttonObjectID = edit_expand.getId();
        // The undo snapshot is taken of the untouched copy, before any edit.
        createCopyForUndo();

        metadataRetriever = new MediaMetadataRetriever();
        metadataRetriever.setDataSource(this, Uri.parse(tempPath));
        // Duration metadata is in milliseconds; dividing by 1000 keeps whole seconds, so 12500 ms
        // gives 12.
        videoLength = (int) (Long.parseLong(metadataRetriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000);

        // fFmpeg has to be set before any invokeEditorOperation call, because every command path
        // uses it.
        fFmpeg = FFmpeg.getInstance(this);

        dismissProgressDialog();
    }

    /**
     * Three-way close prompt: save and then exit, exit and delete the working folder, or stay.
     */
    private void showCloseInterruptDialog() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setMessage(R.string.exit_warning);
        alertDialog.setPositiveButton("Save & Exit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                saveNexit = true;
                // Reuses the save button's handler, which finishes the activity because saveNexit
                // is now true.
                save_edited_file.performClick();
                dialog.cancel();
            }
        });

        alertDialog.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // deleteGarbage keeps the folder if a service or the posting screen was already
                // given files.
                deleteGarbage();
                finish();
            }
        });

        alertDialog.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    /**
     * True as soon as any subtitle entry has non-empty text; a null or empty list gives false.
     */
    private Boolean checkForSubtitle() {
        Boolean havingSubtitle = false;

        if (subDetail != null && subDetail.size() > 0) {
            for (int i = 0; i < subDetail.size(); i++)
                if (!"".equals(subDetail.get(i).getSubString())) havingSubtitle = true;
        }
        return havingSubtitle;
    }

    /**
     * Builds the JSON array the merge service reads, with start, end and title for each entry,
     * then URL-encodes it. Returns an empty string when the list is empty or every title is empty.
     */
    private String subtitleAsJSONString() {
        List<SubtitleDetail> subtitleDetails = subDetail;
        String subtitleString = "";
        Boolean aBoolean = false;

        if (subtitleDetails.size() > 0) {
            JSONArray jsonArray = new JSONArray();

            for (int i = 0; i < subtitleDetails.size(); i++) {
                JSONObject jsonObject = new JSONObject();

                // The first entry's times are divided by 1000 and later entries' by 1000000, so
                // 4000 in the first entry and 4000000 in the second both become 4.
                int divider = 1000;
                if (i > 0) divider = 1000000;

                try {
                    jsonObject.put("start", subtitleDetails.get(i).getStartTime() / divider);
                    jsonObject.put("end", subtitleDetails.get(i).getEndTime() / divider);
                    jsonObject.put("title", subtitleDetails.get(i).getSubString());
                    if (!"".equals(subtitleDetails.get(i).getSubString())) aBoolean = true;
                    jsonArray.put(jsonObject);

                } catch (JSONException je) {
                    Log.e(TAG, String.valueOf(je.getMessage()));
                }
            }

            if (jsonArray.length() > 0 && aBoolean) {
                subtitleString = jsonArray.toString();
                try {
                    // URL-encoding turns the quotes, brackets and spaces of the JSON into percent
                    // and plus forms.
                    subtitleString = URLEncoder.encode(subtitleString, "UTF-8");
                } catch (UnsupportedEncodingException uex) {
                    uex.printStackTrace();
                }
            }
        }
        return subtitleString;
    }


    /**
     * Tool bar handler. It refuses trim for clips under 2 seconds and subtitles without internet,
     * ignores the tool already shown, and defers to showWarning while an edit is pending.
     * Otherwise it resets all icons, highlights the chosen one and swaps in that tool's fragment.
     */
    @Override
    public void onClick(View v) {
        // getMediaDuration rounds down, so a 2.9 second clip counts as 2 and can be trimmed, while
        // a 1.9 second clip counts as 1 and cannot.
        if (v.getId() == edit_cut.getId() && getMediaDuration() < 2) {
            showAlertDialogVideo(1);
        }else if(v.getId() == edit_subt.getId() && !isInternetAvailable()){
            showAlertDialogVideo(2);
        }
        else {
            if (buttonObjectID != v.getId()) {
                if (warning) {
                    // Remembered so that Proceed Anyways can replay this click.
                    tempObjectID = v.getId();
                    showWarning();
                } else {
                    buttonObjectID = v.getId();
                    inValidateActionButton();
                    Fragment fragment = new Fragment();
                    switch (v.getId()) {
                        case R.id.edit_expand:
                            isAudioEdit = false;
                            // The crop and sticker tools refresh backup_path from the current
                            // working copy in the background; the sticker crop stage reads that
                            // backup.
                            new createtempvideo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            fragment = centerCropFragment;
                            setSubTitleIconClickedStatus(false);
                            edit_expand.setImageResource(R.drawable.volume);

                            break;

                        case R.id.edit_cut:
                            fragment = trimFragment;
                            setSubTitleIconClickedStatus(false);
                            edit_cut.setImageResource(R.drawable.edi_cut);

                            break;

                        case R.id.edit_rota:
                            fragment = rotateFragment;
                            setSubTitleIconClickedStatus(false);
                            edit_rota.setImageResource(R.drawable.edi_rot);

                            break;

                        case R.id.edit_subt:
                            fragment = subFragment;
                            setSubTitleIconClickedStatus(true);
                            edit_subt.setImageResource(R.drawable.edi_sub);

                            break;

                        case R.id.edit_fast_slow:
                            fragment = ffFragment;
                            setSubTitleIconClickedStatus(false);
                            edit_fast_slow.setImageResource(R.drawable.edi_ff);
                            break;

                        case R.id.edit_smiley:
                            new createtempvideo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            fragment = smileyFragment;
                            setSubTitleIconClickedStatus(false);
                            edit_smiley.setImageResource(R.drawable.selected_smiley_ico);

                            break;

                        case R.id.edit_dubs:
                            fragment = audioReplaceFragment;
                            setSubTitleIconClickedStatus(false);
                            edit_dubs.setImageResource(R.drawable.am_selected);
                            break;

                        default:
                            setSubTitleIconClickedStatus(false);
                            break;
                    }
                    // After an audio effect tempPath itself is repointed to backup_path, so later
                    // edits and renames use that file.
                    if (isAudioEdit) tempPath = backup_path;
                    Bundle bundle = new Bundle();
                    bundle.putString("videoPath", tempPath);
                    fragment.setArguments(bundle);
                    transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.frame_layout, fragment);
                    // A plain commit here, because this runs from a user tap while the activity is
                    // active.
                    transaction.commit();
                }
            }
        }
    }

    private boolean isInternetAvailable(){
        ConnectionDetector cn2 = new ConnectionDetector(this);
        return cn2.isConnectingToInternet();
    }

    /*Show Progress Dialog*/
    private void showProgress() {
        // Restarts the shared dialog at 10 of 100; the execution handlers then move it.
        progressDialog.setMax(100);
        progressDialog.setProgress(10);

        progressDialog.setIndeterminate(false);
        progressDialog.setMessage("Processing, please wait ...");
        progressDialog.show();

    }

    /**
     * Public entry point for every edit: type picks the FFmpeg command, and param_one and
     * param_two carry its values. It records the type for the later fragment refresh and the file
     * size for progPercentage, shows the progress dialog, then starts the command without waiting.
     * The result is handled in the handler's onFinish.
     */
    public void invokeEditorOperation(int type, String param_one, String param_two) {
        String[] command = {};
        fragmentType = type;
        try {
            File file = new File(tempPath);
            vLength = file.length();
        } catch (Exception er) {
            er.printStackTrace();
        }

        // A param_one of "9" keeps the dialog hidden; otherwise it is shown only if it is not
        // already up.
        if (!param_one.equalsIgnoreCase("9")) {
            if (!progressDialog.isShowing()) {
                showProgress();
                isProcessing = true;
            }
        }

        String s;

        switch (type) {
            case 0: //----------------Trim : 0-------------------------------

                // Trim: seeks to param_one, keeps param_two of duration and copies the streams
                // without re-encoding.
                command = new String[]{"-ss", param_one, "-i", tempPath, "-t", param_two, "-c", "copy", proPath};

                loadBinary();
                execFFmpegBinary(command);
                break;

            case 1:  //----------------Fast Slow TWO TYPES  1-------------------------------

                // param_two multiplies the timestamps. Above 1.0 one command slows the clip: 2.0
                // gives setpts=2.0*PTS and atempo=0.5, so the sound keeps pace. 1.0 or less takes
                // the multi-pass fast path.
                if (Double.parseDouble(param_two) > 1.0) {

                    // After a mute there is no audio stream for a [0:a] filter to use, so -an
                    // drops audio instead.
                    if (audioMute) {
                        command = new String[]{"-i", tempPath, "-vf", "setpts=" + param_two + "*PTS", "-an", proPath};
                    } else {
                        command = new String[]{"-y", "-i", tempPath, "-strict", "experimental", "-filter_complex", "[0:v]setpts=" + param_two + "*PTS[v];[0:a]atempo=" + Math.abs(1.0 / Double.parseDouble(param_two)) + "[a]",
                                "-map", "[v]", "-map", "[a]", "-r", "25", "-vcodec", "libx264", "-preset", "ultrafast", "-crf", "22", "-ab", "48000", "-ac", "2", "-ar", "22050", "-b", "512k", "-strict", "-2", proPath};
                    }
                    loadBinary();
                    execFFmpegBinary(command);
                } else {
                    // 0.5, 0.66 and 0.83 map to 1, 2 and 3 double-speed passes. Any other value
                    // gives 0 passes, which only closes the dialog and refreshes.
                    fsnoOfTimes = fsNoOfOperation(param_two);
                    ultraFastForwarding();
                }
                break;

            case 3: //----------------ROTATE

                // Rotates by transpose=param_one and re-encodes the video with mpeg4.
                command = new String[]{"-y", "-i", tempPath, "-strict", "experimental", "-vf", "transpose=" + param_one, "-r", "25", "-vcodec", "mpeg4", "-ab", "48000", "-ac", "5", "-ar", "22050", "-b", "512k", proPath};

                loadBinary();
                execFFmpegBinary(command);
                break;

            case 4: //----------------MUTE Audio ---------------------

                // A stream copy with -an removes the audio without re-encoding; the two flags make
                // later speed edits skip audio too.
                command = new String[]{"-i", tempPath, "-c", "copy", "-an", proPath};

                audioMute = true;
                isMuted = true;

                loadBinary();
                execFFmpegBinary(command);

                break;

            case 5:  //----------------AUDIO REPLACE

                command = new String[]{"-y", "-i", tempPath, "-i", audioFileUrl, "-strict", "experimental", "-map", "0:v", "-map", "1:a", "-r", "25", "-vcodec", "libx264", "-preset", "ultrafast", "-crf", "22", "-ab", "48000", "-ac", "2", "-ar", "22050", "-b", "512k", "-strict", "-2", "-shortest", proPath};

                // The command array already holds the path, so clearing the field does not change
                // this run.
                audioFileUrl = ""; //Resetting Variable

                loadBinary();
                execFFmpegBinary(command);
                break;

            // The sticker burn runs as its own chain of commands in stickerBurnAndControl, which
            // reads pOne and pTwo in later calls.
            case 6:
                pOne = param_one;
                pTwo = param_two;
                stickerBurnAndControl();
                break;


            case 7:

                // Cases 7, 8 and 9 filter the audio of backup_path rather than tempPath, and set
                // isAudioEdit so the next tool switch moves tempPath to the backup.
                isAudioEdit = true;
                isAudio = false;

                command = new String[]{"-y", "-i", backup_path, "-strict", "experimental", "-filter_complex", "aecho=0.8:0.9:1000|1800:0.3|0.25", "-r", "25", "-vcodec", "libx264", "-preset", "ultrafast", "-crf", "22", "-ab", "48000", "-ac", "2", "-ar", "22050", "-b", "512k", "-strict", "-2", proPath};

                loadBinary();
                execFFmpegBinary(command);
                break;

            case 8:

                isAudioEdit = true;
                isAudio = false;


                command = new String[]{"-y", "-i", backup_path, "-strict", "experimental", "-filter_complex", "aecho=0.8:0.9:150:0.3", "-r", "25", "-vcodec", "libx264", "-preset", "ultrafast", "-crf", "22", "-ab", "48000", "-ac", "2", "-ar", "22050", "-b", "512k", "-strict", "-2", proPath};

                loadBinary();
                execFFmpegBinary(command);
                break;

            case 9:

                isAudioEdit = true;
                isAudio = false;

                command = new String[]{"-y", "-i", backup_path, "-strict", "experimental", "-filter_complex", "aphaser=in_gain=0.4:out_gain=0.75:delay=5.0:decay=0.7:speed=1:type=t", "-r", "25", "-vcodec", "libx264", "-preset", "ultrafast", "-crf", "22", "-ab", "48000", "-ac", "2", "-ar", "22050", "-b", "512k", "-strict", "-2", proPath};

                loadBinary();
                execFFmpegBinary(command);
                break;

            case 10:
                // Once set, later results stay at proPath; see check.
                check = 10;

                command = new String[]{};

                Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));

                // Only "vintage" builds and runs a command, overlaying an image file on the backup
                // copy; any other name runs nothing.
                s = param_one.toLowerCase().trim();

                switch (s) {
                    case "vintage":
                        command = new String[]{"-y", "-i", backup_path, "-strict", "experimental", "-i", "/sdcard/hmm.png", "-filter_complex", "'overlay'", "-strict", "-2", proPath};
                        loadBinary();
                        execFFmpegBinary(command);
                        break;
                }
                break;

            case 12:

                // Cases 12 to 15 each extract the backup copy's audio to a new .wav named by
                // getTempAudioFileName; isAudio makes onFinish leave tempPath alone.
                isAudioEdit = true;
                isAudio = true;

                audioFile = getTempAudioFileName(new File(tempPath));

                command = new String[]{"-y", "-i", backup_path, audioFile};

                loadBinary();
                execFFmpegBinary(command);
                break;

            case 13:

                isAudioEdit = true;
                isAudio = true;

                audioFile = getTempAudioFileName(new File(tempPath));

                command = new String[]{"-y", "-i", backup_path, audioFile};

                loadBinary();
                execFFmpegBinary(command);
                break;


            case 14:

                isAudioEdit = true;
                isAudio = true;

                audioFile = getTempAudioFileName(new File(tempPath));

                command = new String[]{"-y", "-i", backup_path, audioFile};

                loadBinary();
                execFFmpegBinary(command);
                break;


            case 15:

                isAudioEdit = true;
                isAudio = true;

                audioFile = getTempAudioFileName(new File(tempPath));

                command = new String[]{"-y", "-i", backup_path, audioFile};

                loadBinary();
                execFFmpegBinary(command);
                break;


            case 31:

                // Unlike case 3, this reads the intent's original file, so earlier edits to the
                // working copy are not in the result.
                command = new String[]{"-y", "-i", videopath, "-strict", "experimental", "-vf", "transpose=" + param_one, "-r", "25", "-vcodec", "mpeg4", "-ab", "48000", "-ac", "5", "-ar", "22050", "-b", "512k", proPath};

                loadBinary();
                execFFmpegBinary(command);


                break;
            case 33:
                // Two 90 degree transposes in the same direction turn the video 180 degrees.
                command = new String[]{"-y", "-i", tempPath, "-strict", "experimental", "-vf", "transpose=2,transpose=2", "-r", "25", "-vcodec", "mpeg4", "-ab", "48000", "-ac", "5", "-ar", "22050", "-b", "512k", proPath};
                loadBinary();
                execFFmpegBinary(command);
                break;

            case 121:

                isAudioEdit = true;
                isAudio = false;

                // Swaps the backup video's audio for audioFile1; -shortest ends the output at the
                // shorter of the two streams.
                command = new String[]{"-y", "-i", backup_path, "-i", audioFile1, "-strict", "experimental", "-map", "0:v", "-map", "1:a", "-r", "25", "-vcodec", "libx264", "-preset", "ultrafast", "-crf", "22", "-ab", "48000", "-ac", "2", "-ar", "22050", "-b", "512k", "-strict", "-2", "-shortest", proPath};

                audioFile1 = "";

                loadBinary();
                execFFmpegBinary(command);
                break;
        }

    }

    /**
     * Maps the chosen fast speed to a number of halving passes: 0.5 gives 1, 0.66 gives 2, 0.83
     * gives 3 and anything else 0. Each pass doubles the speed, so 2 passes play 4 times as fast.
     */
    private int fsNoOfOperation(String iter) {
        int iteration = 0;
        switch (iter) {
            case "0.5":
                iteration = 1;
                break;
            case "0.66":
                iteration = 2;
                break;
            case "0.83":
                iteration = 3;
                break;
        }
        return iteration;
    }

    //----------------------------------load binary files ----------------------
    private void loadBinary() {
        // Asks the wrapper to load its binary before each command; an unsupported device only logs
        // the exception, and onFailure does nothing.
        try {
            fFmpeg.loadBinary(new LoadBinaryResponseHandler() {

                @Override
                public void onFailure() {

                }
            });
        } catch (FFmpegNotSupportedException fns) {
            fns.printStackTrace();
        }
    }

    //---------------------------EXECUTE BINARY ----------------------------------
    private void execFFmpegBinary(final String[] command) {
        // Runs an argument-array command. If a command is already running, the wrapper throws
        // FFmpegCommandAlreadyRunningException, which is caught, and the new command does not run.
        try {
            fFmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                // Set per command so that onFinish can tell success from failure.
                private boolean failed = false;

                @Override
                public void onFailure(String s) {
                    Log.e("onFailure", s);
                    failed = true;
                }

                @Override
                public void onSuccess(String s) {
                    Log.e("onSuccess", s);

                }

                @Override
                public void onProgress(String s) {
                    Log.e("onProgress", s);
                    if (count == 95)
                        count = 12;
                    else {
                        count++;
                        progressDialog.setProgress(count);
                    }

                }

                @Override
                public void onStart() {
                    Log.e("onStart", "start");
                }

                @Override
                public void onFinish() {
                    Log.e("onFinish", "Finish");

                    // onFinish runs after either outcome, so closing the dialog and clearing
                    // isProcessing here covers both.
                    progressDialog.setProgress(0);
                    progressDialog.dismiss();
                    isProcessing = false;


                    // With check at 10, or during an audio extraction, the output stays where it
                    // was written. Otherwise a failure removes the partial output and a success
                    // replaces tempPath.
                    if (check != 10 && !isAudio) {
                        if (failed)
                            new File(proPath).delete();
                        else
                            reNameFile();
                    }
                    // Reset so that the next command renames its result again.
                    isAudio = false;
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
        }
    }

    /**
     * Like execFFmpegBinary, but for a single-string command. Its onFinish only logs, so nothing
     * is renamed, the dialog stays open and no fragment is refreshed.
     */
    private void AudioexecFFmpegBinary(final String command) {
        try {
            fFmpeg.execute(command, new ExecuteBinaryResponseHandler() {

                @Override
                public void onFailure(String s) {
                    Log.e("onFailure", s);
                }

                @Override
                public void onSuccess(String s) {
                    Log.e("onSuccess", s);

                }

                @Override
                public void onProgress(String s) {
                    Log.e("onProgress", s);
                    if (count == 95)
                        count = 12;
                    else {
                        count++;
                        progressDialog.setProgress(count);
                    }

                }

                @Override
                public void onStart() {
                    Log.e("onStart", "start");
                }

                @Override
                public void onFinish() {
                    Log.e("onFinish", "Finish");

                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
        }
    }

    /**
     * Runs one double-speed pass as a single string. On success the output is renamed onto
     * tempPath and the next pass starts. On failure the output is deleted and the pass count
     * forced to 0, so ultraFastForwarding ends the chain.
     */
    private void fsSpecialFFmpegBinary(final String command) {
        try {
            fFmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                private boolean failed = false;

                @Override
                public void onFailure(String s) {
                    Log.e("onFailure", s);
                    failed = true;
                }

                @Override
                public void onSuccess(String s) {
                    Log.e("onSuccess", s);

                }

                @Override
                public void onProgress(String s) {
                    Log.e("onProgress", s);
                    if (count == 95)
                        count = 12;
                    else {
                        count++;
                        progressDialog.setProgress(count);
                    }

                }

                @Override
                public void onStart() {
                    Log.e("onStart", "start");
                }

                @Override
                public void onFinish() {
                    Log.e("onFinish", "Finish");
                    if (failed) {
                        new File(proPath).delete();
                        fsnoOfTimes = 0;
                        ultraFastForwarding();
                    } else
                        preNameFile();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
        }
    }

    /**
     * Counts down one pass, then replaces the working copy with this pass's output so that the
     * next pass reads it.
     */
    private void preNameFile() {
        fsnoOfTimes--;
        File newName = new File(proPath);
        File oldName = new File(tempPath);
        oldName.delete();
        newName.renameTo(oldName);

        ultraFastForwarding();
    }

    /**
     * Drives the fast forward chain. While passes remain it builds a halving command from tempPath
     * to proPath; at zero it closes the dialog and refreshes the fragment. For 0.66, passes run at
     * counts 2 and 1, and the call at 0 finishes.
     */
    private void ultraFastForwarding() {
        if (fsnoOfTimes > 0) {
            String fscommand;

            if (audioMute) {
                // Without audio only the video timestamps are halved; with audio, atempo=2.0 keeps
                // the sound at the same speed.
                fscommand = "-i " + tempPath + " -vf setpts=0.5*PTS -an " + proPath;
            } else {

                fscommand = "-y -i " + tempPath + " -strict experimental -filter_complex [0:v]setpts=0.5*PTS[v];[0:a]atempo=2.0[a]"
                        + " -map [v] -map [a] -r 25 -vcodec libx264 -preset ultrafast -crf 22 -ab 48000 -ac 2 -ar 22050 -b 512k -strict -2 " + proPath;
            }

            loadBinary();
            fsSpecialFFmpegBinary(fscommand);
        } else {
            progressDialog.setProgress(0);
            progressDialog.dismiss();
            sendInvalidateRequest(fragmentType);
        }
    }

    //-----------------------RENAME TEMP FILE AND SEND INVALIDATION FLAG Connect To activity ---------------------------------------
    private void reNameFile() {
        // Replaces the working copy with the command output. The old file is deleted first,
        // because File.renameTo can fail when the target exists; then the fragment is refreshed.
        File newName = new File(proPath);
        File oldName = new File(tempPath);

        Boolean update = oldName.delete();
        update = newName.renameTo(oldName);

        sendInvalidateRequest(fragmentType);
    }


    //----------------Send Invalidation FLAG To Concerned FRAGMENT--------------------------------

    private void sendInvalidateRequest(int fragmentCode) {
        // Maps an edit type to a refresh: for each listed code it makes a new instance of the
        // matching fragment class and calls inValidateVideoView on it. Code 2 instead clicks the
        // crop tool. Codes that are not listed, such as 12 to 15, refresh nothing.
        switch (fragmentCode) {
            case 0:
                TrimFragment trimFragment = new TrimFragment();
                trimFragment.inValidateVideoView();

                break;

            case 1:
                FfFragment ffFragment = new FfFragment();
                ffFragment.inValidateVideoView();
                break;

            case 2:
                edit_expand.performClick();
                break;

            case 3:
                RotateFragment rotateFragment = new RotateFragment();
                rotateFragment.inValidateVideoView();
                break;

            case 4:
                CenterCropFragment cropFragment = new CenterCropFragment();
                cropFragment.inValidateVideoView();
                break;


            case 5:
                AudioReplaceFragment audioReplaceFragment = new AudioReplaceFragment();
                audioReplaceFragment.inValidateVideoView();
                break;

            case 6:
                SmileyFragment smileyFragment = new SmileyFragment();
                smileyFragment.inValidateVideoView();
                break;


            case 7:
                //AUDIO ECHO EFFECT
                CenterCropFragment cropFragment6 = new CenterCropFragment();
                cropFragment6.inValidateVideoView();
                break;

            case 8:
                //AUDIO ECHO EFFECT
                CenterCropFragment cropFragment7 = new CenterCropFragment();
                cropFragment7.inValidateVideoView();
                break;

            case 9:
                //PHASING EFFECT
                CenterCropFragment cropFragment8 = new CenterCropFragment();
                cropFragment8.inValidateVideoView();
                break;

            case 10:
                CenterCropFragment cropFragment9 = new CenterCropFragment();
                cropFragment9.inValidateVideoView();
                break;

            case 33:
                RotateFragment rotationFragment = new RotateFragment();
                rotationFragment.inValidateVideoView();
                break;

            case 121:
                //AUDIO EXCHANGE
                CenterCropFragment cropFragment1 = new CenterCropFragment();
                cropFragment1.inValidateVideoView();
                break;
        }
    }


    //----------- Create Temp Directory for working ---------------------------------------

    private void createTempDir() {
        // Puts a timestamp-named copy of the intent video in testifyDir/Temp and points tempPath
        // at it. If storage is not mounted, tempDir keeps its earlier value.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            tempDir = new File(Environment.getExternalStorageDirectory() + "/testifyDir/", "Temp");
        }

        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }

        // The name keeps the source extension: a source ending in .mp4, copied at millisecond
        // 123456, becomes 123456.mp4. The source path needs a dot, or substring throws.
        String filename = System.currentTimeMillis() + videopath.substring(videopath.lastIndexOf("."), videopath.length());
        tempPath = tempDir + "/" + filename;
        Utils.copyFile(videopath, filename, tempDir.toString());
    }

    private void createTempVideo() {
        // Makes backup_path a fresh copy of tempPath named "backup" plus a timestamp. It runs at
        // setup, before the crop and sticker tools, and after undo of types 4 and 6.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            tempDir = new File(Environment.getExternalStorageDirectory() + "/testifyDir/", "Temp");
        }

        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }

        // Named apart from tempPath: made in the same millisecond, the same name would copy the file onto itself.
        String filename = "backup" + System.currentTimeMillis() + tempPath.substring(tempPath.lastIndexOf("."), tempPath.length());

        backup_path = tempDir + "/" + filename;
        Utils.copyFile(tempPath, filename, tempDir.toString());
    }

//----------------Create Random Name of COVERTED file----------------------

    private String getTempFileName(File tempFile) {

        // Picks a random .mp4 name in the working copy's folder and also stores it in proPath.
        // nextInt(999999999)+9999 gives 9999 to 1000009997, which stays within int range.
        Random rn = new Random();
        int range = 999999999;
        int randomNum = rn.nextInt(range) + 9999;
        String randomName = String.valueOf(randomNum);

        proPath = new File(tempFile.getAbsolutePath()).getParent() + "/" + randomName + ".mp4";

        return proPath;
    }

    private String getTempAudioFileName(File tempFile) {

        // Same random scheme for an extracted .wav, stored in audioFile; the commands that write
        // there pass -y, so an existing file with that name is overwritten.
        Random rn = new Random();
        int range = 999999999;
        int randomNum = rn.nextInt(range) + 9999;
        String randomName = String.valueOf(randomNum);

        audioFile = new File(tempFile.getAbsolutePath()).getParent() + "/AUD" + randomName + ".wav";

        return audioFile;
    }

    private String getTempAudioFileName1(File tempFile) {

        // Like getTempAudioFileName, but with an AUD_ prefix and stored in audioFile1, the audio
        // input of swap case 121.
        Random rn = new Random();
        int range = 999999999;
        int randomNum = rn.nextInt(range) + 9999;
        String randomName = String.valueOf(randomNum);

        audioFile1 = new File(tempFile.getAbsolutePath()).getParent() + "/AUD_" + randomName + ".wav";

        return audioFile1;
    }

    @Override
    protected void onDestroy() {
        // Unregisters the two receivers registered in onCreate and resets the audio replace fields
        // and the mute and chat flags, which are static and would otherwise outlive this screen.
        super.onDestroy();

        unregisterReceiver(subtitleMergeReceiver);
        unregisterReceiver(croppingReceiver);

        try {
            audioFileUrl = "";
            aDuration = 0;

        } catch (Exception e) {
        }

        try {
            isMuted = false;
        } catch (Exception e) {
        }
        Utils.isFromChat = false;
    }

    //----------------Undo All Editing Done-------------

    public void undoAllEditing(final int fType) {

        // Shows a spinner on the stored context, then restores the working copy about one second
        // later on the main thread.
        waitProgress = new ProgressDialog(context);
        waitProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        waitProgress.setMessage("Processing, please wait ...");
        waitProgress.show();

        myWaitHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                delayExecution(fType);
            }
        }, 1000);
    }

    /**
     * Puts the undo snapshot back over tempPath, then takes a new snapshot so that a second undo
     * works. For types 4 and 6 the backup copy is rebuilt from the restored file, and subtitles
     * are cleared last.
     */
    public void delayExecution(int fType) {
        isMuted = false;
        audioMute = false;

        // The rename uses up temp_backup, which is why createCopyForUndo has to run after it.
        File newName = new File(temp_backup);
        File oldName = new File(tempPath);

        Boolean update = oldName.delete();
        update = newName.renameTo(oldName);

        if (fType == 4 || fType == 6) {
            File oldName1 = new File(backup_path);
            update = oldName1.delete();
            createTempVideo();
        }

        sendInvalidateRequest(fType);
        // The refresh happens before the new snapshot, so the fragment sees the restored file.
        createCopyForUndo();

        if (waitProgress != null && waitProgress.isShowing())
            waitProgress.dismiss();

        Toast.makeText(context, "Your video is reset to Original", Toast.LENGTH_LONG).show();

        try {
            subDetail.clear();
        } catch (Exception e) {
        }
    }

    /**
     * Uses a fixed name, so each call overwrites the previous snapshot.
     */
    public void createCopyForUndo() {
        String filename = "temp_backup.mp4";
        temp_backup = tempDir + "/" + filename;
        Utils.copyFile(tempPath, filename, tempDir.toString());
    }


//----------------Progress Percentage Manager--------------------------------------

    private int progPercentage(String mData) {
        // Estimates progress from an FFmpeg status line that has frame, fps, size and time. The
        // six characters before "kB" are parsed as the output size. 500 kB with vLength 2000000
        // bytes gives 100000*500/2000000 = 25. A line missing any keyword returns the previous
        // value.
        if (mData.contains("frame") && mData.contains("fps") && mData.contains("size") && mData.contains("time")) {
            tempPerc = percProg;

            int abc = mData.indexOf("kB");
            String sSize = mData.substring(abc - 6, abc).trim();
            int mSize = Integer.parseInt(sSize);

            long l = 100000 * mSize;

            try {
                // A vLength of 0 throws ArithmeticException, and the value falls back to tempProg.
                percProg = (int) (l / vLength);
            } catch (Exception sob) {
                percProg = tempProg;
                sob.printStackTrace();
            }
        }

        return percProg;
    }

    /**
     * Resets every tool icon to its unselected image before onClick highlights the chosen one.
     */
    private void inValidateActionButton() {
        edit_cut.setImageResource(R.drawable.trim__unselcted);
        edit_fast_slow.setImageResource(R.drawable.fast_slow_unselcted);
        edit_subt.setImageResource(R.drawable.subtitle_unselected);
        edit_rota.setImageResource(R.drawable.rot_unsected);
        edit_expand.setImageResource(R.drawable.volume__unselcted);
        edit_dubs.setImageResource(R.drawable.am_unselected);
        edit_smiley.setImageResource(R.drawable.smiley_ico);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Gallery pick: the picked item is resolved to a file path and a square crop starts; its
        // result comes back as REQUEST_CROP. Any exception on the pick path is caught, and nothing
        // happens.
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            try {
                Uri audioFileUri = result.getData();
                String path = audioFileUri.getPath();

                try {
                    path = getRealPathFromURI(context, audioFileUri);
                } catch (Exception e) {
                }

                // On API 19 and later, a null path from the content query is retried by looking up
                // the document id.
                if (Build.VERSION.SDK_INT >= 19 && path == null) {
                    try {
                        path = getPathLollipop(result);
                    } catch (Exception e) {
                    }
                }
                beginCrop(path);
            } catch (Exception e) {
            }
        } else if (requestCode == Crop.REQUEST_CROP)
            handleCrop(resultCode, result);
    }

    /**
     * Reads the DATA column of the first row for the URI; the cursor is closed in finally whether
     * the read succeeds or throws.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private String getPathLollipop(Intent data) {
        // A document id holds a type and a row id separated by a colon, so image:42 gives 42,
        // which is matched against _ID in the external images table. Returns an empty string when
        // no row matches.
        String id = DocumentsContract.getDocumentId(data.getData()).split(":")[1];
        String[] column = {MediaStore.Images.Media.DATA};
        String sel = MediaStore.Images.Media._ID + "=?";
        Cursor cursor = context.getContentResolver().
                query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        column, sel, new String[]{id}, null);

        String filePath = "";
        int columnIndex = cursor.getColumnIndex(column[0]);

        if (cursor.moveToFirst()) {
            filePath = cursor.getString(columnIndex);
        }
        cursor.close();
        return filePath;
    }

    public void beginCrop(String mSource) {
        // The crop output goes into the Temp folder as a millisecond-named jpg, and asSquare fixes
        // a 1:1 ratio.
        String destName = String.valueOf(System.currentTimeMillis()) + ".jpg";

        Uri destination = Uri.fromFile(new File(tempDir + "/" + destName));
        Uri source = Uri.fromFile(new File(mSource));

        Crop.of(source, destination).asSquare().start(this);
    }

    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            // Passes the cropped image URI to the sticker fragment as a gallery sticker; a
            // cancelled crop does nothing.
            SmileyFragment.gallerySticker(true, Crop.getOutput(result));
        } else if (resultCode == Crop.RESULT_ERROR) {
            Log.e("CROP", "CROP ERROR");
            showAlertDialogVideo(5);
        }
    }

    private String getFileExtn(String url) {
        return url.substring(url.lastIndexOf("."), url.length());
    }

    @Override
    public void onBackPressed() {
        // Back goes through the close button, so the same save or exit prompt appears.
        findViewById(R.id.edit_close).performClick();
    }

    private void showAlertDialogVideo(int which){
        String alertMsg = "";
        AlertDialog.Builder errorAlertDialog = new AlertDialog.Builder(this);

        // which: 0 over 60 seconds, 1 too short to trim, 2 no internet, 3 save blocked, 4 post
        // blocked, 5 crop failed. Codes 3 and 4 pick their text by isUPLOAD.
        switch(which){
            case 0:
                alertMsg = getResources().getString(R.string.max_sixty_error);
                break;

            case 1:
                alertMsg = getResources().getString(R.string.video_short_error);
                break;

            case 2:
                alertMsg = "This feature requires internet";
                break;

            case 3:
                if (isUPLOAD)
                    alertMsg = getResources().getString(R.string.video_upload_in_progress);
                else
                    alertMsg = getResources().getString(R.string.video_export_in_progress);
                break;

            case 4:
                if (isUPLOAD)
                    alertMsg = getResources().getString(R.string.back_block_msg_upload);
                else
                    alertMsg = getResources().getString(R.string.posting_block_back_process);
                break;
            case 5:
                alertMsg = "Error retrieving image";

                break;
        }

        errorAlertDialog.setMessage(alertMsg);

        errorAlertDialog.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        errorAlertDialog.show();
    }

    /**
     * Posts only clips of 60 whole seconds or less: it starts CroppingService and opens
     * VideoPosting with the same path and the video id.
     */
    private void postingValidationCheckPost(){
        if (getMediaDuration() <= 60) {
            Intent intent = new Intent(VideoProcess.this, VideoPosting.class);
            // After the filter case the latest result is at proPath.
            if (check == 10) {
                intentCrop.putExtra("videopath", proPath);
                intent.putExtra("videopath", proPath);
            } else {
                intentCrop.putExtra("videopath", tempPath);
                intent.putExtra("videopath", tempPath);
            }

            startService(intentCrop);
            intent.putExtra("video_id", video_id);
            startActivity(intent);
        } else
            showAlertDialogVideo(0);
    }

    /**
     * Measures the current result with MediaPlayer and stores whole seconds in videoLength: 60999
     * ms gives 60 and passes the 60 second limit, while 61000 ms gives 61. The player is released
     * at once.
     */
    private int getMediaDuration() {
        MediaPlayer mp;

        if (check == 10)
            mp = MediaPlayer.create(VideoProcess.this, Uri.parse(proPath));
        else
            mp = MediaPlayer.create(VideoProcess.this, Uri.parse(tempPath));

        videoLength = mp.getDuration() / 1000;

        mp.release();
        return videoLength;
    }

    /**
     * Cancel keeps the current tool. Proceed Anyways clears the warning and the subtitles, then
     * replays the stored click, which now gets through because warning is false.
     */
    public void showWarning() {
        AlertDialog.Builder dialogeBuilder = new AlertDialog.Builder(this);
        dialogeBuilder.setMessage("Previous editing is not applied tap APPLY to make changes");
        dialogeBuilder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialogeBuilder.setNegativeButton("Proceed Anyways", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                warning = false;

                try {
                    if (subDetail.size() > 0) subDetail.clear();
                } catch (Exception e) {
                }

                findViewById(tempObjectID).performClick();
            }
        });
        dialogeBuilder.show();
    }

    private void deleteGarbage() {
        // Deletes through Utils.deleteFolder only when no hand-off has happened; errors are only
        // logged.
        if (deleteTempFolder)
            if (tempPath != null) {
                try {
                    Utils.deleteFolder();
                } catch (Exception err) {
                    Log.e(TAG, String.valueOf(err.getMessage()));
                }
            }
    }
    @Override
    public void onScanCompleted(String path, Uri uri) {
    }

    private void updateMedia(String path) {
        // Registers the exported file with the media scanner; onScanCompleted does nothing with
        // the result.
        MediaScannerConnection.scanFile(this, new String[]{path}, null, this);
    }

    public boolean getSubTitleIconClickedStatus() {
        return subTitleIconClicked;
    }

    public void setSubTitleIconClickedStatus(boolean subTitleIconClicked) {
        this.subTitleIconClicked = subTitleIconClicked;
    }

    /*##############--------STICKER BurnAndControl METHOD-----------------##################*/

    public void stickerBurnAndControl() {
        // Sticker chain, one FFmpeg command per stage, moved on by stickerLoadBinary's onFinish.
        // Stage 0 crops backup_path to a centred square, stage 1 overlays the sticker pOne at pTwo
        // on that result, and any later stage resets to 0, closes the dialog and refreshes the
        // fragment. A failed stage jumps straight to the end.
        String stickerTimer = "";
        String stickerCommand;
        progress = 0;
        if (stepSticker == 0) {

            MediaMetadataRetriever myMetadataRetriever;

            myMetadataRetriever = new MediaMetadataRetriever();
            myMetadataRetriever.setDataSource(this, Uri.parse(backup_path));

            int w = Integer.parseInt(myMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int h = Integer.parseInt(myMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            try {
                myMetadataRetriever.release();
            } catch (IOException e) {
                Log.e(TAG, "release failed");
            }

            Log.i(TAG, "stickerCommand height : " + h + "   Width : " + w);

            // Portrait: keeps the full width and cuts equally from top and bottom, so 720x1280
            // gives crop=720:720:0:280.
            if (h > w) {
                stickerCommand = "-i " + backup_path + " -filter:v crop=" + w + ":" + w + ":0:" + ((h - w) / 2) + " -crf 27 -preset ultrafast " +
                        "-r 20 -ab 48000 -ac 1 -ar 22050 -b 256k -strict -2 " + proPath;

                Log.i(TAG, stickerCommand);
                stickerLoadBinary(stickerCommand);
            } else if (w > h) {

                // Landscape: keeps the full height and cuts equally from both sides, so 1920x1080
                // gives crop=1080:1080:420:0.
                stickerCommand = "-i " + backup_path + " -filter:v crop=" + h + ":" + h + ":" + ((w - h) / 2) + ":0 -crf 27 -preset ultrafast " +
                        "-r 20 -ab 48000 -ac 1 -ar 22050 -b 256k -strict -2 " + proPath;

                Log.i(TAG, stickerCommand);
                stickerLoadBinary(stickerCommand);
            } else {
                // Already square: skips the crop and goes to the overlay stage in the same call.
                stepSticker += 1;
                stickerBurnAndControl();
            }
        } else if (stepSticker == 1) {

            if (sticketTimerSelected) {
                // A timed sticker with start 2 and end 5 adds :'enable=between(t,2,5)' after the
                // overlay position.
                stickerTimer = ":'enable=between(t," + stickerStartTime + "," + stickerEndTime + ")'";
            }

            // Stage 1 reads tempPath, which by now holds the square crop renamed from stage 0.
            if (isTransposable) {
                stickerCommand = "-i " + tempPath + " -i " + pOne + " -filter_complex transpose=1,overlay=" + pTwo + stickerTimer +
                        " -r 25 -vcodec libx264 -preset ultrafast -crf 24 -ab 48000 -ac 2 -ar 22050 " +
                        "-b 512k -strict -2  " + proPath;
            } else {
                stickerCommand = "-i " + tempPath + " -i " + pOne + " -filter_complex overlay=" + pTwo + stickerTimer +
                        " -r 25 -vcodec libx264 -preset ultrafast -crf 24 -ab 48000 -ac 2 -ar 22050 " +
                        "-b 512k -strict -2  " + proPath;
            }

            Log.i(TAG, stickerCommand);
            // Cleared so the next sticker is untimed unless a time is chosen again.
            sticketTimerSelected = false;
            stickerLoadBinary(stickerCommand);
        } else {

            // Final stage: resets for the next sticker before refreshing.
            stepSticker = 0;
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }

            sendInvalidateRequest(fragmentType);
        }
    }

//----------------------------------load binary files ----------------------

    private void stickerLoadBinary(String command) {
        try {
            // Loads the binary the same way loadBinary does, then runs the stage command as a
            // single string.
            fFmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {

                }
            });
        } catch (FFmpegNotSupportedException fns) {
            fns.printStackTrace();
        }

        try {
            fFmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                private boolean failed = false;
                @Override
                public void onFailure(String s) {
                    failed = true;
                    Log.e("stickerCommand", s);
                }

                @Override
                public void onSuccess(String s) {
                    Log.e("stickerCommand", s);
                }

                @Override
                public void onProgress(String s) {
                    Log.e("onProgress", s);

                    // Sticker progress rises by one per line and stops updating after 94.
                    progress += 1;

                    if (progress < 95)
                        progressDialog.setProgress(progress);
                }

                @Override
                public void onStart() {
                    Log.e("stickerCommand", "start");
                }

                @Override
                public void onFinish() {
                    // Failure discards the output and sets stage 2, so the next call ends the
                    // chain. Success moves to the next stage and renames the output first.
                    if (failed) {
                        new File(proPath).delete();
                        stepSticker = 2;
                        stickerBurnAndControl();
                    } else {
                        stepSticker += 1;
                        stickerReNameFile();
                    }
                }

            });
        } catch (FFmpegCommandAlreadyRunningException e) {
        }
    }


//-----------------------RENAME TEMP FILE AND SEND INVALIDATION FLAG Connect To activity ---------------------------------------
    private void stickerReNameFile() {
        // Replaces the working copy with the stage output, then continues the chain.
        File newName = new File(proPath);
        File oldName = new File(tempPath);

        oldName.delete();
        newName.renameTo(oldName);
        stickerBurnAndControl();
    }

    private Boolean getIsTransposable(String videoPath) {
        // Matches anywhere in the path, folder names included.
        if (videoPath.contains("DCIM") || videoPath.contains("testifyDir"))
            return true;
        else
            return false;
    }


 public void savingVideoSwap() {
        // Public way to refresh backup_path from the current working copy in the background.
        new createtempvideo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


//---------------------------------------BACK GROUND TASK TEMP VIDEOS CREATION ---------------------------------------
    private class preparetempvideo extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (pDialog.isShowing())
                pDialog.dismiss();
            pDialog.setMessage("Fetching Results");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            // Same setup steps as waitRunnable in the same order, with prePareEditor run on the UI
            // thread in onPostExecute.
            createTempDir();
            createTempVideo();

            proPath = getTempFileName(new File(tempPath));

            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            prePareEditor();
        }
    }


    /**
     * Refreshes backup_path in the background behind a dialog that cannot be cancelled. pDialog is
     * reused, so an open one is dismissed before its message is reset.
     */
    private class createtempvideo extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (pDialog.isShowing())
                pDialog.dismiss();
            pDialog.setMessage("Fetching Results");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            createTempVideo();
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pDialog.dismiss();
        }
    }


    /**************
     * Receives the export and upload state broadcast by VideoSubtitleMergeService.
     ***************/
    private class SubtitleMergeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // EXTRA_UPDATE true means an export is running: save and post are dimmed, the export
            // indicator shows, and exportEnable blocks both. False restores them.
            Boolean update = intent.getBooleanExtra("EXTRA_UPDATE", false);
            Boolean applyBlock = intent.getBooleanExtra("EXTRA_EXTRA", false);
            isUPLOAD = intent.getBooleanExtra("EXTRA_KEY_UPLOAD", false);

            if (update) {
                //save and post buttons
                save_edited_file.setAlpha((float) 0.3);
                findViewById(R.id.post_video).setAlpha((float) 0.3);
                findViewById(R.id.p_expo).setVisibility(View.VISIBLE);
                exportEnable = true;
            }
            else {
                exportEnable = false;
                save_edited_file.setAlpha((float) 1.0);
                findViewById(R.id.post_video).setAlpha((float) 1.0);
                findViewById(R.id.p_expo).setVisibility(View.GONE);
            }

            // blockAPPLY follows EXTRA_EXTRA; inpp counts the broadcasts that come without it.
            if (applyBlock)
                blockAPPLY = true;

            else {
                blockAPPLY = false;
                inpp++;
            }
        }

    }

    private class CroppingReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The cropping service's upload flag shows a cancelable waiting dialog while true and
            // hides it when false.
            Boolean update = intent.getBooleanExtra("EXTRA_KEY_UPLOAD", false);

            if (update) {
                mProgressDialog.setMessage("Please wait, We are refetching your edited video");
                mProgressDialog.setCancelable(true);
                mProgressDialog.show();
            } else {
                mProgressDialog.dismiss();
            }
        }
    }

}
