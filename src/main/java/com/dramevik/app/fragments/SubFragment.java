/*
 * Lets the user attach one caption to each roughly one-second slice of a video, then hands the
 * captions to a background service that adds them to the video. onViewCreated schedules CreateGUI,
 * which pulls frames through a MediaMetadataRetriever, builds a thumbnail strip and fills the
 * static subtitle list that VideoProcess.subDetail also points to; the caption field, thumbnail
 * clicks and callNextFrame then write into that list by index. Apply turns the list into
 * URL-encoded JSON and starts SubtitleMergeAndReplaceService; it first runs a price and purchase
 * check over HTTP when any caption from index 1 on holds a code point outside 1 to 149. The
 * service reports progress back through MyBroadcastReceiver, and a play mode loops the video while
 * a once-a-second ticker shows the caption for the current position.
 */
package com.dramevik.app.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dramevik.app.MyApplication;
import com.dramevik.app.MyService.SubtitleMergeAndReplaceService;
import com.dramevik.app.R;
import com.dramevik.app.activities.VideoProcess;
import com.dramevik.app.common.ConnectionDetector;
import com.dramevik.app.utils.MulliTextView;
import com.dramevik.app.utils.Utils;
import com.dramevik.app.vtool.ScalableVideoView;
import com.dramevik.app.vtool.SquareRelativeLayout;
import com.dramevik.app.vtool.SubtitleDetail;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own listener: OnPreparedListener for startVideo's prepare call, OnClickListener
 * for every button wired in onCreateView, and OnEditorActionListener for the caption field's Next
 * key. Several views, flags and the subtitle list are static, so they hold whatever the most
 * recently created view of this fragment assigned and can be reached without an instance.
 */
public class SubFragment extends Fragment implements MediaPlayer.OnPreparedListener, View.OnClickListener, TextView.OnEditorActionListener {
    private static final String TAG = SubFragment.class.getSimpleName();
    static ScalableVideoView video_view;
    LinearLayout lay_load_thumb;
    private ImageView img_thumb;
    private SquareRelativeLayout img_load_thumb;
    private ImageView sub_activate;
    MediaMetadataRetriever metadataRetriever;
    static ImageView play_video;
    RelativeLayout enter_subtitle_lay;
    MulliTextView close_sub_lay;
    EditText et_caption;
    ImageView caption_cirnfirm;
    /**
     * Set in CreateGUI.onPreExecute: first the duration in milliseconds from the metadata, then
     * that value times 1000, in microseconds, the unit getFrameAtTime expects.
     */
    int vDuration;
    /**
     * Running frame position in microseconds, advanced by tSteps for each thumbnail and reset to 0
     * in CreateGUI.onPostExecute.
     */
    int trimFrameTime = 0;
    /**
     * steps is the thumbnail count (whole seconds of video, at least 1) and tSteps is the slice
     * length in microseconds; for example 5,400 ms gives 5 steps of 1,080,000.
     */
    int steps, tSteps;
    Bitmap bitmap, bitmap1;
    /**
     * Start of the next slice in microseconds while CreateGUI runs; each update copies endTime
     * into it, so the slices are contiguous.
     */
    int startTime = 0;
    int endTime = 0;
    int frameIndex;
    /**
     * Index into subTitleDetail that the caption editor writes to; it starts at 1, so the first
     * confirmed caption lands in the second list entry unless a thumbnail is clicked first.
     */
    int currentSelection = 1;
    /**
     * Copy of steps that the editing methods use as the list bound; it is only meaningful after
     * CreateGUI.onPreExecute has run.
     */
    int stepsSize;
    int myCustomTAG = 1987; // Viewtag to set when relative layout is inflated.
    /**
     * Read from preferences in onViewCreated; true once the tutorial has been tapped through,
     * which keeps CreateGUI from showing it again.
     */
    Boolean isSubTut = false;
    SharedPreferences prefs1;
    SharedPreferences.Editor editor;
    Context context;
    /**
     * Undo and apply are turned dark grey whenever edits are cleared or sent, and white once
     * inValidateThumb finds a slice with a caption.
     */
    static MulliTextView tv_sub_undo, tv_sub_apply;
    MulliTextView tv_start_time, tv_end_time;
    ProgressDialog pDialog;
    ProgressDialog progressDialog;
    VideoProcess videoProcess;
    /**
     * Static flag raised in applyMethod and lowered when the view is created and when the fragment
     * is destroyed; read and written through the static accessors below.
     */
    static boolean isAppliedClicked;
    static MulliTextView playing_at_sub;
    MyBroadcastReceiver myBroadcastReceiver;
    Utils utils;
    Dialog mDialog, mDialogPay,mDialogTrial;
    /**
     * Filled by PriceList from the server's amount_usd values; createDialog and the payment
     * retries read positions 0, 1 and 2, so the response must carry at least three prices.
     */
    ArrayList<String> priceList = new ArrayList<>();
    ConnectionDetector cn;
    MulliTextView tv_generating;
    /**
     * One entry per thumbnail in creation order, with start and end times in microseconds; every
     * entry starts with an empty caption.
     */
    static List<SubtitleDetail> subTitleDetail;
    ProgressDialog guiProgressDialog, mProgressDialog;
    ProgressBar genprogressBar;
    /**
     * Static flag set to true when the undo-all warning is confirmed; nothing in this class sets
     * it back to false.
     */
    static Boolean undoAllEditing = false;

    /**
     * Tutorial page counter; it is not reset here, so it keeps counting across every tutorial
     * dialog this instance shows.
     */
    int curImage = 0;


    /**
     * Bound to the looper of the thread that constructs the fragment; both the thumbnail starter
     * and the playback ticker run through it.
     */
    private Handler mUIHandler = new Handler();
    /**
     * Playback ticker: refreshes the caption overlay and posts itself again 1000 ms later, until
     * removeCallbacks runs in the sub_activate click or in onStop.
     */
    private Runnable mUIRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "Handler mUIHandler is running");
            showSubtitle();
            mUIHandler.postDelayed(this, 1000);
        }
    };




    /**
     * One-shot starter posted from onViewCreated; removing its own callbacks after generateUI
     * drops any other pending post of it.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            generateUI();
            mUIHandler.removeCallbacks(runnable);
        }
    };

    /**
     * Video location from the fragment arguments, used both as the retriever's data source and as
     * the player's source.
     */
    private String videoUrl;

    //Check for language
    public static boolean isProbablyLatin(String s) throws StringIndexOutOfBoundsException {
        boolean is = true;
        for (int i = 0; i < s.length(); ) {

            Log.e(TAG, s);
            if (s.equalsIgnoreCase("")) {
                is = true;
                break;
            }
            int c = s.codePointAt(i);
            if ((c < 1) || (c > 149)) {
                is = false;
                break;
            } else {
                // Steps by Character.charCount, so a surrogate pair is judged once by its full
                // code point and the index lands exactly on the string length after the last
                // character.
                i += Character.charCount(c);
                if (i == s.length()) {
                    is = true;
                    break;
                }
            }

        }

        return is;
    }

    /**
     * Formats milliseconds as minutes:seconds with two-digit seconds. For example 75,000 ms gives
     * "1:15", or "01:15" when display2DigitsMinsSection is set; minutes are not wrapped into
     * hours, so 3,900,000 ms gives "65:00".
     */
    public static String getTimeForTrackFormat(int timeInMilis, boolean display2DigitsMinsSection) {
        String value = "";
        int min = timeInMilis / (60 * 1000);
        int sec = (timeInMilis - min * 60 * 1000) / 1000;

        if (display2DigitsMinsSection && min < 10)
            value = "0";

        value += min + ":";

        if (sec < 10) {
            value += "0" + sec;
        } else
            value += sec;

        return value;
    }


    public static boolean getAppliedClickedStatus() {
        return isAppliedClicked;

    }

    public static void setAppliedClickedStatus(boolean set) {
        isAppliedClicked = set;
    }

    /**
     * Static apply-button state; in this class it is only lowered, in onDestroy, and read through
     * getApplyButtonState.
     */
    private static boolean isAppliedButtonActive;

    public static boolean getApplyButtonState() {
        return isAppliedButtonActive;
    }

    public static void setApplyButtonState(boolean state) {
        isAppliedButtonActive = state;
    }


    /**
     * The fragment must be created with an arguments Bundle holding "videoPath"; it is read here,
     * before any view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoProcess = new VideoProcess();
        videoUrl = getArguments().getString("videoPath");
    }

    /**
     * Wires the views, registers the progress receiver and hides the editing controls; the
     * thumbnail strip is built later, from onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setAppliedClickedStatus(false); // Reset Apply button clicked.
        View view = inflater.inflate(R.layout.fragment_sub, container, false);
        /** Analytics Tracker for Subtitle **/
        MyApplication.getInstance().trackEvent("Fragment", "Subtitle", "Subtitle Screen");
        context = view.getContext();
        // Default preferences supply the user id sent to the server and the tutorial flag.
        prefs1 = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = prefs1.edit();
        // Shared by PriceList and subtitleBuy; each task dismisses any showing instance before
        // reusing it.
        pDialog = new ProgressDialog(context);
        // Horizontal 0 to 100 bar shown by applyMethod and filled by MyBroadcastReceiver from
        // EXTRA_PROGRESS; it is not cancelable, so only the receiver closes it.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait processing");
        progressDialog.setProgressStyle(progressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(100);
        utils = new Utils();
        cn = new ConnectionDetector(getActivity());
        myBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter_update = new IntentFilter("com.dramevik.app.MyService.SubtitleMergeAndReplaceService");
        intentFilter_update.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered on the view's context here and unregistered in onDestroyView, so each created
        // view pairs one registration with one removal.
        context.registerReceiver(myBroadcastReceiver, intentFilter_update);

        lay_load_thumb = (LinearLayout) view.findViewById(R.id.lay_load_thumb);
        video_view = (ScalableVideoView) view.findViewById(R.id.video_view);
        img_thumb = (ImageView) view.findViewById(R.id.img_thumbnail);
        img_load_thumb = (SquareRelativeLayout) view.findViewById(R.id.img_load_thumb);
        play_video = (ImageView) view.findViewById(R.id.play_video);
        tv_end_time = (MulliTextView) view.findViewById(R.id.tv_end_time);
        tv_start_time = (MulliTextView) view.findViewById(R.id.tv_start_time);
        close_sub_lay = (MulliTextView) view.findViewById(R.id.close_sub_lay);
        tv_sub_apply = (MulliTextView) view.findViewById(R.id.tv_sub_apply);
        enter_subtitle_lay = (RelativeLayout) view.findViewById(R.id.enter_subtitle_lay);
        et_caption = (EditText) view.findViewById(R.id.et_caption);
        Utils.appfontEditText(et_caption, getActivity());
        caption_cirnfirm = (ImageView) view.findViewById(R.id.caption_cirnfirm);
        sub_activate = (ImageView) view.findViewById(R.id.sub_activate);
        sub_title = (MulliTextView) view.findViewById(R.id.sub_title);
        tv_generating = (MulliTextView) view.findViewById(R.id.tv_generating);
        genprogressBar = (ProgressBar) view.findViewById(R.id.genprogressBar);
        tv_sub_exit_preview = (MulliTextView) view.findViewById(R.id.tv_sub_exit_preview);
        playing_at_sub = (MulliTextView) view.findViewById(R.id.playing_at_sub);
        tv_sub_undo = (MulliTextView) view.findViewById(R.id.tv_sub_undo);

        tv_sub_undo.setOnClickListener(this);
        et_caption.setOnEditorActionListener(this);
        play_video.setOnClickListener(this);
        sub_activate.setOnClickListener(this);
        close_sub_lay.setOnClickListener(this);
        caption_cirnfirm.setOnClickListener(this);
        tv_sub_exit_preview.setOnClickListener(this);
        tv_sub_apply.setOnClickListener(this);

        // The retriever stays open after this point: CreateGUI, callNextFrame and the thumbnail
        // clicks all cut frames from it.
        metadataRetriever = new MediaMetadataRetriever();
        metadataRetriever.setDataSource(context, Uri.parse(videoUrl));
        // getFrameAtTime takes microseconds, so this placeholder preview is the frame near 500 µs
        // from the start.
        img_thumb.setImageBitmap(metadataRetriever.getFrameAtTime(500));

        // Editing mode is the starting state: the preview image shows and the player stays hidden
        // until play_video is clicked.
        video_view.setVisibility(View.GONE);

        // The same list as VideoProcess.subDetail, which saving, posting and the speed tab read
        subTitleDetail = VideoProcess.subDetail = new ArrayList<>();

        // The controls stay hidden until CreateGUI.onPostExecute calls showHiddenView, so no
        // caption can be confirmed before the list exists.
        hideShownView();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // Read before the delayed start below so CreateGUI.onPostExecute sees it when deciding
            // whether to show the tutorial.
            isSubTut = prefs1.getBoolean("isSubTut", false);
        } catch (Exception es) {
        }

        try {
            // generateUI runs 500 ms later on the handler's thread, after onCreateView has set up
            // the retriever, the strip container and the list it needs.
            mUIHandler.postDelayed(runnable, 500);
        } catch (Exception e) {
        }


    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Runs when prepare completes; the ticker starts only now, so showSubtitle reads positions
     * only from a prepared player.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        video_view.start();

        mUIHandler.post(mUIRunnable);

    }

    /**
     * The keyboard's Next action confirms the caption exactly as the confirm icon does; returning
     * false reports the action as not consumed.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {

            case EditorInfo.IME_ACTION_NEXT:

                callNextFrame();
                break;

        }

        return false;
    }

    /**
     * Loads videoUrl into the player at full volume with looping; prepare(this) leads to
     * onPrepared, which starts playback and the caption ticker. Any failure is logged and shown as
     * a toast, and the player is left unstarted.
     */
    private void startVideo() {
        try {
            String path = videoUrl;
            Log.i("MediaPlayExce : ", path);
            video_view.setDataSource(path);
            video_view.setVolume(1,1);
            video_view.setLooping(true);
            video_view.prepare(this);
            Log.i("MediaPlayExce","StartVideo Initiated");
        } catch (Exception ed) {
            Log.e(TAG, "Video playback failed", ed);
            Toast.makeText(context, "Unable to play the video", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The modal dialog blocks input while CreateGUI runs on the thread pool;
     * CreateGUI.onPostExecute closes it.
     */
    private void generateUI() {
        guiProgressDialog = new ProgressDialog(context);
        guiProgressDialog.setMessage("Generating thumbnails, please wait....");
        guiProgressDialog.setCancelable(false);
        guiProgressDialog.show();

        new CreateGUI().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Shown when PriceList gets ResponseCode 5; its button skips the purchase steps and calls
     * applyMethod directly.
     */
    private void createDialogFreeTrial() {
        mDialogTrial = new Dialog(getActivity());
        mDialogTrial.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialogTrial.setContentView(R.layout.freetrial);
        mDialogTrial.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        mDialogTrial.setCancelable(true);
        TextView tv_support = (TextView) mDialogTrial.findViewById(R.id.tv_support);
        TextView tv_content = (TextView) mDialogTrial.findViewById(R.id.tv_content);
        Button payBtn = (Button) mDialogTrial.findViewById(R.id.payBtn);
        Utils.appfont(payBtn, getActivity());
        Utils.appfont(tv_content, getActivity());
        Utils.appfont(tv_support, getActivity());
        tv_content.setText("This feature recquires special subscription, please perform one of the actions listed below:");

        payBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                applyMethod();
                mDialogTrial.dismiss();

            }

        });

        mDialogTrial.show();
    }


    /**
     * Saves the typed caption into the selected slice and moves the selection on by one. The text
     * is stored even when empty, which clears that slice, and the toast names the slice in whole
     * seconds, so a slice from 1,080,000 to 2,160,000 µs reads 1s-2s. At the last index only the
     * last_frame toast appears.
     */
    private void callNextFrame() {
        Log.i(TAG, currentSelection + " :::" + stepsSize);
        if (currentSelection < stepsSize) {
            String caption_name = et_caption.getText().toString();
            subTitleDetail.get(currentSelection).setSubString(caption_name);
            String msg = "";
            if (caption_name.equalsIgnoreCase(""))
                msg = getResources().getString(R.string.empty_error);
            else msg = getResources().getString(R.string.text_addetd);

            Toast.makeText(context, msg + subTitleDetail.get(currentSelection).getStartTime() / 1000000 + "s-" + subTitleDetail.get(currentSelection).getEndTime() / 1000000 + "s", Toast.LENGTH_SHORT).show();
            currentSelection++;

            if (currentSelection < stepsSize) {

                // The preview shows the frame at the new slice's end time, the same time its
                // thumbnail was cut at.
                img_thumb.setImageBitmap(metadataRetriever.getFrameAtTime(subTitleDetail.get(currentSelection).getEndTime()));

                invalidateAllThumbView();
            }

            // Runs even after the final slice, so that slice's marker and the time labels reflect
            // the caption just saved.
            inValidateThumb();
        } else {
            Toast.makeText(context, R.string.last_frame, Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Caption overlay shown during playback and filled by showSubtitle.
     */
    MulliTextView sub_title;
    static MulliTextView tv_sub_exit_preview;

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.video_view:

                video_view.pause();
                video_view.setVisibility(View.GONE);
                img_load_thumb.setVisibility(View.VISIBLE);
                break;

            case R.id.tv_sub_undo:

                tv_sub_undo.setTextColor(ContextCompat.getColor(context, R.color.darkGray));
                tv_sub_apply.setTextColor(ContextCompat.getColor(context, R.color.darkGray));
                clearSubtitle();
                et_caption.setText("");
                break;
            case R.id.tv_sub_exit_preview:
                // Only opens a confirmation dialog; nothing is discarded until its OK button is
                // pressed.
                undoAllEditing();
                break;

            case R.id.tv_sub_apply:

                // VideoProcess.blockAPPLY stops the apply flow before any check or request.
                if (VideoProcess.blockAPPLY) {
                    Toast.makeText(context, R.string.back_block_msg, Toast.LENGTH_LONG).show();
                    break;
                }
                // Checks run in order: at least one non-empty caption, then isAvailable. Only when
                // a caption fails isAvailable does the flow go to PriceList, which needs a
                // connection; otherwise the service starts at once.
                if (checkForSubtitle()) {
                    try {
                        if (!isAvailable()) {

                            Boolean isInternet = cn.isConnectingToInternet();
                            Log.e("isInternet", "" + isInternet);
                            if (!isInternet) {
                                // Choice 1 makes the dialog's Retry start PriceList once the
                                // connection is back.
                                showCloseInterruptDialog(1);
                            } else {
                                new PriceList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }

                        } else {
                            applyMethod();
                        }
                    } catch (StringIndexOutOfBoundsException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "Some error occurred. Please try again.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "Contains no subtitle", Toast.LENGTH_LONG).show();
                }

                break;

            case R.id.close_sub_lay:
                // Only clears the field; the stored caption stays until a confirm saves the empty
                // text into the slice.
                et_caption.setText("");
                break;

            case R.id.caption_cirnfirm:
                callNextFrame();
                break;

            case R.id.play_video:
                // Switches to playback mode: the editor and preview hide, the player and overlay
                // show, and startVideo begins preparing.
                tv_sub_undo.setVisibility(View.GONE);
                play_video.setImageResource(R.drawable.play_selected);
                sub_activate.setImageResource(R.drawable.subtitle_unselected);
                video_view.setVisibility(View.VISIBLE);
                enter_subtitle_lay.setVisibility(View.GONE);
                img_load_thumb.setVisibility(View.GONE);
                sub_title.setVisibility(View.VISIBLE);
                startVideo();
                break;
            case R.id.sub_activate:
                // Switches back to editing mode: pauses the player if it is playing, hides it,
                // empties the overlay and stops the ticker.
                tv_sub_undo.setVisibility(View.VISIBLE);
                sub_activate.setImageResource(R.drawable.subtitle_selected);
                play_video.setImageResource(R.drawable.play_unselected);
                img_load_thumb.setVisibility(View.VISIBLE);
                enter_subtitle_lay.setVisibility(View.VISIBLE);
                try {
                    if (video_view.isPlaying()) {
                        video_view.pause();
                    }
                } catch (Exception ed) {
                }

                video_view.setVisibility(View.GONE);
                sub_title.setText("");
                sub_title.setVisibility(View.GONE);
                try {
                    mUIHandler.removeCallbacks(mUIRunnable);
                } catch (Exception es) {

                }
                break;

        }

    }

    /**
     * Last step of every apply path: marks apply as clicked, clears VideoProcess.warning, greys
     * undo and apply, shows the progress bar and hands the encoded subtitle JSON and the video
     * path to the service. The Subtitle extra is an empty string when no caption has text.
     */
    public void applyMethod() {
        setAppliedClickedStatus(true); // When Apply button is clicked.

        VideoProcess.warning = false;
        tv_sub_undo.setTextColor(ContextCompat.getColor(context, R.color.darkGray));
        tv_sub_apply.setTextColor(ContextCompat.getColor(context, R.color.darkGray));
        progressDialog.show();
        Intent serviceIntent = new Intent(context, SubtitleMergeAndReplaceService.class);
        serviceIntent.putExtra("Subtitle", "" + subtitleAsJSONString());
        serviceIntent.putExtra("videoPath", videoUrl);
        context.startService(serviceIntent);

    }

    /**
     * True when every caption from index 1 on passes isProbablyLatin; the caption at index 0 is
     * not checked. The first failing caption ends the loop with false, so captions "", "hi",
     * "привет" give false at index 2.
     */
    public boolean isAvailable() throws StringIndexOutOfBoundsException {
        boolean yes = true;
        for (int i = 1; i < subTitleDetail.size(); i++) {
            Log.e("isProbably------", "i= " + i + "  " + subTitleDetail.get(i).getSubString());
            Log.e("isProbablyArabic------", "" + isProbablyLatin(subTitleDetail.get(i).getSubString()));
            if (!isProbablyLatin(subTitleDetail.get(i).getSubString())) {
                yes = false;
                break;
            }
        }
        return yes;
    }

    /**
     * Plan choices built from priceList positions 0 to 2. Each button needs a connection and opens
     * the payment page for its plan, or the internet dialog with choice 6, 7 or 8 to retry that
     * plan; Integer.parseInt requires each price to be a whole-number string.
     */
    private void createDialog() {
        mDialog = new Dialog(getActivity());
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.sub_dialog);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        mDialog.setCancelable(true);
        // set the custom dialog components - text, image and button

        TextView tv_content = (TextView) mDialog.findViewById(R.id.tv_content);
        TextView tv_support = (TextView) mDialog.findViewById(R.id.tv_support);

        Button payBtndaily = (Button) mDialog.findViewById(R.id.btn_daily);
        Button payBtnMonthly = (Button) mDialog.findViewById(R.id.btn_monthly);
        Button payBtnYearly = (Button) mDialog.findViewById(R.id.btn_yearly);

        Utils.appfont(tv_content, getActivity());
        Utils.appfont(tv_support, getActivity());
        Utils.appfont(payBtndaily, getActivity());
        Utils.appfont(payBtnMonthly, getActivity());
        Utils.appfont(payBtnYearly, getActivity());

        payBtndaily.setText("$" + priceList.get(0) + " for one day");
        payBtnMonthly.setText("$" + priceList.get(1) + " for a month");
        payBtnYearly.setText("$" + priceList.get(2) + " for a year");

        payBtndaily.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Boolean isInternet = cn.isConnectingToInternet();
                Log.e("isInternet", "" + isInternet);
                if (!isInternet) {
                    showCloseInterruptDialog(6);
                } else {
                    createPaymentDialog(Integer.parseInt(priceList.get(0)), "subtitles daily", "daily");
                }
            }

        });
        payBtnMonthly.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Boolean isInternet = cn.isConnectingToInternet();
                Log.e("isInternet", "" + isInternet);
                if (!isInternet) {
                    showCloseInterruptDialog(7);
                } else {
                    createPaymentDialog(Integer.parseInt(priceList.get(1)), "subtitles monthly", "month");
                }

            }

        });
        payBtnYearly.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Boolean isInternet = cn.isConnectingToInternet();
                Log.e("isInternet", "" + isInternet);
                if (!isInternet) {
                    showCloseInterruptDialog(8);
                } else {
                    createPaymentDialog(Integer.parseInt(priceList.get(2)), "subtitles yearly", "year");
                }

            }

        });
        mDialog.show();
    }

    /**
     * Loads the server's payment page for the chosen plan in a WebView, passing the preference
     * user id, the URL-encoded product name and account type, the amount and the mode as query
     * parameters. The dialog is not cancelable; Done closes both dialogs and restarts PriceList,
     * so the purchase state is read from the server again and a paid account reaches applyMethod
     * through subtitleBuy.
     */
    private void createPaymentDialog(int amount, final String product_name, final String payment_mode) {
        mDialogPay = new Dialog(getActivity());
        mDialogPay.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialogPay.setContentView(R.layout.webvie_dialog);

        mDialogPay.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        mDialogPay.setCancelable(false);
        // set the custom dialog components - text, image and button
        Button btn_done = (Button) mDialogPay.findViewById(R.id.btn_done);
        WebView webView = (WebView) mDialogPay.findViewById(R.id.webView);
        String paymentUrl = "http://server.example/paypal/products.php?payment&user_id=" + prefs1.getString("id", "") + "&product_name=" + URLEncoder.encode(product_name) + "&amount=" + amount + "&payment_mode=" + payment_mode + "&acnt_type=" + URLEncoder.encode("subtitles");
        Log.e("paymentUrl", "" + paymentUrl);

        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // HelloWebViewClient keeps links followed on the page inside this WebView.
        webView.setWebViewClient(new HelloWebViewClient());
        webView.loadUrl(paymentUrl);

        btn_done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialogPay.dismiss();
                mDialog.dismiss();
                Boolean isInternet = cn.isConnectingToInternet();
                Log.e("isInternet", "" + isInternet);
                if (!isInternet) {
                    showCloseInterruptDialog(1);
                } else {
                    new PriceList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                }

            }

        });
        mDialogPay.show();
    }

    /**
     * Loading the URL itself and returning true keeps every navigation inside the dialog's
     * WebView.
     */
    private class HelloWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);

            return true;
        }
    }


    /**
     * OK sets the static undoAllEditing flag, clears VideoProcess.warning, greys undo and apply
     * and calls undoAllEditing(2) on the VideoProcess made in onCreate; the negative button only
     * closes the dialog.
     */
    private void undoAllEditing() {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setMessage(getResources().getString(R.string.undo_warnings));
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.okay), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                MyApplication.getInstance().trackEvent("Fragment", TAG, "undo");
                undoAllEditing = true;
                // Resetting other fragment to initial state.
                VideoProcess.warning = false;//disable the warnings
                tv_sub_undo.setTextColor(ContextCompat.getColor(context, R.color.darkGray));
                tv_sub_apply.setTextColor(ContextCompat.getColor(context, R.color.darkGray));
                videoProcess.undoAllEditing(2);

                dialog.dismiss();
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.nope), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();

    }

    /**
     * Each broadcast sets the bar to EXTRA_PROGRESS (0 when absent). EXTRA_BLOCK true with
     * progress below 100 is handled as a failure, true at 100 or more as success, and false only
     * moves the bar.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            Boolean update = intent.getBooleanExtra("EXTRA_BLOCK", false);
            int progress = intent.getIntExtra("EXTRA_PROGRESS", 0);
            progressDialog.setProgress(progress);

            if (update && progress < 100) {
                progressDialog.setMessage("Failed adding subtitle");
                progressDialog.dismiss();
                Toast.makeText(context, "Failed adding subtitle", Toast.LENGTH_LONG).show();
            } else if (update) {
                // On success the captions are cleared through the undo click, and the play click
                // then switches to playback of videoUrl.
                tv_sub_undo.performClick();
                tv_sub_undo.setTextColor(ContextCompat.getColor(context, R.color.darkGray));
                tv_sub_apply.setTextColor(ContextCompat.getColor(context, R.color.darkGray));
                progressDialog.dismiss();

                play_video.performClick();

            }
        }
    }

    /**
     * Second network step: asks the server whether this user has a paid subtitle plan.
     * ResponseCode 1 applies the subtitles, 0 opens the plan choices, and any other code or
     * unparsable body only closes the progress dialog.
     */
    private class subtitleBuy extends AsyncTask<String, Void, String> {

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
            Log.i(TAG, "StickerBuy");
            String contentAsString = "";
            // For Get Method
            HttpURLConnection conn = null;
            try {

                // The user id comes from the preference key "id" and is empty when that key is
                // absent.
                String stickerURL = "http://server.example/api/vab_api.php?do=payment_mode&user_id=" + prefs1.getString("id", "") + "&account_type=subtitles";

                Log.i(TAG, stickerURL);

                URL sUrl = new URL(stickerURL);
                conn = (HttpURLConnection) sUrl.openConnection();
                conn.connect();
                contentAsString = utils.responseServer(conn.getInputStream());
                Log.i(TAG, contentAsString);

            } catch (IOException e) {
                // Error
                return contentAsString;
            } finally {
                // Close
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return contentAsString;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pDialog.dismiss();
            if (result != null) {
                Log.i(TAG, "StickersBuy: " + result);
                try {
                    JSONObject parentJsonObject = new JSONObject(result);
                    if (parentJsonObject.has("ResponseCode")) {
                        Log.i(TAG, parentJsonObject.toString());
                        if (parentJsonObject.getString("ResponseCode").equalsIgnoreCase("1")) {
                            Boolean isInternet = cn.isConnectingToInternet();
                            Log.e("isInternet", "" + isInternet);
                            if (!isInternet) {
                                showCloseInterruptDialog(4);
                            } else {
                                applyMethod();
                            }

                        } else if (parentJsonObject.getString("ResponseCode").equalsIgnoreCase("0")) {
                            Boolean isInternet = cn.isConnectingToInternet();
                            Log.e("isInternet", "" + isInternet);
                            if (!isInternet) {
                                showCloseInterruptDialog(5);
                            } else {
                                createDialog();
                            }

                        }
                    }
                } catch (JSONException je) {
                }
            }
        }
    }


    /**
     * First network step: fetches the subtitle prices. ResponseCode 1 replaces priceList with each
     * entry's amount_usd in order and goes on to subtitleBuy; the second branch runs only for 5
     * and opens the free-trial dialog; any other code, 2 included, stops after closing the
     * progress dialog.
     */
    private class PriceList extends AsyncTask<String, Void, String> {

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
            Log.i(TAG, "StickerBuy");
            String contentAsString = "";
            // For Get Method
            HttpURLConnection conn = null;
            try {

                String stickerURL = "http://server.example/api/vab_api.php?do=revenue_product&product_name=subtitles&user_id=" + prefs1.getString("id", "") + "&check=1";

                Log.i(TAG, stickerURL);

                URL sUrl = new URL(stickerURL);
                conn = (HttpURLConnection) sUrl.openConnection();
                conn.connect();
                contentAsString = utils.responseServer(conn.getInputStream());
                Log.i(TAG, contentAsString);

            } catch (IOException e) {
                // Error
                return contentAsString;
            } finally {
                // Close
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return contentAsString;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pDialog.dismiss();
            if (result != null) {
                Log.i(TAG, "StickersBuy: " + result);
                try {
                    JSONObject parentJsonObject = new JSONObject(result);
                    if (parentJsonObject.has("ResponseCode")) {
                        Log.i(TAG, parentJsonObject.toString());
                        if (parentJsonObject.getString("ResponseCode").equalsIgnoreCase("1")) {
                            // Cleared first, so a repeated check, such as after Done on the
                            // payment page, does not append a second set of prices.
                            priceList.clear();
                            JSONArray jArray = parentJsonObject.getJSONArray("price");
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject mJsonObject = jArray.getJSONObject(i);
                                priceList.add(mJsonObject.getString("amount_usd"));
                                Log.e("Price", "" + priceList);
                            }
                            Boolean isInternet = cn.isConnectingToInternet();
                            Log.e("isInternet", "" + isInternet);
                            if (!isInternet) {
                                showCloseInterruptDialog(2);
                            } else {
                                new subtitleBuy().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        } else if (!parentJsonObject.getString("ResponseCode").equalsIgnoreCase("2")
                                && parentJsonObject.getString("ResponseCode").equalsIgnoreCase("5")) {
                            Boolean isInternet = cn.isConnectingToInternet();
                            Log.e("isInternet", "" + isInternet);
                            if (!isInternet) {
                                showCloseInterruptDialog(3);
                            } else {
                                createDialogFreeTrial();
                            }

                        }
                    }
                } catch (JSONException je) {
                }
            }
        }
    }

    /**
     * Builds [{start, end, title}, ...] with times in seconds and URL-encodes it as UTF-8 for the
     * service intent. Entry 0 is divided by 1000 and the rest by 1,000,000, and any end still
     * above 1000 is divided by 1000 again, so entry 0 ending at 1,080,000 µs gives 1080 and then
     * 1. The result is "" when the list is empty or every title is empty.
     */
    private String subtitleAsJSONString() {
        List<SubtitleDetail> subtitleDetails = subTitleDetail;
        String subtitleString = "";
        Boolean aBoolean = false;
        if (subtitleDetails.size() > 0) {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < subtitleDetails.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                int divider = 1000;
                if (i > 0)
                    divider = 1000000;

                try {
                    int tEndTime = subtitleDetails.get(i).getEndTime() / divider;
                    if (tEndTime > 1000) tEndTime = tEndTime / 1000;

                    jsonObject.put("start", subtitleDetails.get(i).getStartTime() / divider);
                    jsonObject.put("end", tEndTime);
                    jsonObject.put("title", subtitleDetails.get(i).getSubString());
                    if (!"".equals(subtitleDetails.get(i).getSubString()))
                        aBoolean = true;
                    jsonArray.put(jsonObject);
                } catch (JSONException je) {
                    Log.e(TAG, String.valueOf(je.getMessage()));
                }
            }
            Log.i(TAG, "Subtitle : " + jsonArray.toString());
            if (jsonArray.length() > 0) {
                if (aBoolean) {
                    subtitleString = jsonArray.toString();
                    try {
                        subtitleString = URLEncoder.encode(subtitleString, "UTF-8"); //encode before send
                        Log.i(TAG, "Subtitle After Encoding : " + subtitleString);
                    } catch (UnsupportedEncodingException uex) {
                        Log.e(TAG, String.valueOf(uex.getMessage()));
                    }
                }
            }
        }
        return subtitleString;

    }

    /**
     * True when any caption, index 0 included, is non-empty; a null or empty list gives false.
     */
    private Boolean checkForSubtitle() {
        Boolean havingSubtitle = false;
        if (subTitleDetail != null)
            if (subTitleDetail.size() > 0)
                for (int i = 0; i < subTitleDetail.size(); i++) {
                    if (!"".equals(subTitleDetail.get(i).getSubString()))
                        havingSubtitle = true;
                }

        return havingSubtitle;
    }

    /**
     * onPreExecute sizes the slices on the UI thread, doInBackground cuts and scales one frame per
     * slice, and onProgressUpdate, back on the UI thread, adds one thumbnail view and one
     * SubtitleDetail per published bitmap, in publishing order.
     */
    private class CreateGUI extends AsyncTask<Void, Bitmap, Void> {

        private int published = 0; // thumbnails handed to the UI thread so far

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The duration metadata is in milliseconds and must parse as an int; steps floors it
            // to whole seconds with a minimum of 1, so 5,400 ms gives 5 slices and 800 ms gives 1.
            vDuration = Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            steps = Math.max(vDuration / 1000, 1);
            stepsSize = steps;
            // Converted to microseconds before dividing, so tSteps is in the unit getFrameAtTime
            // and the slice times use: 5,400,000 / 5 = 1,080,000.
            vDuration = vDuration * 1000;
            tSteps = vDuration / steps;


        }

        @Override
        protected Void doInBackground(Void... params) {

            for (int i = 0; i < steps; i++)// Initializing Thumbnails on Child view base.
            {
                frameIndex = i - 1;
                // Advanced before the frame is read, so thumbnail i shows the frame at the end of
                // its slice, (i + 1) * tSteps.
                trimFrameTime = trimFrameTime + tSteps;

                Log.i(TAG, "Video Sliced Duration Frame: " + String.valueOf(trimFrameTime));
                bitmap1 = metadataRetriever.getFrameAtTime(trimFrameTime);
                try {

                    // A null frame is replaced by the blur_img resource, so a slice with no
                    // decodable frame still gets a thumbnail and a list entry.
                    if (bitmap1 != null) {
                        bitmap = Utils.scaleDown(bitmap1, 48, true);
                    } else { // If Rendering thumbnail failed.
                        bitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.blur_img);
                        bitmap = Utils.scaleDown(bitmap1, 48, true);
                    }
                } catch (Exception er) {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blur_img);
                    er.getMessage();
                }

                bitmap1.recycle();

                publishProgress(bitmap);

            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Bitmap... values) {
            super.onProgressUpdate(values);
            // index is one less than the count already published: -1 for the first thumbnail, then
            // 0, 1, 2 and so on. published is raised before endTime is computed, so update n,
            // counting from 1, ends its slice at n * tSteps.
            final int index = published - 1;
            published++;

            try {


                View child = getActivity().getLayoutInflater().inflate(R.layout.imagethumb, lay_load_thumb, false);
                ImageView img = (ImageView) child.findViewById(R.id.img_thumb);
                img.setImageBitmap(values[0]);
                // The image carries the next myCustomTAG value; invalidateAllThumbView finds it
                // again through the entry's customTAG to set its alpha.
                img.setTag(myCustomTAG);


                endTime = published * tSteps;
                RelativeLayout lay_thumb = (RelativeLayout) child.findViewById(R.id.lay_thumb);
                // The layout's tag is index, so the first thumbnail's -1 makes its click return
                // early. Any other click selects list position tag, shows the frame at that
                // entry's end time, leaves playback for editing mode, loads the entry's caption
                // and times into the editor and redraws the dimming.
                lay_thumb.setTag(index);
                lay_thumb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final int tag = (int) v.getTag();
                        Log.i(TAG, "ThumbTAG : " + tag);
                        if (tag < 0) return;
                        SubtitleDetail subtitleDetail = subTitleDetail.get(tag);
                        img_thumb.setImageBitmap(metadataRetriever.getFrameAtTime(subtitleDetail.getEndTime()));
                        if (video_view.isPlaying())
                            video_view.pause();
                        video_view.setVisibility(View.GONE);
                        img_load_thumb.setVisibility(View.VISIBLE);
                        enter_subtitle_lay.setVisibility(View.VISIBLE);
                        et_caption.setText("");
                        currentSelection = tag;
                        et_caption.setText(subTitleDetail.get(currentSelection).getSubString());

                        tv_start_time.setText(getTimeFormat(subTitleDetail.get(currentSelection).getStartTime()));
                        tv_end_time.setText(getTimeFormat(subTitleDetail.get(currentSelection).getEndTime()));

                        invalidateAllThumbView();

                    }
                });
                RelativeLayout sel_lay = (RelativeLayout) child.findViewById(R.id.sel_lay);
                int val = endTime + 500;
                Log.i(TAG, "TAG Enter POST : " + val);
                // The marker's tag is the slice end plus 500, e.g. 2,160,500 for a slice ending at
                // 2,160,000 µs; inValidateThumb and clearSubtitle rebuild the same value from the
                // list entry to find it.
                sel_lay.setTag(val);

                TextView tv_time_frame = (TextView) child.findViewById(R.id.tv_time_frame);
                Utils.appfontCon(tv_time_frame, context);
                // Label in whole seconds, e.g. 0s-1s, 1s-2s, 2s-3s for slices of 1,080,000 µs.
                tv_time_frame.setText(String.valueOf(startTime / 1000000) + "s-" + String.valueOf(endTime / 1000000) + "s");
                Log.i(TAG, "TAG Validate PRE : " + val);

                // Only lay_thumb goes into the strip; the child was inflated without being
                // attached.
                lay_load_thumb.addView(lay_thumb);


                // When index is 0 the view tagged 0 inside child is this lay_thumb, so the second
                // thumbnail is hidden.
                if (index == 0) {
                    child.findViewWithTag(index).setVisibility(View.GONE);

                }

                // The entry lands at list position index + 1 while subSequence stores index, so
                // entry 0 has sequence -1.
                SubtitleDetail subtitleDetail = new SubtitleDetail();
                subtitleDetail.setSubSequence(index);
                subtitleDetail.setStartTime(startTime);
                subtitleDetail.setEndTime(endTime);
                subtitleDetail.setSubString("");
                subtitleDetail.setCustomTAG(myCustomTAG);
                subTitleDetail.add(subtitleDetail);

                startTime = endTime;
                Log.v(TAG, "subtitle detail: " + subtitleDetail);

                Log.i(TAG, "myCustomTAG Applied: " + myCustomTAG);
                myCustomTAG++;


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            for (int i = 0; i < steps; i++) {
                SubtitleDetail subtitleDetail = subTitleDetail.get(i);
                Log.i(TAG, subtitleDetail.getSubSequence() + "::" + subtitleDetail.getStartTime() + "::" + subtitleDetail.getEndTime() + "::" + subtitleDetail.getSubString());
            }
            // The shared counters return to their starting values so a later CreateGUI run builds
            // times from 0 and tags from 1987 again.
            startTime = 0;
            endTime = 0;
            trimFrameTime = 0;
            myCustomTAG = 1987;//Resetting.
            showHiddenView();
            try {
                // The tutorial appears only while isSubTut is false; it sets the flag itself when
                // tapped through.
                if (!isSubTut)
                    showTutorialDialogMain();
            } catch (Exception es) {
            }
            try {
                if (guiProgressDialog.isShowing())
                    guiProgressDialog.dismiss();
            } catch (Exception er) {
            }


        }
    }

    /**
     * Matches each slice's marker to its caption: an empty caption hides the marker, text shows
     * it, sets VideoProcess.warning and turns undo and apply white. A lookup by endTime + 500 that
     * finds no view is logged and skipped. The start and end labels then show the selected slice
     * while currentSelection is in range.
     */
    private void inValidateThumb() {

        for (int i = 0; i < stepsSize; i++) {
            final int tag = subTitleDetail.get(i).getEndTime() + 500;
            Log.i(TAG, "TAG Validate POST : " + tag);
            if (subTitleDetail.get(i).getSubString().equalsIgnoreCase("")) {
                try {
                    getView().findViewWithTag(tag).setVisibility(View.GONE);
                } catch (Exception er) {
                    Log.i(TAG, String.valueOf(er.getMessage()));
                }

            } else {
                try {
                    VideoProcess.warning = true;
                    tv_sub_undo.setTextColor(ContextCompat.getColor(context, R.color.white));
                    tv_sub_apply.setTextColor(ContextCompat.getColor(context, R.color.white));
                    getView().findViewWithTag(tag).setVisibility(View.VISIBLE);
                } catch (Exception er) {
                    Log.i(TAG, String.valueOf(er.getMessage()));
                }
            }
        }

        if (currentSelection < stepsSize) {
            tv_start_time.setText(getTimeFormat(subTitleDetail.get(currentSelection).getStartTime()));
            tv_end_time.setText(getTimeFormat(subTitleDetail.get(currentSelection).getEndTime()));
        }
    }

    private void clearSubtitle() {

        // Empties every caption in the first stepsSize entries and hides each marker, found
        // through the same endTime + 500 tag.
        for (int i = 0; i < stepsSize; i++) {
            subTitleDetail.get(i).setSubString("");
            final int tag = subTitleDetail.get(i).getEndTime() + 500;
            getView().findViewWithTag(tag).setVisibility(View.GONE);
        }

    }

    /**
     * Turns microseconds into "00:ss" with whole seconds, and the minute part is always 00.
     * 2,160,000 gives "00:02", 75,000,000 gives "00:75", and anything up to and including
     * 1,000,000 gives "00:00".
     */
    private String getTimeFormat(int var) {
        String time;
        if (var > 1000000) {
            time = String.valueOf(var / 1000000);
            if (Integer.parseInt(time) < 10) time = "0" + time;
        } else time = "00";
        return "00:" + time;
    }

    /**
     * Shows the subtitle whose time range covers the current playback position, and the playback time.
     */
    public void showSubtitle(){
        Log.i(TAG, "showSubtitle initiated");
        String sub_string = "";
        if (subTitleDetail.size() > 0) {

            for (int i = 0; i < stepsSize; i++) {
                SubtitleDetail subtitleDetail = subTitleDetail.get(i);
                // The position goes through getTimeInSec and is compared with each slice's bounds
                // in whole seconds; the first slice with start <= t < end wins. With 1,080,000 µs
                // slices at 500 ms, t is 1, so slice 1 (1s-2s) is shown; when no slice matches,
                // the time label ends empty and sub_title keeps its last text.
                if (getTimeInSec(video_view.getCurrentPosition()) >= (subtitleDetail.getStartTime() / 1000000) && getTimeInSec(video_view.getCurrentPosition()) < (subtitleDetail.getEndTime() / 1000000)) {
                    sub_string = subtitleDetail.getSubString();
                    sub_title.setVisibility(View.VISIBLE);
                    sub_title.setText(sub_string);
                    playing_at_sub.setText(getTimeForTrackFormat(video_view.getCurrentPosition(), true) + "/" + getTimeForTrackFormat(video_view.getDuration(), true));
                    Log.i(TAG, sub_string + "<----->" + subtitleDetail.getStartTime());
                    break;
                } else {
                    playing_at_sub.setText("");

                }
            }
        } else {
            // With no slices only the position/duration label updates.
            playing_at_sub.setText(getTimeForTrackFormat(video_view.getCurrentPosition(), true) + "/" + getTimeForTrackFormat(video_view.getDuration(), true));
        }
    }

    /**
     * Integer division of (ms + 1000) / 1000: 0 to 999 ms give 1 and 1000 to 1999 give 2, so the
     * result is one more than the whole seconds elapsed.
     */
    private int getTimeInSec(int currentPosition) {
        return (currentPosition + 1000) / 1000;
    }

    /*************** UI related implementation start *****************/
    /**
     * Restores the alpha of all thumbnails and dims the current selection.
     */
    private void invalidateAllThumbView() {
        // all views fully opaque.

        for (int i = 0; i < subTitleDetail.size(); i++) {
            try {


                // Each failed lookup, such as a tag with no view, is swallowed so the remaining
                // thumbnails are still reset.
                int tag = subTitleDetail.get(i).getCustomTAG();
                getView().findViewWithTag(tag).setAlpha(1.0f);

                Log.i(TAG, "myCustomTAG invalidateThumb : " + tag);


            } catch (Exception er) {
            }
        }
        // dim the current selection.
        try {
            // Throws and is swallowed when currentSelection is past the end of the list, in which
            // case no thumbnail is dimmed.
            int currentSelectionTAG = subTitleDetail.get(currentSelection).getCustomTAG();
            getView().findViewWithTag(currentSelectionTAG).setAlpha(0.3f);

            Log.i(TAG, "Current Selection : " + currentSelection + "     currentSelectionTAG : " + currentSelectionTAG);
        } catch (Exception er) {
        }
    }



    /**
     * Hides the editing controls and shows the progress views.
     */
    private void hideShownView() {
        close_sub_lay.setVisibility(View.GONE);
        et_caption.setVisibility(View.GONE);
        caption_cirnfirm.setVisibility(View.GONE);
        play_video.setVisibility(View.GONE);
        sub_activate.setVisibility(View.GONE);

        tv_generating.setVisibility(View.VISIBLE);
        genprogressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the editing controls and hides the progress views.
     */
    private void showHiddenView() {
        close_sub_lay.setVisibility(View.VISIBLE);
        et_caption.setVisibility(View.VISIBLE);
        caption_cirnfirm.setVisibility(View.VISIBLE);
        play_video.setVisibility(View.VISIBLE);
        sub_activate.setVisibility(View.VISIBLE);
        tv_generating.setVisibility(View.GONE);
        genprogressBar.setVisibility(View.GONE);
    }

    /**
     * Stops the caption ticker when the fragment stops; removing a runnable that is not pending
     * has no effect.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            mUIHandler.removeCallbacks(mUIRunnable);
        } catch (Exception es) {

        }
    }

    /**
     * Each pause leaves the screen in editing mode with the player paused and the ticker stopped.
     */
    @Override
    public void onPause() {
        super.onPause();
        sub_activate.performClick();// resetting the scenario by disabling video_view.
    }

    /**
     * Asks to switch on internet; Retry resumes the step selected by choice.
     */

    private void showCloseInterruptDialog( final int choice) {
        // Settings opens the system settings and closes the dialog without resuming. Retry checks
        // the connection again and reopens this dialog with the same choice while still offline,
        // and Cancel drops the blocked step.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

        // Setting Dialog Message
        alertDialog.setMessage("Please support us to handle local languages on subtitles. Please switch ON your internet to proceed.");

        // Setting Dialog Title
        alertDialog.setTitle(" Please switch ON internet");

        // Setting Positive Button
        alertDialog.setPositiveButton("Go to settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // open settings menu
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
                dialog.cancel();
            }
        });

        // Setting Negative Button
        alertDialog.setNegativeButton("Retry", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Checking Internet connection is working fine or not
                Boolean isInternet = cn.isConnectingToInternet();
                Log.e("isInternet", "" + isInternet);
                if (!isInternet) {
                    dialog.cancel();
                    showCloseInterruptDialog(choice);
                } else {

                    // Checking passed condition
                    if (choice == 1) {
                        new PriceList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else if (choice == 2) {
                        new subtitleBuy().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else if (choice == 3) {
                        createDialogFreeTrial();
                    } else if (choice == 4) {
                        applyMethod();
                    } else if (choice == 5) {
                        createDialog();
                    } else if (choice == 6) {
                        createPaymentDialog(Integer.parseInt(priceList.get(0)), "subtitles daily", "daily");
                    } else if (choice == 7) {
                        createPaymentDialog(Integer.parseInt(priceList.get(1)), "subtitles monthly", "month");

                    } else if (choice == 8) {
                        createPaymentDialog(Integer.parseInt(priceList.get(2)), "subtitles yearly", "year");
                    }
                    dialog.cancel();
                }
            }
        });

        // Setting Neutral Button
        alertDialog.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // Showing Alert Dialog
        alertDialog.show();
    }

    /*************
     * Tutorial implementation for the features.
     *******************/
    private void showTutorialDialogMain() {

        // Full-screen translucent walkthrough that is not cancelable and closes only by tapping
        // through; curImage is raised before the first tap.
        final Dialog tDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        tDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        tDialog.setContentView(R.layout.tutorial_sub_first_time);
        tDialog.setCancelable(false);
        RelativeLayout tut_lay_first_time_sub = (RelativeLayout) tDialog.findViewById(R.id.tut_lay_first_time_sub);
        curImage++;
        tut_lay_first_time_sub.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // On a first showing, taps 1 to 4 each hide every hint and show the pair for that
                // page; the fifth tap closes the dialog and saves isSubTut as true so it is not
                // shown again.
                if (curImage > 4) {
                    tDialog.cancel();
                    editor.putBoolean("isSubTut", true);
                    editor.commit();
                } else {
                    tDialog.findViewById(R.id.text_message_tutorial).setVisibility(View.GONE);
                    tDialog.findViewById(R.id.image_indicator_play).setVisibility(View.GONE);
                    tDialog.findViewById(R.id.img_dummy_enter_your_text).setVisibility(View.GONE);
                    tDialog.findViewById(R.id.tv_dummy_enter_your_text).setVisibility(View.GONE);
                    tDialog.findViewById(R.id.img_dummy_next_frame).setVisibility(View.GONE);
                    tDialog.findViewById(R.id.tv_dummy_next_frame).setVisibility(View.GONE);
                    tDialog.findViewById(R.id.img_dummy_thumb_selection).setVisibility(View.GONE);
                    tDialog.findViewById(R.id.tv_dummy_thumb_selction).setVisibility(View.GONE);
                    tDialog.findViewById(R.id.img_dummy_post_hint).setVisibility(View.GONE);
                    tDialog.findViewById(R.id.tv_dummy_post_hint).setVisibility(View.GONE);
                    switch (curImage) {
                        case 1:
                            tDialog.findViewById(R.id.img_dummy_enter_your_text).setVisibility(View.VISIBLE);
                            tDialog.findViewById(R.id.tv_dummy_enter_your_text).setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            tDialog.findViewById(R.id.img_dummy_next_frame).setVisibility(View.VISIBLE);
                            tDialog.findViewById(R.id.tv_dummy_next_frame).setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            tDialog.findViewById(R.id.text_message_tutorial).setVisibility(View.VISIBLE);
                            tDialog.findViewById(R.id.image_indicator_play).setVisibility(View.VISIBLE);
                            break;

                        case 4:
                            tDialog.findViewById(R.id.img_dummy_post_hint).setVisibility(View.VISIBLE);
                            tDialog.findViewById(R.id.tv_dummy_post_hint).setVisibility(View.VISIBLE);
                            break;
                    }

                    curImage++;
                }
            }
        });
        tDialog.show();

    }

    /**
     * Switches to playback by simulating the play click.
     */
    public void inValidateVideoView() {
        play_video.performClick();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration in onCreateView.
        context.unregisterReceiver(myBroadcastReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        setAppliedClickedStatus(false); // disable block status as fragment is removed.
        // Also lowers the static apply-button state, so both static flags are false after this
        // fragment is gone.
        setApplyButtonState(false);
    }
}
