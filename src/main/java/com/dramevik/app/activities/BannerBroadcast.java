/*
 * Fetches the current broadcast banner from the backend on a background thread and shows its text,
 * image and link. The AsyncTask does the HTTP call with OkHttp and returns the raw body, or null
 * on failure. onPostExecute parses it on the UI thread and fills the three views, or shows a toast
 * when nothing came back.
 */
package com.dramevik.app.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.dramevik.app.MyApplication;
import com.dramevik.app.R;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerBroadcast extends AppCompatActivity {

    private static final String TAG = BannerBroadcast.class.getSimpleName();
    TextView mText, mUrl;
    ImageView mImage;
    String text;
    String url;
    String image;
    OkHttpClient client;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner_broadcast);

        mText = (TextView) findViewById(R.id.banner_text);

        mImage = (ImageView) findViewById(R.id.banner_image);

        mUrl = (TextView) findViewById(R.id.banner_url);

        MyApplication.getInstance().trackEvent("Broadcast Activity", "Broadcast", "Broadcast opened");

        new CheckBannerType().execute();
    }

    /**
     * doInBackground runs off the UI thread and only returns the body string, and onPostExecute
     * touches the views on the UI thread.
     */
    private class CheckBannerType extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {

            Response response = null;
            client = new OkHttpClient();
            String URL = "http://app-backend.example/api/vab_api.php?do=banner_broadcast&type=all";
            Log.v(TAG, "Banner Broadcast URL: " + URL);
            Request request = new Request.Builder()
                    .url(URL)
                    .build();
            // An IOException leaves response null, so the task returns null and the toast is
            // shown.
            try {
                response = client.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }

            String stringResponse = null;
            if (response != null) {
                try {
                    // The body is read whatever the HTTP status, so an error page reaches the JSON
                    // parser and fails there, not as a toast.
                    stringResponse = response.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return stringResponse;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            if (response != null) {
                try {
                    // Expects an object with a "banner_broadcast" object holding "text", "image"
                    // and "url" strings; a missing key throws JSONException, which is only logged,
                    // and leaves the views set so far.
                    JSONObject json = new JSONObject(response);
                    JSONObject responsejson = json.getJSONObject("banner_broadcast");

                    text = responsejson.getString("text");
                    image = responsejson.getString("image");
                    url = responsejson.getString("url");

                    mText.setText(text);

                    // An empty image string skips loading, and the ImageView keeps its layout
                    // content; otherwise Picasso loads the image asynchronously.
                    if (!image.isEmpty()) {
                        Picasso.with(BannerBroadcast.this).load(image).into(mImage);
                    }

                    mUrl.setText(url);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                Toast.makeText(BannerBroadcast.this, "Unable to load banner", Toast.LENGTH_LONG).show();
            }
        }
    }
}
