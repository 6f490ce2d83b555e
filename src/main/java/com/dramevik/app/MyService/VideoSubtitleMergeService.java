/*
 * Reuses SubtitleMergeAndReplaceService's static helpers. The temp .srt and .mp4 get a random name
 * beside the source, writeSrt decides whether there is anything to burn, and burnCommand runs
 * through FFmpeg asynchronously. Each path ends in saveVideo or in a failure branch, and both
 * broadcast running false and stop the service. The source video is left in place, and a result is
 * exported only when saveType is 1.
 */
package com.dramevik.app.MyService;

import android.app.Service;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.IBinder;
import android.util.Log;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.dramevik.app.utils.Utils;

import java.io.File;
import java.io.IOException;

/**
 * Saves VideoProcess's edited video (extra "videoPath") with its subtitles (extra "Subtitle",
 * URL-encoded TitleJson) burnt in by FFmpeg; saveTYPE 1, the one VideoProcess sends, saves into
 * the Export folder. While it runs it broadcasts EXTRA_UPDATE and EXTRA_EXTRA true, so VideoProcess
 * blocks saving, posting and applying; at the end both are false.
 */
public class VideoSubtitleMergeService extends Service {

    public static final String ACTION_MyUpdate = "com.dramevik.app.MyService.VideoSubtitleMergeService";
    public static final String EXTRA_KEY_UPDATE = "EXTRA_UPDATE";
    public static final String EXTRA_KEY_EXTRA = "EXTRA_EXTRA";
    public static final String EXTRA_KEY_UPLOAD = "EXTRA_KEY_UPLOAD";
    final String TAG = VideoSubtitleMergeService.class.getSimpleName();

    /**
     * It is 0 when the extra is missing; that run exports nothing but still ends by broadcasting
     * running false.
     */
    int saveType = 0;
    String videoPath = "", proPath = "", srtPath = "";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        saveType = intent.getIntExtra("saveTYPE", 0);
        videoPath = intent.getStringExtra("videoPath");
        String name = SubtitleMergeAndReplaceService.getTempName();
        proPath = new File(videoPath).getParent() + "/" + name + ".mp4";
        srtPath = new File(videoPath).getParent() + "/" + name + ".srt";
        // Sent before any work starts so the receivers block at once.
        sendStateBroadcast(true);

        FFmpeg fFmpeg = FFmpeg.getInstance(this);
        SubtitleMergeAndReplaceService.loadBinary(fFmpeg);
        try {
            // A count of 0 means there were no captions or every caption was blank.
            if (SubtitleMergeAndReplaceService.writeSrt(intent.getStringExtra("Subtitle"), new File(srtPath)) == 0) {
                // Nothing to burn (a sticker-only edit is already in the video).
                new File(srtPath).delete();
                // The source is saved as it is, and the method returns before FFmpeg is run.
                saveVideo(videoPath);
                return START_NOT_STICKY;
            }
            fFmpeg.execute(SubtitleMergeAndReplaceService.burnCommand(videoPath, srtPath, proPath), new ExecuteBinaryResponseHandler() {
                boolean success = false;

                @Override
                public void onSuccess(String s) {
                    success = true;
                }

                @Override
                public void onFailure(String s) {
                    Log.e(TAG, "onFailure " + s);
                }

                @Override
                public void onFinish() {
                    new File(srtPath).delete();
                    if (success) {
                        // saveVideo runs before the output is deleted below, so saveFiletoExport
                        // still finds the file.
                        saveVideo(proPath);
                    } else {
                        sendStateBroadcast(false);
                        stopSelf();
                    }
                    new File(proPath).delete();
                }
            });
        } catch (IOException | FFmpegCommandAlreadyRunningException e) {
            Log.e(TAG, "" + e.getMessage());
            new File(srtPath).delete();
            sendStateBroadcast(false);
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    private void saveVideo(String path) {
        if (saveType == 1) {
            // A null result skips the media scan. A saved file is scanned so media apps can list
            // it.
            File file = Utils.saveFiletoExport(path);
            if (file != null)
                MediaScannerConnection.scanFile(this, new String[]{file.getPath()}, null, null);
        }
        sendStateBroadcast(false);
        stopSelf();
    }

    private void sendStateBroadcast(Boolean running) {
        Intent intentUpdate = new Intent();
        intentUpdate.setAction(ACTION_MyUpdate);
        intentUpdate.addCategory(Intent.CATEGORY_DEFAULT);
        intentUpdate.putExtra(EXTRA_KEY_UPDATE, running);
        intentUpdate.putExtra(EXTRA_KEY_EXTRA, running);
        // Always false here, because this service does no upload.
        intentUpdate.putExtra(EXTRA_KEY_UPLOAD, false);
        sendBroadcast(intentUpdate);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
