/*
 * Lists, adds and deletes the comments on one video, whose id arrives as the "video_id" intent
 * extra. onCreate builds the UI and starts CommentService to load the list. The send button starts
 * SendCommentService, and deleteComment starts DelComment. Each task sends an HTTP GET with its
 * values in the query string on a thread-pool worker, then updates the static mArrayList and
 * mCommentAdapter in onPostExecute on the main thread, keeping count equal to the list size. The
 * keybord flag switches between the soft keyboard and an emoji panel. Back first closes that
 * panel, and otherwise returns count to the caller.
 */
package com.dramevik.app.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dramevik.app.MyApplication;
import com.dramevik.app.R;
import com.dramevik.app.adapter.CommentAdapter;
import com.dramevik.app.myEmoticon.EmojiconEditText;
import com.dramevik.app.myEmoticon.EmojiconGridFragment;
import com.dramevik.app.myEmoticon.EmojiconsFragment;
import com.dramevik.app.myEmoticon.emoji.Emojicon;
import com.dramevik.app.utils.Comment;
import com.dramevik.app.utils.Utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends AppCompatActivity implements EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener, View.OnClickListener {

    /**
     * Static, so they are shared by every instance; each onCreate replaces them with a fresh list
     * and adapter.
     */
    static CommentAdapter mCommentAdapter;
    static ArrayList<Comment> mArrayList;
    static String video_id = "";
    /**
     * Filled from the "superuser" field of the list response; it stays empty until a successful
     * load.
     */
    public static String superUser = "";
    ListView mListView;
    ImageView mImageViewSend;
    EmojiconEditText mEditText;
    TextView tv_text;
    ImageView iv_back;
    SharedPreferences prefs1;
    SharedPreferences.Editor editor;
    ImageView keyBord;
    FrameLayout emojicons;
    Context context;
    /**
     * Trimmed text taken when send is tapped; the upload and the locally built Comment both read
     * this field, not the edit text.
     */
    String comment = "";
    Utils utility;
    /**
     * True while the emoji panel is shown and the soft keyboard is hidden.
     */
    Boolean keybord = false;
    private Toolbar toolbar;
    /**
     * Comment count after the last successful load, add or delete; it stays 0 if the load fails
     * and is handed back through the result intent.
     */
    int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_comment);
        comment = "";
        count = 0;
        toolbar = (Toolbar) findViewById(R.id.app_bar_comment);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(Color.WHITE);
        tv_text = (TextView) toolbar.findViewById(R.id.tv_text);
        iv_back = (ImageView) toolbar.findViewById(R.id.back_button);
        setSupportActionBar(toolbar);
        Utils.appfont(tv_text, this);
        tv_text.setText("COMMENTS");
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        utility = new Utils();
        keyBord = (ImageView) findViewById(R.id.keyBord);
        keyBord.setOnClickListener(this);

        emojicons = (FrameLayout) findViewById(R.id.emojicons);
        setEmojiconFragment();

        prefs1 = PreferenceManager.getDefaultSharedPreferences(context);
        mArrayList = new ArrayList<>();
        mCommentAdapter = new CommentAdapter(this, mArrayList);
        video_id = getIntent().getStringExtra("video_id");
        mListView = (ListView) findViewById(R.id.activity_comment_listview);
        mImageViewSend = (ImageView) findViewById(R.id.activity_comment_button);
        mEditText = (EmojiconEditText) findViewById(R.id.activity_comment_edittext);
        mListView.setAdapter(mCommentAdapter);
        Utils.appfont(mEditText, this);

        mImageViewSend.setClickable(true);
        mImageViewSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Text made only of whitespace trims to length 0 and gets an alert instead of a
                // request.
                if (mEditText.getText().toString().trim().length() > 0) {
                    comment = mEditText.getText().toString().trim();
                    MyApplication.getInstance().trackEvent("CommentActivity", "Comment", "Comment done");
                    // The thread-pool executor lets this run alongside the list load instead of
                    // queueing behind it.
                    new SendCommentService().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    showAlert("Insert comment");
                }
            }
        });
        new CommentService().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    // delete comment
    public void deleteComment(String commID, String pos) {
        MyApplication.getInstance().trackEvent("CommentActivity", "Comment", "Delete Comment ");
        DelComment task = new DelComment();
        task.cItem = mArrayList.get(Integer.parseInt(pos));
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, commID, pos);
    }

    /**
     * Modal dialog that cannot be cancelled; its OK button only dismisses it.
     */
    private void showAlert(String message) {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setTitle("Response")
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onBackPressed() {
        // While the emoji panel is open, back only closes it and brings the keyboard back; a
        // second back leaves the screen.
        if (keybord) {
            keybord = false;
            showSoftKey();
            keyBord.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.keyboard));
            emojicons.setVisibility(View.GONE);
        } else {
            System.out.println("back count " + count);
            Intent returnIntent = new Intent();
            // The caller receives the current comment count under the "count" extra with
            // RESULT_OK.
            returnIntent.putExtra("count", count);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
            MyApplication.getInstance().trackEvent("CommentActivity", "Comment", "finish");
            super.onBackPressed();
        }
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // Routes the emoji fragment's backspace and emoji taps into the comment field.
        EmojiconsFragment.backspace(mEditText);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(mEditText, emojicon);
    }

    @Override
    public void onClick(View view) {
        // Tapping the icon toggles between the two input modes; the icon shows the mode the next
        // tap will switch to.
        switch (view.getId()) {
            case R.id.keyBord:
                if (keybord) {
                    keybord = false;
                    showSoftKey();
                    keyBord.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.keyboard));
                    emojicons.setVisibility(View.GONE);
                } else {
                    keybord = true;
                    hideSoftKey();
                    keyBord.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.smily));
                    emojicons.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * With no focused view there is no window token, so nothing is hidden.
     */
    private void hideSoftKey() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Requires some focused view, but always asks to show the keyboard for mEditText.
     */
    private void showSoftKey() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void setEmojiconFragment() {
        getSupportFragmentManager().beginTransaction().replace(R.id.emojicons, EmojiconsFragment.newInstance(true)).commit();
    }

    //Async Task for add comment
    private class SendCommentService extends AsyncTask<Void, Integer, String> {

        @Override
        protected String doInBackground(Void... params) {
            return uploadFile();
        }

        private String uploadFile() {
            // Stays empty on failure, so onPostExecute's new JSONObject("") throws JSONException,
            // which is caught and nothing changes.
            String contentAsString = "";

            HttpURLConnection conn = null;
            try {
                String user_id = prefs1.getString("id", "");
                // The comment text is URL-encoded because it goes into the query string; user_id
                // and video_id are appended unencoded.
                String commentutf8 = URLEncoder.encode(comment, "UTF-8");

                String url = "http://app-host.example/testify_app_org/new_app_service.php?do=comment&user_id=" + user_id + "&video_id=" + video_id + "&comment=" + commentutf8;
                Log.v("CommentActivity", "URL: " + url);

                URL surl = new URL(url);

                conn = (HttpURLConnection) surl.openConnection();
                conn.connect();
                contentAsString = utility.responseServer(conn.getInputStream());
            } catch (IOException io) {
                io.printStackTrace();
            } finally {
                if (conn != null) conn.disconnect();
            }

            return contentAsString;
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                JSONObject responsejson = new JSONObject(result);
                if (responsejson.has("ResponseCode")) {
                    String res = responsejson.getString("ResponseCode");
                    // "1" means success: the new Comment is built locally from preferences plus
                    // the response's time and comment_id instead of reloading the list.
                    if (res.equalsIgnoreCase("1")) {
                        Comment comment_list = new Comment();
                        comment_list.setUser_id(prefs1.getString("id", ""));
                        comment_list.setUsername(prefs1.getString("userName", ""));
                        comment_list.setComment(comment);
                        comment_list.setTime(responsejson.getString("time"));
                        comment_list.setUserid_comment(responsejson.getString("comment_id"));
                        comment_list.setImagepath(prefs1.getString("pic", ""));
                        System.out.println("time " + comment_list.getTime());
                        // Inserted at index 0 so the newest comment appears at the top.
                        mArrayList.add(0, comment_list);
                        count = mArrayList.size();
                        mCommentAdapter.notifyDataSetChanged();
                        // The field is cleared only on success, so failed text stays for another
                        // try.
                        mEditText.setText("");
                    } else if (res.equalsIgnoreCase("2")) {
                       // A response code other than "1" or "2", or a missing ResponseCode, is
                       // ignored without telling the user.
                       showAlert("There is not any comment");
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }
    }


    //Async Task for Comment list
    private class CommentService extends AsyncTask<Void, Integer, String> {

        @Override
        protected String doInBackground(Void... params) {

            return uploadFile();

        }

        private String uploadFile() {
            String contentAsString = "";

            HttpURLConnection conn = null;
            try {

                String url = "http://app-host.example/testify_app_org/new_app_service.php?do=Comment_list&video_id=" + video_id;
                Log.v("CommentServiceURL", "URL: " + url);

                URL surl = new URL(url);

                conn = (HttpURLConnection) surl.openConnection();
                conn.connect();
                contentAsString = utility.responseServer(conn.getInputStream());
            } catch (IOException io) {
                io.printStackTrace();
            } finally {
                if (conn != null) conn.disconnect();
            }

            // Empty on any IOException, which makes onPostExecute throw and catch JSONException,
            // leaving the list empty.
            return contentAsString;
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                JSONObject responsejson = new JSONObject(result);
                if (responsejson.has("ResponseCode")) {
                    String res = responsejson.getString("ResponseCode");

                    if (res.equalsIgnoreCase("1")) {
                        superUser = responsejson.getString("superuser");
                        JSONArray mJsonArray = responsejson.getJSONArray("Comments");
                        // Rows are appended in server order. A row missing a field throws
                        // JSONException, which keeps the rows added so far but skips the count
                        // update and notifyDataSetChanged.
                        for (int i = 0; i < mJsonArray.length(); i++) {
                            JSONObject mJsonObject = mJsonArray.getJSONObject(i);
                            Comment comment = new Comment();
                            comment.setUser_id(mJsonObject.getString("user_id"));
                            comment.setUsername(prefs1.getString("userName", ""));
                            comment.setComment(mJsonObject.getString("comment"));
                            comment.setUsername(mJsonObject.getString("username"));
                            comment.setImagepath(mJsonObject.getString("imagepath"));
                            comment.setTime(mJsonObject.getString("time"));
                            comment.setUserid_comment(mJsonObject.getString("comment_id"));
                            mArrayList.add(comment);
                        }
                        count = mArrayList.size();
                        if (mJsonArray.length() == 0) {

                        }
                        mCommentAdapter.notifyDataSetChanged();

                    } else if (res.equalsIgnoreCase("2")) {
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }

    }

    // Del comment
    public class DelComment extends AsyncTask<String, Void, String> {
        /**
         * cPos holds the list position and also serves as the success flag: it is nulled on
         * IOException so onPostExecute skips the removal.
         */
        String cPos;
        Comment cItem;

        @Override
        protected String doInBackground(String... params) {
            // params[0] is the comment id and params[1] the list position, as passed by
            // deleteComment.
            cPos = params[1];

            HttpURLConnection conn = null;
            try {
                String url = "http://app-host.example/testify_app_org/new_v_api.php?do=comment_delete&comnt_id="+params[0]+"&video_id="+video_id;

                Log.e("urlcomment", "" + url);
                URL surl = new URL(url);
                conn = (HttpURLConnection) surl.openConnection();
                conn.connect();
                // The response body is read but ignored; success is judged only by the absence of
                // an IOException.
                Utils.responseServer(conn.getInputStream());
            } catch (IOException io) {
                io.printStackTrace();
                cPos = null;
            } finally {
                if (conn != null) conn.disconnect();
            }


            return cPos;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s == null) return;
            // Removes by object, so the right comment goes even if the list shifted while the
            // request ran.
            mArrayList.remove(cItem);
            count = mArrayList.size();
            mCommentAdapter.notifyDataSetChanged();
        }
    }

}
