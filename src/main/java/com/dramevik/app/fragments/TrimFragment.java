/*
 * Shows a video for cutting, with a strip of eight thumbnails and a two-thumb range bar that picks
 * the start and end in milliseconds. The chosen start and length go to
 * VideoProcess.invokeEditorOperation as "00:mm:ss" strings. Views, bounds and the retriever live
 * in static fields, and the code also reads VideoProcess.blockAPPLY and writes
 * VideoProcess.warning. startVideo runs on view creation and on each resume, rebuilding the
 * retriever, thumbnails and range before preparing the player; onPrepared then sets the player's
 * duration and turns on change monitoring. During a preview, a Handler runnable ticks every 50 ms
 * to update the position label and pause at the right bound.
 */
package com.dramevik.app.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dramevik.app.MyApplication;
import com.dramevik.app.R;
import com.dramevik.app.activities.VideoProcess;
import com.dramevik.app.utils.MulliTextView;
import com.dramevik.app.utils.SquareImageView;
import com.dramevik.app.utils.Utils;
import com.dramevik.app.vtool.RangeSeekBar;
import com.dramevik.app.vtool.ScalableVideoView;

/**
 * The fragment itself is the listener for player preparation, button clicks, range changes and
 * touches on the range bar.
 */
public class TrimFragment extends Fragment implements MediaPlayer.OnPreparedListener, View.OnClickListener, RangeSeekBar.OnRangeSeekBarChangeListener, View.OnTouchListener {
    /**
     * Duration reported by the prepared player, in ms; it is compared with rightProgress to tell
     * whether the whole clip is still selected.
     */
    public static int videoEndPosition;
    static ScalableVideoView video_view_trim;
    static LinearLayout lay_load_thumb;
    static SquareImageView img_thumbnail_trim;
    static MulliTextView v_start, v_end;
    static ImageView play_pause_trim;
    static Context context;
    static RelativeLayout crnf_lay_trim;
    static MulliTextView playing_at;
    static RangeSeekBar seekbarDouble;
    static String videoUrl;
    static MediaMetadataRetriever metadataRetriever;
    static Boolean trimerActive = true;
    /**
     * Current selection bounds in ms, taken from the range bar; rightProgress also caps preview
     * playback in the runnable.
     */
    static int leftProgress = 0, rightProgress;
    /**
     * Stays false until onPrepared runs; while false, range changes only update the time labels
     * and skip the warning and thumbnail logic.
     */
    public static Boolean monitorChanges = false;
    /**
     * Bounds seen at the last monitored change; comparing tempLeftProgress with leftProgress tells
     * which thumb moved.
     */
    static int tempLeftProgress = 0, tempRightProgress = 0;
    private static Boolean pseudoStick = false;
    /**
     * True while a preview started by performVideoViewClick is running; each runnable tick reads
     * it to choose between continuing and tearing down.
     */
    static Boolean alreadyStarted = false;
    static ImageView pseudo_stick_left, pseudo_stick_right;
    final String TAG = TrimFragment.class.getSimpleName();
    ImageView trim_done, trim_undo;
    VideoProcess videoProcess;
    Boolean isTrimTut = false;
    SharedPreferences prefs1;
    SharedPreferences.Editor editor;
    /**
     * Built with no Looper argument, so it posts to the thread that constructs the fragment, where
     * the runnable then updates the views.
     */
    private Handler handler = new Handler();

    /**
     * Preview loop: it reposts itself every 50 ms while the video plays before rightProgress, and
     * otherwise pauses and stops reposting. Any exception removes pending callbacks, which ends
     * the loop.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (alreadyStarted) {
                    if (video_view_trim == null)
                        return;

                    // With rightProgress 15000 and the position at 15020, this test fails and the
                    // video pauses, so a preview overruns the right thumb by about one tick at
                    // most.
                    if (video_view_trim.isPlaying() && video_view_trim.getCurrentPosition() < rightProgress) {
                        handler.postDelayed(runnable, 50);
                        playing_at.setText(getTimeForTrackFormat(video_view_trim.getCurrentPosition(), false));
                    } else {
                        if (video_view_trim.isPlaying()) {
                            video_view_trim.pause();
                        }
                    }
                } else {
                    // Preview was switched off: drop pending ticks, clear the label and stop the
                    // player.
                    handler.removeCallbacks(runnable);
                    playing_at.setText("");

                    if (video_view_trim != null) {
                        try {
                            if (video_view_trim.isPlaying()) {
                                video_view_trim.stop();
                            }
                        } catch (Exception er) {
                            er.getMessage();
                        }
                    }
                }
            } catch (Exception e) {
                try {
                    handler.removeCallbacks(runnable);
                } catch (Exception ex) {
                    ;
                }
            }
        }
    };

    public TrimFragment() {
    }

    /**
     * No arguments are set here, but onCreate reads "videoPath" from getArguments(), so the caller
     * must attach a Bundle with that key or onCreate fails on a null Bundle.
     */
    public static TrimFragment newInstance() {
        TrimFragment fragment = new TrimFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        videoProcess = new VideoProcess();

        // Kept static for startVideo, the toasts and the dialogs.
        context = getActivity();
        videoUrl = getArguments().getString("videoPath");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trim, container, false);

        prefs1 = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Analytics
        MyApplication.getInstance().trackEvent("Fragment", "Cut", "Cut Screen");

        editor = prefs1.edit();

        try {
            // The tutorial dialog appears only while "isTrimTut" is false; the dialog's tap
            // handler sets it to true.
            isTrimTut = prefs1.getBoolean("isTrimTut", false);
        } catch (Exception e) {
            ;
        }

        try {
            if (!isTrimTut) {
                showTutorialDialogMain();
            }
        } catch (Exception ex) {
            ;
        }

        // These lookups must come before startVideo and pseudoStickVisibility, which write into
        // these views.
        video_view_trim = view.findViewById(R.id.video_view_trim);
        lay_load_thumb = view.findViewById(R.id.lay_load_thumb);
        img_thumbnail_trim = view.findViewById(R.id.img_thumbnail_trim);
        v_start = view.findViewById(R.id.v_start);
        v_end = view.findViewById(R.id.v_end);

        play_pause_trim = view.findViewById(R.id.play_pause_trim);
        crnf_lay_trim = view.findViewById(R.id.crnf_lay_trim);
        trim_done = view.findViewById(R.id.trim_done);
        trim_undo = view.findViewById(R.id.trim_undo);
        playing_at = view.findViewById(R.id.playing_at);

        pseudo_stick_left = view.findViewById(R.id.pseudo_stick_left);
        pseudo_stick_right = view.findViewById(R.id.pseudo_stick_right);

        trim_done.setOnClickListener(this);
        trim_undo.setOnClickListener(this);

        seekbarDouble = view.findViewById(R.id.seekbarDouble);

        pseudoStickVisibility(View.VISIBLE);

        // onResume calls startVideo again right after this, so on first display it runs twice;
        // each run releases the previous retriever first.
        startVideo();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("Trim", "onResume");
        startVideo();
    }

    /**
     * Two separate try blocks: if the metadata part fails (a bad path or a missing duration), the
     * player is still prepared, and the reverse also holds. Errors are swallowed.
     */
    private void startVideo() {
        try {
            // Releases the old retriever before replacing it, so repeated calls don't keep its
            // native resources held.
            if (metadataRetriever != null)
                metadataRetriever.release();
            metadataRetriever = new MediaMetadataRetriever();
            metadataRetriever.setDataSource(context, Uri.parse(videoUrl));

            // Duration comes as a string in ms; parseInt throws if it is absent, which skips the
            // rest of this block.
            int duration = Integer.parseInt(metadataRetriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION));
            initTriming(duration);

            // getFrameAtTime takes microseconds, so 500 is a frame at the very start of the video.
            img_thumbnail_trim.setImageBitmap(metadataRetriever.getFrameAtTime(500));

            trimerActive = true;
            play_pause_trim.setOnClickListener(this);

            // Resets the selection to the whole clip, and the temp values with it, so the first
            // monitored change compares against the full range.
            leftProgress = 0;
            rightProgress = duration;
            tempLeftProgress = 0;
            tempRightProgress = rightProgress;

            // The range comes from the metadata duration here; onPrepared later resets it to the
            // player's duration.
            seekbarDouble.setRangeValues(0, duration);
            seekbarDouble.setOnRangeSeekBarChangeListener(this);
            seekbarDouble.setOnTouchListener(this);
            seekbarDouble.resetSelectedValues();

            pseudoStickVisibility(View.VISIBLE);

            v_start.setText(getTimeForTrackFormat(seekbarDouble.getLeft(), false));
        } catch (Exception ex) {
            ;
        }

        try {
            video_view_trim.setDataSource(videoUrl);
            video_view_trim.setVolume(1, 1);
            video_view_trim.setLooping(false);
            // Passing this makes onPrepared the callback once the player is ready.
            video_view_trim.prepare(this);
        } catch (Exception ex) {
            ;
        }
    }

    @Override
    public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) {
        // Values arrive as Object and go through toString and parseInt, so they must be whole
        // millisecond counts.
        leftProgress = Integer.parseInt(minValue.toString());
        rightProgress = Integer.parseInt(maxValue.toString());

        v_start.setText(getTimeForTrackFormat(Integer.parseInt(minValue.toString()), false));
        v_end.setText(getTimeForTrackFormat(Integer.parseInt(maxValue.toString()), false));

        if (monitorChanges) {
            Log.i(TAG, "START : " + leftProgress + " :::    END : " + rightProgress + " TOTAL TIME :" + videoEndPosition);

            // Full clip selected: the warning is cleared and the stick markers return. Otherwise
            // the warning is set and the large thumbnail jumps to the moved thumb.
            if ((leftProgress == 0) && (videoEndPosition == rightProgress)) {
                Log.i(TAG, "Disabled warning");

                VideoProcess.warning = false;
                pseudoStickVisibility(View.VISIBLE);
            } else {
                VideoProcess.warning = true;
                pseudoStickVisibility(View.GONE);

                Log.i(TAG, "Enabled warning");

                // If the left bound changed since the last event, the frame at the left bound is
                // shown; otherwise the right thumb moved. Example: tempLeftProgress 0 and new
                // leftProgress 4000 give the frame at 4,000,000 µs.
                if (tempLeftProgress != leftProgress) {
                    Log.i(TAG, "LeftProgress:" + leftProgress);
                    // Multiplying by 1000L turns ms into the microseconds getFrameAtTime expects,
                    // in long arithmetic so long clips don't overflow int.
                    img_thumbnail_trim.setImageBitmap(metadataRetriever.getFrameAtTime(leftProgress * 1000L));
                } else {
                    Log.i(TAG, "RightProgress:" + rightProgress);
                    img_thumbnail_trim.setImageBitmap(metadataRetriever.getFrameAtTime(rightProgress * 1000L));
                }

                // The temps are only updated in this branch; going back to the full clip leaves
                // them at their previous values.
                tempLeftProgress = leftProgress;
                tempRightProgress = rightProgress;
            }
        }
    }

    /**
     * Turns ms into "m:ss", dropping partial seconds; with the flag set and under 10 minutes, a
     * leading zero gives "mm:ss". 75500 gives "1:15", or "01:15" with the flag. Minutes don't wrap
     * at 60, so 3,700,000 gives "61:40".
     */
    public static String getTimeForTrackFormat(int timeInMills, boolean display2DigitsInMinsSection) {
        String finalTimerString = "";
        String secondsString = "";
        String minutesString = "";

        // Convert total duration into time
        int minutes = (timeInMills / (1000 * 60));
        int seconds = (timeInMills - (minutes * 60 * 1000)) / 1000;

        if (display2DigitsInMinsSection && minutes < 10)
            finalTimerString += "0";

        if (minutes < 10) {
            minutesString = "" + minutes;
        } else {
            minutesString = "" + minutes;
        }

        finalTimerString = finalTimerString + minutesString + ":";

        // Prepending 0 to seconds if it is one digit
        if (seconds < 10) {
            secondsString = "0" + seconds;
            finalTimerString = finalTimerString + secondsString;
        } else {
            secondsString = "" + seconds;
            finalTimerString += secondsString;
        }

        return finalTimerString;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        try {
            // The player's duration replaces the metadata one as the range maximum and as
            // videoEndPosition. Enabling monitorChanges routes later drags through the warning and
            // thumbnail logic.
            videoEndPosition = mp.getDuration();
            monitorChanges = true;
            seekbarDouble.setRangeValues(0, videoEndPosition);

            v_end.setText("" + String.valueOf(getTimeForTrackFormat(videoEndPosition, false)));
            Log.i(TAG, "Total Duration : " + videoEndPosition + "  Min Duration : " + (500000 / videoEndPosition) + "Maximum Duration : " + (10000000 / videoEndPosition));
        } catch (Exception ex) {
            ;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_pause_trim:
                performVideoViewClick();
                break;

            case R.id.trim_undo:
                undoAllEditing();
                break;

            case R.id.trim_done:
                // While VideoProcess.blockAPPLY is set, the cut is refused with a toast.
                if (VideoProcess.blockAPPLY)
                        Toast.makeText(context, R.string.back_block_msg, Toast.LENGTH_LONG).show();
                else {
                // Analytics stuff
                MyApplication.getInstance().trackEvent("Fragment", "Cut", "Cut Clicked");

                // The selection must span at least 1000 ms; 10000 to 10800 fails and shows
                // "Invalid trim timing".
                if (leftProgress < rightProgress && Math.abs(rightProgress - leftProgress) >= 1000) {
                    VideoProcess.warning = false;
                    // "00:" plus two-digit minutes gives an hours:minutes:seconds form, e.g. 75000
                    // ms becomes "00:01:15".
                    String startPoint = "00:" + getTimeForTrackFormat(leftProgress, true);
                    // A selection from 10000 to 25000 ms gives "00:00:15".
                    String clipLength = "00:" + getTimeForTrackFormat(rightProgress - leftProgress, true);

                    Log.i(TAG, "StartPoint : " + startPoint + "\n" + "endPoint : " + clipLength);

                    // Stops the preview before the edit is handed off.
                    if (video_view_trim.isPlaying())
                        video_view_trim.stop();

                    Toast.makeText(context, "Start " + startPoint + "\nEndPoint " + clipLength, Toast.LENGTH_LONG).show();
                    // The editor receives the start and the clip length, not the end position.
                    videoProcess.invokeEditorOperation(0, startPoint, clipLength);
                } else {
                    Toast.makeText(context, "Invalid trim timing", Toast.LENGTH_LONG).show();
                }}
                break;
        }
    }

    /**
     * Fills lay_load_thumb with eight scaled frames spread over the clip. For durations of 5 or
     * less it shows a toast instead and leaves the strip as it was.
     */
    private void initTriming(int vDuration) {
        Log.i(TAG, "Video Total Duration: " + String.valueOf(vDuration));
        if (vDuration > 5) {
            try {
                // Clears the previous strip so repeated startVideo calls don't append a second set
                // of thumbnails.
                lay_load_thumb.removeAllViews();
            } catch (Exception ex) {
                ;
            }

            int IMAGE_COUNT = 8;
            long trimFrameTime = 0;
            // Computed in microseconds for getFrameAtTime while vDuration is in milliseconds. With
            // 16000 ms, each step is 2,000,000 µs, so frames come at 1000, 2,001,000 … 14,001,000
            // µs. The product is computed as a long.
            long tSteps = (vDuration * 1000L) / IMAGE_COUNT;

            Log.i(TAG, "Video Sliced Duration: " + String.valueOf(tSteps));
            for (int x = 0; x < IMAGE_COUNT; x++) {
                if (x == 0) {
                    trimFrameTime = 1000;
                } else {
                    trimFrameTime += tSteps;
                }

                Log.i(TAG, "Video Sliced Duration Frame: " + String.valueOf(trimFrameTime));

                Bitmap bitmap1 = metadataRetriever.getFrameAtTime(trimFrameTime);
                // scaling bitmap
                Bitmap bitmap = Utils.scaleDown(bitmap1, 96, true);
                // Recycles the full-size frame as soon as the scaled copy exists, releasing its
                // pixel memory.
                bitmap1.recycle();

                LayoutInflater lf = LayoutInflater.from(context);
                View vid_prev = lf.inflate(R.layout.trim_thumb, lay_load_thumb, false);
                ImageView img_thums = vid_prev.findViewById(R.id.trim_video_thumb);
                img_thums.setImageBitmap(bitmap);
                lay_load_thumb.addView(img_thums);
            }
        } else {
            Toast.makeText(context, R.string.short_video_warning_subtitle, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Toggles the preview. Pausing hides the video and shows the still thumbnail; starting plays
     * from the left bound and starts the polling runnable.
     */
    private void performVideoViewClick() {
        if (video_view_trim.isPlaying()) {
            video_view_trim.pause();
            alreadyStarted = false;

            img_thumbnail_trim.setVisibility(View.VISIBLE);
            video_view_trim.setVisibility(View.GONE);

            try {
                handler.removeCallbacks(runnable);
            } catch (Exception ex) {;
            }
        } else {
            Log.i(TAG, getTimeForTrackFormat(leftProgress, false) + "\n" + "LeftProgress: " + leftProgress);
            Toast.makeText(context, getTimeForTrackFormat(leftProgress, false) + "\n" + "LeftProgress: " + leftProgress, Toast.LENGTH_LONG).show();

            // Starts, then seeks to leftProgress, so playback begins at the left thumb; the first
            // check runs 50 ms later.
            video_view_trim.start();
            video_view_trim.seekTo(leftProgress);
            handler.postDelayed(runnable, 50);
            // Set after posting, yet still before the first tick, since that tick is delayed on
            // this same thread.
            alreadyStarted = true;

            img_thumbnail_trim.setVisibility(View.GONE);
            video_view_trim.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only cancels the polling ticks; stopping playback is done in onPause.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            trimerActive = false;
            if (handler != null)
                handler.removeCallbacks(runnable);
        } catch (Exception ex) {
            ;
        }
    }

    /**
     * Public way to reload the screen. It stops any playback, or re-finds the video view from
     * getView() if the field is null, then reruns startVideo for fresh metadata, thumbnails and
     * player.
     */
    public void inValidateVideoView() {
        if (video_view_trim != null) {
            try {
                if (video_view_trim.isPlaying()) {
                    video_view_trim.stop();
                }
            } catch (Exception ex) {
                ;
            }
        } else {
            try {
                video_view_trim = getView().findViewById(R.id.video_view_trim);
            } catch (Exception e) {
                ;
            }
        }

        startVideo();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops a playing preview and clears its label; the runnable's own pause path doesn't
        // clear the label.
        if (video_view_trim != null) {
            try {
                if (video_view_trim.isPlaying()) {
                    video_view_trim.stop();
                    playing_at.setText("");
                }
            } catch (Exception e) {
                ;
            }
        }
    }

    private void showTutorialDialogMain() {
        // Full-screen translucent dialog that can't be cancelled with back. Only a tap on
        // tut_trim_first_time closes it, and commit writes the flag at once.
        final Dialog tutoDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        tutoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        tutoDialog.setContentView(R.layout.tutorial_trim_first_time_only);
        tutoDialog.setCancelable(false);

        MulliTextView text_cut_message_tutorial = tutoDialog.findViewById(R.id.text_cut_message_tutorial);
        text_cut_message_tutorial.setText(R.string.tuto_msg_cut);

        RelativeLayout tut_trim_first_time = tutoDialog.findViewById(R.id.tut_trim_first_time);
        tut_trim_first_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tutoDialog.cancel();
                editor.putBoolean("isTrimTut", true);
                editor.commit();
            }
        });

        tutoDialog.show();
    }

    /**
     * Both markers always change together: shown while the whole clip is selected, hidden once the
     * bar is touched or narrowed.
     */
    private void pseudoStickVisibility(int vCode) {
        pseudo_stick_left.setVisibility(vCode);
        pseudo_stick_right.setVisibility(vCode);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        pseudoStickVisibility(View.GONE);
        // Returning false leaves the event unconsumed, so the range bar still handles the drag.
        return false;
    }
    private void undoAllEditing() {
        // Confirmation dialog: the positive button logs the event and calls
        // videoProcess.undoAllEditing(0); the negative button only dismisses.
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setMessage(getResources().getString(R.string.undo_warnings));
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.okay),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Analytics stuff
                        MyApplication.getInstance().trackEvent("Fragment", TAG, "undo");
                        videoProcess.undoAllEditing(0);
                        dialog.dismiss();
                    }
                });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.nope),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }
}
