/*
 * Lets a user compose a challenge with a title, rules, rewards and a last day, then posts it to
 * the backend in two network steps. Each field is re-validated on every edit and again when DONE
 * is tapped, and the date picker stores the chosen day both as text and as epoch seconds. A tap
 * that passes validation and has a date runs CheckTitleValidity, whose success starts
 * UploadChallenge. UploadChallenge sends the title, the rules and rewards converted to HTML, the
 * stored user id and the epoch seconds. Both tasks read activity fields and the shared
 * OkHttpClient directly, so they rely on onCreate having set them up.
 */
package com.dramevik.app.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dramevik.app.MyApplication;
import com.dramevik.app.R;
import com.dramevik.app.utils.Utils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateChallengeActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    /**
     * Log tag, also used to print the full request URLs of both network tasks.
     */
    private static String TAG = CreateChallengeActivity.class.getSimpleName();
    EditText mTitle, mRules, mRewards;
    Button mSubmit;
    TextView mDone;
    Toolbar mToolbar;

    TextView hash;
    static ImageView iv_back;
    TextView tv_createChallenge;
    /**
     * Read once in onCreate from default shared preferences under key "id" and sent unencoded as
     * ch_user_id.
     */
    String user_id;
    SharedPreferences prefs1;

    /**
     * Written by UploadChallenge.onPreExecute on the UI thread and read in its doInBackground, so
     * they hold the rules and rewards as they were when the upload started.
     */
    String htmlRules, htmlRewards;

    ProgressDialog progress;
    /**
     * Created in onCreate and used by CheckTitleValidity; UploadChallenge replaces it with a new
     * client before its own request.
     */
    OkHttpClient client;

    TextInputLayout inputLayoutTitle, inputLayoutRules, inputLayoutRewards;
    TextView mLastDay;
    Button mUploadVideo, mPickDate;
    /**
     * Built by initDatePicker before the pick button gets its listener, so the listener can show
     * it without a null check.
     */
    DatePickerDialog datePickerDialog = null;
    /**
     * Stays null until onDateSet runs; the DONE handler refuses to submit while it is null or
     * empty.
     */
    String date;
    /**
     * Seconds since the epoch for midnight GMT of the picked day; zero until a date is picked.
     */
    long epochTime;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_challenge);

        client = new OkHttpClient();

        mToolbar = (Toolbar) findViewById(R.id.app_bar);
        mToolbar.setTitleTextColor(Color.WHITE);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);

        tv_createChallenge = (TextView)mToolbar.findViewById(R.id.tv_text);
        tv_createChallenge.setText("CREATE CHALLENGE");
        tv_createChallenge.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        Utils.appfont(tv_createChallenge,getApplicationContext());

        iv_back = (ImageView)mToolbar.findViewById(R.id.back_button);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });

        prefs1 = PreferenceManager.getDefaultSharedPreferences(this);
        // Empty string is the fallback when no id is stored.
        user_id = prefs1.getString("id", "");

        inputLayoutTitle = (TextInputLayout) findViewById(R.id.challenge_title_container);
        inputLayoutRules = (TextInputLayout) findViewById(R.id.challenge_rules_container);
        inputLayoutRewards = (TextInputLayout) findViewById(R.id.challenge_reward_container);

        mTitle = (EditText) findViewById(R.id.et_new_challenge_title);
        mRules = (EditText) findViewById(R.id.et_new_challenge_rules);
        mRewards = (EditText) findViewById(R.id.et_new_challenge_rewards);

        mUploadVideo = (Button) findViewById(R.id.button_upload_sample_video);


        Utils.appfont(mTitle, getApplicationContext());
        Utils.appfont(mRules, getApplicationContext());
        Utils.appfont(mRewards, getApplicationContext());

        // Each watcher knows its own field, so typing re-runs only that field's validator and
        // shows its error as soon as it applies.
        mTitle.addTextChangedListener(new MyTextWatcher(mTitle));
        mRules.addTextChangedListener(new MyTextWatcher(mRules));
        mRewards.addTextChangedListener(new MyTextWatcher(mRewards));


        mDone = (TextView) findViewById(R.id.follow_tick);
        mDone.setText("DONE");

        Utils.appfont(mDone, getApplicationContext());


        hash = (TextView) findViewById(R.id.hash);

        mPickDate = (Button) findViewById(R.id.button_date_picker);
        mLastDay = (TextView) findViewById(R.id.tv_lastDate);

        // Must run before the pick-date listener below can fire, as the listener shows the dialog
        // created here.
        initDatePicker();

        mPickDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                datePickerDialog.show(getFragmentManager(), "Datepickerdialog");
            }
        });


        mDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The && chain stops at the first failing check, so one tap flags at most one
                // field, in the order title, rules, rewards.
                if (validateTitle() && validateRules() && validateRewards()) {


                    // The date is checked only after the text fields pass; the server title check
                    // comes next and its success starts the upload.
                    if (date != null && !date.equalsIgnoreCase("")) {

                        new CheckTitleValidity().execute(new String[]{mTitle.getText().toString().trim()});

                    } else {

                        Toast.makeText(CreateChallengeActivity.this, "Please select a date", Toast.LENGTH_SHORT).show();
                    }

                }

            }
        });


    }

    /**
     * Returns false when the trimmed text is longer than the layout's counter maximum (shown as a
     * toast) or is empty (shown as an error on the field, which also takes focus); otherwise
     * clears the layout error and returns true.
     */
    private boolean validateRewards() {

        // Length is measured after trim, so leading and trailing spaces do not count toward the
        // limit.
        if (mRewards.getText().toString().trim().length() > inputLayoutRewards.getCounterMaxLength()) {
            Toast.makeText(this, "Please keep rewards within limits", Toast.LENGTH_SHORT).show();
            return false;
        } else if (mRewards.getText().toString().trim().isEmpty()) {
            mRewards.setError("Rewards cannot be empty");
            requestFocus(mRewards);

            return false;
        } else {
            inputLayoutRewards.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Same checks as validateRewards, applied to the rules field and its layout.
     */
    private boolean validateRules() {

        if (mRules.getText().toString().trim().length() > inputLayoutRules.getCounterMaxLength()) {
            Toast.makeText(this, "Please keep rules within limits", Toast.LENGTH_SHORT).show();
            return false;
        } else if (mRules.getText().toString().trim().isEmpty()) {
            mRules.setError("Rules cannot be empty");
            requestFocus(mRules);
            return false;
        } else {
            inputLayoutRules.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Same checks as validateRewards, applied to the title; the title is also checked for
     * uniqueness by CheckTitleValidity after this passes.
     */
    private boolean validateTitle() {

        if (mTitle.getText().toString().trim().length() > inputLayoutTitle.getCounterMaxLength()) {
            Toast.makeText(this, "Please keep title within limits", Toast.LENGTH_SHORT).show();
            return false;
        } else if (mTitle.getText().toString().trim().isEmpty()) {
            mTitle.setError("Title cannot be empty");
            requestFocus(mTitle);

            return false;

        } else {

            inputLayoutTitle.setErrorEnabled(false);


        }

        return true;
    }

    /**
     * Forces the soft keyboard visible only if the view actually took focus; used after marking a
     * field empty.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    // Encodes a value for use as a URL query parameter
    private static String encode(String value) {
        // Spaces become '+' and reserved characters become %XX, e.g. "a b&c" becomes "a+b%26c";
        // every Java platform supports UTF-8, and if the catch did run the raw value would go into
        // the URL.
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Holds the field it was attached to, so one class can serve all three fields by switching on
     * that field's id.
     */
    private class MyTextWatcher implements TextWatcher {
        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            // Ids not listed match no case and trigger nothing.
            switch (view.getId()) {
                case R.id.et_new_challenge_title:
                    validateTitle();
                    break;

                case R.id.et_new_challenge_rules:
                    validateRules();

                    break;

                case R.id.et_new_challenge_rewards:
                    validateRewards();

                    break;
            }

        }
    }


    /**
     * Asks the server whether the trimmed title in params[0] is free; the result is the raw
     * response body, or null when the request or the body read fails.
     */
    private class CheckTitleValidity extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            Response res = null;

            String url = "http://backend.example/app/vab_api.php?do=challenge_check&title=" + encode(params[0]);

            Log.v(TAG, "Check Title Validity URL: " + url);

            Request request = new Request.Builder()
                    .url(url)
                    .build();

            try {
                // On IOException res stays null, and the body read below throws a
                // NullPointerException that is caught, so the task returns null.
                res = client.newCall(request).execute();

            } catch (IOException e) {
                e.printStackTrace();
            }


            try {
                return res.body().string();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // A null result skips all handling and shows no message.
            if (s != null) {
                try {
                    JSONObject obj = new JSONObject(s);
                    // matches requires the whole string to equal "1", so a code of "10" or " 1"
                    // counts as refused.
                    Boolean responecode = obj.getString("ResponseCode").matches("1");

                    if (responecode) {


                        // Both events are logged once the title passes, before the upload starts.
                        MyApplication.getInstance().trackEvent("Create Challenge", "CHALLENGES", "CHALLENGE  title validated");
                        MyApplication.getInstance().trackEvent("Create Challenge", "CHALLENGES", "CHALLENGE created");

                        // The texts passed here are untrimmed, unlike the title sent for the
                        // check; only params[0] feeds the upload URL, while rules and rewards come
                        // from htmlRules and htmlRewards.
                        new UploadChallenge().execute(new String[]{
                                mTitle.getText().toString(),
                                mRules.getText().toString(),
                                mRewards.getText().toString()});

                    } else {

                        // Any code other than "1" is treated as a taken title.
                        mTitle.setError("Title already used");
                        requestFocus(mTitle);
                    }
                } catch (JSONException j) {
                    j.printStackTrace();
                }
            }

        }
    }


    /**
     * Posts the challenge; the activity closes only after the server confirms and the user taps
     * OK.
     */
    private class UploadChallenge extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Html.toHtml keeps the text's styling spans as HTML markup; this runs on the UI
            // thread before doInBackground reads the fields.
            htmlRules = Html.toHtml(mRules.getText());
            htmlRewards = Html.toHtml(mRewards.getText());
        }

        @Override
        protected String doInBackground(String... params) {
            String myTitle = params[0];
            String myRules = params[1];
            String myRewards = params[2];

            Response res = null;

            client = new OkHttpClient();

            // Title, rules and rewards are URL-encoded, while user_id and epochTime are appended
            // as they are; epochTime is the value last set by onDateSet.
            String url = "http://backend.example/app/vab_api.php?do=challenge_post&title=" + encode(myTitle) + "&ch_user_id=" + user_id + "&rules=" + encode(htmlRules) + "&last_date=" + epochTime + "&reward=" + encode(htmlRewards);

            Log.v(TAG, "Post challenge URL: " + url);

            Request request = new Request.Builder()
                    .url(url)
                    .build();

            try {
                res = client.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }

            String responseString = null;

            try {
                // Same handling as in CheckTitleValidity: a failed call leaves res null, the
                // caught NullPointerException is printed, and null is returned.
                responseString = res.body().string();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return responseString;
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (s != null) {
                try {
                    JSONObject obj = new JSONObject(s);
                    Boolean responecode = obj.getString("ResponseCode").matches("1");

                    if (responecode) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(CreateChallengeActivity.this);
                        builder.setMessage("Your challenge is pending for approval. We'll update you after 24 hours.");
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();

                            }
                        });
                        AlertDialog dialog = builder.create();
                        // A dialog cannot be shown for an activity that is already finishing, so
                        // it is skipped then; the OK button dismisses it and closes the activity.
                        if (!isFinishing()) {
                            dialog.show();
                        }


                    } else {

                        // Shown for any code other than "1"; the user stays on the form and can
                        // tap DONE again, which repeats the title check.
                        Toast.makeText(getApplicationContext(), "Challenge not created . Please try again.", Toast.LENGTH_SHORT).show();

                    }
                } catch (JSONException j) {
                    j.printStackTrace();
                }
            }
        }
    }

    /**
     * Creates the date picker opened on today and sets its minimum to the start of today in the
     * device's time zone.
     */
    private void initDatePicker() {

        Calendar now = Calendar.getInstance();

        datePickerDialog = DatePickerDialog.newInstance(this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setAccentColor(getResources().getColor(R.color.videocolor));

        // Minimum selectable date is today at midnight

        Date date = new Date();

        // Formatting today as yyyy/MM/dd and parsing it back drops the time of day, giving local
        // midnight; a parse failure leaves the dialog with no minimum.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        String sDate = simpleDateFormat.format(date);

        try {
            Date date1 = simpleDateFormat.parse(sDate);
            // now is reused here after newInstance has already read today's year, month and day
            // from it.
            now.setTime(date1);
            datePickerDialog.setMinDate(now);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }


    /**
     * Stores the picked day twice, as text in date and as epoch seconds in epochTime, and shows it
     * to the user as day/month/year.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

        // Month is zero-based, so one is added

        date = (monthOfYear + 1) + "/" + dayOfMonth + "/" + year + " 00:00:00"; //MM/dd/yyyy HH:mm:ss
        mLastDay.setText("Last Day: " + dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);

        try {
            // GMT is forced, so the stored seconds are for midnight GMT whatever the device zone;
            // e.g. day 1 of month index 0 in year Y gives "1/1/Y 00:00:00", parsed as midnight GMT
            // on that day.
            SimpleDateFormat f = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("GMT"));

            Date d = f.parse(date);

            // Dividing by 1000 turns milliseconds into seconds, and midnight leaves no remainder;
            // on a parse failure epochTime keeps its earlier value.
            epochTime = d.getTime() / 1000;

        } catch (ParseException e) {
            e.printStackTrace();
        }

    }
}
