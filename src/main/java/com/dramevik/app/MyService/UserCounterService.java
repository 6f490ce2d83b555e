/*
 * Makes one blocking GET on the IntentService worker thread and parses the JSON answer. It
 * broadcasts the count only when ResponseCode is "1"; any other code, and any network, JSON or
 * number error, sends nothing and is only logged.
 */
package com.dramevik.app.MyService;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.dramevik.app.common.URLSupporter;

import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Fetches the app's user count (URLSupporter.UserBaseCount, answer
 * {"ResponseCode":"1","UserCount":"12345"}) and broadcasts it as the int EXTRA_UPDATE, which
 * NewUserLoginActivity and FbEditProfileActivity show in their userCount text.
 */
public class UserCounterService extends IntentService {

    public static final String ACTION_MyUpdate = "com.dramevik.app.MyService.UserCounterService";
    public static final String EXTRA_KEY_UPDATE = "EXTRA_UPDATE";
    final String TAG = UserCounterService.class.getSimpleName();

    public UserCounterService() {
        super("com.dramevik.app.MyService.UserCounterService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            Request request = new Request.Builder().url(URLSupporter.UserBaseCount).build();
            String result = new OkHttpClient().newCall(request).execute().body().string();
            JSONObject responsejson = new JSONObject(result);
            if (responsejson.getString("ResponseCode").equalsIgnoreCase("1")) {
                // UserCount arrives as a string and is parsed to an int, so a value that is not a
                // number, or is beyond int range, throws and no broadcast is sent.
                sendCountBroadcast(Integer.parseInt(responsejson.getString("UserCount")));
            }
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
    }

    private void sendCountBroadcast(int count) {
        Intent intentUpdate = new Intent();
        intentUpdate.setAction(ACTION_MyUpdate);
        intentUpdate.addCategory(Intent.CATEGORY_DEFAULT);
        intentUpdate.putExtra(EXTRA_KEY_UPDATE, count);
        sendBroadcast(intentUpdate);
    }
}
