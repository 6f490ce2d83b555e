/*
 * Shows the videos of one chain in a drag-sortable list and hands them, in the chosen order, to
 * ExportService. onCreate shows the chain title and passes the chainList extra to
 * GetExportVideoDetail, which fetches details on the thread pool, fills expoData and then calls
 * setupListRecyclerView to build the adapter. Dragging reorders expoData and renumbers each item's
 * export position from 1. The export button sends the video URLs from expoData to the service and
 * closes the screen, so the list order at that moment is the export order.
 */
package com.dramevik.app.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dramevik.app.ExprtService.ExportService;
import com.dramevik.app.R;
import com.dramevik.app.adapter.ExportAdapter;
import com.dramevik.app.utils.Feed;
import com.dramevik.app.utils.Utils;
import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragListView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExportVideoActivity extends AppCompatActivity implements View.OnClickListener {
    private DragListView mDragListView;

    /**
     * Static, but replaced with a new list in each onCreate; the adapter, the drag listener and
     * the export button all work on this same list.
     */
    static List<Feed> expoData = new ArrayList<>();

    RelativeLayout lay_back;
    /**
     * One placeholder pair per feed, keyed by index, built for the adapter alongside expoData.
     */
    private ArrayList<Pair<Long, String>> mItemArray;
    TextView expo_story, expo_butn;

    Utils utility;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export_video);

        expo_story = (TextView) findViewById(R.id.expo_story);
        expo_butn = (TextView) findViewById(R.id.expo_butn);
        lay_back = (RelativeLayout) findViewById(R.id.lay_back);


        expo_story.setOnClickListener(this);
        expo_butn.setOnClickListener(this);
        lay_back.setOnClickListener(this);


        utility = new Utils();


        Utils.appfont(expo_story, this);
        Utils.appfont(expo_butn, this);

        // Replaced here so items from an earlier visit are not appended to.
        expoData = new ArrayList<>();

        mDragListView = (DragListView) findViewById(R.id.drag_list_view);

        mDragListView.getRecyclerView().setVerticalScrollBarEnabled(true);
        mDragListView.setLayoutManager(new LinearLayoutManager(this));

        mDragListView.setDragListListener(new DragListView.DragListListener() {
            @Override
            public void onItemDragStarted(int position) {

            }
            @Override
            public void onItemDragging(int itemPosition, float x, float y) { }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {


                // A drop at the start position leaves the list unchanged.
                if (fromPosition != toPosition) {

                    Feed frm = expoData.get(fromPosition);
                    Feed too = expoData.get(toPosition);

                    // The moved item is rebuilt as a new Feed carrying thumbnail, names, duration,
                    // URL, views and sentiment; other Feed fields are not copied.
                    Feed updf = new Feed();

                    updf.setThumbImageUrl(frm.getThumbImageUrl());
                    updf.setUserName(frm.getUserName());
                    updf.setFname(frm.getFname());
                    updf.setLname(frm.getLname());
                    updf.setVideoDuration(frm.getVideoDuration());
                    updf.setVideoUrl(frm.getVideoUrl());
                    updf.setChainVideoViews(frm.getChainVideoViews());

                    updf.setVideoUrl(frm.getVideoUrl());
                    updf.setSentiment(frm.getSentiment());
                    updf.setExpoPos(toPosition + 1);

                    Feed updt = new Feed();

                    updt.setThumbImageUrl(too.getThumbImageUrl());
                    updt.setUserName(too.getUserName());
                    updt.setFname(too.getFname());
                    updt.setLname(too.getLname());
                    updt.setVideoDuration(too.getVideoDuration());
                    updt.setChainVideoViews(too.getChainVideoViews());
                    updt.setSentiment(too.getSentiment());
                    updt.setVideoUrl(too.getVideoUrl());
                    updt.setExpoPos(fromPosition + 1);

                    // Removing and then inserting shifts the items in between by one: dragging the
                    // first of A,B,C,D to index 2 gives B,C,A,D.
                    expoData.remove(fromPosition);
                    expoData.add(toPosition, updf);
                    // Renumbering every item makes expoPos 1-based and in list order, overriding
                    // the position set on the copy above.
                    for (int i = 0; i < expoData.size(); i++) {
                        expoData.get(i).setExpoPos(i + 1);
                    }

                }

            }
        });

        expo_story.setText(getIntent().getStringExtra("chainTitle"));


        GetExportVideoDetail vf = new GetExportVideoDetail();
        // Runs on the thread pool rather than the default serial executor, with chainList as the
        // only parameter.
        vf.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getIntent().getStringExtra("chainList"));
    }

    /**
     * Must run after expoData is filled, since it sizes the placeholder list from it and passes
     * expoData to the adapter; it is called from GetExportVideoDetail.onPostExecute.
     */
    private void setupListRecyclerView() {
        mItemArray = new ArrayList<>();

        for (int i = 0; i < expoData.size(); i++) {
            mItemArray.add(new Pair<>((long) i, "Item " + i));
        }

        ExportAdapter listAdapter = new ExportAdapter(mItemArray, R.layout.cust_expo, R.id.item_layout, true, this, expoData);
        // Only vertical dragging is allowed, and the floating copy is drawn by MyDragItem from the
        // same row layout.
        mDragListView.setAdapter(listAdapter, true);
        mDragListView.setCanDragHorizontally(false);
        mDragListView.setCustomDragItem(new MyDragItem(this, R.layout.cust_expo));

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lay_back:
                onBackPressed();
                break;

            case R.id.expo_butn:

                // Two or more videos go as an ordered URL list with singleVideo false; one goes as
                // a single URL with singleVideo true; an empty list starts nothing.
                if (expoData.size() > 1) {
                    Toast.makeText(this, "Compilation of export started it could take some time", Toast.LENGTH_SHORT).show();

                    ArrayList<String> arList = new ArrayList<>();
                    arList = getVideoList();

                    Intent startExport = new Intent(this, ExportService.class);
                    startExport.putStringArrayListExtra("expoVideoList", arList);
                    startExport.putExtra("singleVideo", false);
                    startService(startExport);
                    // The activity closes right after starting the service, so the export goes on
                    // without this screen.
                    finish();

                } else if (expoData.size() == 1) {
                    Toast.makeText(this, "export started it could take some time", Toast.LENGTH_SHORT).show();
                    Intent startExport = new Intent(this, ExportService.class);
                    startExport.putExtra("singleVideo", true);
                    startExport.putExtra("sVideoUrl", expoData.get(0).getVideoUrl());
                    startService(startExport);
                    finish();

                } else {
                    Toast.makeText(this, "Nothing to  export", Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    /**
     * Returns the video URLs in current list order, which after dragging is the order the user
     * set.
     */
    private ArrayList<String> getVideoList() {
        ArrayList<String> vList = new ArrayList<>();
        for (int i = 0; i < expoData.size(); i++) {
            vList.add(expoData.get(i).getVideoUrl());
        }
        return vList;
    }

    /**
     * Draws the floating copy of a row while it is being dragged.
     */
    private static class MyDragItem extends DragItem {
        Context context;

        public MyDragItem(Context context, int layoutId) {
            super(context, layoutId);
            this.context = context;
        }

        @Override
        public void onBindDragView(View clickedView, View dragView) {
            // Copies the four visible texts from the pressed row into the drag view so it looks
            // like the row it stands for.
            CharSequence duration = ((TextView) clickedView.findViewById(R.id.expo_duration)).getText();
            CharSequence name = ((TextView) clickedView.findViewById(R.id.expo_name)).getText();
            CharSequence uNAme = ((TextView) clickedView.findViewById(R.id.expo_username)).getText();
            CharSequence vView = ((TextView) clickedView.findViewById(R.id.expo_view_cnt)).getText();

            ((TextView) dragView.findViewById(R.id.expo_duration)).setText(duration);
            ((TextView) dragView.findViewById(R.id.expo_name)).setText(name);
            ((TextView) dragView.findViewById(R.id.expo_username)).setText(uNAme);
            ((TextView) dragView.findViewById(R.id.expo_view_cnt)).setText(vView);

            // The cast unboxes the row's tag, so each row must carry an Integer tag.
            int likeResId = (int) clickedView.getTag();
            dragView.setBackgroundColor(dragView.getResources().getColor(R.color.tran_black_back));
        }
    }

    /**
     * Fetches the details of the chain's videos and turns each entry into a Feed in expoData.
     */
    private class GetExportVideoDetail extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            URL surl;

            HttpURLConnection conn = null;
            String serverRespo = "";

            try {

                // params[0] is appended without URL encoding, so it must already be valid in a
                // query string.
                String url = "http://backend.example/app/new_v_api.php?do=chain_videos_detail&chain_videos=" + params[0];

                surl = new URL(url);
                conn = (HttpURLConnection) surl.openConnection();
                conn.connect();
                // On IOException serverRespo stays the empty string, which onPostExecute fails to
                // parse and reports with the error toast.
                serverRespo = Utils.responseServer(conn.getInputStream());
            } catch (IOException io) {
                io.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return serverRespo;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                JSONObject parentJsonObject = new JSONObject(s);

                JSONObject childJsonObject;

                int arraylength;

                // The code is compared ignoring case; any value other than "1" shows the error
                // toast and builds no list.
                if ((parentJsonObject.getString("ResponseCode").equalsIgnoreCase("1"))) {

                    JSONArray parentJsonArray = parentJsonObject.getJSONArray("chain_video_details");
                    arraylength = parentJsonArray.length();
                    for (int i = 0; i < arraylength; i++) {

                        Feed listFeed = new Feed();
                        childJsonObject = parentJsonArray.getJSONObject(i);
                        String thumb_path = childJsonObject.getString("thumb_path");
                        // String.replace swaps every "/large" for "/small", so the row loads the
                        // smaller thumbnail.
                        thumb_path = thumb_path.replace("/large", "/small");
                        String username = childJsonObject.getString("username");
                        String first_name = childJsonObject.getString("first_name");
                        String last_name = childJsonObject.getString("last_name");
                        String videoUrl = childJsonObject.getString("video_path");
                        String duration = childJsonObject.getString("time_duration");
                        String vView = childJsonObject.getString("view");
                        // Each key is read with getString, so a missing key throws JSONException,
                        // stops the loop and skips setupListRecyclerView, while entries added
                        // before it stay in expoData.
                        String sentiMents = childJsonObject.getString("sentiment");

                        listFeed.setThumbImageUrl(thumb_path);
                        listFeed.setUserName("@" + username);
                        listFeed.setFname(first_name);
                        listFeed.setLname(last_name);
                        listFeed.setVideoUrl(videoUrl);
                        listFeed.setSentiment(sentiMents);
                        listFeed.setChainVideoViews(vView);
                        // A duration of "12" is shown as "Duration : 12sec".
                        listFeed.setVideoDuration("Duration : " + duration + "sec");
                        // Positions start at 1, matching the renumbering done after a drag.
                        listFeed.setExpoPos(i + 1);
                        expoData.add(listFeed);

                    }

                    setupListRecyclerView();

                } else {
                    Toast.makeText(ExportVideoActivity.this, "Something Interrrupted\nPlease try after some time", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException je) {
                je.printStackTrace();
                Toast.makeText(ExportVideoActivity.this, "Something Interrrupted\nPlease try after some time", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
