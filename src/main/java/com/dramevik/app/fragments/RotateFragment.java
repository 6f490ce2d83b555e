/*
 * Previews a video in a looping ScalableVideoView and lets the user turn the preview in 90-degree
 * steps before handing the rotation to VideoProcess. View, path, rotation and playback state live
 * in static fields, so they are shared by every instance of the class. onCreateView reads the
 * "videoPath" argument, binds the views and calls startVideo. The prepare callback onPrepared
 * starts playback and a 50 ms Handler loop that updates the position label. onPause and onStop
 * clear alreadyStarted, which stops that loop. The done button maps the number of steps to an
 * editor operation, undo asks for confirmation before restoring the original, and a one-time
 * tutorial is tracked in the default SharedPreferences.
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

public class RotateFragment extends Fragment implements View.OnClickListener, MediaPlayer.OnPreparedListener {
    final String TAG = RotateFragment.class.getSimpleName();
    ImageView rot_undo, rot_done;
    static ScalableVideoView vid_view;
    static String path = null;
    /**
     * Degrees applied to the preview, kept equal to 90 times nRotation; both stay within 0..270
     * and 0..3.
     */
    static float rotation =0;
    static int nRotation =0;
    static VideoProcess videoProcess; static MulliTextView playing_at_rot;
    /**
     * Gates the position-update runnable: it only re-posts itself while this is true.
     */
    static Boolean alreadyStarted = false;
    RelativeLayout crnf_lay_rot;
    private Context context;
    SharedPreferences prefs1;
    SharedPreferences.Editor editor;
    /**
     * isValid is true only while a non-zero rotation is pending, and it decides whether done
     * applies anything.
     */
    Boolean isValid = false,isRotateTut = false;

    @Override
    public void onCreate( Bundle savedInstanceState ) {

        super.onCreate( savedInstanceState );
        context = getActivity();
        // Both counters are static, so they are reset here so that a new fragment does not inherit
        // an earlier rotation.
        rotation = 0; nRotation = 0;
    }

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container, final Bundle savedInstanceState ) {

        View view = inflater.inflate(R.layout.fragment_rotate, container, false);

        prefs1 = PreferenceManager.getDefaultSharedPreferences(getActivity());
        MyApplication.getInstance().trackEvent("Fragment", "Rotate","rotate Screen");
        editor = prefs1.edit();
        try {
            // Defaults to false, so the tutorial shows until the preference is written in
            // showTutDialog.
            isRotateTut = prefs1.getBoolean("isRotateTut", false);
        }catch (Exception ignore){}

        try {
             if(!isRotateTut)
            showTutDialog(context);
        }catch (Exception ignore){}
        videoProcess = new VideoProcess();

        // Requires arguments carrying "videoPath"; without arguments getArguments() returns null
        // and this line throws.
        path = getArguments().getString("videoPath");

        vid_view = (ScalableVideoView) view.findViewById(R.id.video_view);
        crnf_lay_rot = (RelativeLayout) view.findViewById(R.id.crnf_lay_rot);
        rot_done =(ImageView) view.findViewById(R.id.rot_done);
        rot_undo =(ImageView) view.findViewById(R.id.rot_undo);


        playing_at_rot = (MulliTextView) view.findViewById(R.id.playing_at_rot);
        rot_undo .setOnClickListener(this);
        rot_done.setOnClickListener(this);
        view.findViewById(R.id.rot_left) .setOnClickListener(this);

        startVideo();

        return view;
    }

    private void startVideo() {
        try {
            Log.i("MediaPlayExce : ",path);
            // Any exception while setting up playback is swallowed, leaving the preview blank
            // without notice.
            vid_view.setDataSource(path);
            vid_view.setVolume(1, 1);
            vid_view.setLooping(true);
            // Each (re)start shows the preview at the current rotation, which the rotation and
            // nRotation fields keep.
            vid_view.setRotation(rotation);
            // Passing this makes onPrepared start playback once the source is ready.
            vid_view.prepare(this);

            Log.i("MediaPlayExce", "StartVideo Initiated");

        } catch (Exception ignore) {


        }

    }


    @Override
    public void onClick( View v ) {
        switch (v.getId()) {
            case R.id.rot_undo:
                undoAllEditing();
                break;

            case R.id.rot_done:

                // While VideoProcess reports blockAPPLY, the rotation is refused with a toast and
                // the state is left as it is.
                if (videoProcess.blockAPPLY) {
                    Toast.makeText(context, R.string.back_block_msg, Toast.LENGTH_LONG).show();
                } else {
                        videoProcess.warning = false;
                    if (isValid) {
                        rot_done.setImageResource(R.drawable.done_na);
                        int type = 3, typepath = 0;
                        videoProcess.warning = false;
                        // Step count maps to the editor call: 1 step gives type 3 with path code
                        // "1", 2 steps give type 33 with "0", and 3 steps give type 3 with "2".
                        switch (nRotation) {
                            case 0:
                                Toast.makeText(context, R.string.rotation_invalid, Toast.LENGTH_SHORT).show();
                                break;
                            case 1:
                                typepath = 1;
                                break;
                            case 2:
                                type = 33;
                                break;
                            case 3:
                                typepath = 2;
                                break;
                            default:
                                break;
                        }

                        videoProcess.invokeEditorOperation(type, String.valueOf(typepath), String.valueOf(typepath));
                        // Cleared after applying, so the next rotation is counted from the
                        // orientation just sent to the editor.
                        rotation = 0; nRotation = 0; isValid = false;
                        if (vid_view.isPlaying())
                            vid_view.stop();
                    } else {
                        Toast.makeText(context, "No change was made", Toast.LENGTH_LONG).show();
                    }
                }

                break;
            case R.id.rot_left:

                MyApplication.getInstance().trackEvent("Fragment", "Rotate", "rotate clicked");

                // Each tap adds one step. A fourth tap from 270 gives 360, which is over 270, so
                // everything resets to 0 with no pending change and the done icon turns inactive
                // again.
                rotation = rotation+90;
                nRotation = nRotation+1;
                rot_done.setImageResource(R.drawable.edi_done);
                videoProcess.warning = true;
                isValid = true;
                Log.i("MediaPlayExce",String.valueOf(rotation));
                if(rotation > 270){
                    rotation=0;nRotation=0;
                    Log.i("MediaPlayExce","Rotation reset");
                    rot_done.setImageResource(R.drawable.done_na);
                    videoProcess.warning = false;
                    isValid = false;
                }


                // invalidate forces a redraw so the new rotation is visible at once.
                vid_view.setRotation(rotation);
                vid_view.invalidate();
                break;
        }

    }
    final private void undoAllEditing () {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setMessage(getResources().getString( R.string.undo_warnings ));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString( R.string.okay ),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MyApplication.getInstance().trackEvent("Fragment", TAG, "undo");
                        videoProcess.warning = false;
                        // The local rotation state is cleared before VideoProcess restores the
                        // original, so the preview's state matches the restored video.
                        rotation = 0; nRotation = 0; isValid = false;
                        videoProcess.undoAllEditing(3);
                        Toast.makeText(context, "Restored to original video", Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    }
                });

        alertDialog.setButton( AlertDialog.BUTTON_NEGATIVE, getResources().getString( R.string.nope ),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int which ) {
                        dialog.dismiss();
                    }
                } );

        alertDialog.show();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        vid_view.start();
        Log.i("MediaPlayExce", "StartVideo started");
        // Starts the label loop and marks playback as started so the runnable keeps re-posting.
        if (handler != null) {
            handler.postDelayed(runnable, 50);
            alreadyStarted = true;
        }
    }
    /**
     * Restarts the preview from the stored path at the current rotation.
     */
    public void inValidateVideoView()
    {
        startVideo();

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("Rotate", "onResume");
        // Stopping first makes startVideo prepare the source again from a stopped player.
        if (vid_view.isPlaying())
            vid_view.stop();
        startVideo();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (vid_view.isPlaying())
            vid_view.stop();
        try {
            // With the flag cleared, a runnable already queued takes its else branch, which blanks
            // the label and stops playback.
            alreadyStarted = false;
            if (handler != null)
                handler.removeCallbacks(runnable);
        } catch (Exception ignore) {
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            alreadyStarted = false;
            if (handler != null)
                handler.removeCallbacks(runnable);
        } catch (Exception ignore) {
        }

    }



   /**
    * Created when the fragment object is built and bound to that thread's Looper; run() updates
    * views, so that thread has to be the main thread.
    */
   private Handler handler = new Handler();

    // Updates the playback position label every 50 ms while the video plays
    private Runnable runnable = new Runnable() {
        public void run() {
            if (alreadyStarted) {
                if (vid_view != null) {
                    if (vid_view.isPlaying()) {
                        // Re-posting first keeps the 50 ms loop going; once the video stops
                        // playing, no new post is made and the loop ends.
                        handler.postDelayed(runnable, 50);
                        // getTimeForTrackFormat is called with minute padding. For example,
                        // 65000 ms is shown as "01:05".
                        playing_at_rot.setText(getTimeForTrackFormat(vid_view.getCurrentPosition(), true) + "/" + getTimeForTrackFormat(vid_view.getDuration(), true));
                    } else if (vid_view.isPlaying())
                        vid_view.pause();
                }
            } else {

                // Removes any pending posts and blanks the label once the flag is cleared.
                handler.removeCallbacks(runnable);
                playing_at_rot.setText("");
                if (vid_view != null) {
                    try {
                        if (vid_view.isPlaying())
                            vid_view.stop();
                    } catch (Exception e) {
                    }
                }

            }
        }
    };

    /**
     * Uses integer division, so minutes are not wrapped at an hour: 3,725,000 ms gives 62 minutes
     * and 5 seconds, shown as "62:05". Without padding, 65000 ms gives "1:05".
     */
    public static String getTimeForTrackFormat(int timeInMills, boolean display2DigitsInMinsSection) {
        int minutes = timeInMills / (1000 * 60);
        int seconds = (timeInMills - (minutes * 60 * 1000)) / 1000;
        String result = "";
        if (display2DigitsInMinsSection && minutes < 10) result += "0";
        result += minutes + ":";
        if (seconds < 10) result += "0" + seconds;
        else result += seconds;

        return result;
    }
    private void showTutDialog( Context context ) {

        // A translucent, title-less theme makes the tutorial an overlay on top of the screen.
        final Dialog  rotDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        rotDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rotDialog.setContentView(R.layout.tutorial_lay_four_edit);
        MulliTextView  text_message_tutorial = (MulliTextView) rotDialog.findViewById(R.id.text_message_tutorial);
        text_message_tutorial.setText(R.string.tuto_msg_rotate);
        RelativeLayout tut_lay_first_time = (RelativeLayout) rotDialog.findViewById(R.id.tut_lay_first_time);


        tut_lay_first_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotDialog.cancel();
                // Written synchronously with commit, so the tutorial is not shown again once it
                // has been dismissed.
                editor.putBoolean("isRotateTut", true);
                editor.commit();
            }
        });

        rotDialog.show();
    }
}
