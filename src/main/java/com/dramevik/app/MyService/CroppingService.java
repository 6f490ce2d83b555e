/*
 * Crops a video to a centred square with FFmpeg, writes the result beside the input, puts it in
 * place of the input and then starts UploadingVideoService on the same path. onHandleIntent reads
 * the path, starts a 100 ms cancellation poll and calls initialiseCroppingVideo. That method reads
 * the file size, duration and frame size, then builds one of four commands from the width and
 * height and passes it to execFFmpegBinary. The FFmpeg handler callbacks update the shared
 * progress field, and when Utils.isPost or Utils.isFromChat is set they also update a notification
 * scaled to 300 and send block broadcasts. onFinish either renames the output over the input or
 * deletes the output and stops the service.
 */
package com.dramevik.app.MyService;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.dramevik.app.R;
import com.dramevik.app.common.ConnectionDetector;
import com.dramevik.app.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.Random;

public class CroppingService extends IntentService {

    /**
     * proPath holds the temporary output path set by getTempFileName; onFinish and reNameFile
     * later read it to delete or rename that file.
     */
    String videopath = "", proPath = "";
    FFmpeg fFmpeg;
    MediaMetadataRetriever mediaMetadataRetriever;
    /**
     * Holds the file size in bytes at first, then the duration in whole seconds when that is
     * nonzero.
     */
    long vLength = 0;
    final String TAG = CroppingService.class.getSimpleName();

    ProgressDialog mProgressDialog;
    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mBuilder;

    /**
     * Sent as EXTRA_UPLOAD_PRO by sendBlockBroadcast. Values run 5, 10, 15, then the count of
     * onProgress lines, then 170 and 225, against the notification's maximum of 300.
     */
    int progress = 0;
    /**
     * A fixed id, so each notify call replaces the same notification instead of adding a new one.
     */
    int id = 9;
    /**
     * Keeps the cancel broadcast from being sent twice; the failure path in onFinish resets it for
     * the next run.
     */
    private boolean stop = false;

    public CroppingService() {
        super("com.dramevik.app.MyService.CroppingService");
    }

    /**
     * Handler() binds to the looper of the thread that creates the service, which is the main
     * thread, so the poll runs there and not on the IntentService worker.
     */
    Handler handler = new Handler();

    // Polls for cancellation and stops the service once it is requested
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // While Utils.isCancelled is false the runnable reposts itself every 100 ms. Once it
            // is true the runnable stops reposting, so polling ends on the first tick that sees
            // the cancellation.
            if (Utils.isCancelled) {
                Log.e(TAG, "handlerDONE");
                if(!stop) {
                    sendWaitBroadcast(true);
                    stop = true;
                }
                stopSelf();
            } else {
                Log.e(TAG, "handler");
                handler.postDelayed(runnable, 100);
            }
        }
    };

    @Override
    protected void onHandleIntent(Intent intent) {
        videopath = intent.getStringExtra("videopath");

        // Polling starts before probing and encoding so that a cancel raised during either is
        // seen. reNameFile and the failure paths remove it again.
        handler.postDelayed(runnable, 100);

        mNotifyManager =
                (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(this.getApplicationContext());
        mBuilder.build().flags = Notification.FLAG_NO_CLEAR;

        int color = 765117;

        initialiseCroppingVideo();

        if (Utils.isPost) {
            mBuilder.setContentTitle("Uploading ...")
                    .setColor(color)
                    .setContentText("Processing")
                    .setSmallIcon(R.anim.anim_notify);
            sendBlockBroadcast(true, true);
        }

        if (Utils.isFromChat) {
            mBuilder.setContentTitle("Uploading ...")
                    .setColor(color)
                    .setContentText("Processing")
                    .setSmallIcon(R.anim.anim_notify);
            sendBlockBroadcast(true, true);
        }
        progress = 5;
    }

    private String getTempFileName(File inputFile) {
        Random r = new Random();
        // nextInt(999999999) returns 0 to 999999998, so the names run from 9999 to 1000009997,
        // still within int range.
        int i1 = r.nextInt(999999999) + 9999;
        String filename = String.valueOf(i1);
        // The output goes in the input's own directory, so the later renameTo stays inside one
        // directory.
        proPath = new File(inputFile.getAbsolutePath()).getParent() + "/" + filename + ".mp4";
        return proPath;
    }

    private void loadBinary() {
        try {
            // A load failure is only logged; initialiseCroppingVideo still goes on to execute the
            // command.
            fFmpeg.loadBinary(new LoadBinaryResponseHandler() {

                @Override
                public void onFailure() {
                    Log.e(TAG, "failure");
                }
            });
        } catch (FFmpegNotSupportedException e) {
            Log.i(TAG, String.valueOf(e.getMessage()));
        }
    }

    private void initialiseCroppingVideo() {

        //check SIZE !!!
        try {
            File videoFile = new File(videopath);
            // For a missing file File.length() returns 0 rather than throwing, so vLength stays 0.
            vLength = videoFile.length();
            Log.i(TAG, "video SIZE : " + vLength);
        } catch (Exception e) {
            Log.i(TAG, String.valueOf(e.getMessage()));
        }

        proPath = getTempFileName(new File(videopath));

        //Load Binary
        fFmpeg = FFmpeg.getInstance(CroppingService.this);
        loadBinary();

        progress = 10;

        if (Utils.isPost || Utils.isFromChat) {
            sendBlockBroadcast(true, false);
            mBuilder.setContentTitle("Uploading ...")
                    .setProgress(300, 10, false)
                    .setContentText("Processing")
                    .setSmallIcon(R.anim.anim_notify)
                    .setAutoCancel(true);
            mNotifyManager.notify(id, mBuilder.build());
        }

        //getVideoLength
        mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(this, Uri.parse(videopath));
        String durationStr = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // The duration comes in milliseconds, and integer division keeps whole seconds: 12500
        // gives 12. Anything under a second gives 0, which leaves the byte count in vLength. A
        // null string from a missing key makes parseLong throw.
        int videoFrameLenth = (int) (Long.parseLong(durationStr) / 1000);
        if (videoFrameLenth != 0) {
            vLength = videoFrameLenth;
        }
        Log.i(TAG, "VideoFrameLenth : " + videoFrameLenth);

        //Video width and height
        String widthStr = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        // Width and height are parsed with no guard, so a missing key throws here.
        int width = Integer.parseInt(widthStr);

        String heightStr = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        int height = Integer.parseInt(heightStr);
        try {
            mediaMetadataRetriever.release();
        } catch (IOException e) {
            Log.e(TAG, "release failed");
        }

        Log.i(TAG, "Weight : " + width + "\nHeight : " + height);

        //get cmd String
        String versusPath;
        // The square's side is the shorter edge, centred along the longer one. For 720x1280 the
        // filter is crop=720:720:0:280, since (1280-720)/2 is 280; because 720 is above 480, the
        // frame is also scaled with -s 480x480. Odd differences round down.
        if (height > width) {
            if (width > 480) {
                versusPath = "-i " + videopath + " -filter:v crop=" + width + ":" + width + ":0:" + (height - width) / 2 + " -crf 28 -preset ultrafast -s 480x480 -r 20 -ab 48000 -ac 1 -ar 22050 -b 256k -strict -2 " + proPath;
            } else {
                versusPath = "-i " + videopath + " -filter:v crop=" + width + ":" + width + ":0:" + (height - width) / 2 + " -crf 28 -preset ultrafast -r 20 -ab 48000 -ac 1 -ar 22050 -b 256k -strict -2 " + proPath;
            }

        } else {

            // Landscape and square frames take this branch. 1920x1080 gives crop=1080:1080:420:0
            // and is scaled to 480x480. 640x480 gives crop=480:480:80:0 with no scaling, since 480
            // is not above 480.
            if (height > 480) {
                versusPath = "-i " + videopath + " -filter:v crop=" + height + ":" + height + ":" + (width - height) / 2 + ":0" + " -crf 28 -preset ultrafast -s 480x480 -r 20 -ab 48000 -ac 1 -ar 22050 -b 256k -strict -2 " + proPath;
            } else {
                versusPath = "-i " + videopath + " -filter:v crop=" + height + ":" + height + ":" + (width - height) / 2 + ":0" + " -crf 28 -preset ultrafast -r 20 -ab 48000 -ac 1 -ar 22050 -b 256k -strict -2 " + proPath;
            }
        }

        Log.i(TAG, versusPath);
        // All four commands share crf 28, the ultrafast preset, 20 fps, mono 22050 Hz audio at
        // 48000 ab and a 256k bitrate, and all write to proPath.
        execFFmpegBinary(versusPath);
    }

    private void execFFmpegBinary(final String yourCmd) {
        try {

            fFmpeg.execute(yourCmd, new ExecuteBinaryResponseHandler() {
                // Counts onProgress calls, one per FFmpeg output line, and serves as the
                // notification position. It rises by one per line whatever the real encoding
                // position is.
                int a = 0;
                // Set by onFailure and read in onFinish to choose between renaming the output and
                // cleaning it up.
                boolean failed = false;

                @Override
                public void onFailure(String s) {
                    failed = true;
                    Log.e("onFailure", s);
                }

                @Override
                public void onSuccess(String s) {

                    if (Utils.isPost || Utils.isFromChat) {
                        progress = 170;
                        sendBlockBroadcast(true, true);
                        mBuilder.setContentTitle("Uploading ...")
                                .setContentText("Processing")
                                .setProgress(300, 110, false)
                                .setSmallIcon(R.anim.anim_notify)
                                .setAutoCancel(true);
                        mNotifyManager.notify(id, mBuilder.build());
                    }
                    Log.e("onSuccess", s);
                }

                @Override
                public void onProgress(String s) {
                    Log.e(TAG, s);

                    a++;
                    progress = a;
                    if (Utils.isPost || Utils.isFromChat) {
                        sendBlockBroadcast(true, true);
                        mBuilder.setContentTitle("Uploading ...")
                                .setContentText("Processing")
                                .setProgress(300, a, false)
                                .setSmallIcon(R.anim.anim_notify)
                                .setAutoCancel(true);
                        mNotifyManager.notify(id, mBuilder.build());
                    }

                }

                @Override
                public void onStart() {
                    Log.e("onStart", "start");
                    progress = 15;
                    sendBlockBroadcast(true, true);
                    if (Utils.isPost || Utils.isFromChat) {
                        mBuilder.setContentTitle("Uploading ...")
                                .setContentText("Processing")
                                .setProgress(300, 15, false)
                                .setSmallIcon(R.anim.anim_notify)
                                .setAutoCancel(true);
                        mNotifyManager.notify(id, mBuilder.build());
                    }

                }

                @Override
                public void onFinish() {
                    Log.e("onFinish", "Finish");

                    // Only a run that neither failed nor was cancelled replaces the input.
                    // Otherwise the partial output is deleted, the wait broadcast reports false,
                    // the poll is removed and stop is reset.
                    if(!Utils.isCancelled && !failed) {
                        reNameFile();
                    } else {
                        sendWaitBroadcast(false);

                        File fileName = new File(proPath);
                        fileName.delete();

                        handler.removeCallbacks(runnable);
                        stop = false;
                        stopSelf();
                    }

                    // This runs after either branch, so with the flags set the notification shows
                    // 225 of 300 even after a cleanup.
                    if (Utils.isPost || Utils.isFromChat) {
                        mBuilder.setContentTitle("Uploading ...")
                                .setContentText("Processing")
                                .setProgress(300, 225, false)
                                .setSmallIcon(R.anim.anim_notify)
                                .setAutoCancel(true);
                        mNotifyManager.notify(id, mBuilder.build());
                    }
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            Log.e(TAG, "command already running");
            sendWaitBroadcast(false);
            handler.removeCallbacks(runnable);
            stopSelf();
        }
    }


    private void reNameFile() {
        Log.i(TAG, "reNameFile");
        //change file Name

        File fileName = new File(proPath);
        File oldFile = new File(videopath);
        // The input is deleted first so that the output can take its path; the upload that follows
        // uses the unchanged videopath.
        oldFile.delete();
        fileName.renameTo(oldFile);


        progress = 225;
        if (Utils.isPost || Utils.isFromChat) {
            mBuilder.setContentTitle("Uploading ...")
                    .setContentText("Processing")
                    .setProgress(300, 220, false)
                    .setSmallIcon(R.anim.anim_notify)
                    .setAutoCancel(true);
            mNotifyManager.notify(id, mBuilder.build());
            sendBlockBroadcast(true, false);
        }

        // The poll is removed before the hand-off, so a cancel raised later no longer reaches this
        // service.
        handler.removeCallbacks(runnable);

        ConnectionDetector cn = new ConnectionDetector(CroppingService.this);
        Boolean isInternet = cn.isConnectingToInternet();
        Log.e("isInternet", "" + isInternet);

        // Without a connection, Utils.isInternetUploadfail records the failed upload and the
        // cropped file stays at videopath. With one, UploadingVideoService receives that same
        // path.
        if (!isInternet) {
            Utils.isInternetUploadfail = true;
            stopSelf();
        } else {
            Intent i = new Intent(CroppingService.this, UploadingVideoService.class);
            i.putExtra("videopath", videopath);
            startService(i);
        }
    }


    /**
     * Matches the name given to the worker in the constructor; receivers filter these broadcasts
     * by this action together with CATEGORY_DEFAULT.
     */
    public static final String ACTION_MyUpdate = "com.dramevik.app.MyService.CroppingService";
    public static final String EXTRA_KEY_UPDATE = "EXTRA_UPDATE";
    public static final String EXTRA_KEY_EXTRA = "EXTRA_EXTRA";
    public static final String EXTRA_KEY_UPLOAD = "EXTRA_KEY_UPLOAD";
    public static final String EXTRA_UPLOAD_PRO = "EXTRA_UPLOAD_PRO";

    /**
     * Block broadcasts always set EXTRA_KEY_UPLOAD to true and carry the current progress. extra
     * is false only on the calls at the 10-point setup and after the rename; every other caller
     * passes true.
     */
    private void sendBlockBroadcast(Boolean isUpdated, Boolean extra) {
        Intent intentUpdate = new Intent();
        intentUpdate.setAction(ACTION_MyUpdate);
        intentUpdate.addCategory(Intent.CATEGORY_DEFAULT);
        intentUpdate.putExtra(EXTRA_KEY_UPDATE, isUpdated);
        intentUpdate.putExtra(EXTRA_KEY_EXTRA, extra);
        intentUpdate.putExtra(EXTRA_KEY_UPLOAD, true);
        intentUpdate.putExtra(EXTRA_UPLOAD_PRO, progress);
        sendBroadcast(intentUpdate);
    }

    /**
     * Wait broadcasts carry only EXTRA_KEY_UPLOAD, set to the argument: true from the cancel poll,
     * false when a run ends without a crop.
     */
    private void sendWaitBroadcast(Boolean isUpdated) {
        Intent intentUpdate = new Intent();
        intentUpdate.setAction(ACTION_MyUpdate);
        intentUpdate.addCategory(Intent.CATEGORY_DEFAULT);
        intentUpdate.putExtra(EXTRA_KEY_UPLOAD, isUpdated);
        sendBroadcast(intentUpdate);
    }
}
