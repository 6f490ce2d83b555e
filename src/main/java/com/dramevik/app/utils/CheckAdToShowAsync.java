/*
 * Fetches the current ad campaign from a fixed HTTP endpoint off the main thread, then parses the
 * JSON reply on the main thread. It publishes the campaign name and feed flag into static state on
 * Utils. doInBackground returns the raw body as a string and onPostExecute consumes it. A network
 * or parse failure leaves Utils untouched.
 */
package com.dramevik.app.utils;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckAdToShowAsync extends AsyncTask<Void, Void, String> {
    private static final String TAG = CheckAdToShowAsync.class.getSimpleName();
    String adType;
    HttpURLConnection conn = null;
    String isVisibleInFeed = "";

    protected String doInBackground(Void... urls) {
        // Stays empty on IOException, which makes the later JSON parse throw and skip every Utils
        // update.
        String response = "";
        try {
            URL url = new URL("http://adserver.example/api/vab_api.php?do=ad_campaign");
            conn = (HttpURLConnection) url.openConnection();
            conn.connect();
            InputStream in = conn.getInputStream();
            response = Utils.responseServer(in);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return response;
    }

    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        try {
            JSONObject voteData = new JSONObject(response);
            voteData = voteData.getJSONObject("ad_campaign");
            // campaign_name is read before feed, so a reply without feed sets this field but never
            // reaches Utils.
            adType = voteData.getString("campaign_name");

            isVisibleInFeed = voteData.getString("feed");
            Utils.isAdVisibleInFeed = isVisibleInFeed;

            Utils.setAdType(adType);
            Log.v(TAG, "Check AD: " + adType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
