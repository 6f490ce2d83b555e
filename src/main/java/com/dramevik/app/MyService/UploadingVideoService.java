/*
 * Uploads on the IntentService worker thread and passes the result on through static Utils flags.
 * isUploaded and isInternetUploadfail are cleared at the start, and each run ends with exactly one
 * outcome: the final service is started, isUploaded is set, or isInternetUploadfail is set.
 * Progress goes out as 230 and then 240 out of 300, and the notification is shown only while
 * Utils.isPost is set. uploadFile is static so UploadingFinalService sends its thumbnails the same
 * way.
 */
package com.dramevik.app.MyService;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dramevik.app.R;
import com.dramevik.app.common.URLSupporter;
import com.dramevik.app.utils.Utils;

import org.json.JSONObject;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads the cropped video (extra "videopath") to URLSupporter.videoUrl. Once it is there the
 * post goes on with UploadingFinalService: at once if the user already pressed post
 * (Utils.isPost), else when VideoPosting sees Utils.isUploaded. A failed upload sets
 * Utils.isInternetUploadfail, so VideoPosting starts this service again.
 */
public class UploadingVideoService extends IntentService {

    public static final String ACTION_MyUpdate = "com.dramevik.app.MyService.UploadingVideoService";
    public static final String EXTRA_UPLOAD_PRO = "EXTRA_UPLOAD_PRO";
    final String TAG = UploadingVideoService.class.getSimpleName();

    /** The notification CroppingService started. */
    int id = 9;

    public UploadingVideoService() {
        super("com.dramevik.app.MyService.UploadingVideoService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String videopath = intent.getStringExtra("videopath");
        File videoFile = new File(videopath);
        // Cleared first so VideoPosting does not act on the result of an earlier run.
        Utils.isUploaded = false;
        Utils.isInternetUploadfail = false;

        sendProgressBroadcast(230);
        notifyProgress("Uploading", 230);

        if (uploadFile(URLSupporter.videoUrl, videoFile, "video/mp4")) {
            // Only the file name, not the path, is kept; UploadingFinalService sends it as
            // video_name.
            Utils.videoPath = videoFile.getName();
            sendProgressBroadcast(240);
            notifyProgress("Uploading", 240);
            // Utils.isPost is read only after the upload ends, so a post pressed during the upload
            // is picked up here.
            if (Utils.isPost) {
                Intent in = new Intent(this, UploadingFinalService.class);
                in.putExtra("videoPath", Utils.videoPath);
                startService(in);
            } else {
                Utils.isUploaded = true;
            }
        } else {
            // The receivers take the 0 broadcast as a failure.
            Utils.isInternetUploadfail = true;
            sendProgressBroadcast(0);
            notifyProgress("Upload failed", 0);
        }
    }

    /**
     * POSTs file as the multipart form field "file" (its name is the file's name) and tells
     * whether the server answered ResponseCode "1".
     */
    static boolean uploadFile(String url, File file, String type) {
        try {
            // RequestBody.create reads the file's contents when the request is written, sending
            // them with the given media type.
            RequestBody body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse(type), file))
                    .build();
            Request request = new Request.Builder().url(url).post(body).build();
            Response response = new OkHttpClient().newCall(request).execute();
            String result = response.body().string();
            Log.i("Upload", url + " : " + result);
            // Both the HTTP status and the JSON ResponseCode must pass. Any exception, including a
            // body that is not JSON, returns false.
            return response.isSuccessful()
                    && new JSONObject(result).getString("ResponseCode").equalsIgnoreCase("1");
        } catch (Exception e) {
            Log.e("Upload", url + " : " + e.getMessage());
            return false;
        }
    }

    private void notifyProgress(String text, int progress) {
        // With no post pending the upload runs without a notification and reports only through
        // broadcasts.
        if (!Utils.isPost) return;
        NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext());
        // The bar's maximum is 300, the same scale as the broadcast values.
        mBuilder.setContentTitle("Uploading ...")
                .setContentText(text)
                .setProgress(300, progress, false)
                .setSmallIcon(R.anim.anim_notify)
                .setAutoCancel(true);
        mNotifyManager.notify(id, mBuilder.build());
    }

    private void sendProgressBroadcast(int progress) {
        Intent intentUpdate = new Intent();
        intentUpdate.setAction(ACTION_MyUpdate);
        intentUpdate.addCategory(Intent.CATEGORY_DEFAULT);
        intentUpdate.putExtra(EXTRA_UPLOAD_PRO, progress);
        sendBroadcast(intentUpdate);
    }
}
