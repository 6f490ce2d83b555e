/*
 * Sticker picker screen backed by a server API, with a looping preview video. StickerTabList
 * fetches sticker categories into the static stickerTabFeed and then requests the stickers of the
 * first category. StickerList, started from there or through loadSticker, replaces the static
 * stickerfd list for one category id. Both lists are shown through static adapters, so those
 * fields must be assigned before either task posts its result. Leaving the screen goes through a
 * confirmation dialog whose No button clears the shared Utils.stickerName.
 */
package com.dramevik.app.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramevik.app.R;
import com.dramevik.app.adapter.StickerAdapter;
import com.dramevik.app.adapter.StickerTabAdapter;
import com.dramevik.app.fragments.SmileyFragment;
import com.dramevik.app.utils.StickerFeed;
import com.dramevik.app.utils.Utils;
import com.dramevik.app.vtool.ScalableVideoView2;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerActivity extends AppCompatActivity implements View.OnClickListener, MediaPlayer.OnPreparedListener {

    private Context context;
    Utils utils;
    SmileyFragment smileyFragment;
    TextView cancelSticker, addSticker,tv_Title;
    RecyclerView recycle_stickers, recycle_tab_stickers;
    static StickerAdapter stickerAdapter;
    Boolean isSticker = false;
    String sticker = "";
    ScalableVideoView2 video_view;
    static StickerTabAdapter stickerTabAdapter;
    /**
     * Static sticker list for the selected category, shared with the static stickerAdapter;
     * StickerList replaces its contents, and the adapter must be notified after each change.
     */
    static List<StickerFeed> stickerfd = null;
    /**
     * Static category list; StickerTabList appends to it without clearing it first.
     */
    static  List<StickerFeed> stickerTabFeed = null;
    String path="";
    ImageView iv_watermark,iv_sticker_cat,iv_back;
    Toolbar toolbar;
    static final String TAG=SmileyFragment.class.getSimpleName();
    /**
     * Static flag that is true from StickerTabList's onPreExecute until its onPostExecute ends,
     * including when the reply fails to parse.
     */
    static Boolean asyncRunning=false;
    /**
     * Latest StickerList started by loadSticker, kept so the next call can cancel it.
     */
    private StickerList stickerListTask;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_smiley);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }


    @Override
    public void onPrepared(MediaPlayer mp) {
        video_view.start();
    }

    /**
     * Cancelling the previous task with interruption stops its onPostExecute from running, so a
     * slow reply for an old category cannot overwrite the new one. Tasks run on the shared thread
     * pool; a rejected execution is swallowed and nothing loads.
     */
    public void loadSticker(String tabID) {
        try {

            if (stickerListTask != null) {
                stickerListTask.cancel(true);
            }
            stickerListTask = new StickerList();
            stickerListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tabID);
        } catch (Exception rejectedExecutionException) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {


            // The preview is prepared again on every resume, looping at full volume, and
            // onPrepared starts playback; any failure is printed and leaves the view idle.
            video_view.setDataSource(path);
            video_view.setVolume(1.0f, 1.0f);
            video_view.setLooping(true);
            video_view.prepare(StickerActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The prompt shown depends on whether a sticker name has been chosen; both prompts finish
        // the activity whichever button is pressed.
        if (Utils.stickerName == "") {
            showAlertYesNo2("Didn't You  select any sticker?");
        } else {
            showAlertYesNo("Do you want this sticker on your video?");
        }
    }



    private class StickerTabList extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            asyncRunning=true;
        }

        @Override
        protected String doInBackground(String... params) {
            // An IOException leaves this empty, so the result is never null; an empty reply then
            // falls through to the JSONException handler.
            String contentAsString = "";
            HttpURLConnection conn = null;
            try {
                String stickerURL = "http://videoapp.example/api/new_v_api.php?do=Sticker_category";
                URL sUrl = new URL(stickerURL);
                conn = (HttpURLConnection) sUrl.openConnection();
                conn.connect();
                contentAsString = Utils.responseServer(conn.getInputStream());
            } catch (IOException e) {

            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return contentAsString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(result!=null) {
                try {
                    JSONObject parentJsonObject = new JSONObject(result);
                    if (parentJsonObject.has("ResponseCode")) {
                        // Only code 1 fills the list. Example: two categories give two StickerFeed
                        // entries, the first one marked as the current tab, and then the stickers
                        // for that first id are requested.
                        if (parentJsonObject.getString("ResponseCode").equalsIgnoreCase("1")) {
                            JSONArray childJsonArray = parentJsonObject.getJSONArray("Category_details");
                            for (int i = 0; i < childJsonArray.length(); i++) {
                                JSONObject jsonObject = childJsonArray.getJSONObject(i);
                                StickerFeed sf = new StickerFeed();
                                sf.setStickerTabId(jsonObject.getString("id"));
                                sf.setStickerTabImage(jsonObject.getString("catg_image"));
                                if (i==0)
                                {
                                    sf.setTabCurrentPos(true);
                                }else {
                                    sf.setTabCurrentPos(false);
                                }
                                stickerTabFeed.add(sf);
                            }
                           stickerTabAdapter.notifyDataSetChanged();
                            if (stickerTabFeed.size() > 0) {
                                // Started directly rather than through loadSticker, so it is not
                                // stored in stickerListTask and a later loadSticker cannot cancel
                                // it.
                                new StickerList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, stickerTabFeed.get(0).getStickerTabId());
                            }
                        }

                    }
                } catch (JSONException je) {
                    je.printStackTrace(); //error in json
                }
            }
            asyncRunning=false;
        }
    }

    private class StickerList extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String contentAsString = "";
            HttpURLConnection conn = null;
            try {
                // The category id is URL-encoded; a null id becomes the text null through
                // String.valueOf.
                String stickerURL = "http://videoapp.example/api/new_v_api.php?do=catg_sticker_list" + "&catg_id=" + URLEncoder.encode(String.valueOf(params[0]), "UTF-8");
                URL sUrl = new URL(stickerURL);
                conn = (HttpURLConnection) sUrl.openConnection();
                conn.connect();
                contentAsString = Utils.responseServer(conn.getInputStream());
            } catch (IOException e) {

            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return contentAsString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    JSONObject parentJsonObject = new JSONObject(result);
                    if (parentJsonObject.has("ResponseCode")) {
                        if (parentJsonObject.getString("ResponseCode").equalsIgnoreCase("1")) {
                            JSONArray videoJsonArray = parentJsonObject.getJSONArray("Stickers_list");

                            // Old stickers are cleared only once a reply with code 1 arrives, so
                            // the previous category stays visible until replacement data is in
                            // hand.
                            if (stickerfd != null && stickerfd.size() > 0) {
                                stickerfd.clear();
                            }
                            for (int i = 0; i < videoJsonArray.length(); i++) {
                                JSONObject jsonObject = videoJsonArray.getJSONObject(i);
                                StickerFeed sticker = new StickerFeed();
                                sticker.setStickerID(jsonObject.getString("cat_stk_id"));
                                sticker.setStickerImage(jsonObject.getString("sticker_image"));
                                stickerfd.add(sticker);
                            }
                            stickerAdapter.notifyDataSetChanged();
                        } else if (parentJsonObject.getString("ResponseCode").equalsIgnoreCase("2")) {
                            if (stickerfd != null && stickerfd.size() > 0) {
                                stickerfd.clear();
                                stickerAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                } catch (JSONException je) {
                    je.printStackTrace(); //error in json
                }
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must pick: No clears Utils.stickerName before
     * finishing, and Yes keeps the chosen sticker.
     */
    private void showAlertYesNo(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setCancelable(false)
                .setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Utils.stickerName = "";
                                finish();
                            }
                        })
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Single OK button under the title Done that finishes the activity.
     */
    private void showAlertYes(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setTitle("Done")
                .setCancelable(false).setPositiveButton("ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Same buttons and effects as showAlertYesNo, used with the prompt for when no sticker name is
     * set.
     */
    private void showAlertYesNo2(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setCancelable(false)
                .setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Utils.stickerName = "";
                                finish();
                            }
                        })
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
