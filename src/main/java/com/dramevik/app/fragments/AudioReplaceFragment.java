/*
 * Replaces the soundtrack of a video while previewing it. The video loops in a ScalableVideoView,
 * and a picked audio file plays in a separate MediaPlayer with the video muted. A Runnable polling
 * every 50 ms keeps the two tracks in step and updates the position label. Picking audio goes
 * through a system chooser, and onActivityResult turns the returned Uri into a file path, checks
 * its extension and length, copies it to a temp folder, and opens AudioTrimActivity. The chosen
 * audio comes back through the static VideoProcess.audioFileUrl, which onResume reads before
 * restarting playback with startVideo. The views, player and paths are static fields, so they are
 * shared by every instance of the fragment.
 */
package com.dramevik.app.fragments;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dramevik.app.MyApplication;
import com.dramevik.app.R;
import com.dramevik.app.activities.AudioTrimActivity;
import com.dramevik.app.activities.VideoProcess;
import com.dramevik.app.utils.MulliTextView;
import com.dramevik.app.vtool.ScalableVideoView;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class AudioReplaceFragment extends Fragment implements View.OnClickListener, MediaPlayer.OnPreparedListener {
    Context context;
    final String TAG = AudioReplaceFragment.class.getSimpleName();
    /**
     * Request code for the audio chooser. onActivityResult handles only results carrying this code
     * as a pick; any other code just sets busyMedia.
     */
    final int AUDIO_REQ_ID = 1020;
    public final int AUDIO_EDITOR_RECEIVE_CODE = 1021;
    /**
     * Static view references are shared by all instances and are reassigned on each onCreateView.
     */
    static ImageView ar_undo;

    SharedPreferences.Editor editor;
    Boolean isARFTut = false;
    SharedPreferences prefs1;

    public static AudioReplaceFragment newInstance() {
        AudioReplaceFragment fragment = new AudioReplaceFragment();
        return fragment;
    }

    @Override
    public void onDestroy() {
        // Clears the picked name and the copied paths so a later instance starts without them.
        // VideoProcess.audioFileUrl is not cleared here.
        super.onDestroy();
        pseudoN = "";
        videoPath = "";
        audioPath = "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured once here; later used by dialogs, toasts, the content resolver and
        // MediaPlayer.setDataSource.
        context = getActivity();
        // Each onCreate replaces the shared VideoProcess that the done and undo actions call into.
        videoProcess = new VideoProcess();

    }

    static MulliTextView tv_pick_music, tv_song_name;
    static MulliTextView playing_at_ar, tv_audio_duration;
    static MulliTextView tv_edit_music;
    static ImageView ar_done;
    static ScalableVideoView video_view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_audio_replace, container, false);
        prefs1 = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        editor = prefs1.edit();
        MyApplication.getInstance().trackEvent("Fragment", "Audio Editing", "Audio");

        try {
            // A missing key reads as false, so the tutorial appears on first use.
            isARFTut = prefs1.getBoolean("isARFTut", false);
        } catch (Exception e) {
        }

        try {
            // The flag turns true only when the user taps the tutorial overlay, because the dialog
            // cannot be cancelled any other way.
            if (!isARFTut) {
                showTutorialDialogMain();
            }
        } catch (Exception ex) {

        }

        tv_pick_music = (MulliTextView) view.findViewById(R.id.tv_pick_music);
        tv_song_name = (MulliTextView) view.findViewById(R.id.tv_song_name);
        playing_at_ar = (MulliTextView) view.findViewById(R.id.playing_at_ar);
        tv_audio_duration = (MulliTextView) view.findViewById(R.id.tv_audio_duration);
        tv_edit_music = (MulliTextView) view.findViewById(R.id.tv_edit_music);
        ar_undo = (ImageView) view.findViewById(R.id.ar_undo);
        ar_done = (ImageView) view.findViewById(R.id.ar_done);

        ar_undo.setOnClickListener(this);
        tv_pick_music.setOnClickListener(this);
        ar_done.setOnClickListener(this);
        tv_edit_music.setOnClickListener(this);

        // The creator must supply an arguments Bundle with "videoPath" before the view is built;
        // newInstance sets none itself.
        videoPath = getArguments().getString("videoPath");
        video_view = (ScalableVideoView) view.findViewById(R.id.video_view);
        // Playback does not start here. startVideo only prepares, and onPrepared starts both
        // tracks.
        startVideo();
        return view;
    }

    /**
     * Prepares the video with this fragment as the prepared listener. If VideoProcess.audioFileUrl
     * holds a non-empty value, builds a fresh looping MediaPlayer for it and mutes the video. A
     * null URL instead hides the edit button and clears the labels. An empty URL changes neither
     * the player nor the labels.
     */
    private void startVideo() {
        try {
            video_view.setDataSource(videoPath);
            video_view.setVolume(1.0F, 1.0F);
            video_view.setLooping(true);
            video_view.setRotation(0);

            // Completion arrives in onPrepared, which starts the video, the polling loop and, when
            // playMedia is true, the audio.
            video_view.prepare(this);
            Log.i("MediaPlayExce", "StartVideo Initiated");
        } catch (Exception e) {
        }
        if (VideoProcess.audioFileUrl != null) {
            if (!VideoProcess.audioFileUrl.equalsIgnoreCase("")) {
                // The previous static player is released before it is replaced. playMedia drops to
                // false so nothing starts the released player.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    playMedia = false;
                }
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                try {
                    mediaPlayer.setDataSource(context, Uri.parse(VideoProcess.audioFileUrl));
                    mediaPlayer.setLooping(true);
                    // Muting the video means only the picked track is heard during preview.
                    video_view.setVolume(0, 0);
                    video_view.invalidate();
                    mediaPlayer.setVolume(1.0F, 1.0F);
                    // Synchronous prepare, so playMedia becomes true only once the player can be
                    // started.
                    mediaPlayer.prepare();
                    playMedia = true;
                    VideoProcess.warning = true;

                } catch (Exception ex) {
                    // If the audio cannot be loaded, the video's own sound is restored, and
                    // playMedia stays false so onPrepared leaves the audio alone.
                    video_view.setVolume(1.0F, 1.0F);
                }
            }
        } else {
            tv_edit_music.setVisibility(View.GONE);
            tv_song_name.setText("");
            tv_audio_duration.setText("");
        }
    }


    /**
     * True only while mediaPlayer holds a prepared picked track. onPrepared and the polling
     * Runnable read it before touching mediaPlayer.
     */
    Boolean playMedia = false;
    int leftVolume = 1;
    int rightVolume = 1;
    /**
     * Set when onActivityResult has just run, so the next onResume skips restarting playback once.
     * onResume clears it again.
     */
    Boolean busyMedia = false;
    static MediaPlayer mediaPlayer;
    static VideoProcess videoProcess;
    static String audioPath = "";
    static String pseudoN = "";
    static String videoPath;

    /**
     * Dispatches the undo, done, pick and edit controls by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ar_undo:
                undoAllEditing();
                break;
            case R.id.ar_done:
                // While VideoProcess.blockAPPLY is set, applying is refused with a toast and
                // nothing else happens.
                if (VideoProcess.blockAPPLY) {
                    Toast.makeText(context, R.string.back_block_msg, Toast.LENGTH_LONG).show();
                } else {
                    VideoProcess.warning = false;
                    // Operation code 5 is the same code undoAllEditing passes to VideoProcess.
                    // Playback is stopped afterwards only if the video was playing.
                    videoProcess.invokeEditorOperation(5, "", "");
                    if (video_view.isPlaying()) {
                        video_view.stop();
                        if (mediaPlayer != null) {
                            try {
                                // stop throws IllegalStateException when the player is in a state
                                // that cannot be stopped. It is swallowed so release still runs.
                                mediaPlayer.stop();
                            } catch (IllegalStateException ex) {
                            }
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                        playMedia = false;
                    }
                }
                break;
            case R.id.tv_pick_music:
                MyApplication.getInstance().trackEvent("Fragment", "Audio Editing", "Audio Picking");

                // The chooser is filtered by the MIME type MimeTypeMap gives for "mp3". The choice
                // returns to onActivityResult under AUDIO_REQ_ID.
                Intent intent = new Intent();
                MimeTypeMap myMime = MimeTypeMap.getSingleton();
                String mimeType = myMime.getMimeTypeFromExtension("mp3");
                intent.setType(mimeType);
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Open Audio (mp3) file"), AUDIO_REQ_ID);
                break;
            case R.id.tv_edit_music:
                MyApplication.getInstance().trackEvent("Fragment", "Audio Editing", "Audio edit");
                // stopVideo runs first so neither track keeps playing behind the trim screen.
                if (audioPath != null) {
                    stopVideo();
                    Intent inte = new Intent(context, AudioTrimActivity.class);
                    inte.putExtra("PSEUDO_NAME", pseudoN);
                    inte.putExtra("AUDIO_NAME", audioPath);
                    startActivity(inte);
                }
                break;
        }
    }

    /**
     * Shows a confirmation dialog. On the positive button, clears the shared audio URL and
     * duration and the labels, then asks VideoProcess to undo operation 5. The negative button
     * only closes the dialog.
     */
    private void undoAllEditing() {

        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setMessage(getResources().getString(R.string.undo_warnings));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.okay), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                MyApplication.getInstance().trackEvent("Fragment", TAG, "undo");
                VideoProcess.warning = false;
                VideoProcess.audioFileUrl = "";
                VideoProcess.aDuration = 0;
                tv_audio_duration.setText("");
                tv_song_name.setText("");
                tv_edit_music.setVisibility(View.GONE);
                videoProcess.undoAllEditing(5);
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
    public void onResume() {
        super.onResume();
        Log.i(TAG, "resume");

        // A null or empty URL both mean no audio has been picked.
        boolean avail = (VideoProcess.audioFileUrl != null) && (!VideoProcess.audioFileUrl.equalsIgnoreCase(""));

        if (avail) {
            // Picks up audio chosen or trimmed elsewhere so the edit button can reopen it.
            audioPath = VideoProcess.audioFileUrl;
            tv_song_name.setText(pseudoN);
            tv_edit_music.setVisibility(View.VISIBLE);

            // aDuration is in milliseconds, and zero leaves the label as it was. For example,
            // 125000 gives minutes 2 and seconds (125000 − 120000) / 1000 = 5, shown as "2:05".
            if (VideoProcess.aDuration != 0) {
                tv_audio_duration.setText(getTimeForTrackFormat(VideoProcess.aDuration, false));
            }
        }

        // Skipped once right after onActivityResult set busyMedia. The next resume restarts the
        // video and rebuilds the audio player.
        if (!busyMedia) {
            if (video_view.isPlaying()) {
                video_view.stop();
            }
            startVideo();

        }
        busyMedia = false;

    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Clearing the flag and the pending callback ends the polling loop. A run already
            // queued sees the false flag and cleans up the label.
            alreadyStarted = false;
            if (handler != null)
                handler.removeCallbacks(runnable);
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both tracks are stopped whenever the fragment leaves the foreground.
        stopVideo();
    }

    /**
     * Stops the video and the polling loop. Only a MediaPlayer that is currently playing is
     * stopped and released here; one that is not playing stays, and startVideo releases it before
     * building the next.
     */
    private void stopVideo() {
        if (video_view.isPlaying()) {
            video_view.stop();
        }

        try {
            alreadyStarted = false;
            if (handler != null)
                handler.removeCallbacks(runnable);
        } catch (Exception e) {
        }

        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
                playMedia = false;
            }
        } catch (Exception ex) {
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult");
        // Resolving a pick: the raw Uri path is the starting value, then the MediaStore DATA
        // column replaces it. If that yields null on API 19 or later, the document id lookup is
        // tried. If data is null, the outer catch leaves path null, which leads to the retry
        // dialog.
        if (requestCode == AUDIO_REQ_ID) {
            Log.i("Command", String.valueOf(AUDIO_REQ_ID));
            String path = null;
            try {
                Uri audioFileUri = data.getData();
                path = audioFileUri.getPath();
                try {
                    path = getRealPathFromURI(context, audioFileUri);
                } catch (Exception ex) {
                }
                if ((Build.VERSION.SDK_INT >= 19) && (path == null))
                    path = getPathLollipop(data);
            } catch (Exception ex) {
            }

            if (path != null) {
                try {
                    if (!path.equalsIgnoreCase("")) {
                        stopVideo();
                        Boolean event = false;
                        // The extension keeps its dot and is compared without case, so "Song.MP3"
                        // gives ".MP3" and passes.
                        String extn = getFileExtn(path);
                        if (!(extn.equalsIgnoreCase(".wav") || extn.equalsIgnoreCase(".mp3") || extn.equalsIgnoreCase(".amr"))) {
                            event = true;
                            Toast.makeText(context, "supports .wav, .amr, .mp3 files", Toast.LENGTH_LONG).show();
                        } else {
                            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                            // The duration metadata is a millisecond string. Exactly 3000 is
                            // rejected and 3001 is accepted.
                            mediaMetadataRetriever.setDataSource(context, Uri.parse(path));
                            // duration is reported in milliseconds
                            if (Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) <= 3000) {
                                event = true;
                                Toast.makeText(context, "Audio must be above 3 second", Toast.LENGTH_LONG).show();
                            }
                            mediaMetadataRetriever.release();
                        }

                        // Only accepted files are copied. A rejected pick still opens
                        // AudioTrimActivity, with EVENT true and the previous name and path.
                        if (!event) {
                            leftVolume = 0;
                            rightVolume = 0;
                            pseudoN = new File(path).getName();

                            // The trim screen works on this copy rather than on the picked file.
                            audioPath = createCopyFileToTempDir(path);
                            ar_done.setImageResource(R.drawable.edi_done);

                        }

                        // Marks the resume that follows so it does not restart playback under the
                        // trim screen.
                        busyMedia = true;
                        Intent intent = new Intent(context, AudioTrimActivity.class);
                        intent.putExtra("EVENT", event);
                        intent.putExtra("PSEUDO_NAME", pseudoN);
                        intent.putExtra("AUDIO_NAME", audioPath);
                        startActivity(intent);

                    }
                } catch (Exception ex) {
                    // Covers failures such as unparsable metadata or the IllegalStateException
                    // thrown when the copy fails.
                    Toast.makeText(context, R.string.audio_pick_error_msg, Toast.LENGTH_LONG).show();
                }
            } else {
                try {
                    // A pick that resolved to no path offers a retry.
                    showAlertDialog();
                } catch (Exception ex) {
                }
            }

        } else {
            // Results for any other request code also skip one playback restart on the following
            // resume.
            busyMedia = true;
        }
    }

    /**
     * Try Again calls performClick on the pick control, which reruns the tv_pick_music branch of
     * onClick and opens the chooser again.
     */
    private void showAlertDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        // Setting Dialog Message
        alertDialog.setMessage(R.string.audio_pick_error_msg);

        // On pressing Try Again button
        alertDialog.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                tv_pick_music.performClick();
                dialog.cancel();

            }
        });

        // On pressing Later button
        alertDialog.setNegativeButton("Later",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        // Showing Alert Message
        alertDialog.show();
    }


    /**
     * Reads the DATA column of the first row the content resolver returns for the Uri. The finally
     * block closes the cursor even when a step throws. The caller catches any exception and keeps
     * its earlier path.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Audio.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The document id is split at its colon, so an id such as "audio:42" yields "42". That value
     * is matched against _ID in the external audio table.
     */
    @TargetApi(19)
    private String getPathLollipop(Intent data) {
        String wholeID = DocumentsContract.getDocumentId(data.getData());
        // Split at colon, use second item in the array.
        String id = wholeID.split(":")[1];
        String[] column = {MediaStore.Audio.Media.DATA};
        // where id is equal to.

        String sel = MediaStore.Audio.Media._ID + "=?";
        Cursor cursor = context.getContentResolver().
                query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        column, sel, new String[]{id}, null);

        String filePath = null;
        int columnIndex = cursor.getColumnIndex(column[0]);
        if (cursor.moveToFirst()) {
            filePath = cursor.getString(columnIndex);
        }

        cursor.close();

        // Returns null when no MediaStore row matches.
        return filePath;
    }

    /**
     * Lets the host apply the edit through the same branch as tapping the done icon. Exceptions
     * are only printed.
     */
    public void applyChanges() {
        try {
            ar_done.performClick();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Copies the picked file into testifyDir/Temp under external storage, creating the folders
     * when absent. The copy is named from the current time in milliseconds plus the source
     * extension, so each pick gets a new file. A failed copy surfaces as IllegalStateException.
     */
    private String createCopyFileToTempDir(String path) {
        File file = null;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            file = new File(Environment.getExternalStorageDirectory()
                    + "/testifyDir/", "Temp");
        }

        if (!file.exists()) {
            // Create the storage directory if it does not exist
            file.mkdirs();
        }

        String filePath = file + "/" + System.currentTimeMillis() + getFileExtn(path);

        try {
            FileUtils.copyFile(new File(path), new File(filePath));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return filePath;
    }

    /**
     * Returns everything from the last dot to the end, dot included, so "a.b.mp3" gives ".mp3".
     */
    private String getFileExtn(String url) {
        return url.substring(url.lastIndexOf("."), url.length());
    }


    /**
     * A Handler created with no Looper argument binds to the constructing thread's Looper, which
     * is where the Runnable then runs.
     */
    private Handler handler = new Handler();


    @Override
    public void onPrepared(MediaPlayer mp) {
        // Fires after video_view.prepare(this). Starts the first 50 ms tick and sets the flag the
        // Runnable checks each time.
        video_view.start();
        if (handler != null) {
            handler.postDelayed(runnable, 50);
            alreadyStarted = true;
        }
        if (playMedia) {
            mediaPlayer.start();
        }
    }


    /**
     * Static gate for the polling Runnable. onPrepared sets it, and onStop and stopVideo clear it.
     */
    static Boolean alreadyStarted = false;
    /**
     * Reschedules itself every 50 ms while the video plays. With audio active, it loops both
     * tracks at the shorter duration. For example, with a 20000 ms video and 12000 ms audio,
     * loopingStartAt is 12000; once either position passes it, both seek to 100 ms and the label's
     * end time shows "00:12". When the gate is false, it cancels itself, clears the label and
     * stops the video.
     */
    private Runnable runnable = new Runnable() {
        int loopingStartAt;

        @Override
        public void run() {
            if (alreadyStarted) {
                if (video_view != null) {
                    if (video_view.isPlaying()) {
                        handler.postDelayed(runnable, 50);
                        int endTime;
                        endTime = video_view.getDuration();
                        if (playMedia) {
                            if (video_view.getDuration() > mediaPlayer.getDuration()) {
                                loopingStartAt = mediaPlayer.getDuration();
                            } else {
                                loopingStartAt = video_view.getDuration();
                            }

                            endTime = loopingStartAt;

                            // once either track passes the shorter duration, restart both
                            if (mediaPlayer.getCurrentPosition() > loopingStartAt || video_view.getCurrentPosition() > loopingStartAt) {
                                Log.i(TAG, "Looping Started");

                                video_view.seekTo(100);
                                video_view.invalidate();

                                mediaPlayer.seekTo(100);
                            }
                        }

                        // With the flag true, minutes under ten get a leading zero, giving
                        // "02:05/00:12".
                        playing_at_ar.setText(getTimeForTrackFormat(video_view.getCurrentPosition(), true) + "/" + getTimeForTrackFormat((endTime), true));

                    } else {
                        if (video_view.isPlaying()) {
                            video_view.pause();
                        }

                    }
                }
            } else {
                handler.removeCallbacks(runnable);
                playing_at_ar.setText("");
                if (video_view != null)
                    try {
                        if (video_view.isPlaying()) {
                            video_view.stop();
                        }
                    } catch (Exception ex) {

                    }
            }
        }
    };

    /**
     * Uses integer division throughout, so leftover milliseconds are dropped: 65999 gives "1:05",
     * or "01:05" with the flag. Minutes are never folded into hours, so 3900000 gives "65:00".
     */
    public static String getTimeForTrackFormat(int timeInMills, boolean display2DigitsInMinsSection) {
        String result = "";
        int minutes = timeInMills / 60000;
        int seconds = (timeInMills - minutes * 60 * 1000) / 1000;
        if(display2DigitsInMinsSection && minutes < 10) {
            result = result + "0";
        }

        result = result + minutes + ":";
        if(seconds < 10) {
            result = result + "0" + seconds;
        } else {
            result = result + seconds;
        }

        return result;
    }

    /**
     * Public restart: stops the video if it is playing and rebuilds playback from the current
     * shared audio URL.
     */
    public void inValidateVideoView() {
        if (video_view.isPlaying()) {
            video_view.stop();
        }
        startVideo();
    }

    /**
     * Shows a full-screen translucent tutorial that cannot be cancelled. Only a tap on the overlay
     * closes it, and that tap also saves isARFTut so later views skip it. commit writes the
     * preference synchronously.
     */
    private void showTutorialDialogMain() {
        final Dialog tutoDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        tutoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        tutoDialog.setContentView(R.layout.tutorial_lay_four_edit);

        tutoDialog.setCancelable(false);

        MulliTextView text_message_tutorial = (MulliTextView) tutoDialog.findViewById(R.id.text_message_tutorial);
        text_message_tutorial.setText(R.string.tuto_msg_ac);

        RelativeLayout tut_lay_first_time = (RelativeLayout) tutoDialog.findViewById(R.id.tut_lay_first_time);
        tut_lay_first_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tutoDialog.cancel();
                editor.putBoolean("isARFTut", true);
                editor.commit();
            }
        });

        tutoDialog.show();
    }
}
