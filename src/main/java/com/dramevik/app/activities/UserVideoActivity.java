/*
 * Shows a scrolling list of one other user's videos, loaded page by page as JSON from a web API.
 * onCreate builds the first request from the stored own id and the user_id intent extra and runs
 * FeedAsync; a scroll listener later runs FeedAsyncPagination, which asks for entries after
 * LastID. Both tasks pass the response text to parseJSONdata, which appends Feed items to the
 * static Feed_ list shown by the adapter and tells the adapter to redraw. The public likeVideo,
 * viewCount and deleteVideo methods store their arguments in activity fields and then start a
 * background task that reads those fields.
 */
package com.dramevik.app.activities;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dramevik.app.R;
import com.dramevik.app.adapter.UserVideoAdapter;
import com.dramevik.app.utils.Feed;
import com.dramevik.app.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserVideoActivity extends AppCompatActivity {

    private static final String TAG = UserVideoActivity.class.getSimpleName();
    private static final String BaseURL = "http://service.example/api/";
    /**
     * Static, so every instance of this activity shares one list; onCreate clears it before
     * handing it to a new adapter, and the tasks below add to it, remove from it or edit it in
     * place.
     */
    public static List<Feed> Feed_ = new ArrayList<>();
    /**
     * Static and set to null in onDestroy; every refresh below checks for null, so a task that
     * finishes after the activity is gone skips the redraw.
     */
    static  UserVideoAdapter ffAdapter;
    SharedPreferences.Editor editor;
    SharedPreferences prefs1;
    LinearLayoutManager layoutManager;

    RecyclerView feedView;
    TextView tv_text;
    ProgressBar p_bar;
    Toolbar toolbar;
    ImageView iv_back;
    private boolean loading = true;
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * True while a FeedAsyncPagination is running: set in its onPreExecute, cleared in its
     * onPostExecute, and checked by the scroll listener so that a second page request is not
     * started.
     */
    private boolean pagination = false;
    /**
     * ffURL holds the feed request the next feed task will send; the feed tasks read it on their
     * background thread. video_id and index hold arguments for the like, view and delete tasks.
     */
    String ffURL = "", pos = "", video_id = "", index = "";
    /**
     * feedPos is the index into Feed_ that a like or delete result applies to; shr picks which
     * delete endpoint deleteService calls (1 selects the share endpoint).
     */
    int feedPos = 0, shr = 0;
    /**
     * id is the signed-in user's id and is also reused in later page URLs; likeVideo overwrites it
     * with whatever id it is given.
     */
    String id = "", likestatus = "", userid = "";
    /**
     * Paging cursor: parseJSONdata sets it to the id of the last entry it reads, and
     * FeedAsyncPagination sends it to ask for the entries that follow.
     */
    String LastID="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_video);

        prefs1 = PreferenceManager.getDefaultSharedPreferences(this);
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        tv_text = (TextView) toolbar.findViewById(R.id.tv_text);
        p_bar = (ProgressBar) findViewById(R.id.p_bar);

        tv_text.setText("VIDEOS");

        iv_back = (ImageView) toolbar.findViewById(R.id.back_button);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Falls back to an empty string when no id has been saved in the default preferences.
        id = prefs1.getString("id", "");
        // If the intent has no user_id extra this is null, and string concatenation then writes
        // the text null into the request URLs.
        userid = getIntent().getStringExtra("user_id");

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        feedView = (RecyclerView) findViewById(R.id.feed_list);
        feedView.setLayoutManager(layoutManager);


        // The list is static, so entries left by an earlier instance must be cleared before the
        // new adapter shows it.
        Feed_.clear();
        ffAdapter = new UserVideoAdapter(this, Feed_);
        feedView.setAdapter(ffAdapter);
        // First page uses id=0 with status=up; FeedAsyncPagination later sends id=LastID with
        // status=down.
        ffURL = BaseURL + "vab_api.php?do=other_user_post" + "&main_user_id=" + id + "&other_user_id=" + userid + "&id=0" + "&status=up";
        // executeOnExecutor with the thread pool lets this request run alongside the like, view
        // and delete tasks instead of queueing behind them, as AsyncTask.execute does.
        new FeedAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        feedView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls (positive dy) can trigger loading the next page.
                if(dy > 0)
                {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();

                    pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        // Fires once the last item is on screen; for example, with 5 rows visible,
                        // the first visible at position 15 and 20 items in total, 5 + 15 >= 20
                        // starts a page request.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {

                            // loading is set back to true later in this same call, so it does not
                            // hold across scroll events; what prevents a repeat request while a
                            // page is loading is the pagination flag.
                            loading = false;
                            // Do pagination.. i.e. fetch new data
                            if (pagination == false)
                                new FeedAsyncPagination().execute();
                            loading = true;

                        }
                    }
                }

            }
        });
    }
    @Override
    public void onBackPressed() {
        finish();

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static reference lets late task callbacks see null and skip
        // notifyDataSetChanged.
        ffAdapter = null;
    }
    /**
     * Expects an object with a Videos array. A missing key or wrong type in any entry throws
     * JSONException, which is caught below: entries already added stay, that entry and the rest
     * are dropped, and the adapter is not notified. An empty response, which the tasks return when
     * the request fails, adds nothing.
     */
    private  void parseJSONdata(String data)
    {
        try {
            JSONObject responsejson = new JSONObject(data);
            JSONArray mJsonArray = responsejson.getJSONArray("Videos");

            for(int i=0; i<mJsonArray.length();i++)
            {
                JSONObject mJsonObject = mJsonArray.getJSONObject(i);
                Feed feed = new Feed();
                feed.setObjectId(mJsonObject.getString("id"));
                // Overwritten for each entry, so after the loop it holds the id of the last entry
                // in the array.
                LastID = mJsonObject.getString("id");
                feed.setUserName(mJsonObject.getString("main_username"));
                feed.setShare_video_id(mJsonObject.getString("share_video_id"));
                feed.setShare_user_id(mJsonObject.getString("share_user_id"));
                feed.setVideoDuration(mJsonObject.getString("time_duration"));
                feed.setUser_id(mJsonObject.getString("user_id"));
                feed.setType(mJsonObject.getString("type"));
                feed.setshrUsername(mJsonObject.getString("shr_username"));
                feed.setProfile_image(mJsonObject.getString("user_imagepath"));
                feed.setShare_user_imagepath(mJsonObject.getString("shr_user_imagepath"));
                feed.setStory(mJsonObject.getString("story"));
                feed.setDate(mJsonObject.getString("time"));
                feed.setThumbImageUrl(mJsonObject.getString("thumb_path"));
                feed.setThumbnailUrl(mJsonObject.getString("video_path"));
                feed.setIsLike(mJsonObject.getString("is_like"));
                feed.setLikeCount(mJsonObject.getString("like_count"));
                feed.setCommentCount(mJsonObject.getString("comment_count"));
                feed.setTagUsername(mJsonObject.getString("tag_names"));
                feed.setvJsonSubtitle(mJsonObject.getString("subtitle"));
                feed.setChainVideoViews(mJsonObject.getString("view"));
                feed.setisChain(mJsonObject.getString("chain_flag"));
                feed.setShareCount(mJsonObject.getString("share_count"));
                feed.setCh_id(mJsonObject.getString("ch_id"));
                feed.setDescription(mJsonObject.getString("description"));
                feed.setUrl(mJsonObject.getString("url"));
                feed.setTagdetail(mJsonObject.getString("tag_ids"));
                // matches("") is true only for an empty string, so entries without tag ids get an
                // empty tag count instead of a count of 1.
                if(mJsonObject.getString("tag_ids").matches(""))
                {
                    feed.setTagcount("");
                }
                else
                {
                    // The regex also strips spaces around each comma, so "3, 7 ,12" gives three
                    // items and a tag count of "3".
                    List<String> items = Arrays.asList(mJsonObject.getString("tag_ids").split("\\s*,\\s*"));
                    feed.setTagcount("" + items.size());
                }
                // The location value is itself a JSON text, which getLocationDATA decodes into
                // name, latitude and longitude.
                String loc = mJsonObject.getString("location");
                try {

                    if (!loc.equalsIgnoreCase("")) {
                        try {

                            // getLocationDATA returns three strings, empty where decoding failed,
                            // so reading indexes 0 to 2 cannot go out of range.
                            String locationInfo[] = getLocationDATA(loc);
                            feed.setLocation(locationInfo[0]);
                            feed.setLocLatitude(locationInfo[1]);
                            feed.setLocLongitude(locationInfo[2]);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // A chain_details array is read only for entries whose chain_flag is the text 4;
                // for those entries a missing array throws and ends parsing as described above.
                if("4".equals(mJsonObject.getString("chain_flag"))) {
                    JSONArray chain_elements = mJsonObject.getJSONArray("chain_details");
                    int len = chain_elements.length();
                    // The length is stored even for 0 or 1 elements, but the circle images and ids
                    // are set only when there are at least two.
                    feed.setChainlength(len);
                    if(len>1){
                        // Slots are filled from the end of the array, so slot 1 takes the last
                        // element. For example, with 3 elements slot 1 gets index 2, slot 2 gets
                        // index 1 and slot 3 gets index 0.
                        if(len==2)
                        {
                            JSONObject chain_1=chain_elements.getJSONObject(1);
                            feed.setCircleImage1(chain_1.getString("imagepath"));
                            feed.setCircleUserVideo1(chain_1.getString("id"));
                            JSONObject chain_2 = chain_elements.getJSONObject(0);
                            feed.setCircleImage2(chain_2.getString("imagepath"));
                            feed.setCircleUserVideo2(chain_2.getString("id"));
                        }
                        else if(len==3)
                        {
                            JSONObject chain_1=chain_elements.getJSONObject(2);
                            feed.setCircleImage1(chain_1.getString("imagepath"));
                            feed.setCircleUserVideo1(chain_1.getString("id"));
                            JSONObject chain_2 = chain_elements.getJSONObject(1);
                            feed.setCircleImage2(chain_2.getString("imagepath"));
                            feed.setCircleUserVideo2(chain_2.getString("id"));
                            JSONObject chain_3 = chain_elements.getJSONObject(0);
                            feed.setCircleImage3(chain_3.getString("imagepath"));
                            feed.setCircleUserVideo3(chain_3.getString("id"));
                        }
                        else if(len==4)
                        {
                            JSONObject chain_1=chain_elements.getJSONObject(3);
                            feed.setCircleImage1(chain_1.getString("imagepath"));
                            feed.setCircleUserVideo1(chain_1.getString("id"));
                            JSONObject chain_2 = chain_elements.getJSONObject(2);
                            feed.setCircleImage2(chain_2.getString("imagepath"));
                            feed.setCircleUserVideo2(chain_2.getString("id"));
                            JSONObject chain_3 = chain_elements.getJSONObject(1);
                            feed.setCircleImage3(chain_3.getString("imagepath"));
                            feed.setCircleUserVideo3(chain_3.getString("id"));
                            JSONObject chain_4 = chain_elements.getJSONObject(0);
                            feed.setCircleImage4(chain_4.getString("imagepath"));
                            feed.setCircleUserVideo4(chain_4.getString("id"));
                        }
                        else if(len==5)
                        {
                            JSONObject chain_1=chain_elements.getJSONObject(4);
                            feed.setCircleImage1(chain_1.getString("imagepath"));
                            feed.setCircleUserVideo1(chain_1.getString("id"));
                            JSONObject chain_2 = chain_elements.getJSONObject(3);
                            feed.setCircleImage2(chain_2.getString("imagepath"));
                            feed.setCircleUserVideo2(chain_2.getString("id"));
                            JSONObject chain_3 = chain_elements.getJSONObject(2);
                            feed.setCircleImage3(chain_3.getString("imagepath"));
                            feed.setCircleUserVideo3(chain_3.getString("id"));
                            JSONObject chain_4 = chain_elements.getJSONObject(1);
                            feed.setCircleImage4(chain_4.getString("imagepath"));
                            feed.setCircleUserVideo4(chain_4.getString("id"));
                            JSONObject chain_5 = chain_elements.getJSONObject(0);
                            feed.setCircleImage5(chain_5.getString("imagepath"));
                            feed.setCircleUserVideo5(chain_5.getString("id"));
                        }
                        else if(len>5)
                        {
                            JSONObject chain_1=chain_elements.getJSONObject(len-1);
                            feed.setCircleImage1(chain_1.getString("imagepath"));
                            feed.setCircleUserVideo1(chain_1.getString("id"));
                            JSONObject chain_2 = chain_elements.getJSONObject(len-2);
                            feed.setCircleImage2(chain_2.getString("imagepath"));
                            feed.setCircleUserVideo2(chain_2.getString("id"));
                            JSONObject chain_3 = chain_elements.getJSONObject(len-3);
                            feed.setCircleImage3(chain_3.getString("imagepath"));
                            feed.setCircleUserVideo3(chain_3.getString("id"));
                            JSONObject chain_4 = chain_elements.getJSONObject(1);
                            feed.setCircleImage4(chain_4.getString("imagepath"));
                            feed.setCircleUserVideo4(chain_4.getString("id"));
                            JSONObject chain_5 = chain_elements.getJSONObject(0);
                            feed.setCircleImage5(chain_5.getString("imagepath"));
                            feed.setCircleUserVideo5(chain_5.getString("id"));
                        }
                    }
                }
                // Added only after every field has been read, so an entry that throws partway is
                // never added.
                Feed_.add(feed);
            }
            if (ffAdapter != null) ffAdapter.notifyDataSetChanged();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Stores the arguments in shared fields and starts LikeService, which copies them when it is
     * constructed, so a later call cannot change the values a running request uses. The id
     * argument replaces the stored user id, which the page URLs also use.
     */
    public void likeVideo(String video_id, int pos, String index, String status, String id){

        System.out.println("id " + video_id);
        this.video_id = video_id;
        feedPos = pos;
        this.index = index;
        this.id = id;
        this.likestatus = status;
        new LikeService().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * Unlike LikeService, videoViewAsync reads video_id when it runs, so a later call made before
     * it starts can change which video it reports.
     */
    public void viewCount(String video_id, int pos, int viewnum){

        System.out.println("id " + video_id);
        this.video_id = video_id;
        feedPos = pos;
        new videoViewAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * Returns name, latitude and longitude in that order. If decoding stops at a missing key,
     * values read before it are kept and the rest stay empty.
     */
    private String[] getLocationDATA(String locData){
        String locDATA[] = {"","",""};
        try{
            JSONObject jsonObject = new JSONObject(locData);
            locDATA[0] = jsonObject.getString("NAME");
            locDATA[1] = jsonObject.getString("LATITUDE");
            locDATA[2] = jsonObject.getString("LONGITUDE");
        }
        catch (Exception er)
        {
            er.printStackTrace();
        }
        return locDATA;
    }

    /**
     * pos arrives as text; Integer.parseInt throws NumberFormatException on the caller's thread if
     * it is not an integer, and no task is started.
     */
    public void deleteVideo(String video_id, String pos, int share) {
        this.video_id = video_id;
        feedPos = Integer.parseInt(pos);
        shr = share;
        new deleteService().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }
    private class deleteService extends AsyncTask<Void,Integer,String>{
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            return uploadFile();
        }

        @SuppressWarnings("deprecation")
        private String uploadFile() {

            String contentAsString = "";
            HttpURLConnection conn = null;

            try {
                String url = "";
                String new_v_api_Url = "http://service.example/api/new_v_api.php?";
                String BaseURL = "http://service.example/api/";

                // shr == 1 sends the share-delete call on the vab_api endpoint; any other value
                // calls delete_video on new_v_api.
                if(shr == 1){
                    url = BaseURL + "vab_api.php?do=share_delete_video" + "&video_id=" + video_id;
                }else{
                    url = new_v_api_Url + "do=delete_video" + "&video_id=" + video_id;
                }
                Log.e(TAG,"delete video url: "+url);

                URL surl = new URL(url);
                conn = (HttpURLConnection) surl.openConnection();
                conn.connect();
                // If connecting or reading throws IOException, the empty string stays as the
                // result and onPostExecute's JSON parse fails.
                contentAsString = Utils.responseServer(conn.getInputStream());
            }
            catch (IOException io) {
                io.printStackTrace();
            }finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return contentAsString;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                JSONObject j=new JSONObject(s);
                // matches("1") needs the whole code to be exactly 1, so values such as 10 or " 1"
                // count as failure.
                Boolean responecode=j.getString("ResponseCode").matches("1");
                if(responecode){
                    // Uses feedPos as it is when the response arrives; removing an item shifts
                    // every later item down by one position.
                    Feed_.remove(feedPos);
                    if (ffAdapter != null) ffAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    private class videoViewAsync extends AsyncTask<Void,Integer,String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            return uploadFile();
        }
        @SuppressWarnings("deprecation")
        private String uploadFile() {

            String contentAsString = "";
            HttpURLConnection conn = null;

            try {
                String url = "";
                String new_v_api_Url = "http://service.example/api/new_v_api.php?";

                // video_id is read here on the background thread, not when the task was created.
                url = new_v_api_Url + "do=video_view" + "&video_id=" + video_id;

                Log.e("url",""+url);
                URL surl = new URL(url);
                conn = (HttpURLConnection) surl.openConnection();
                conn.connect();
                contentAsString = Utils.responseServer(conn.getInputStream());
            }
            catch (IOException io) {
                io.printStackTrace();
            }finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return contentAsString;
        }
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                JSONObject j = new JSONObject(s);
                String resp_code = j.getString("ResponseCode");
                Boolean chainStatus = resp_code.matches("1");
            }
            catch (Exception e) {
            }

        }

    }
    private class LikeService extends AsyncTask<Void,Integer,String>{
        /**
         * Field initialisers run in the constructor on the calling thread, so these keep the
         * values likeVideo set before it started the task.
         */
        private final String likeVideoId = video_id, likeUserId = id, likeStatus = likestatus;
        private final int likePos = feedPos;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(Void... params) {
            return uploadFile();
        }
        @SuppressWarnings("deprecation")
        private String uploadFile() {

            String contentAsString = "";
            HttpURLConnection conn = null;

            try {
                String url = "";
                String BaseURL = "http://service.example/api/";

                // The status text goes into the URL as given; onPostExecute compares the same text
                // to decide how to update the count.
                url = BaseURL + "new_app_service.php?do=Like" +"&video_id="+likeVideoId +"&user_id="+likeUserId +"&status="+likeStatus;


                Log.e(TAG,""+url);
                URL surl = new URL(url);
                conn = (HttpURLConnection) surl.openConnection();
                conn.connect();
                contentAsString = Utils.responseServer(conn.getInputStream());
            }
            catch (IOException io) {
                io.printStackTrace();
            }finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return contentAsString;
        }

        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                JSONObject j = new JSONObject(s);
                String resp_code = j.getString("ResponseCode");
                Boolean chainStatus = resp_code.matches("1");
                if (chainStatus) {
                    // For example, a stored count of "4" with status like becomes "5" and is_like
                    // "1"; with any other status it becomes "3" and is_like "0".
                    int count = Integer.parseInt(Feed_.get(likePos).getLikeCount());
                    // Compared ignoring case, and any status other than like is treated as unlike.
                    if(likeStatus.equalsIgnoreCase("like")){
                        Feed_.get(likePos).setIsLike("1");
                        count++;
                    } else {
                        Feed_.get(likePos).setIsLike("0");
                            // Keeps the count from dropping below zero when unliking a video whose
                            // stored count is already 0.
                            if (count > 0) {
                                count--;
                            }
                    }
                    Feed_.get(likePos).setLikeCount(String.valueOf(count));
                    if (ffAdapter != null) ffAdapter.notifyDataSetChanged();
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private class FeedAsync extends AsyncTask<Void,Void,String>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(Void... params) {

            String contentAsString = "";
            HttpURLConnection conn = null;
            InputStream is = null;

            try {
                // Reads ffURL when the task runs; onCreate sets it just before starting this task.
                String URL_update = ffURL;
                Log.d(TAG,"show videos url" + URL_update);
                URL url = new URL(URL_update);
                conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                int response=conn.getResponseCode();
                is=conn.getInputStream();


                contentAsString = Utils.responseServer(is);



            } catch (Exception er) {
                er.printStackTrace();
            } finally {
                // In finally, so the stream and connection are handed to closeQuietly after a
                // successful read and after a failed one.
                Utils.closeQuietly(is, conn);
            }
            return contentAsString;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs on the main thread, so adding to Feed_ and notifying the adapter happen where
            // the list is drawn; a failed request passes an empty string and nothing is added.
            parseJSONdata(s);


        }
    }
    private class FeedAsyncPagination extends AsyncTask<Void,Void,String>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the main thread before the background work starts, so the next scroll event
            // already sees a page request in progress.
            pagination = true;
            p_bar.setVisibility(View.VISIBLE);
            // Rebuilds ffURL with LastID and status=down, so this request asks for the entries
            // after the last one shown.
            ffURL = BaseURL + "vab_api.php?do=other_user_post" + "&main_user_id=" + id + "&other_user_id=" + userid + "&id=" + LastID + "&status=down";


        }

        @Override
        protected String doInBackground(Void... params) {

            String contentAsString = "";

            HttpURLConnection conn = null;
            InputStream is = null;
            try {
                String URL_update = ffURL;
                Log.d(TAG,"FeedAsyncPagination URL: "+URL_update);
                URL url = new URL(URL_update);
                conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                int response = conn.getResponseCode();
                is = conn.getInputStream();


                contentAsString = Utils.responseServer(is);
            }catch (Exception er) {
                er.printStackTrace();
            } finally {
                Utils.closeQuietly(is, conn);
            }
            return contentAsString;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            parseJSONdata(s);
            // Cleared only after the page has been parsed, so the next scroll to the end can
            // request the following page from the updated LastID.
            pagination = false;
            p_bar.setVisibility(View.GONE);

        }
    }

}
