/*
 * Lets the user pick a range of an audio file with a two-handle seek bar, preview that range, and
 * cut the file in place with FFmpeg. primInitialize reads the duration with a short-lived
 * MediaPlayer and resets the bar, and the bar listener keeps leftProgress, rightProgress and
 * aDurations in milliseconds. Play builds a new player through startAudio, and a Handler runnable
 * polls it until rightProgress. Cut writes an FFmpeg copy to a random sibling file, and reNameFile
 * swaps it over the original and re-reads it. Proceed passes the path and selected length to
 * VideoProcess, but first offers to cut when the handles moved since the last cut.
 */
package com.dramevik.app.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.dramevik.app.MyApplication;
import com.dramevik.app.R;
import com.dramevik.app.fragments.AudioReplaceFragment;
import com.dramevik.app.utils.MulliTextView;
import com.dramevik.app.utils.RangeSeekBar;

import java.io.File;
import java.io.IOException;
import java.util.Random;

public class AudioTrimActivity extends AppCompatActivity implements View.OnClickListener, RangeSeekBar.OnRangeSeekBarChangeListener {

    String TAG = AudioTrimActivity.class.getSimpleName();
    ImageView iv_play_pause, iv_cross;
    MulliTextView v_start, v_end, current_time, tv_audio_name, v_duration, iv_cut_initiate, iv_proceed;
    MediaPlayer mediaPlayer;
    /**
     * url is a filesystem path from the "AUDIO_NAME" extra, used as the MediaPlayer source, the
     * FFmpeg input and the file replaced by the cut.
     */
    String url, pseudoName = "";
    RangeSeekBar seekbarDouble;
    /**
     * True from startAudio until playback is stopped by the play button or the runnable.
     */
    Boolean alreadyStarted = false;
    ProgressDialog progressDialog;
    /**
     * Set by any handle movement and cleared when a cut starts, so proceed asks before leaving
     * with an uncut selection.
     */
    Boolean doMadeChanges = false;
    /**
     * leftProgress is the left handle value plus 500 ms, the point preview playback starts from.
     */
    int leftProgress = 0;
    /**
     * rightProgress is the right handle in ms, where the runnable stops playback; leftProgressTemp
     * is the previous leftProgress, so seeking happens only when the left handle really moved.
     */
    int rightProgress, leftProgressTemp = 0;
    /**
     * Length of the selected range in ms; stays 0 until a handle is moved.
     */
    int aDurations = 0;

    FFmpeg fFmpeg;
    /**
     * Output path of the FFmpeg cut, set by getTempFileName just before the command is built.
     */
    String proPath = "";
    /**
     * Set only by the dialog's Yes button, so that reNameFile clicks proceed once the cut has
     * finished.
     */
    Boolean doFinish = false;

    /**************************************************************************************************
     * <p>
     * This method is to set time for track format for eg 13:15
     *
     * @param timeInMills
     * @param display2DigitsInMinsSection
     **************************************************************************************************/

    public static String getTimeForTrackFormat(int timeInMills, boolean display2DigitsInMinsSection) {
        // Whole minutes, then the remaining whole seconds; leftover milliseconds are dropped, e.g.
        // 75999 gives minutes 1 and seconds 15, so "1:15", or "01:15" with the two-digit flag.
        // Minutes never wrap into hours: 3900000 gives "65:00".
        int minutes = timeInMills / (1000 * 60);
        int seconds = (timeInMills - minutes * 60 * 1000) / (1000);
        String text = "";
        if (display2DigitsInMinsSection && minutes < 10) {
            text = "0";
        }

        text += minutes + ":";
        if (seconds < 10) {
            text += "0" + seconds;
        } else {
            text += seconds;
        }
        return text;
    }


    /**************************************************************************************************
     * <p>
     * Overridden method from super implementing UI where layout is set by calling setContentView method.
     *
     * @param savedInstanceState
     **************************************************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_trim);

        // finish() only schedules closing, so the rest of onCreate still runs when the "EVENT"
        // extra is true.
        try {
            if (getIntent().getBooleanExtra("EVENT", false)) {
                finish();
            }
        } catch (Exception e) {

        }

        url = this.getIntent().getStringExtra("AUDIO_NAME");
        pseudoName = this.getIntent().getStringExtra("PSEUDO_NAME");
        v_start = (MulliTextView) findViewById(R.id.v_start);
        v_end = (MulliTextView) findViewById(R.id.v_end);
        current_time = (MulliTextView) findViewById(R.id.current_time);
        tv_audio_name = (MulliTextView) findViewById(R.id.tv_audio_name);
        v_duration = (MulliTextView) findViewById(R.id.v_duration);
        iv_play_pause = (ImageView) findViewById(R.id.iv_play_pause);
        iv_cross = (ImageView) findViewById(R.id.iv_cross);
        iv_cross.setOnClickListener(this);
        iv_play_pause.setOnClickListener(this);
        iv_cut_initiate = (MulliTextView) findViewById(R.id.iv_cut_initiate);
        iv_cut_initiate.setOnClickListener(this);
        iv_proceed = (MulliTextView) findViewById(R.id.iv_proceed);
        iv_proceed.setOnClickListener(this);
        seekbarDouble = (RangeSeekBar) findViewById(R.id.seekbarDouble);
        // If the file cannot be read, the exception is swallowed and the labels and seek bar keep
        // their layout defaults.
        try {
            primInitialize(url);
        } catch (Exception e) {

        }
        tv_audio_name.setText(pseudoName);
        System.out.print(url);

    }


    /**
     * Method for playing audio
     *
     * @param path
     * @throws IOException
     */

    private void startAudio(String path) throws IOException {

        // A fresh player is built on each play because stopping releases and discards the previous
        // one.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setDataSource(getApplicationContext(), Uri.parse(path));
        mediaPlayer.prepare();
        mediaPlayer.start();
        // Seeking after start puts playback at the left handle plus 500 ms, e.g. 10500 ms for a
        // handle at 10000.
        mediaPlayer.seekTo(leftProgress);
        alreadyStarted = true;
        iv_play_pause.setImageResource(R.drawable.ic_action_stop);
        // Starts the polling loop that updates the time label and stops at rightProgress.
        handler.postDelayed(runnable, 20);
    }


    /***************************************************************************************************
     * <p>
     * Method for reading the audio duration and initializing the seek bar range
     *
     * @param path
     * @throws IOException
     **************************************************************************************************/
    private void primInitialize(String path) throws IOException {

        // This player exists only to read the duration; on an IOException it is released before
        // the exception is rethrown.
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(getApplicationContext(), Uri.parse(path));
            mediaPlayer.prepare();
        } catch (IOException e) {
            mediaPlayer.release();
            mediaPlayer = null;
            throw e;
        }


        // Duration is in ms, e.g. 125000 is shown as "2:05" in both the end and length labels.
        final int duration = mediaPlayer.getDuration();
        v_start.setText("0" + ":" + "00");
        v_end.setText(getTimeForTrackFormat(duration, false));
        v_duration.setText(getTimeForTrackFormat(duration, false));
        current_time.setText("");
        // Resetting to the full range matters after a cut, when the same path now holds the
        // shorter file.
        rightProgress = duration;
        leftProgress = 0;
        leftProgressTemp = 0;

        // The bar spans 0 to the duration in ms, so its values can be used directly as player
        // positions.
        seekbarDouble.setRangeValues(0, mediaPlayer.getDuration());
        seekbarDouble.setOnRangeSeekBarChangeListener(this);
        seekbarDouble.resetSelectedValues();

        // Leaving mediaPlayer null here makes the play button take its start branch.
        mediaPlayer.release();
        mediaPlayer = null;


    }

    /***************************************************************************************************
     * Overriden mehod to implement click listeners
     *for cut audio,accept changes from audio and apply them through the audio replace fragment
     * ***********
     * @param v
     **************************************************************************************************/

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Stops and releases the player only if it is playing, then closes the screen.
            case R.id.iv_cross:
                MyApplication.getInstance().trackEvent("AudioTrimActivity", "Audio", "finish");
                try {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        handler.removeCallbacks(runnable);
                        mediaPlayer.stop();
                        mediaPlayer.release();
                    }
                } catch (Exception er) {

                }
                finish();


                break;
            // A non-null player counts as playing: if it is playing it is stopped, released and
            // set to null. A non-null player that is not playing is left alone.
            case R.id.iv_play_pause:
                MyApplication.getInstance().trackEvent("AudioTrimActivity", "Audio", "Audio Play pause");
                try {
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            handler.removeCallbacks(runnable);
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            iv_play_pause.setImageResource(R.drawable.play);
                            mediaPlayer = null;
                            alreadyStarted = false;


                        }
                    } else {


                        // If preparing or starting fails, the half-built player is released, so
                        // the next tap tries again from null.
                        try {
                            startAudio(url);

                        } catch (Exception er) {
                            er.printStackTrace();
                            if (mediaPlayer != null) {
                                mediaPlayer.release();
                                mediaPlayer = null;
                            }
                            alreadyStarted = false;
                        }

                        handler.postDelayed(runnable, 100);
                    }
                } catch (Exception er) {
                    er.printStackTrace();
                }
                break;
            // Stops a running preview first; performClick takes the play button's stop branch
            // because the player is playing.
            case R.id.iv_cut_initiate:
                MyApplication.getInstance().trackEvent("AudioTrimActivity", "Audio", "Audio cut");
                if (alreadyStarted) {
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            iv_play_pause.performClick();
                        }

                    }
                }
                audioCutterInvoke();

                break;

            case R.id.iv_proceed:
                MyApplication.getInstance().trackEvent("AudioTrimActivity", "Audio", "Audio Proceed");
                try {
                    // Handles moved since the last cut, so the user is asked whether to cut before
                    // leaving.
                    if (doMadeChanges) {
                        escapeDialog();

                    } else {
                        if (alreadyStarted && mediaPlayer != null && mediaPlayer.isPlaying()) {
                            handler.removeCallbacks(runnable);
                            mediaPlayer.stop();
                            mediaPlayer.release();
                        }

                        // Blocks a second tap while the screen is closing.
                        iv_proceed.setClickable(false);

                        // Hands the current file and the last selected length over through static
                        // fields; aDurations is still 0 if the handles were never moved.
                        VideoProcess.audioFileUrl = url;
                        VideoProcess.aDuration = aDurations;
                        AudioReplaceFragment aReplacefrag = new AudioReplaceFragment();
                        aReplacefrag.applyChanges();

                        finish();
                    }
                } catch (Exception er) {
                    er.printStackTrace();
                }


                break;

        }
    }


    /***************************************************************************************************
     * Overriden method to keep a track of changing values of seek bar when the handles are adjusted
     *playback starts 500 milliseconds after the left handle
     *
     * @param bar
     * @param minValue
     * @param maxValue
     **************************************************************************************************/

    @Override
    public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) {
        // Values are parsed through toString, so any numeric type from the bar works. Example: min
        // 10000 and max 40000 give leftProgress 10500, rightProgress 40000, aDurations 30000, and
        // labels "0:10", "0:40" and "0:30".
        doMadeChanges = true;
        leftProgress = Integer.parseInt(minValue.toString()) + 500;
        rightProgress = Integer.parseInt(maxValue.toString());
        aDurations = Integer.parseInt(maxValue.toString()) - Integer.parseInt(minValue.toString());
        v_start.setText(getTimeForTrackFormat(Integer.parseInt(minValue.toString()), false));
        v_end.setText(getTimeForTrackFormat(Integer.parseInt(maxValue.toString()), false));
        v_duration.setText(getTimeForTrackFormat(aDurations, false));

        // The player seeks only while playing and only when the left handle changed, so dragging
        // the right handle alone leaves playback where it is; the runnable reads the new
        // rightProgress on its next pass.
        if (alreadyStarted && leftProgressTemp != leftProgress) {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {

                    mediaPlayer.seekTo(leftProgress);


                }
            }
        }

        // Stored after the comparison so the next callback can tell whether the left handle moved.
        leftProgressTemp = leftProgress;

    }


    /***************************************************************************************************
     * Method to cut audio according to the left and right values set by user
     *
     **************************************************************************************************/

    private void audioCutterInvoke() {

        // The flag is cleared before the cut runs. The dialog cannot be cancelled and is dismissed
        // only in reNameFile or in the two catch branches.
        doMadeChanges = false;
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("processing please wait ...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // loadBinary may fail without reaching the catch; its onFailure does nothing, and execute
        // is still attempted.
        fFmpeg = FFmpeg.getInstance(this);
        try {
            fFmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {

                }
            });
        } catch (FFmpegNotSupportedException e1) {
            progressDialog.dismiss();
            return;
        }


        // Subtracting 500 recovers the left handle value, clamped at 0 because leftProgress is 0
        // after primInitialize. Example: leftProgress 10500 and rightProgress 40000 give cutStart
        // 10000, param_one "00:00:10" and param_two "00:00:30". Fractions of a second are dropped
        // by the formatter.
        int cutStart = Math.max(0, leftProgress - 500);
        String param_one = "00:" + getTimeForTrackFormat(cutStart, true);
        String param_two = "00:" + getTimeForTrackFormat((rightProgress - cutStart), true);
        // Called for its side effect of setting proPath; the return value is not used.
        getTempFileName();

        // -ss before -i seeks in the input, -t sets the length of the output, and -c copy writes
        // the streams without re-encoding; the output goes to proPath.
        String audiocutCommand = "-ss " + param_one + " -i " + url + " -t " + param_two + " -c copy " + proPath;

        try {
            fFmpeg.execute(audiocutCommand, new ExecuteBinaryResponseHandler() {

                @Override
                public void onFailure(String s) {
                    // Removes any partial output so reNameFile's existence check does not replace
                    // the original with it.
                    new File(proPath).delete();
                }

                @Override
                public void onSuccess(String s) {

                }

                @Override
                public void onProgress(String s) {

                }

                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {
                    // onFinish follows both success and failure, so reNameFile decides by whether
                    // the output file exists.
                    reNameFile();

                }
            });
        } catch (FFmpegCommandAlreadyRunningException e1) {
            progressDialog.dismiss();
        }


    }


    /***************************************************************************************************
     * <p>
     * Internal method to replace the original audio file with the trimmed one
     *
     **************************************************************************************************/

    private void reNameFile() {
        Log.i(TAG, "reNameFile");
        // The original is deleted and the output renamed onto its path, so url now names the
        // trimmed audio. Both files are in the same directory, so the rename stays on one
        // filesystem.
        File newName = new File(proPath);
        File oldName = new File(url);
        if (newName.exists()) {
            oldName.delete();
            newName.renameTo(oldName);
        }
        try {
            // Re-reading the file resets the bar and labels to the new, shorter duration.
            progressDialog.dismiss();
            primInitialize(url);
        } catch (Exception e) {

        }

        try {
            // Continues the Yes path of escapeDialog by pressing proceed, which passes the trimmed
            // file on unless a handle has moved since the cut began.
            if (doFinish) {
                iv_proceed.performClick();
            }

        } catch (Exception er) {

        }

    }


    /***************************************************************************************************
     * Updates the playback time and stops playback at the right trim bound
     **************************************************************************************************/

    private Handler handler = new Handler();
    /**
     * Runs every 100 ms while playing and before rightProgress, showing a label such as
     * "0:12/0:40". Once the position reaches rightProgress or playback has stopped, for example at
     * the end of the file, it stops and releases the player, sets it to null and restores the play
     * icon, ending the loop by not posting again. When alreadyStarted is false, any player that is
     * still playing is stopped the same way.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            try {
                if (alreadyStarted) {
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying() && mediaPlayer.getCurrentPosition() < rightProgress) {
                            // Posts the next pass before updating the label, so an exception in
                            // setText does not stop the loop.
                            handler.postDelayed(runnable, 100);

                            current_time.setText(getTimeForTrackFormat(mediaPlayer.getCurrentPosition(), false) + "/" + getTimeForTrackFormat(rightProgress, false));
                        } else {
                            mediaPlayer.stop();
                            alreadyStarted = false;
                            mediaPlayer.release();

                            iv_play_pause.setImageResource(R.drawable.play);
                            mediaPlayer = null;
                            handler.removeCallbacks(runnable);
                        }
                    }
                } else {
                    if (mediaPlayer != null) {
                        try {
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.stop();
                                mediaPlayer.release();
                                iv_play_pause.setImageResource(R.drawable.play);
                                mediaPlayer = null;
                                alreadyStarted = false;
                                handler.removeCallbacks(runnable);
                            }
                        } catch (Exception er) {
                            er.getMessage();
                        }
                    }
                }

            } catch (Exception er) {
                er.printStackTrace();
            }

        }
    };


    /***************************************************************************************************
     * Method to create temporary file for ffmpeg saving
     *
     **************************************************************************************************/

    private String getTempFileName() {

        // nextInt(999999999) plus 9999 gives a number from 9999 to 1000009997, which fits in an
        // int. The output sits beside the source with the same extension, e.g. "/music/song.mp3"
        // gives "/music/123456789.mp3".
        File tempFile = new File(url);
        Random rn = new Random();
        int range = 999999999;
        int randomNum = rn.nextInt(range) + 9999;
        String randomName = String.valueOf(randomNum);
        this.proPath = new File(tempFile.getAbsolutePath()).getParent() + "/" + randomName + getFileExtn(url);
        return this.proPath;

    }


    /***************************************************************************************************
     * Method to get audio file extension
     *
     @param url

     **************************************************************************************************/
    private String getFileExtn(String url) {


        // Returns the text from the last dot to the end, including the dot, e.g. ".mp3"; with no
        // dot in the path, lastIndexOf returns -1 and substring throws
        // StringIndexOutOfBoundsException.
        return url.substring(url.lastIndexOf("."), url.length());
    }


    /***************************************************************************************************
     * Overriden method fror back press Event of android
     *
     **************************************************************************************************/

    @Override
    public void onBackPressed() {
        // Same clean-up as the close button: stops and releases the player only if it is playing,
        // then closes the screen.
        MyApplication.getInstance().trackEvent("AudioTrimActivity", "Audio", "finish");
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                handler.removeCallbacks(runnable);
                mediaPlayer.stop();
                mediaPlayer.release();
            }
        } catch (Exception er) {

        }
        finish();


    }




    /***************************************************************************************************
     * Method to show escape dialog when music changes are not applied
     *
     **************************************************************************************************/

    private void escapeDialog() {
        // Yes sets doFinish and starts the cut, and reNameFile then presses proceed when the cut
        // completes. Cancel changes nothing, so doMadeChanges stays set and proceed will ask
        // again.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Your changes are not applied yet. Do you want to cut and proceed ?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                doFinish = true;
                iv_cut_initiate.performClick();

            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create();
        builder.show();
    }

}
