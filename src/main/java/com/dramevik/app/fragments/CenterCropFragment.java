/*
 * Shows a video preview screen that plays the path passed in the arguments under "videoPath",
 * looping in a ScalableVideoView. It offers a mute toggle, an undo button, a done button and seven
 * buttons that each hand a numeric operation to a VideoProcess instance. startVideo sets the
 * volume from the shared VideoProcess.isMuted flag and prepares the video asynchronously;
 * onPrepared then starts playback and arms a 50 ms repeating runnable that writes
 * "position/duration" into a text view. The alreadyStarted flag is shared by onPrepared, onPause,
 * onStop and the runnable, and clearing it together with removing callbacks stops the ticking.
 * Views sit in static fields, so they refer to whichever instance inflated its layout last.
 */
package com.dramevik.app.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dramevik.app.MyApplication;
import com.dramevik.app.R;
import com.dramevik.app.activities.VideoProcess;
import com.dramevik.app.utils.MulliTextView;
import com.dramevik.app.vtool.ScalableVideoView;

public class CenterCropFragment extends Fragment implements View.OnClickListener, MediaPlayer.OnPreparedListener {

    /**
     * Log tag, also passed as the event label when undo is confirmed.
     */
    final String TAG = CenterCropFragment.class.getSimpleName();

    private static ScalableVideoView video_view_crop;
    private static String videoUrl;


    private static ImageView volume_video;
    /**
     * loc_muted records a mute chosen on this screen, apart from VideoProcess.isMuted; isCropTut
     * mirrors the stored preference that hides the tutorial once it has been dismissed.
     */
    Boolean loc_muted = false, isCropTut = false;

    private static ImageView volume_video1;
    private static ImageView volume_video2;
    private static ImageView volume_video3;
    private static ImageView volume_video4;
    private static ImageView volume_video5;
    private static ImageView volume_video6;
    private static ImageView volume_video7;
    static RelativeLayout crnf_lay_mute;
    static ImageView mute_done, mute_undo;


    int curImage = 0;
    Context context;
    /**
     * Created by this fragment in onCreate; editor operations, saving and undo all go through it,
     * while its static flags are read directly.
     */
    VideoProcess videoProcess;


    /**
     * Static gate read by the runnable: set true once onPrepared starts playback, false after
     * onPause or onStop.
     */
    static Boolean alreadyStarted = false;
    static MulliTextView playing_at_cc;

    SharedPreferences prefs1;
    SharedPreferences.Editor editor;
    private Handler handler = new Handler();

    /**
     * Progress ticker. While alreadyStarted is true and the video plays, it reposts itself every
     * 50 ms and updates the label. If the video is not playing it does not repost, which ends the
     * chain until onPrepared posts it again. When alreadyStarted is false it removes pending
     * posts, clears the label and stops playback, ignoring any exception from the player.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (alreadyStarted) {
                if (video_view_crop != null) {
                    if (video_view_crop.isPlaying()) {
                        // Reposting before the text update keeps the chain alive for as long as
                        // playback continues.
                        handler.postDelayed(runnable, 50);
                        // The true flag pads minutes under 10 to two digits.
                        // For example, 75000 ms of 200000 ms shows "01:15/03:20".
                        playing_at_cc.setText
                                (getTimeForTrackFormat(video_view_crop.getCurrentPosition(), true) + "/" +
                                        getTimeForTrackFormat(video_view_crop.getDuration(), true));
                    } else {
                        if (video_view_crop.isPlaying()) {
                            video_view_crop.pause();
                        }
                    }
                }
            } else {
                handler.removeCallbacks(runnable);
                playing_at_cc.setText("");
                if (video_view_crop != null) {
                    try {
                        if (video_view_crop.isPlaying()) {
                            video_view_crop.stop();
                        }
                    } catch (Exception e) {

                    }
                }
            }
        }
    };

    /**
     * Sets no arguments itself; onCreate reads getArguments(), so the caller must attach a Bundle
     * holding "videoPath" before the fragment is created.
     */
    public static CenterCropFragment newInstance() {
        CenterCropFragment fragment = new CenterCropFragment();
        return fragment;
    }

    /**
     * Formats milliseconds as minutes:seconds using integer division. Seconds always get two
     * digits; minutes are padded to two only when the flag is set and minutes are below 10.
     * Minutes are not wrapped at 60, so 3725000 ms gives "62:05".
     */
    public static String getTimeForTrackFormat(int timeInMills, boolean display2DigitsInMinsSection) {
        String finalTimerString = "";
        String secondsString = "";

        int minutes = timeInMills / (1000 * 60);
        // Seconds are the truncated remainder after whole minutes, so 75999 ms gives 1 minute and
        // 15 seconds.
        int seconds = (timeInMills - (minutes * 60 * 1000)) / 1000;
        if (display2DigitsInMinsSection && minutes < 10) {
            finalTimerString = "0";
        }

        //Add initial minutes
        finalTimerString = finalTimerString + minutes + ":";

        // Prepending 0 to seconds if it is one digit
        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }


        //Add initial seconds
        finalTimerString = finalTimerString + secondsString;

        //Return timer string
        return finalTimerString;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the toasts and dialogs shown by the click handlers.
        context = getActivity();
        videoProcess = new VideoProcess();
        // Needs an arguments Bundle; the path goes into a static field that startVideo reads.
        videoUrl = getArguments().getString("videoPath");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_center_crop, container, false);
        prefs1 = PreferenceManager.getDefaultSharedPreferences(getActivity());
        MyApplication.getInstance().trackEvent("Fragment", "Mute", "Mute Screen");
        editor = prefs1.edit();
        // Reads whether the tutorial was already dismissed; the dialog shows on every view
        // creation until its tap handler stores true.
        try {
            isCropTut = prefs1.getBoolean("isCropTut", false);
        } catch (Exception e) {

        }
        try {
            if (!isCropTut) {
                showTutorialDialogMain();
            }
        } catch (Exception e) {

        }
        // All views are bound before startVideo runs, because startVideo and the click handler
        // read these static fields.
        video_view_crop = (ScalableVideoView) view.findViewById(R.id.video_view_crop);
        volume_video = (ImageView) view.findViewById(R.id.volume_video);
        volume_video1 = (ImageView) view.findViewById(R.id.volume_video1);
        volume_video2 = (ImageView) view.findViewById(R.id.volume_video2);
        volume_video3 = (ImageView) view.findViewById(R.id.volume_video3);
        volume_video4 = (ImageView) view.findViewById(R.id.volume_video4);
        volume_video5 = (ImageView) view.findViewById(R.id.volume_video5);
        volume_video6 = (ImageView) view.findViewById(R.id.volume_video6);
        volume_video7 = (ImageView) view.findViewById(R.id.volume_video7);

        crnf_lay_mute = (RelativeLayout) view.findViewById(R.id.crnf_lay_mute);
        mute_undo = (ImageView) view.findViewById(R.id.mute_undo);
        mute_done = (ImageView) view.findViewById(R.id.mute_done);
        mute_done.setImageResource(R.drawable.edi_done);

        mute_undo.setOnClickListener(this);
        mute_done.setOnClickListener(this);
        volume_video.setOnClickListener(this);
        volume_video1.setOnClickListener(this);
        volume_video2.setOnClickListener(this);
        volume_video3.setOnClickListener(this);
        volume_video4.setOnClickListener(this);
        volume_video5.setOnClickListener(this);
        volume_video6.setOnClickListener(this);
        volume_video7.setOnClickListener(this);

        // Both static audio-edit flags are reset on each view creation, so the isAudioEdit branch
        // of the done button is skipped until that flag is set true again.
        VideoProcess.isAudioEdit = false;
        VideoProcess.isAudio = false;
        playing_at_cc = (MulliTextView) view.findViewById(R.id.playing_at_cc);
        // Runs after playing_at_cc is bound, because onPrepared can then start the ticker that
        // writes to it.
        startVideo();


        return view;
    }

    /**
     * Loads videoUrl, sets both channels to volume 0 or 1 from VideoProcess.isMuted, enables
     * looping and prepares with this fragment as listener so that onPrepared starts playback. The
     * icon is set before the try, so it reflects the global mute even if loading fails. Any
     * exception from setDataSource or prepare is swallowed, leaving the video unprepared and the
     * ticker unarmed.
     */
    private void startVideo() {
        if (VideoProcess.isMuted) {
            volume_video.setImageResource(R.drawable.audio_mute1);
        } else {
            volume_video.setImageResource(R.drawable.audio_unmute1);
        }
        try {
            video_view_crop.setDataSource(videoUrl);
            mute_done.setImageResource(R.drawable.edi_done);
            if (VideoProcess.isMuted) {
                video_view_crop.setVolume(0.0f, 0.0f);

                Log.i(TAG, "Sound OFF");
            } else {
                video_view_crop.setVolume(1.0f, 1.0f);

                Log.i(TAG, "Sound ON");
            }
            video_view_crop.setLooping(true);
            video_view_crop.prepare(this);

        } catch (Exception e) {

        }
    }

    /**
     * Dispatches by view id; every path, including unmatched ids, ends by invalidating the video
     * view.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Greys the done icon and opens a confirmation; the actual reset happens only in the
            // dialog's positive button.
            case R.id.mute_undo:
                mute_done.setImageResource(R.drawable.done_na);
                undoAllEditing();
                colorChanger(false, false, false, false, false, false, false);
                break;
            // The order of checks matters: a global mute blocks first, then blockAPPLY, then a
            // pending audio edit is saved, then a local mute is applied as operation 4. For
            // example, with isMuted, blockAPPLY and isAudioEdit all false and loc_muted true, only
            // invokeEditorOperation(4, "", "") runs.
            case R.id.mute_done:
                if (VideoProcess.isMuted) {
                    Toast.makeText(context, R.string.mute_error, Toast.LENGTH_LONG).show();
                } else if (VideoProcess.blockAPPLY) {
                    Toast.makeText(context, R.string.back_block_msg, Toast.LENGTH_LONG).show();
                } else if (VideoProcess.isAudioEdit) {

                    Toast.makeText(context, "Saving Changes..", Toast.LENGTH_LONG).show();
                    // isAudioEdit is cleared before savingVideoSwap, so a following tap does not
                    // enter this branch again.
                    VideoProcess.isAudioEdit = false;
                    mute_done.setImageResource(R.drawable.done_na);
                    videoProcess.savingVideoSwap();
                } else if (loc_muted) {
                    VideoProcess.warning = false;
                    videoProcess.invokeEditorOperation(4, "", "");
                } else {
                    Toast.makeText(context, "Select first", Toast.LENGTH_LONG).show();
                }

                break;
            // When the video is already globally muted, only the icon and a warning change.
            // Otherwise this toggles loc_muted, the preview volume and VideoProcess.warning
            // together: muting sets warning true and marks done as ready, unmuting clears both.
            // The mute layout becomes visible either way.
            case R.id.volume_video:
                if (VideoProcess.isMuted) {
                    volume_video.setImageResource(R.drawable.audio_mute1);
                    mute_done.setImageResource(R.drawable.done_na);
                    Toast.makeText(context, R.string.mute_error, Toast.LENGTH_LONG).show();
                } else {
                    if (loc_muted) {
                        volume_video.setImageResource(R.drawable.audio_unmute1);
                        loc_muted = false;
                        video_view_crop.setVolume(1.0f, 1.0f);
                        video_view_crop.invalidate();
                        VideoProcess.warning = false;
                        mute_done.setImageResource(R.drawable.done_na);
                    } else {
                        volume_video.setImageResource(R.drawable.audio_mute1);
                        loc_muted = true;
                        video_view_crop.setVolume(0.0f, 0.0f);
                        video_view_crop.invalidate();
                        mute_done.setImageResource(R.drawable.edi_done);
                        VideoProcess.warning = true;
                    }
                    crnf_lay_mute.setVisibility(View.VISIBLE);
                }
                break;


            // The seven buttons follow one pattern and differ only in the operation number and the
            // position flagged in colorChanger: 12, 13, 14, 15, 7, 8 and 9 for buttons one to
            // seven. blockAPPLY rejects the tap before any state changes.
            case R.id.volume_video1:
                if (VideoProcess.blockAPPLY) {
                    Toast.makeText(context, R.string.back_block_msg, Toast.LENGTH_LONG).show();
                } else {
                    mute_done.setImageResource(R.drawable.edi_done);
                    VideoProcess.warning = false;
                    videoProcess.invokeEditorOperation(12, "", "");
                    Toast.makeText(context, "Renderring", Toast.LENGTH_LONG).show();
                    colorChanger(true, false, false, false, false, false, false);
                }
                break;

            case R.id.volume_video2:
                if (VideoProcess.blockAPPLY) {
                    Toast.makeText(context, R.string.back_block_msg, Toast.LENGTH_LONG).show();
                } else {
                    mute_done.setImageResource(R.drawable.edi_done);
                    VideoProcess.warning = false;
                    videoProcess.invokeEditorOperation(13, "", "");
                    Toast.makeText(context, "Renderring", Toast.LENGTH_LONG).show();
                    colorChanger(false, true, false, false, false, false, false);
                }
                break;


            case R.id.volume_video3:
                if (VideoProcess.blockAPPLY) {
                    Toast.makeText(context, R.string.back_block_msg, Toast.LENGTH_LONG).show();
                } else {
                    mute_done.setImageResource(R.drawable.edi_done);
                    VideoProcess.warning = false;
                    videoProcess.invokeEditorOperation(14, "", "");
                    Toast.makeText(context, "Renderring", Toast.LENGTH_LONG).show();
                    colorChanger(false, false, true, false, false, false, false);
                }
                break;
            case R.id.volume_video4:
                if (VideoProcess.blockAPPLY) {
                    Toast.makeText(context, R.string.back_block_msg, Toast.LENGTH_LONG).show();
                } else {
                    mute_done.setImageResource(R.drawable.edi_done);
                    VideoProcess.warning = false;
                    videoProcess.invokeEditorOperation(15, "", "");
                    Toast.makeText(context, "Renderring", Toast.LENGTH_LONG).show();
                    colorChanger(false, false, false, true, false, false, false);
                }
                break;
            case R.id.volume_video5:
                if (VideoProcess.blockAPPLY) {
                    Toast.makeText(context, R.string.back_block_msg, Toast.LENGTH_LONG).show();
                } else {
                    mute_done.setImageResource(R.drawable.edi_done);
                    VideoProcess.warning = false;
                    videoProcess.invokeEditorOperation(7, "", "");
                    Toast.makeText(context, "Renderring", Toast.LENGTH_LONG).show();
                    colorChanger(false, false, false, false, true, false, false);
                }
                break;
            case R.id.volume_video6:
                if (VideoProcess.blockAPPLY) {
                    Toast.makeText(context, R.string.back_block_msg, Toast.LENGTH_LONG).show();
                } else {
                    mute_done.setImageResource(R.drawable.edi_done);
                    VideoProcess.warning = false;
                    videoProcess.invokeEditorOperation(8, "", "");
                    Toast.makeText(context, "Renderring", Toast.LENGTH_LONG).show();
                    colorChanger(false, false, false, false, false, true, false);
                }
                break;
            case R.id.volume_video7:
                if (VideoProcess.blockAPPLY) {
                    Toast.makeText(context, R.string.back_block_msg, Toast.LENGTH_LONG).show();
                } else {
                    mute_done.setImageResource(R.drawable.edi_done);
                    VideoProcess.warning = false;
                    videoProcess.invokeEditorOperation(9, "", "");
                    Toast.makeText(context, "Renderring", Toast.LENGTH_LONG).show();
                    colorChanger(false, false, false, false, false, false, true);
                }
                break;

        }


        video_view_crop.invalidate();
    }

    /**
     * Builds a two-button dialog; only the positive button changes any state.
     */
    private void undoAllEditing() {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        // Setting Dialog Message
        alertDialog.setMessage(getResources().getString(R.string.undo_warnings));
        // Setting OK Button
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.okay), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clears warning, the global mute and the local mute before asking VideoProcess to
                // undo with code 4, the same number the done button passes for a local mute.
                MyApplication.getInstance().trackEvent("Fragment", TAG, "undo");
                VideoProcess.warning = false;
                VideoProcess.isMuted = false;
                loc_muted = false;
                videoProcess.undoAllEditing(4);
                dialog.dismiss();
            }

        });

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.nope), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        });
        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * Called when the asynchronous prepare finishes; starts playback, posts the ticker and sets
     * alreadyStarted so the ticker keeps rescheduling.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        video_view_crop.start();
        if (handler != null) {
            handler.postDelayed(runnable, 50);
            alreadyStarted = true;
        }
    }

    /**
     * Clears the gate and any pending ticks; playback itself is stopped in onPause.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            alreadyStarted = false;
            if (handler != null) {
                handler.removeCallbacks(runnable);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Stops playback if it is running, then reruns startVideo, which reloads videoUrl and
     * reapplies the volume from the global mute flag.
     */
    public void inValidateVideoView() {
        if (video_view_crop.isPlaying()) {
            video_view_crop.stop();
        }
        startVideo();
    }

    public void colorChanger(Boolean selected1, Boolean selected2, Boolean selected3, Boolean selected4, Boolean selected5, Boolean selected6, Boolean selected7) {
    }

    /**
     * Re-prepares the video on each resume, since onPause stops playback and the ticker; a playing
     * video is stopped first.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (video_view_crop.isPlaying()) {
            video_view_crop.stop();
        }
        startVideo();
    }

    /**
     * Stops playback and the ticker so that nothing updates the label while the fragment is
     * paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (video_view_crop.isPlaying()) {
            video_view_crop.stop();
        }
        try {
            alreadyStarted = false;
            if (handler != null) {
                handler.removeCallbacks(runnable);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Full-screen translucent tutorial that the back key cannot dismiss; tapping its layout
     * cancels it and stores isCropTut as true.
     */
    private void showTutorialDialogMain() {
        final Dialog tutoDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        tutoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        tutoDialog.setContentView(R.layout.tutorial_lay_four_edit);
        tutoDialog.setCancelable(false);

        MulliTextView text_message_tutorial = (MulliTextView) tutoDialog.findViewById(R.id.text_message_tutorial);
        text_message_tutorial.setText(R.string.tuto_msg_mute);
        RelativeLayout tut_lay_first_time = (RelativeLayout) tutoDialog.findViewById(R.id.tut_lay_first_time);
        tut_lay_first_time.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tutoDialog.cancel();
                editor.putBoolean("isCropTut", true);
                // commit writes synchronously, so the flag is saved before later view creations
                // read it.
                editor.commit();
            }
        });

        tutoDialog.show();
    }

}
