/*
 * Lets the user choose a username while a looping background video plays and a live user count
 * updates. Typing two or more characters sends the lowercased text to the server. The reply marks
 * the field with a check or a cross and fills up to three tappable suggestions. Pressing Next
 * checks the name against a local regex, then asks the server whether it is free, and only then
 * submits the profile update, which leads to the friend screen or closes this one. Screen progress
 * is kept in shared preferences under "activeScreen", and the receiver registered in onCreate is
 * unregistered in onDestroy.
 */
package com.dramevik.app.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.squareup.picasso.Picasso;
import com.dramevik.app.MyApplication;
import com.dramevik.app.R;
import com.dramevik.app.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FbEditProfileActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = FbEditProfileActivity.class
            .getSimpleName();
    Button btn_Next;
    SharedPreferences prefs1;
    SharedPreferences.Editor editor;
    ProgressDialog progressDialog;
    EditText ed_username;
    ImageView img_placeholder;
    TextView userCount;
    TextView tv_sug1, tv_sug2, tv_sug3;

    /**
     * Static, so the value outlives this instance and is seen by later instances in the same
     * process until overwritten. It is set from the intent extra in onCreate and forced to true in
     * UpDateUserDetail when "activeScreen" is 2.
     */
    static Boolean isfb = false;
    /**
     * Compiled once in onCreate; validate reuses it and stores the last match in matcher.
     */
    private Pattern pattern;
    private Matcher matcher;

    /**
     * Kept as a field so onDestroy unregisters the same instance that onCreate registered.
     */
    MyBroadcastReceiver myBroadcastReceiver;

    String furl = "";
    String url = "";
    /**
     * Holds the latest lowercased text. UserNameChecker reads it on its background thread when the
     * request is built, not when the task is created.
     */
    String changedName = "";
    ImageView iv_username;
    LinearLayout sug_lay;
    VideoView video_view;
    private final TextWatcher userNameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The threshold of two matches the regex minimum length. Each qualifying edit starts a
            // new task on the thread pool, so several checks can be in flight and finish in any
            // order. Whichever finishes last sets the icon.
            if (s.length() > 1) {
                changedName = s.toString().toLowerCase();
                new UserNameChecker().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // Shows the cross for zero or one character without a network call.
                Picasso.with(FbEditProfileActivity.this).load(R.drawable.ic_cancel_black_24dp)
                        .into(iv_username);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fb_edit_profile);
        prefs1 = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs1.edit();
        progressDialog = new ProgressDialog(this);
        try {
            isfb = getIntent().getBooleanExtra("isFromFB", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On the Facebook path, screen 2 is reported to the server and stored locally. A later
        // successful profile update then sees activeScreen == 2 and routes forward.
        if (isfb) {
            String userID = prefs1.getString("id", "");
            new UploadActiveScreen().execute(userID, "2");
            editor.putInt("activeScreen", 2);
            editor.commit();
        }
        // Allows 2 to 15 characters of lowercase letters, digits, underscore, dot or hyphen. For
        // example, "ab_1" matches and "a" fails on length. "John" would fail on case, but validate
        // lowercases its input first.
        String USERNAME_PATTERN = "^[a-z0-9_.-]{2,15}$";
        pattern = Pattern.compile(USERNAME_PATTERN);
        // The video lookup starts before the views are found. Its onPostExecute is posted to the
        // main thread, which cannot run it until onCreate returns, so video_view is assigned by
        // then.
        new UpdateAsynk().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        video_view = (VideoView) findViewById(R.id.video_view);
        sug_lay = (LinearLayout) findViewById(R.id.sug_lay);
        img_placeholder = (ImageView) findViewById(R.id.img_placeholder);
        ed_username = (EditText) findViewById(R.id.ed_username);
        iv_username = (ImageView) findViewById(R.id.iv_username);

        ed_username.addTextChangedListener(userNameWatcher);
        userCount = (TextView) findViewById(R.id.userCount);
        tv_sug1 = (TextView) findViewById(R.id.tv_sug1);
        tv_sug2 = (TextView) findViewById(R.id.tv_sug2);
        tv_sug3 = (TextView) findViewById(R.id.tv_sug3);

        ed_username.addTextChangedListener(userNameWatcher);
        tv_sug1.setOnClickListener(this);
        tv_sug2.setOnClickListener(this);
        tv_sug3.setOnClickListener(this);
        btn_Next = (Button) findViewById(R.id.btn_Next);
        btn_Next.setOnClickListener(this);
        video_view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The placeholder covers the video area until the first frame is ready; starting
                // here follows the asynchronous preparation begun by setVideoPath.
                img_placeholder.setVisibility(View.GONE);
                video_view.start();
            }
        });
        // Loop the background video
        video_view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Restarting on completion replays the same source from the beginning.
                img_placeholder.setVisibility(View.GONE);
                video_view.start();
            }
        });
        myBroadcastReceiver = new MyBroadcastReceiver();
        // The receiver only gets broadcasts whose action is this string and that carry the default
        // category.
        IntentFilter intentFilter_update = new IntentFilter(
                "com.dramevik.app.MyService.UserCounterService");
        intentFilter_update.addCategory(Intent.CATEGORY_DEFAULT);
        // Registering before starting the service means a count broadcast sent as soon as the
        // service begins is not missed.
        registerReceiver(myBroadcastReceiver, intentFilter_update);
        startService(new Intent(this, com.dramevik.app.MyService.UserCounterService.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Must pair with the registration in onCreate; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(myBroadcastReceiver);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_sug1:
                // setText fires the watcher, so the chosen suggestion is immediately rechecked for
                // availability, because every suggestion longer than one character triggers a
                // request.
                ed_username.setText(sug1);
                sug_lay.setVisibility(View.GONE);

                break;
            case R.id.tv_sug2:
                ed_username.setText(sug2);
                sug_lay.setVisibility(View.GONE);
                break;
            case R.id.tv_sug3:
                ed_username.setText(sug3);
                sug_lay.setVisibility(View.GONE);
                break;

            case R.id.btn_Next:
                // An empty field is reported on the field and never reaches the regex or the
                // server.
                if (ed_username.getText().toString().equalsIgnoreCase("")) {
                    ed_username.setError("Username can't be empty");
                } else {
                    // validate writes the lowercased text back into the field, which fires the
                    // watcher and starts another availability check. The getText call on the next
                    // line therefore reads the lowercased value. For example, "Ab_1" is sent as
                    // "ab_1".
                    if (validate(ed_username.getText().toString())) {
                        new CheckUserName().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ed_username.getText().toString());
                    } else {
                        ed_username.setError("Username should be 2-15 characters in length & no special characters except underscore.");
                        Toast.makeText(getApplicationContext(), "Username should be 2-15 characters in length & \nno special characters except underscore.", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Has a side effect: it replaces the field's text with its lowercased form before matching.
     */
    public boolean validate(final String username) {
        String usname = username.toLowerCase();
        ed_username.setText(usname);
        matcher = pattern.matcher(usname);
        return matcher.matches();
    }

    /**
     * These hold the most recent suggestions from UserNameChecker for onClick to copy into the
     * field. They stay empty until a response with code "2" arrives. When fewer than three
     * suggestions come back, the remaining slots keep earlier values.
     */
    String sug1 = "";
    String sug2 = "";
    String sug3 = "";


    // update user data

    private void upDateUserData(String imageDATA) {
        // Builds a GET request for the profile update. The first name comes from the "first_name"
        // preference and the username from the field, lowercased. The last name, gender and
        // about-me text are fixed values. Every field is URL-encoded except user_id, which is
        // appended as stored.
        String aboutme = URLEncoder.encode("Hey! i am using testify");
        String firstname = URLEncoder.encode(prefs1.getString("first_name", ""));
        String lastname = URLEncoder.encode("");
        String userName = URLEncoder.encode(ed_username.getText().toString().toLowerCase());
        String gender = URLEncoder.encode("M/F");
        String userid = prefs1.getString("id", "");
        String url = "http://app-server.example/app_api/new_app_service.php?do=update_profile"
                + "&first_name=" + firstname
                + "&last_name=" + lastname
                + "&username=" + userName
                + "&gender=" + gender
                + "&about_me=" + aboutme
                + "&user_id=" + userid;

        // The JSON reply is handled in UpDateUserDetail.onPostExecute on the main thread.
        new UpDateUserDetail().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    private class UpDateUserDetail extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // The analytics event is recorded before the request runs, whatever its outcome.
            MyApplication.getInstance().trackEvent("Edit Profile", "EditProile", "Submit Details");
            super.onPreExecute();
            try {
                showProgressDialog();
            } catch (Exception er) {
                er.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection conn = null;
            String contentAsString = "";

            // An IOException leaves the result as an empty string. onPostExecute then only
            // dismisses the dialog and shows nothing.
            try {
                String proUpdateURL = params[0];
                Log.e(TAG, proUpdateURL);
                URL surl = new URL(proUpdateURL);
                conn = (HttpURLConnection) surl.openConnection();
                conn.connect();
                contentAsString = Utils.responseServer(conn.getInputStream());

            } catch (IOException io) {

            } finally {
                if (conn != null)
                    conn.disconnect();
            }

            return contentAsString;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismissed first, so the dialog left up by CheckUserName goes away on every path,
            // including unparseable replies.
            dismissProgressDialog();
            if (s != null && !s.equalsIgnoreCase("")) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Runs for any reply that parses as JSON, before ResponseCode is inspected.
                    // The username is stored under "first_name", which upDateUserData sends as the
                    // first name on the next submit.
                    editor.putString("first_name", ed_username.getText().toString());
                    editor.commit();
                    try {
                        Utils.deleteFolder();
                    } catch (Exception er) {
                        er.printStackTrace();
                    }
                    if (jsonObject.has("ResponseCode")) {
                        if (jsonObject.getString("ResponseCode").equalsIgnoreCase("1")) {
                            // A stored activeScreen of 2 sends the user forward even when this
                            // launch did not carry the isFromFB extra.
                            if (prefs1.getInt("activeScreen", 0) == 2)
                                isfb = true;
                            if (isfb) {
                                Intent i = new Intent(FbEditProfileActivity.this, FirstAddFriend.class);
                                // CLEAR_TOP means an existing FirstAddFriend instance in the task
                                // is brought forward, with the activities above it removed,
                                // instead of stacking a new copy.
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                            } else {
                                Toast.makeText(FbEditProfileActivity.this, "Profile Updated it will affect soon",
                                        Toast.LENGTH_SHORT).show();
                                // Outside the Facebook flow, the screen closes and returns to
                                // whatever launched it.
                                finish();
                            }
                        } else {
                            // Any ResponseCode other than "1" counts as failure; the activity
                            // stays open so the user can retry.
                            Toast.makeText(FbEditProfileActivity.this, "Something wrong happened", Toast.LENGTH_LONG)
                                    .show();
                        }
                    } else {
                        Toast.makeText(FbEditProfileActivity.this, "Something wrong happened try again",
                                Toast.LENGTH_LONG).show();
                    }

                } catch (Exception er) {
                    er.printStackTrace();
                }
            }
        }
    }


    /**
     * Checks the current text for availability and fetches alternatives; it runs from the text
     * watcher on every qualifying edit.
     */
    private class UserNameChecker extends AsyncTask<Void, Integer, String> {

        String SetServerString = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            HttpURLConnection conn = null;
            String contentAsString = "";
            try {
                // changedName is lowercased in the watcher, so the server always receives the
                // lowercase form.
                String registerURL = "http://app-server.example/app_api/vab_api.php?do=suggestion_username&username="
                        + URLEncoder.encode(changedName);
                Log.i(TAG, "RegisterURL :" + registerURL);
                URL surl = new URL(registerURL);
                conn = (HttpURLConnection) surl.openConnection();
                conn.connect();
                contentAsString = Utils.responseServer(conn.getInputStream());

            } catch (IOException io) {
                io.printStackTrace();
            } finally {
                if (conn != null)
                    conn.disconnect();
            }
            return contentAsString;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // An empty result from a failed request throws JSONException here, which is
                // caught. The icon and suggestions then keep their previous state.
                JSONObject responsejson = new JSONObject(result);
                if (responsejson.has("ResponseCode")) {
                    String res = responsejson.getString("ResponseCode");
                    // Code "1" means the name is free: suggestions are hidden and the check icon
                    // is shown. Code "2" means it is taken. Any other code changes nothing.
                    if (res.equalsIgnoreCase("1")) {
                        sug_lay.setVisibility(View.GONE);
                        Picasso.with(FbEditProfileActivity.this).load(R.drawable.ic_check_circle_black_24dp)
                                .into(iv_username);
                    } else if (res.equalsIgnoreCase("2")) {
                        Picasso.with(FbEditProfileActivity.this).load(R.drawable.ic_cancel_black_24dp)
                                .into(iv_username);
                        sug_lay.setVisibility(View.VISIBLE);
                        JSONArray jarray = responsejson.getJSONArray("sug_username");
                        // Only the first three entries are used, and each suggested name is read
                        // from its "count" field.
                        for (int i = 0; i < jarray.length(); i++) {
                            JSONObject jObject = jarray.getJSONObject(i);
                            if (i == 0) {
                                sug1 = jObject.getString("count");
                                tv_sug1.setText(sug1);
                            } else if (i == 1) {
                                sug2 = jObject.getString("count");
                                tv_sug2.setText(sug2);
                            } else if (i == 2) {
                                sug3 = jObject.getString("count");
                                tv_sug3.setText(sug3);
                            }
                        }
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void showProgressDialog() {
        if (this.progressDialog == null) {
        }
    }

    /**
     * The isShowing check lets this be called on paths where no dialog was shown or one was
     * already dismissed.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private class CheckUserName extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // A new dialog replaces the field on each Next press, so later dismiss calls act
                // on this one.
                progressDialog = new ProgressDialog(
                        FbEditProfileActivity.this);
                progressDialog.setMessage("please wait ...");
                progressDialog.show();
            } catch (Exception er) {
                er.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection conn = null;
            String contentAsString = "";

            try {
                // params[0] is appended without encoding. It has already passed the regex, whose
                // characters are all URL-unreserved.
                String profileURL = "http://app-server.example/app_api/new_v_api.php?do=check_username&user_name="
                        + params[0];
                URL surl = new URL(profileURL);
                conn = (HttpURLConnection) surl.openConnection();
                conn.connect();
                contentAsString = Utils.responseServer(conn.getInputStream());

            } catch (IOException io) {

            } finally {
                if (conn != null)
                    conn.disconnect();
            }

            return contentAsString;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // An empty reply, from a network failure or an empty body, only removes the dialog.
            if (s != null && !s.equalsIgnoreCase("")) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.has("ResponseCode")) {
                        if (jsonObject.getString("ResponseCode").equalsIgnoreCase("1")) {
                            // The dialog is left showing here on purpose: UpDateUserDetail
                            // dismisses it when the update finishes, so one dialog covers both
                            // requests.
                            upDateUserData("");
                        } else {
                            dismissProgressDialog();
                            // Any code other than "1" is treated as the name being taken.
                            ed_username.setError("UserName already exists");
                        }
                    } else {
                        dismissProgressDialog();
                        Toast.makeText(FbEditProfileActivity.this, "Something wrong happened try again",
                                Toast.LENGTH_LONG).show();
                    }

                } catch (Exception er) {
                    dismissProgressDialog();
                    er.printStackTrace();
                }
            } else {
                dismissProgressDialog();
            }
        }
    }

    /**
     * Fetches the background video address from the server and plays it.
     */
    private class UpdateAsynk extends AsyncTask<Integer, Integer, String> {

        String SetServerString = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }


        @Override
        protected String doInBackground(Integer... params) {
            String contentAsString = "";
            //http response
            try {
                String URL_update = "http://app-server.example/app_api/vab_api.php?do=Login_Screen_Video";
                Log.d("URL", URL_update);
                URL url = new URL(URL_update);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                // getResponseCode sends the request and reads the status before the body stream is
                // opened.
                conn.getResponseCode();
                InputStream is = conn.getInputStream();
                contentAsString = Utils.responseServer(is);
                if (is != null) {
                    is.close();
                }
            } catch (Exception er) {
                er.printStackTrace();
            }
            return contentAsString;
        }

        @Override
        protected void onPostExecute(String result) {
            try {

                // If the fetch failed, the empty result throws JSONException here, and the
                // placeholder image stays visible.
                JSONObject responsejson = new JSONObject(result);
                if (responsejson.has("ResponseCode")) {
                    String res_code = responsejson.getString("ResponseCode");
                    if (res_code.equalsIgnoreCase("1")) {
                        JSONObject jsonObject = responsejson.getJSONObject("Login");
                        String videoUrl = jsonObject.getString("URL");
                        // The value is discarded, but getString throws if "Thumb" is missing. That
                        // aborts before setVideoPath, so no video plays.
                        jsonObject.getString("Thumb");
                        Log.e(TAG, videoUrl);
                        // Preparation is asynchronous. The OnPreparedListener set in onCreate
                        // hides the placeholder and starts playback once the source is ready.
                        video_view.setVideoPath(videoUrl);
                        video_view.start();

                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Reports which onboarding screen the user reached. params[0] is the user id and params[1] the
     * screen number; the reply is not used.
     */
    private class UploadActiveScreen extends AsyncTask<String, Integer, String> {
        String SetServerString = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return uploadScreen(params[0], params[1]);
        }

        private String uploadScreen(String uID, String al) {
            String contentAsString = "";
            try {
                // Both values are appended without URL encoding.
                String URL_update = "http://app-server.example/app_api/new_v_api.php?do=active_screen&user_id="
                        + uID + "&screen=" + al;

                Log.e("URL", URL_update);
                URL url = new URL(URL_update);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                conn.getResponseCode();
                InputStream is = conn.getInputStream();
                contentAsString = Utils.responseServer(is);
                if (is != null) {
                    is.close();
                }
            } catch (Exception er) {
                er.printStackTrace();
            }
            return contentAsString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    private class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Defaults to 0 when the extra is missing. Grouping follows US format, so 12345
            // becomes "12,345".
            int usersCount = intent.getIntExtra("EXTRA_UPDATE", 0);
            String countText = NumberFormat.getNumberInstance(Locale.US).format(usersCount);
            // Receivers registered without a handler run onReceive on the main thread, so the view
            // can be updated directly here.
            userCount.setText(countText);

        }

    }


}
