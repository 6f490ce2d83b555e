/*
 * Plays a looping preview of the video passed in the "videoPath" argument and lets the user pick
 * one of five fast or slow playback rates. Each pick is confirmed in a dialog and then passed to
 * VideoProcess.invokeEditorOperation with operation 1, a type (0 fast, 1 slow) and a playback
 * factor string. The video view, time label, container layout, URL and alreadyStarted flag are
 * static, so every instance of this class shares them. startVideo prepares the player with this
 * fragment as listener, and onPrepared starts playback and begins a 50 ms label refresh loop that
 * onPause and onStop end. A first-run tutorial appears until tapped, which stores "isFfTut" in the
 * default shared preferences.
 */
package com.dramevik.app.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.TextView;
import android.widget.Toast;

import com.dramevik.app.MyApplication;
import com.dramevik.app.R;
import com.dramevik.app.activities.VideoProcess;
import com.dramevik.app.utils.MulliTextView;
import com.dramevik.app.utils.Utils;
import com.dramevik.app.vtool.ScalableVideoView;
import com.dramevik.app.vtool.SubtitleDetail;

import java.util.List;

public class FfFragment extends Fragment implements View.OnClickListener, MediaPlayer.OnPreparedListener
{

	final String TAG = FfFragment.class.getSimpleName();
	VideoProcess videoProcess;
	Context context;
    private ImageView ff_3x;
    private ImageView ff_6x;
    private ImageView slo_2x;
    private ImageView slo_3x;
    ImageView ff_undo, play_pause_ff;
    private ImageView ff_2x;
    SharedPreferences.Editor editor;
    Dialog mDialog;
    SharedPreferences prefs1;
    /**
     * Loaded from preferences in onCreateView; false means the tutorial dialog is shown on this
     * view creation.
     */
    Boolean isFfTut = false;
    Boolean tick = false;
    /**
     * Static, so it is reassigned by each onCreateView and every listener, dialog and the runnable
     * act on the most recently inflated view.
     */
    static ScalableVideoView vid_view;
    /**
     * Gate for the label runnable: set true in onPrepared, cleared in onPause and onStop so the
     * next run stops the loop.
     */
    static Boolean alreadyStarted = false;
    static String videoUrl;
    static MulliTextView playing_at_ff;
    static RelativeLayout crnf_lay_ff;

    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        context = getActivity();
        videoProcess = new VideoProcess();
        // The fragment must be created with an arguments bundle; without one getArguments()
        // returns null and this line throws.
        videoUrl = getArguments().getString("videoPath");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_ff, container, false);
        prefs1 = PreferenceManager.getDefaultSharedPreferences(getActivity());

        MyApplication.getInstance().trackEvent("Fragment", "FastForward", "FF Screen");

        editor = prefs1.edit();
        try
        {
            // If the stored value is not a boolean, getBoolean throws, the catch swallows it and
            // isFfTut stays false, so the tutorial shows again.
            isFfTut = prefs1.getBoolean("isFfTut", false);

        }
        catch (Exception ee)
        {

        }
        try
        {
            if (!isFfTut)
                showTutorialDialogMain();
        }
        catch (Exception ee)
        {

        }
        ff_2x = (ImageView)view.findViewById(R.id.ff_2x);
        ff_3x = (ImageView)view.findViewById(R.id.ff_3x);
        ff_6x = (ImageView)view.findViewById(R.id.ff_6x);

        slo_2x = (ImageView)view.findViewById(R.id.slo_2x);
        slo_3x = (ImageView)view.findViewById(R.id.slo_3x);

        ff_undo = (ImageView)view.findViewById(R.id.ff_undo);
        play_pause_ff = (ImageView)view.findViewById(R.id.play_pause_ff);
        playing_at_ff = (MulliTextView)view.findViewById(R.id.playing_at_ff);

        // The five rate buttons go to the fragment's own onClick, while undo, the video surface
        // and the play icon go to clickListener.
        ff_2x.setOnClickListener(this);
        ff_3x.setOnClickListener(this);
        ff_6x.setOnClickListener(this);
        slo_2x.setOnClickListener(this);

        slo_3x.setOnClickListener(this);
        ff_undo.setOnClickListener(clickListener);
        vid_view = (ScalableVideoView)view.findViewById(R.id.video_view);
        crnf_lay_ff = (RelativeLayout)view.findViewById(R.id.crnf_lay_ff);

        vid_view.setOnClickListener(clickListener);
        play_pause_ff.setOnClickListener(clickListener);

        startVideo();
        return view;
    }
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Tapping the video or the play icon does the same thing: start and hide the icon if
            // stopped, otherwise pause; pausing does not bring the icon back.
            switch (v.getId())
            {
                case R.id.video_view:
                    if (!vid_view.isPlaying())
                    {
                        vid_view.start();
                        play_pause_ff.setVisibility(View.GONE);
                    }
                    else
                        vid_view.pause();
                    break;
                case R.id.ff_undo:
                    undoAllEditing();
                    break;
                case R.id.play_pause_ff:
                    if (!vid_view.isPlaying())
                    {
                        vid_view.start();
                        play_pause_ff.setVisibility(View.GONE);
                    }
                    else
                        vid_view.pause();
                    break;
            }
            vid_view.invalidate();
        }
    };
    private void startVideo()
    {
        try
        {
        	String path = videoUrl;
        	Log.i("MediaPlayExce : ", path);
        	// Any failure while setting up the player is logged, and the view stays blank.
        	vid_view.setDataSource(path);
        	vid_view.setVolume(1, 1);
        	// Looping keeps the preview repeating, so the time label loop keeps running until the
        	// fragment pauses or stops.
        	vid_view.setLooping(true);
        	// Passing this as the listener routes readiness to onPrepared, which is what actually
        	// starts playback.
        	vid_view.prepare(this);
            Log.i("MediaPlayExce", "StartVideo Initiated");

        }
        catch (Exception e)
        {
        	Log.e("MediaPlayExce", "StartVideo failed", e);
        }
    }

    @Override
    public void onClick(View arg0)
    {
        String playback = "";
        // While the editor blocks changes only a toast is shown and no rate dialog opens.
        if (videoProcess.blockAPPLY)
        {
        	Toast.makeText(context, R.string.back_block_msg, Toast.LENGTH_LONG).show();
        }
        else
        {
        	String msg = "", warnMsg = "";
        	// Defaults stay as type 0 with empty msg and playback if the id matches no case; only
        	// the five rate buttons are wired to this method.
        	int type = 0;
            switch (arg0.getId())
           {
	             case R.id.ff_2x:
		                 MyApplication.getInstance().trackEvent("Fragment", "ff_2x", "FF Screen");
		                 type = 0;
                         msg = "2x";
                         // Fast buttons give factors below 1 and slow ones above 1; for example
                         // slo_2x yields type 1, label "0.5x" and playback "2".
                         playback = "0.5";
		                 break;
	             case R.id.ff_3x:
	            	     MyApplication.getInstance().trackEvent("Fragment", "ff_3x", "FF Screen");
	                	 type = 0;
                         msg = "4x";
                         playback = "0.66";
		                 break;
	             case R.id.ff_6x:
	            	     MyApplication.getInstance().trackEvent("Fragment", "ff_6x", "FF Screen");
		                 type = 0;
                         msg = "6x";
                         playback = "0.83";
		                 break;
	             case R.id.slo_2x:
	            	     MyApplication.getInstance().trackEvent("Fragment", "slo_2x", "FF Screen");
		                 type = 1;
                         msg = "0.5x";
                         playback = "2";
		                 break;
	             case R.id.slo_3x:
	            	     MyApplication.getInstance().trackEvent("Fragment", "slo_3x", "FF Screen");
		                 type = 1;
                         msg = "0.3x";
                         playback = "1.5";
		                 break;
           }
           Log.i(TAG, msg + "::::" + playback + "::::" + type);
           // Any subtitle entry whose text is not the empty string sets the warning, including a
           // null text since "".equals(null) is false; several such entries still give one
           // message.
           if (VideoProcess.subDetail.size() > 0)
           {
	    	   List<SubtitleDetail> subdeta = VideoProcess.subDetail;
	    	   for(int i = 0; i < subdeta.size(); i++)
	           {
	    		   if (!"".equals(subdeta.get(i).getSubString()))
	    		   {
	    			   warnMsg = getResources().getString(R.string.warn_remove_subtitle);
	    		   }
	           }
           }
		   // type becomes a string by concatenation, so 1 is sent as "1".
		   createDialog(msg,playback+"",type+"",warnMsg);

       }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        Log.e("ff", "pause");
        // Playback is stopped here, and onResume later re-prepares the video through startVideo.
        if (vid_view.isPlaying())
        {
        	vid_view.stop();
        }
        try
        {
            // Clearing the flag and removing the callback stops the label refresh; a run already
            // in the queue would take the else branch and blank the label.
            alreadyStarted = false;
            if (handler != null)
            {
                handler.removeCallbacks(runnable);
            }
        }
        catch (Exception ee)
        {
        }
    }

    /**
     * Builds the custom confirmation dialog with a transparent window background; it can be
     * dismissed with back as well as with Cancel.
     */
    private void createDialog(final  String msg, final String playback, final String type, final String warnMsg)
    {
        mDialog = new Dialog(getActivity());
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_ff);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setCancelable(true);
        RelativeLayout rel_high = (RelativeLayout)mDialog.findViewById(R.id.Rel_high);
        RelativeLayout rel_normal = (RelativeLayout)mDialog.findViewById(R.id.Rel_normal);
        TextView tvwarning = (TextView)mDialog.findViewById(R.id.tv_support);
        TextView yes = (TextView)mDialog.findViewById(R.id.tv_proceed);
        TextView no = (TextView)mDialog.findViewById(R.id.tv_cancel);
        TextView tv_high = (TextView)mDialog.findViewById(R.id.tv_high);
        TextView tv_normal = (TextView)mDialog.findViewById(R.id.tv_normal);
        ImageView tick_image_normal = (ImageView)mDialog.findViewById(R.id.imgTickN);
        ImageView tick_image_high = (ImageView)mDialog.findViewById(R.id.imgTickH);

        Utils.appfont(tv_high, getActivity());
        Utils.appfont(tvwarning,getActivity());
        Utils.appfont(yes,getActivity());
        Utils.appfont(tv_normal, getActivity());
        Utils.appfont(no,getActivity());

        // Example: for ff_2x with no subtitles the text is the change_play_back_msg string, then "
        // to 2x"; a warning is added on its own line.
        tvwarning.setText(getResources().getString(R.string.change_play_back_msg) + " to " + msg + (warnMsg.isEmpty() ? "" : "\n" + warnMsg));
        yes.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The preview is stopped before the editor operation so it is not playing the file
                // being processed.
                if (vid_view.isPlaying())
                {
                    vid_view.stop();
                }
	          	Log.i(TAG, msg + "::::" + playback + "::::" + type);

				// Operation code 1 is the same code this screen passes to undoAllEditing.
				videoProcess.invokeEditorOperation(1, type, playback + "");

                mDialog.dismiss();
            }
        });
        no.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // Only the Cancel path resets the shared Utils.isTick flag; proceeding leaves it
                // unchanged.
                Utils.isTick = false;
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    private void showDialog(final  String msg, final String playback, final String type, final String warnMsg)
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(getResources().getString(R.string.change_play_back_msg) + " at :" + msg);
        alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                if (vid_view.isPlaying())
                {
                    vid_view.stop();
                }
	          	Log.i(TAG, msg + "::::" + playback + "::::" + type);

				videoProcess.invokeEditorOperation(1, type, playback + "");
            }
        });
        alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    @Override
    public void onPrepared(MediaPlayer mp)
    {
        vid_view.start();
        // The handler is set at construction, so this check passes and the label loop starts after
        // 50 ms with the flag raised.
        if (handler != null)
        {
            handler.postDelayed(runnable, 50);
            alreadyStarted = true;
        }
    }

    /**
     * Stops any playback, shows the crnf_lay_ff layout and prepares the same videoUrl again, which
     * restarts playback through onPrepared.
     */
    public void inValidateVideoView()
    {
        if (vid_view.isPlaying())
        {
            vid_view.stop();
        }
        crnf_lay_ff.setVisibility(View.VISIBLE);
        startVideo();
    }

    /**
     * Asks for confirmation first; only the positive button tracks the event and calls
     * videoProcess.undoAllEditing with this screen's code 1.
     */
    private void undoAllEditing()
    {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setMessage(getResources().getString(R.string.undo_warnings));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.okay), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                MyApplication.getInstance().trackEvent("Fragment", "FastForward", "undo");
                videoProcess.undoAllEditing(1);
                dialog.dismiss();
           }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.nope), new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int which) {
               dialog.dismiss();
           }
       });
        alertDialog.show();
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
    	Log.e("fff", "pause");
    	// Each resume prepares the player again from videoUrl, restarting playback and the label
    	// loop after onPause stopped them.
    	startVideo();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        try
        {
            // Same cleanup as onPause, so the loop also ends when the fragment stops without a
            // pause first.
            alreadyStarted = false;
            if (handler != null)
            {
                handler.removeCallbacks(runnable);
            }
        }
        catch (Exception ee)
        {

        }
    }
    private Handler handler = new Handler();
    // Refreshes the playback position label every 50 ms while the video plays
    private Runnable runnable = new Runnable()
    {
        public void run()
        {
            if (alreadyStarted)
            {
                if (vid_view != null)
                { 
                     // Reposts itself while alreadyStarted is set, so the label resumes updating
                     // after a pause.
                     handler.removeCallbacks(this);
                     handler.postDelayed(this, 50);
                     if (vid_view.isPlaying())
                     {
                         // Minutes are padded to two digits when under ten, e.g. "02:05/03:10".
                         playing_at_ff.setText(getTimeForTrackFormat(vid_view.getCurrentPosition(), true) + "/" + getTimeForTrackFormat(vid_view.getDuration(), true));
                     }
                     else if (vid_view.isPlaying())
                     {
                         vid_view.pause();
                     }
                }
            }
            else
            {
                // With the flag cleared the runnable does not repost, so this run ends the loop
                // after blanking the label and stopping any playback.
                handler.removeCallbacks(runnable);
                 playing_at_ff.setText("");
                if (vid_view != null)
                { 
                     try
                     {
                         if (vid_view.isPlaying())
                         {
                             vid_view.stop();
                         }
                     }
                     catch (Exception e)
                     {
                     }
                }
            }
        }
    };

    /**
     * Splits milliseconds into whole minutes and leftover seconds, dropping fractions; 125000
     * gives "02:05" with padding and "2:05" without, and minutes are not capped at 59, so 3600000
     * gives "60:00".
     */
    public static String getTimeForTrackFormat(int timeInMillis, boolean display2DigitsInMinsSection)
    {
        String timeStr = "";
        int min = timeInMillis / (1000 * 60);
        // Seconds come from the remainder after whole minutes, so they stay between 0 and 59 for
        // non-negative input.
        int sec = (timeInMillis - (1000 * 60 * min)) / 1000;
        if (min < 10 && display2DigitsInMinsSection)
        {
            timeStr += "0";
        }
        timeStr += (min + ":");
        if (sec < 10)
        {
            timeStr += "0" + sec;
        }
        else
        {
            timeStr += sec;
        }
        return timeStr;
    }

    private void showTutorialDialogMain()
    {
        // Full-screen translucent dialog that cannot be cancelled with back; only a tap on
        // tut_lay_first_time closes it.
        final Dialog tutoDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        tutoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        tutoDialog.setContentView(R.layout.tutorial_lay_four_edit);
        tutoDialog.setCancelable(false);
        MulliTextView tv = (MulliTextView) tutoDialog.findViewById(R.id.text_message_tutorial);
        tv.setText(R.string.tuto_msg_ff);
        RelativeLayout tut_lay_first_time = (RelativeLayout) tutoDialog.findViewById(R.id.tut_lay_first_time);
        tut_lay_first_time.setOnClickListener(new View.OnClickListener()
        {
             @Override
             public void onClick(View v)
             {
                   tutoDialog.cancel();
                 // The flag is saved only after that tap, so if the app is left before tapping,
                 // the tutorial appears again next time.
                 editor.putBoolean("isFfTut", true);
                 editor.commit();
             }
        });
        tutoDialog.show();
    }
}
