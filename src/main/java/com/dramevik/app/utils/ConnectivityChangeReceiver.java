/*
 * Reacts to a connectivity broadcast by reading its noConnectivity extra. When that extra is
 * "true" it posts a status notification, shows a toast and stores isnotInternet=true in the
 * default shared preferences. Broadcasts without extras are only logged.
 */
package com.dramevik.app.utils;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.dramevik.app.R;

public class ConnectivityChangeReceiver extends BroadcastReceiver {
    private android.app.Notification.Builder mBuilder;
    /**
     * Fixed notification id, so each new loss notice replaces the previous one instead of
     * stacking.
     */
    int id = 23;
    private NotificationManager mNotifyManager;
    SharedPreferences.Editor editor;
    SharedPreferences prefs1;


    @Override
    public void onReceive(Context context, Intent intent) {

        prefs1 = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs1.edit();
        String action = intent.getAction();
        Log.v("Internet Checking", "action: " + action);
        Log.v("Internet Checking", "component: " + intent.getComponent());
        Bundle extras = intent.getExtras();

        if (extras != null) {
            try {
                // A missing extra makes get return null and toString throw, which lands in the
                // catch below. A present value other than "true" writes nothing, so the stored
                // flag keeps its old value.
                if (extras.get("noConnectivity").toString().equals("true")) {
                    mNotifyManager =
                            (NotificationManager)
                                    context.getSystemService(Context.NOTIFICATION_SERVICE);
                    mBuilder = new android.app.Notification.Builder(context);
                    mBuilder.setContentTitle("Internet not available!!")
                            .setContentText("Retry..")
                            .setSmallIcon(R.drawable.notify_logo)
                            .setAutoCancel(true);
                    // Issues the notification
                    mNotifyManager.notify(id, mBuilder.build());
                    Toast.makeText(context.getApplicationContext(), "Internet not available ", Toast.LENGTH_SHORT).show();
                    editor.putBoolean("isnotInternet", true);
                    // commit writes synchronously and returns only once the preference is stored.
                    editor.commit();
                }
                Log.e("Internet Checking", "" + extras.get("noConnectivity"));
            } catch (Exception ew) {
                Log.e("null", "null");
                // Any exception above, such as a missing noConnectivity extra, stores
                // isnotInternet=false.
                editor.putBoolean("isnotInternet", false);
                editor.commit();
            }

        } else {
            Log.v("Internet Checking", "no extras");

        }
    }
}
