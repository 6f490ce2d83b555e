/*
 * Turns each incoming Google Cloud Messaging message into a high-priority notification that opens
 * SplashScreenActivity with a screen code. onMessageReceived reads the "message" field and hands
 * it to generateNotification, which picks the code from the text and posts the notice.
 */
package com.dramevik.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.dramevik.app.activities.SplashScreenActivity;

public class GCMIntentService extends GcmListenerService {
    private static final String TAG = "GCMIntentService";
    public static boolean ISCALLNOTIFICATION = false;
    public static final int MESSAGE_NOTIFICATION_ID = 435345;
    NotificationCompat.Builder mBuilder;
    String title_, body_;

    public GCMIntentService() {

    }

    @Override
    public void onMessageReceived(String from, Bundle data) {

        // Reads the text from the "message" key of the payload; the sender argument is not used.
        String message = data.getString("message");
        Log.i(TAG, message);
        Log.i("GCMIntentServiceCheck", "" + data);
        generateNotification(GCMIntentService.this, message);


    }

    private void createNotification(String title,String body) {
        Log.i("GCMIntentServiceCreate", body);
        title_=title;body_=body;
        Context context = getBaseContext();
        int color = 0xbacbd;
        mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.notify_logo).setColor(color)
                        .setContentTitle(title)
                        .setContentText(body);

        NotificationManager mNotifyMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.notify(MESSAGE_NOTIFICATION_ID, mBuilder.build());
    }

    private void generateNotification(Context context, String message) {
        Log.i("GCMIntentServiceGeNotif", message);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent i1 = new Intent(GCMIntentService.this, SplashScreenActivity.class);
        // Code 44 for follow requests and 4 for everything else; SplashScreenActivity receives it
        // as the openFragment extra.
        if (message.contains("sent a Follow Request")) {
            Log.e("FTrack", "GCMIntent 44");
            i1.putExtra("openFragment", 44);
        } else {
            Log.e("FTrack", "GCMIntent 4");
            i1.putExtra("openFragment", 4);
        }
        // Request code 0 is shared by every notification posted from here; FLAG_UPDATE_CURRENT gives it
        // this message's openFragment, which an earlier one's would otherwise keep.
        PendingIntent pi = PendingIntent.getActivity(GCMIntentService.this, 0, i1, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(this);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Auto-cancel removes the notice when tapped, and the device's default notification sound
        // plays.
        builder.setContentTitle("Testify").setContentText(message)
                .setSmallIcon(R.drawable.notify_logo).setAutoCancel(true).setPriority(Notification.PRIORITY_HIGH)
                .setContentIntent(pi).setSound(soundUri);

        // BigTextStyle shows the full message when the notice is expanded, beyond the single-line
        // content text.
        Notification notification = new Notification.BigTextStyle(builder)
                .bigText(message).build();
        // The fixed id 0 means each new message replaces the one shown before.
        notificationManager.notify(0, notification);
    }


}
