/*
 * Runs once per intent on the IntentService worker thread, so the blocking OkHttp calls happen one
 * after another. postVideo uploads each thumbnail through UploadingVideoService.uploadFile, builds
 * the newUploadApi query from the shared Utils lists, then calls the challenge and notify
 * endpoints. Progress goes out as broadcast steps from 250 to 300, continuing
 * UploadingVideoService's 230 and 240. The result then takes the place of the notification with id
 * 9.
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
import java.net.URLEncoder;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Finishes a post whose video is already on the server (extra "videoPath", the uploaded name):
 * uploads the thumbnails of Utils.imagePathArray (small, medium, large), then sends the details of
 * Utils.videoExtraDetail to URLSupporter.newUploadApi (and, for a challenge taken part in, names the new video in
 * URLSupporter.postChallengeNotification) and tells URLSupporter.notifyUploadURl.
 */
public class UploadingFinalService extends IntentService {

    public static final String ACTION_MyUpdate = "com.dramevik.app.MyService.UploadingFinalService";
    public static final String EXTRA_UPLOAD_PRO = "EXTRA_UPLOAD_PRO";
    final String TAG = UploadingFinalService.class.getSimpleName();

    /** Query names of Utils.videoExtraDetail, in VideoPosting.getVideoDetail's order. */
    static final String[] DETAIL_FIELDS = {"user_id", "story", "time_duration", "main_user_id",
            "description", "url", "status", "chain_flag", "tag_ids", "location", "catg_id", "subtitle"};
    /**
     * Read by the same index as Utils.imagePathArray, whose order is small, medium, large.
     */
    static final String[] IMAGE_URLS = {URLSupporter.smallImagUrl, URLSupporter.mediumImagUrl,
            URLSupporter.largeImagUrl};

    /** The notification CroppingService started. */
    int id = 9;

    public UploadingFinalService() {
        super("com.dramevik.app.MyService.UploadingFinalService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String videoName = intent.getStringExtra("videoPath");
        boolean posted = postVideo(videoName);

        // Both flags are cleared after success and after failure, so the next recording starts
        // with no post pending.
        Utils.isPost = false;
        Utils.isUploaded = false;
        if (posted) {
            // 300 is the top of the progress scale, the same maximum the upload notification uses;
            // 0 signals failure.
            sendProgressBroadcast(300);
            notifyDone("Video posted");
        } else {
            sendProgressBroadcast(0);
            notifyDone("Upload failed");
        }
    }

    private boolean postVideo(String videoName) {
        String thumbName = "";
        // Before each upload the image reports 250, 260 or 270, and the first failed upload ends
        // the post with false. thumbName ends up as the name of the last image uploaded.
        for (int i = 0; i < Utils.imagePathArray.size(); i++) {
            sendProgressBroadcast(250 + 10 * i);
            File image = new File(String.valueOf(Utils.imagePathArray.get(i)));
            if (!UploadingVideoService.uploadFile(IMAGE_URLS[i], image, "image/jpeg")) return false;
            thumbName = image.getName();
        }

        sendProgressBroadcast(280);
        try {
            // VideoPosting already URL-encoded the free-text values (story, description, link,
            // location, subtitle); the others are plain numbers.
            StringBuilder url = new StringBuilder(URLSupporter.newUploadApi);
            for (int i = 0; i < DETAIL_FIELDS.length; i++) {
                // Each value is added as it is, each followed by "&", so video_name can follow
                // directly, as in "user_id=5&story=...&video_name=...".
                url.append(DETAIL_FIELDS[i]).append("=").append(Utils.videoExtraDetail.get(i)).append("&");
            }
            url.append("video_name=").append(URLEncoder.encode(videoName, "UTF-8"))
                    .append("&thumb_name=").append(URLEncoder.encode(thumbName, "UTF-8"));
            // The answer must carry ResponseCode "1", and its video_id is used in the challenge
            // notice.
            JSONObject posted = get(url.toString());
            if (!"1".equals(posted.getString("ResponseCode"))) return false;
            // A video taken after "participate" (Utils.isChallenge, Utils.challengeId) is that challenge's response.
            if (Utils.isChallenge && Utils.getChallengeId() != null) {
                // The challenge flag and title are cleared before the notice goes out. The
                // notice's answer is not checked, so a failed notice does not fail the post.
                Utils.isChallenge = false;
                Utils.setChallengeTitle(null);
                get(URLSupporter.postChallengeNotification + "&ch_id=" + Utils.getChallengeId() + "&user_id="
                        + Utils.videoExtraDetail.get(0) + "&video_id=" + posted.getString("video_id"));
            }

            sendProgressBroadcast(290);
            // The post counts as done only when notifyUploadURl also answers ResponseCode "1".
            return "1".equals(get(URLSupporter.notifyUploadURl + "&user_id=" + Utils.videoExtraDetail.get(0)
                    + "&video_name=" + URLEncoder.encode(videoName, "UTF-8")).getString("ResponseCode"));
        } catch (Exception e) {
            // Any network, JSON or missing-field error ends up here and fails the post.
            Log.e(TAG, "" + e.getMessage());
            return false;
        }
    }

    /**
     * A blocking GET on the worker thread. The body is parsed as a JSON object, so an answer that
     * is not JSON throws.
     */
    private JSONObject get(String url) throws Exception {
        Log.i(TAG, url);
        Request request = new Request.Builder().url(url).build();
        String result = new OkHttpClient().newCall(request).execute().body().string();
        Log.i(TAG, result);
        return new JSONObject(result);
    }

    private void notifyDone(String text) {
        NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext());
        mBuilder.setContentTitle(text)
                .setSmallIcon(R.drawable.notify_logo)
                .setAutoCancel(true);
        // It uses the same id as the upload notification, so it replaces that one.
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
