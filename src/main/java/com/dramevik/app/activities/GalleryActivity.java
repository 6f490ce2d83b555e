/*
 * Lists the device's videos in a three-column grid and runs a paid-access check against a server.
 * onCreate binds GalleryAdapter to the static videoRows list, then GalleryVideoAsync reads the
 * MediaStore off the main thread, fills that list and notifies the adapter. For access, PriceList
 * stores the server price in Price and starts MaxLimitBuy, whose response either sets Bool or
 * opens the contribution dialog. That dialog's pay button opens a WebView payment dialog whose
 * Done button closes both dialogs and reruns MaxLimitBuy. The tasks share the static pDialog and
 * read the user id stored under "id" in default preferences.
 */
package com.dramevik.app.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.dramevik.app.MyApplication;
import com.dramevik.app.R;
import com.dramevik.app.adapter.GalleryAdapter;
import com.dramevik.app.utils.Utils;
import com.dramevik.app.utils.VideoViewInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryActivity extends AppCompatActivity {

    RecyclerView gallery_list;
    private GridLayoutManager lLayout;
    /**
     * videoRows is handed to GalleryAdapter in onCreate; GalleryVideoAsync and updateThumb change
     * its contents in place and then notify the adapter.
     */
    static ArrayList<VideoViewInfo> videoRows, video_;
    static GalleryAdapter vAdapter;
    Utils utils;
    static ProgressDialog pDialog;
    static SharedPreferences prefs1;
    String TAG = GalleryActivity.class.getSimpleName();
    static Dialog mDialog, mDialogPay, mDialogTrial;
    /**
     * Price is the contribution amount as text, "2" until PriceList overwrites it; createDialog
     * shows it on the pay button and parses it as an int.
     */
    static String Price = "2";
    /**
     * Bool is set true when the server reports access (ResponseCode 1) or when the free-trial
     * button is pressed.
     */
    static Boolean Bool = true;
    Cursor cursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gallery);
        utils = new Utils();
        gallery_list = (RecyclerView) findViewById(R.id.gallery_list);

        // The request URLs built later read the user id from key "id" in these preferences,
        // falling back to an empty string when it is absent.
        prefs1 = PreferenceManager.getDefaultSharedPreferences(GalleryActivity.this);
        // Three columns per grid row.
        lLayout = new GridLayoutManager(this, 3);
        pDialog = new ProgressDialog(GalleryActivity.this);
        gallery_list.setHasFixedSize(true);
        gallery_list.setLayoutManager(lLayout);
        videoRows = new ArrayList<VideoViewInfo>();
        video_ = new ArrayList<VideoViewInfo>();

        vAdapter = new GalleryAdapter(GalleryActivity.this, videoRows);
        gallery_list.setAdapter(vAdapter);
        // The MediaStore scan runs on the thread pool; its two empty-string arguments arrive in
        // uploadScreen as uID and al.
        new GalleryVideoAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"","");

    }

    @Override
    public void onBackPressed() {
        MyApplication.getInstance().trackEvent("GalleryActivity M", "GalleryActivity M", "finish");
        finish();
    }

    /**
     * Replaces the thumbnail and file path of the row at pos and redraws the whole grid; pos must
     * lie between 0 and videoRows.size() - 1, or get throws IndexOutOfBoundsException.
     */
    public void updateThumb(int pos,String videothumb,String video){

        videoRows.get(pos).setthumbPath(videothumb);
        videoRows.get(pos).setfilePath(video);
        vAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the free-trial dialog, opened when PriceList gets ResponseCode 5. Its button only sets
     * Bool to true and does not dismiss the dialog; setCancelable(true) lets back or an outside
     * tap close it.
     */
    private void createDialogFreeTrial() {

        mDialogTrial = new Dialog(GalleryActivity.this);
        Button payBtn;
        TextView tv_support, tv_content;

        mDialogTrial.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialogTrial.setContentView(R.layout.freetrial);
        mDialogTrial.getWindow().setBackgroundDrawable(new
                ColorDrawable(android.graphics.Color.TRANSPARENT));
        mDialogTrial.setCancelable(true);
        tv_support = (TextView) mDialogTrial.findViewById(R.id.tv_support);
        tv_content = (TextView) mDialogTrial.findViewById(R.id.tv_content);

        payBtn = (Button) mDialogTrial.findViewById(R.id.payBtn);
        Utils.appfont(payBtn,GalleryActivity.this);
        Utils.appfont(tv_content,GalleryActivity.this);
        Utils.appfont(tv_support,GalleryActivity.this);

        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bool = true;
            }
        });

        mDialogTrial.show();
    }

    /**
     * Shows the contribution dialog when MaxLimitBuy gets ResponseCode 0. The label uses the
     * current Price, e.g. "Contribute $2", and pressing the button parses Price as an int, so
     * Price must be a whole number such as "2"; a value like "2.5" makes parseInt throw
     * NumberFormatException.
     */
    private void createDialog() {

        mDialog = new Dialog(GalleryActivity.this);
        Button shareOnfb, payBtn;
        TextView tv_support, tv_content;

        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.payment_dialog);
        mDialog.getWindow().setBackgroundDrawable(new
                ColorDrawable(android.graphics.Color.TRANSPARENT));
        mDialog.setCancelable(true);

        shareOnfb = (Button) mDialog.findViewById(R.id.shareOnfb);
        tv_support = (TextView) mDialog.findViewById(R.id.tv_support);
        tv_content = (TextView) mDialog.findViewById(R.id.tv_content);

        payBtn = (Button) mDialog.findViewById(R.id.payBtn);
        Utils.appfont(shareOnfb,GalleryActivity.this);
        Utils.appfont(payBtn,GalleryActivity.this);
        Utils.appfont(tv_content,GalleryActivity.this);
        Utils.appfont(tv_support,GalleryActivity.this);

        payBtn.setText("Contribute $" + Price);

        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                createPaymentDialog(Integer.parseInt(Price), "video_size", "year");
            }
        });
        mDialog.show();
    }

    /**
     * Opens a non-cancelable WebView dialog on the payment page, so only the Done button closes
     * it. Done also dismisses mDialog, which already exists because this method is reached only
     * from the pay button in createDialog.
     */
    private void createPaymentDialog(int amount, String product_name, String payment_mode) {

        mDialogPay = new Dialog(GalleryActivity.this);
        Button btn_done;
        WebView webView;

        mDialogPay.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialogPay.setContentView(R.layout.webvie_dialog);
        mDialogPay.getWindow().setBackgroundDrawable(new
                ColorDrawable(android.graphics.Color.TRANSPARENT));
        mDialogPay.setCancelable(false);

        btn_done = (Button) mDialogPay.findViewById(R.id.btn_done);
        webView = (WebView) mDialogPay.findViewById(R.id.webView);

        // The user id is appended raw and is empty when missing from preferences; product_name and
        // the account type are URL-encoded, while amount and payment_mode are appended as given,
        // e.g. amount 2 and mode "year".
        String paymentUrl = "http://media-portal.example/paypal/products.php?payment&user_id=" + prefs1.getString("id", "")
                + "&product_name=" + URLEncoder.encode(product_name)
                + "&amount=" + amount + "&payment_mode="
                + payment_mode + "&acnt_type=" + URLEncoder.encode("video_size");

        Log.d("paymentUrl", paymentUrl);

        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebViewClient(new HelloWebViewClient());
        webView.loadUrl(paymentUrl);
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogPay.dismiss();
                mDialog.dismiss();

                // After the user finishes on the payment page, the access status is requested
                // again, so the server's answer decides between setting Bool and showing another
                // contribution dialog.
                new MaxLimitBuy().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        mDialogPay.show();
    }

    /**
     * Keeps navigation inside the dialog: each requested URL is loaded into the same WebView, and
     * returning true stops the system from handing it to another app.
     */
    private class HelloWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            view.loadUrl(url);
            return true;
        }
    }

    /**
     * Asks the server whether this user has access to the video_size account type and reacts to
     * the ResponseCode it returns.
     */
    private class MaxLimitBuy extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // pDialog is shared by all tasks, so one already showing is dismissed before being
            // reused with this message; it stays non-cancelable until onPostExecute dismisses it.
            if (pDialog.isShowing())
                pDialog.dismiss();
            pDialog.setMessage("Fetching Results");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {

            String contentAsString = "";
            HttpURLConnection conn = null;

            try {
                String stickerURL = "http://media-portal.example/app_api/vab_api.php?do=payment_mode&user_id=" + prefs1.getString("id", "") + "&account_type=video_size";
                Log.i(TAG, stickerURL);

                final URL sUrl = new URL(stickerURL);

                conn = (HttpURLConnection) sUrl.openConnection();
                conn.connect();

                // On IOException, including a failed connect or read, the method returns the empty
                // string it started with; finally disconnects in either case.
                contentAsString = utils.responseServer(conn.getInputStream());
                Log.i(TAG, contentAsString);

            } catch (IOException e) {
                return contentAsString;
            } finally {
                if (conn != null)
                    conn.disconnect();
            }

            return contentAsString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            pDialog.dismiss();
            try {
                // An empty result from a failed request makes the JSONObject constructor throw
                // JSONException, which is swallowed, so no dialog appears. ResponseCode 1 grants
                // access via Bool and 0 opens the contribution dialog; any other code or a missing
                // key changes nothing.
                if (result != null) {
                    JSONObject parentJsonObject = new JSONObject(result);
                    if (parentJsonObject.has("ResponseCode")) {
                        if (parentJsonObject.getString("ResponseCode").equalsIgnoreCase("1")) {

                            Bool = true;
                        } else if (parentJsonObject.getString("ResponseCode").equalsIgnoreCase("0")) {
                            createDialog();
                        }
                    }
                }
            } catch (JSONException ignored) {
            }
        }
    }

    /**
     * Fetches the contribution price for video_size. On ResponseCode 1 it saves the price and
     * chains into MaxLimitBuy, on 5 it offers the free trial, and on 2 it does nothing.
     */
    private class PriceList extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (pDialog.isShowing())
                pDialog.dismiss();
            pDialog.setMessage("Fetching Results");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {

            String contentAsString = "";
            HttpURLConnection conn = null;

            try {
                String stickerURL = "http://media-portal.example/app_api/vab_api.php?do=revenue_product&product_name=video_size&user_id=+" + prefs1.getString("id", "");
                Log.d(TAG, stickerURL);

                final URL sUrl = new URL(stickerURL);

                conn = (HttpURLConnection) sUrl.openConnection();
                conn.connect();

                contentAsString = utils.responseServer(conn.getInputStream());

            } catch (IOException e) {
                return contentAsString;
            } finally {
                if (conn != null)
                    conn.disconnect();
            }

            return contentAsString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            pDialog.dismiss();
            try {
                if (result != null) {
                    JSONObject parentJsonObject = new JSONObject(result);
                    if (parentJsonObject.has("ResponseCode")) {
                        if (parentJsonObject.getString("ResponseCode").equalsIgnoreCase("1")) {

                            JSONArray jArray = parentJsonObject.getJSONArray("price");
                            // Each entry overwrites Price, so the last one wins: for
                            // [{"amount_usd":"2"},{"amount_usd":"5"}] Price ends as "5". An empty
                            // array keeps the previous value.
                            for (int i = 0; i < jArray.length(); i++) {
                                Price = jArray.getJSONObject(i).getString("amount_usd");
                            }

                            // The access check starts only after Price is set, so a contribution
                            // dialog it opens shows the fetched amount.
                            new MaxLimitBuy().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else if (parentJsonObject.getString("ResponseCode").equalsIgnoreCase("2")) {
                            // nothing to do for this response code
                        } else if (parentJsonObject.getString("ResponseCode").equalsIgnoreCase("5")) {

                            createDialogFreeTrial();
                        }
                    }
                }
            } catch (JSONException ignored) {
            }
        }
    }

    /**
     * Loads every video from external MediaStore storage into videoRows and refreshes the grid
     * once the scan is done.
     */
    private class GalleryVideoAsync extends AsyncTask<String,Integer,String>{
        String SetServerString = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return uploadScreen(params[0],params[1]);

        }

        /**
         * Its result is always the empty SetServerString; the work is done by filling videoRows.
         */
        private String uploadScreen(String uID, String al){
            String[] proj1 = { MediaStore.Video.Thumbnails.DATA, MediaStore.Video.Thumbnails.VIDEO_ID };
            String[] projection = { MediaStore.Video.Media._ID,MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.MIME_TYPE };

            cursor = managedQuery( MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    null,
                    null,
                    null);
            try {

                // When the query returns no rows, videoRows is left as it was instead of being
                // cleared.
                if (cursor.moveToFirst()) {


                    videoRows.clear();
                    do {
                        VideoViewInfo newVVI = new VideoViewInfo();
                        int id = cursor.getInt( cursor.getColumnIndex( MediaStore.Video.Media._ID) );
                        // A second query per video looks up its thumbnail by VIDEO_ID; when no
                        // thumbnail row exists, the entry keeps no thumbnail path.
                        Cursor thumbCursor = managedQuery(
                                MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                                proj1,
                                MediaStore.Video.Thumbnails.VIDEO_ID + "=" + id,
                                null,
                                null);

                        if (thumbCursor.moveToFirst()) {
                            newVVI.setthumbPath(thumbCursor.getString(thumbCursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA)));

                        }
                        // getColumnIndexOrThrow throws if a column is missing; the catch below
                        // swallows any exception, leaving videoRows with the rows added so far and
                        // not reversed.
                        newVVI.setfilePath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
                        newVVI.title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                        newVVI.mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
                        videoRows.add(newVVI);
                    } while (cursor.moveToNext());
                    // newest videos first
                    Collections.reverse(videoRows);
                }

            } catch (Exception e) {
            }
            return SetServerString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Runs on the main thread after the scan, so the grid is redrawn once with the
            // complete list.
            vAdapter.notifyDataSetChanged();
        }
    }
}
