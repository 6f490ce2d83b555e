/*
 * Registers a new account from an email, username and password while a looping background video
 * plays behind the form. Typing in the username or email field starts background lookups that
 * switch the status icons and can offer up to three suggested usernames. Pressing Next checks the
 * fields locally, then asks the server whether the username or email is taken, then chains a
 * registration request and a login request, and stores the returned profile in default
 * SharedPreferences before opening the next screen. A broadcast from a counter service updates the
 * user count, and the video address is fetched at startup before the ExoPlayer wrapper is rebuilt.
 * The request tasks share URL and credential fields, so email_ and userName_ must be set before
 * checkUser runs, and url must be set before UploadFileToServer runs.
 */
package com.dramevik.app.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecUtil;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.drm.UnsupportedDrmException;
import com.google.android.exoplayer.util.DebugTextViewHelper;
import com.google.android.exoplayer.util.Util;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.squareup.picasso.Picasso;
import com.dramevik.app.PlayerSupport.EventLogger;
import com.dramevik.app.PlayerSupport.ExtractorRendererBuilder;
import com.dramevik.app.PlayerSupport.PlayerListener;
import com.dramevik.app.R;
import com.dramevik.app.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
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

/**
 * Acts as the click listener for every tappable view, the surface callback that hands the drawing
 * surface to the player, and the player listener for state, error and size events. Audio
 * capability changes also come here and cause the player to be rebuilt.
 */
public class NewUserLoginActivity extends AppCompatActivity implements View.OnClickListener, SurfaceHolder.Callback, PlayerListener.Listener, AudioCapabilitiesReceiver.Listener {
    private static final String TAG = NewUserLoginActivity.class.getSimpleName();
    EditText ed_email, ed_username, ed_password;
    Button btn_Next;
    TextView userCount, tv_sug1, tv_sug2, tv_sug3, tvPEOPLE, txtSignup;
    ImageView img_placeholder, iv_username, iv_useremail, iv_password, back;
    DonutProgress donutProgress;
    String userEmail;
    String path = "";
    SharedPreferences prefs1;
    SharedPreferences.Editor editor;
    Boolean isPassShown = false;
    String furl = "", url = "";
    /**
     * Sender identifier passed to gcm.register in getRegId; the registration id it returns is
     * later sent as gcm_id in the login request.
     */
    String PROJECT_NUMBER = "YOUR_GCM_SENDER_ID";
    /**
     * userName_ and email_ are filled in onClick before checkUser starts, and password_ is filled
     * in checkUser.onPostExecute. The registration and login URLs both read these fields.
     */
    String userName_ = "", email_ = "", password_ = "";
    ProgressDialog mProgressDialog;

    private Pattern pattern;
    private Matcher matcher;
    MyBroadcastReceiver myBroadcastReceiver;
    LinearLayout sug_lay;
    String sug1 = "", sug2 = "", sug3 = "";
    /**
     * Set to true in each checker's onPreExecute and back to false in its onPostExecute, so it is
     * true while a username or email lookup is in flight.
     */
    Boolean isSuggestingUname = false;
    /**
     * Both text watchers write the lowercased field text here, and the checker tasks read it in
     * doInBackground. A later keystroke in either field can therefore change the value that an
     * already started task sends.
     */
    String changedName = "";

    private final TextWatcher userNameWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            // Two or more characters start a new lookup on every keystroke. The tasks run in
            // parallel on the thread pool, so the one that finishes last sets the icon. With zero
            // or one character only the cancel icon is shown, and no request is made.
            if (s.length() > 1) {
                changedName = s.toString().toLowerCase();
                new UserNameChecker().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                Picasso.with(NewUserLoginActivity.this).load(R.drawable.ic_cancel_black_24dp).into(iv_username);
            }
        }
    };

    private final TextWatcher userEmailWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            if (s.length() > 1) {
                changedName = s.toString().toLowerCase();
                // Only text that passes isEmailValid is sent to the server; otherwise no request
                // is made and the email icon keeps its last state.
                if (isEmailValid(changedName)) {
                    new UserEmailChecker().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_user_login);

        prefs1 = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs1.edit();
        // The value is only staged in the editor. It is written to storage by the later commit in
        // UploadFileToServer or UploadFileToServerLogin.
        editor.putInt("ProfileType", 0);
        mProgressDialog = new ProgressDialog(this);

        // Starts push registration first so that regid has time to arrive before the login request
        // reads it. Until it arrives, regid is null, and string concatenation puts the text null
        // into the URL.
        getRegId();
        // Accepts 2 to 15 characters from lowercase letters, digits, underscore, dot and hyphen.
        // For example john_doe matches, a fails the length, and John only matches because validate
        // lowercases the text first.
        pattern = Pattern.compile("^[a-z0-9_.-]{2,15}$");

        ed_email = (EditText) findViewById(R.id.ed_email);
        ed_username = (EditText) findViewById(R.id.ed_username);
        ed_password = (EditText) findViewById(R.id.ed_password);
        btn_Next = (Button) findViewById(R.id.btn_Next);
        userCount = (TextView) findViewById(R.id.userCount);

        tv_sug1 = (TextView) findViewById(R.id.tv_sug1);
        tv_sug2 = (TextView) findViewById(R.id.tv_sug2);
        tv_sug3 = (TextView) findViewById(R.id.tv_sug3);
        tvPEOPLE = (TextView) findViewById(R.id.tvPEOPLE);
        txtSignup = (TextView) findViewById(R.id.txtSignup);

        ed_username.addTextChangedListener(userNameWatcher);
        ed_email.addTextChangedListener(userEmailWatcher);

        btn_Next.setOnClickListener(this);

        video_view = (VideoView) findViewById(R.id.video_view);
        sug_lay = (LinearLayout) findViewById(R.id.sug_lay);
        img_placeholder = (ImageView) findViewById(R.id.img_placeholder);
        iv_username = (ImageView) findViewById(R.id.iv_username);
        back = (ImageView) findViewById(R.id.back);
        iv_useremail = (ImageView) findViewById(R.id.iv_useremail);
        iv_password = (ImageView) findViewById(R.id.iv_password);

        // Fetches the background video address. onResume first builds the player with the empty
        // contentUri, and UpdateAsynk rebuilds it once a real address arrives.
        new UpdateAsynk().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        iv_password.setOnClickListener(this);
        tv_sug1.setOnClickListener(this);
        tv_sug2.setOnClickListener(this);
        tv_sug3.setOnClickListener(this);
        back.setOnClickListener(this);
        shutterView = findViewById(R.id.shutter);
        videoFrame = (AspectRatioFrameLayout) findViewById(R.id.video_frame);
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        surfaceView.getHolder().addCallback(this);
        debugTextView = (TextView) findViewById(R.id.debug_text_view);
        Utils.appfont(btn_Next, this);
        Utils.appfont(txtSignup, this);
        Utils.appfont(userCount, this);
        Utils.appfont(tvPEOPLE, this);

        // Installs the static cookie manager as the process-wide default, accepting cookies only
        // from the original server. The comparison skips the reset when this manager is already
        // installed.
        CookieHandler currentHandler = CookieHandler.getDefault();
        if (currentHandler != defaultCookieManager) {
            CookieHandler.setDefault(defaultCookieManager);
        }

        myBroadcastReceiver = new MyBroadcastReceiver();
        final IntentFilter intentFilter_update = new IntentFilter("com.dramevik.app.MyService.UserCounterService");
        intentFilter_update.addCategory(Intent.CATEGORY_DEFAULT);
        // The receiver is registered before the service starts, so a count broadcast sent as soon
        // as the service runs can be received.
        registerReceiver(myBroadcastReceiver, intentFilter_update);
        startService(new Intent(this, com.dramevik.app.MyService.UserCounterService.class));

        // get email id from phone
        final Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        // Every account whose name matches the email pattern overwrites the field, so the last
        // matching account wins. Each setText also fires userEmailWatcher, which starts an email
        // lookup.
        Account[] accounts = AccountManager.get(this).getAccounts();
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                String possibleEmail = account.name;
                ed_email.setText(possibleEmail);
            }
        }
    }

    protected void onResume() {
        super.onResume();
        // The first resume, and any resume after surfaceDestroyed released the player, builds a
        // new player. Otherwise the existing player only leaves background mode.
        if (player == null) {
            preparePlayer(true);
        } else {
            player.setBackgrounded(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping a suggestion copies it into the username field. That fires userNameWatcher
            // again, which starts a fresh availability lookup.
            case R.id.tv_sug1:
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
                // Checks run in this order: email empty, username empty, email format, password
                // empty, username pattern. Only the first check that fails shows an error, and
                // nothing is sent until all of them pass.
                if (ed_email.getText().toString().equalsIgnoreCase("")) {
                    ed_email.setError("Email can't be empty");
                } else if (ed_username.getText().toString().equalsIgnoreCase("")) {
                    // an empty username is ignored
                } else {
                    if (!isEmailValid(ed_email.getText().toString())) {
                        ed_email.setError("please enter valid email");
                    } else if (ed_password.getText().toString().equalsIgnoreCase("")) {
                        ed_password.setError("Passsword can't be empty");
                    } else if (!validate(ed_username.getText().toString())) {
                        ed_username.setError("Username should be 2-15 characters in length & no special characters except underscore.");
                        Toast.makeText(getApplicationContext(), "Username should be 2-15 characters in length &\n  no special characters except underscore.", Toast.LENGTH_SHORT).show();
                    } else {
                        // email_ holds the URL-encoded email and is reused unchanged by both the
                        // registration URL and the login URL.
                        email_ = ed_email.getText().toString().toLowerCase();
                        email_ = URLEncoder.encode(ed_email.getText().toString());
                        // The username is not encoded because validate has already limited it to
                        // characters that are valid in a query string.
                        userName_ = ed_username.getText().toString().toLowerCase();
                        furl = "http://app-backend.example/app_api/new_v_api.php?do=check_username_email&user_name=" + userName_ + "&email=" + email_;
                        // furl must be complete before this task starts because checkUser reads it
                        // on the background thread.
                        new checkUser().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
                break;
            case R.id.back:
                finish();
                break;
            case R.id.iv_password:
                // isPassShown tracks the current mode; the hide branch puts back the text-class
                // password input type.
                if (isPassShown) {
                    ed_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    isPassShown = false;
                } else {
                    isPassShown = true;
                    ed_password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                break;
            default:
                break;
        }
    }

    public boolean isEmailValid(String email) {
        String regExpn =
                "[a-zA-Z0-9\\+\\*\\$\\&\\#\\.\\_\\%\\-\\+]{1,256}" +
                        "\\@" +
                        "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
                        "(" +
                        "\\." +
                        "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
                        ")+";
        CharSequence inputStr = email;
        Pattern pattern = Pattern.compile(regExpn, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        return matcher.matches();
    }

    /**
     * Writes the lowercased text back into the field, which fires userNameWatcher and starts
     * another lookup on each Next press. It uses the pattern compiled in onCreate, so it must not
     * run before onCreate.
     */
    public boolean validate(String username) {
        String usname = username.toLowerCase();
        ed_username.setText(usname);
        matcher = pattern.matcher(usname);
        return matcher.matches();
    }


    private View shutterView;
    private AspectRatioFrameLayout videoFrame;
    Uri contentUri = Uri.parse("");

    /**
     * Static, so every instance of the activity compares against and installs the same cookie
     * manager in onCreate.
     */
    private static final CookieManager defaultCookieManager;

    static {
        defaultCookieManager = new CookieManager();
        defaultCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    private DebugTextViewHelper debugViewHelper;
    TextView debugTextView;

    /**
     * True when a player has just been created or after an error. preparePlayer calls prepare only
     * while this is true and then clears it.
     */
    private boolean playerNeedsPrepare;
    /**
     * Saved by releasePlayer and passed to seekTo when the next player is created, so a rebuild
     * resumes where playback stopped.
     */
    private long playerPosition;
    private MediaController mediaController;

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // preparePlayer also sets the surface, so playback gets a surface whichever of the two
        // happens first.
        if (player != null) {
            player.setSurface(holder.getSurface());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Do nothing.
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releases the player and sets it to null, so the next onResume builds a new one from the
        // saved position.
        if (player != null) {
            player.release();
            player.blockingClearSurface();
            releasePlayer();
        }
    }

    // PlayerListener.Listener implementation

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        String text = "playWhenReady=" + playWhenReady + ", playbackState=";
        switch (playbackState) {
            case ExoPlayer.STATE_IDLE:
                text += "idle";
                // Idle shows the thumbnail again and drops the player. It re-prepares right away
                // only when no error has set playerNeedsPrepare, which stops a failing stream from
                // rebuilding without end.
                img_placeholder.setVisibility(View.VISIBLE);
                releasePlayer();
                if (!playerNeedsPrepare) {
                    preparePlayer(true);
                }
                break;
            case ExoPlayer.STATE_PREPARING:
                text += "preparing";
                break;
            case ExoPlayer.STATE_BUFFERING:
                text += "buffering";
                break;
            case ExoPlayer.STATE_READY:
                // Hides the thumbnail once frames can render, so the thumbnail only covers loading
                // and idle periods.
                img_placeholder.setVisibility(View.GONE);
                text += "ready";
                break;
            case ExoPlayer.STATE_ENDED:
                text += "ended";
                count = 0;
                // Seeking back to zero with playWhenReady still set replays the clip, which makes
                // the background video loop.
                player.seekTo(0);
                break;
            default:
                text += "unknown";
                break;
        }
    }

    @Override
    public void onError(Exception e) {
        // Chooses a message resource by failure type. For DRM failures it picks not supported
        // below SDK 18, unsupported scheme, or unknown. For decoder setup failures it picks a
        // query error, a missing secure decoder, no decoder for the mime type, or a failure to
        // create the named decoder.
        String errorString = null;
        if (e instanceof UnsupportedDrmException) {
            // Special case DRM failures.
            UnsupportedDrmException unsupportedDrmException = (UnsupportedDrmException) e;
            errorString = getString(Util.SDK_INT < 18 ? R.string.error_drm_not_supported
                    : unsupportedDrmException.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME
                    ? R.string.error_drm_unsupported_scheme : R.string.error_drm_unknown);
        } else if (e instanceof ExoPlaybackException
                && e.getCause() instanceof MediaCodecTrackRenderer.DecoderInitializationException) {
            // Special case for decoder initialization failures.
            MediaCodecTrackRenderer.DecoderInitializationException decoderInitializationException =
                    (MediaCodecTrackRenderer.DecoderInitializationException) e.getCause();
            if (decoderInitializationException.decoderName == null) {
                if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                    errorString = getString(R.string.error_querying_decoders);
                } else if (decoderInitializationException.secureDecoderRequired) {
                    errorString = getString(R.string.error_no_secure_decoder,
                            decoderInitializationException.mimeType);
                } else {
                    errorString = getString(R.string.error_no_decoder,
                            decoderInitializationException.mimeType);
                }
            } else {
                errorString = getString(R.string.error_instantiating_decoder,
                        decoderInitializationException.decoderName);
            }
        }
        // With this flag set, the idle handler does not re-prepare, and the next preparePlayer
        // call runs prepare again.
        playerNeedsPrepare = true;
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                   float pixelWidthHeightRatio) {
        shutterView.setVisibility(View.GONE);
        // Applies pixel aspect to the width. For example 1280 by 720 with ratio 1.0 gives about
        // 1.78, and a height of zero falls back to 1 so there is no division by zero.
        videoFrame.setAspectRatio(
                height == 0 ? 1 : (width * pixelWidthHeightRatio) / height);
    }
    static int count = 3;
    // AudioCapabilitiesReceiver.Listener methods

    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
        if (player == null) {
            return;
        }
        // The backgrounded and playWhenReady flags are read before releasePlayer sets player to
        // null, so the rebuilt player gets them back. The position comes back through
        // playerPosition.
        boolean backgrounded = player.getBackgrounded();
        boolean playWhenReady = player.getPlayWhenReady();
        releasePlayer();
        preparePlayer(playWhenReady);
        player.setBackgrounded(backgrounded);
    }

    // Internal methods

    private void muteMethod(Boolean mute) {
        if (mute) {
            player.setMute(true);
        } else {
            player.setMute(false);
        }
    }

    /**
     * Uses contentUri as it is at call time, so a player built before UpdateAsynk finishes gets
     * the empty address.
     */
    private PlayerListener.RendererBuilder getRendererBuilder() {
        String userAgent = Util.getUserAgent(this, "ExoPlayer");

        return new ExtractorRendererBuilder(this, userAgent, contentUri);
    }

    private void releasePlayer() {
        if (player != null) {
            debugViewHelper = null;
            // Saves the position before release so that the next preparePlayer can seek back to
            // it.
            playerPosition = player.getCurrentPosition();
            player.release();
            player = null;
            // Ending the logger session sits in a try block so that any exception from it is
            // ignored and release still completes.
            try {
                eventLogger.endSession();
                eventLogger = null;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Static, so one player reference is shared by all instances of this activity.
     */
    static PlayerListener player;
    private EventLogger eventLogger;
    VideoView video_view;

    /**
     * Creates the player and its listeners only when none exists, seeks to the saved position,
     * prepares once if the flag is set, then attaches the surface, applies playWhenReady and
     * unmutes.
     */
    private void preparePlayer(boolean playWhenReady) {
        if (player == null) {
            player = new PlayerListener(getRendererBuilder());
            player.addListener(this);
            player.seekTo(playerPosition);
            playerNeedsPrepare = true;
            eventLogger = new EventLogger();
            eventLogger.startSession();
            player.addListener(eventLogger);
            player.setInfoListener(eventLogger);
            player.setInternalErrorListener(eventLogger);
            debugViewHelper = new DebugTextViewHelper(player, debugTextView);
        }
        if (playerNeedsPrepare) {
            player.prepare();
            playerNeedsPrepare = false;
        }
        player.setSurface(surfaceView.getHolder().getSurface());
        player.setPlayWhenReady(playWhenReady);
        muteMethod(false);
    }

    private SurfaceView surfaceView;

    /**
     * Finishes this screen after starting the next one, so Back does not return to the sign-up
     * form.
     */
    private void intentMethod(Class activityClass) {
        Intent i = new Intent(this, activityClass);
        startActivity(i);
        finish();
    }

    private void showAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Cannot be cancelled by tapping outside or pressing Back; only the OK button closes it.
        builder.setMessage(message)
                .setTitle("Response")
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Getting push notification id from google cloud messaging server
     */

    GoogleCloudMessaging gcm;
    String regid;

    /**
     * Registers with the messaging service on a background thread and stores the id in regid. An
     * IOException leaves regid unchanged, and the status text is not used because onPostExecute is
     * empty.
     */
    public void getRegId() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg;
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
                    }
                    regid = gcm.register(PROJECT_NUMBER);
                    msg = "Device registered, registration ID=" + regid;
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {

            }
        }.execute(null, null, null);
    }

    private class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra shows 0. US grouping turns 12345 into 12,345, and
            // onReceive runs on the main thread, so it can set the text directly.
            int usersCount = intent.getIntExtra("EXTRA_UPDATE", 0);

            String countText = NumberFormat.getNumberInstance(Locale.US).format(usersCount);
            userCount.setText(countText);

        }
    }

    // get login screen video from server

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
            // Any failure leaves this empty, and the JSONObject constructor in onPostExecute then
            // throws a JSONException that is caught there, so the player keeps its current
            // address.
            String contentAsString = "";
            try {
                String URL_update = "http://app-backend.example/app_api/vab_api.php?do=Login_Screen_Video";
                Log.d(TAG, URL_update);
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
            try {
                JSONObject responsejson = new JSONObject(result);
                // Only ResponseCode 1 with a Login object is used. Its Thumb goes into the
                // placeholder image and its URL becomes contentUri, and then the player is rebuilt
                // so it picks up the new address.
                if (responsejson.has("ResponseCode") &&
                        responsejson.getString("ResponseCode").equalsIgnoreCase("1")) {
                    JSONObject jsonObject = responsejson.getJSONObject("Login");
                    String videoUrl = jsonObject.getString("URL");
                    String thumbURL = jsonObject.getString("Thumb");
                    Log.d(TAG, "VideoURL: " + videoUrl);
                    Picasso.with(NewUserLoginActivity.this).load(thumbURL).placeholder(R.color.tv_black)
                            .into(img_placeholder);
                    contentUri = Uri.parse(videoUrl);
                    releasePlayer();
                    preparePlayer(true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }
    }

    //login api

    private class UploadFileToServerLogin extends AsyncTask<Void, Integer, String> {
        String SetServerString = "";

        @Override
        protected void onPreExecute() {
            // The dialog is not made non-cancellable here; it takes whatever cancel setting the
            // earlier tasks left on it.
            mProgressDialog.setMessage("Please wait");
            mProgressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            return uploadFile();
        }

        @SuppressWarnings("deprecation")
        private String uploadFile() {
            String contentAsString = "";
            try {
                // Also overwrites the activity field url, which UploadFileToServer read for
                // registration. Inside the try block, the local URL named url hides that field.
                url = "http://app-backend.example/app_api/new_app_service.php?do=Login&email=" + email_ + "&password=" + password_ + "&gcm_id=" + regid;
                Log.d(TAG, "url_login");
                String URL_update = url;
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
            mProgressDialog.dismiss();
            try {
                // Each getString throws if its key is missing, which skips the commit and the
                // navigation. The profile is saved only when every field is present.
                JSONObject responsejson = new JSONObject(result);
                if (responsejson.has("ResponseCode")) {
                    String res = responsejson.getString("ResponseCode");
                    if (res.equalsIgnoreCase("1")) {
                        JSONObject mJsonObject = responsejson.getJSONObject("Data");
                        if (mJsonObject.has("username")) {
                            System.out.println("path " + mJsonObject.getString(("imagepath")));
                            editor.putString("password", mJsonObject.getString("password"));
                            editor.putString("email", mJsonObject.getString("email"));
                            editor.putString("userName", mJsonObject.getString("username"));
                            editor.putString("id", mJsonObject.getString("user_id"));
                            editor.putString("first_name", mJsonObject.getString("first_name"));
                            editor.putString("last_name", mJsonObject.getString("last_name"));
                            editor.putString("pic", mJsonObject.getString("imagepath"));
                            editor.putString("gender", mJsonObject.getString("gender"));
                            editor.putString("about_me", mJsonObject.getString("about_me"));
                            editor.putInt("activeScreen", Integer.parseInt(mJsonObject.getString("active_screen")));
                            // This commit also writes the staged ProfileType value.
                            editor.commit();
                            intentMethod(FirstAddFriend.class);
                        }
                    } else if (!res.equalsIgnoreCase("1")) {
                        showAlert("Email ID or password is invalid");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks up the email address typed in the field. ResponseCode 1 shows the check icon, 0 shows
     * the cancel icon, and any other code or unreadable reply leaves the icon as it was.
     */
    private class UserEmailChecker extends AsyncTask<Void, Integer, String> {
        String SetServerString = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isSuggestingUname = true;
        }

        @Override
        protected String doInBackground(Void... params) {
            HttpURLConnection conn = null;
            String contentAsString = "";
            try {
                // The one-argument URLEncoder.encode uses the platform default charset.
                String registerURL = "http://app-backend.example/app_api/vab_api.php?do=check_user_email&user_email=" + URLEncoder.encode(changedName);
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
            System.out.println("SERVER RESPONSE :: " + SetServerString);
            isSuggestingUname = false;
            try {
                JSONObject responsejson = new JSONObject(result);
                if (responsejson.has("ResponseCode")) {
                    String res = responsejson.getString("ResponseCode");
                    if (res.equalsIgnoreCase("1")) {
                        Picasso.with(NewUserLoginActivity.this).load(R.drawable.ic_check_circle_black_24dp).into(iv_useremail);
                    } else if (res.equalsIgnoreCase("0")) {
                        Picasso.with(NewUserLoginActivity.this).load(R.drawable.ic_cancel_black_24dp).into(iv_useremail);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks up the typed username. ResponseCode 1 hides the suggestions and shows the check icon.
     * ResponseCode 2 shows the cancel icon and the suggestion row, filled from the first three
     * sug_username entries.
     */
    private class UserNameChecker extends AsyncTask<Void, Integer, String> {
        String SetServerString = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isSuggestingUname = true;

        }

        @Override
        protected String doInBackground(Void... params) {
            HttpURLConnection conn = null;
            String contentAsString = "";
            try {
                String registerURL = "http://app-backend.example/app_api/vab_api.php?do=suggestion_username&username=" + URLEncoder.encode(changedName);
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
            isSuggestingUname = false;
            try {
                JSONObject responsejson = new JSONObject(result);
                if (responsejson.has("ResponseCode")) {
                    String res = responsejson.getString("ResponseCode");
                    if (res.equalsIgnoreCase("1")) {
                        sug_lay.setVisibility(View.GONE);
                        Picasso.with(NewUserLoginActivity.this).load(R.drawable.ic_check_circle_black_24dp).into(iv_username);
                    } else if (res.equalsIgnoreCase("2")) {
                        Picasso.with(NewUserLoginActivity.this).load(R.drawable.ic_cancel_black_24dp).into(iv_username);
                        sug_lay.setVisibility(View.VISIBLE);
                        JSONArray jarray = responsejson.getJSONArray("sug_username");
                        // Entries past the third are ignored. If fewer than three arrive, the
                        // remaining labels and sug fields keep text from an earlier response.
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

    /**
     * Sends the registration request built in checkUser. On ResponseCode 1 it clears FBlogin,
     * commits, and starts the login task with the same email_ and password_.
     */
    private class UploadFileToServer extends AsyncTask<Void, Integer, String> {


        String SetServerString = "";

        @Override
        protected void onPreExecute() {
            mProgressDialog.setMessage("Please wait");
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
            super.onPreExecute();
        }


        @Override
        protected String doInBackground(Void... params) {
            HttpURLConnection conn = null;
            String contentAsString = "";
            try {
                String registerURL = url;
                Log.i(TAG, "RegisterURL :" + registerURL);
                URL surl = new URL(registerURL);
                conn = (HttpURLConnection) surl.openConnection();
                conn.connect();
                // Reads the field url, so it must run after checkUser sets it and before
                // UploadFileToServerLogin replaces it.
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
            mProgressDialog.dismiss();
            try {
                JSONObject responsejson = new JSONObject(result);
                if (responsejson.has("ResponseCode")) {
                    String res = responsejson.getString("ResponseCode");
                    if (res.equalsIgnoreCase("1")) {
                        editor.putBoolean("FBlogin", false);
                        editor.commit();
                        new UploadFileToServerLogin().execute();
                    } else if (res.equalsIgnoreCase("2")) {
                        // ResponseCode 2 shows the server's ResponseMsg. Any other code shows a
                        // generic failure alert.
                        showAlert(responsejson.getString("ResponseMsg"));
                    } else {
                        showAlert("Registration failed");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends furl to check the username and email together. Code 1 flags the username, code 2
     * offers login, cancel or password recovery, and any other code starts registration.
     */
    private class checkUser extends AsyncTask<Void, Integer, String> {
        String SetServerString = "";

        @Override
        protected void onPreExecute() {
            mProgressDialog.setMessage("Creating User");
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            HttpURLConnection conn = null;
            String contentAsString = "";
            try {
                String registerURL = furl;
                Log.i(TAG, "chkURL :" + registerURL);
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
            // The raw reply is kept in SetServerString as well as returned.
            SetServerString = contentAsString;
            return contentAsString;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                JSONObject responsejson = new JSONObject(result);
                if (responsejson.has("ResponseCode")) {
                    String res = responsejson.getString("ResponseCode");
                    if (res.equalsIgnoreCase("1")) {
                        ed_username.setError("Username already registered.");
                        Toast.makeText(getApplicationContext(), "Username already registered.", Toast.LENGTH_SHORT).show();
                    } else if (res.equalsIgnoreCase("2")) {
                        ed_email.setError("Email already registered");
                        AlertDialog.Builder builder = new AlertDialog.Builder(NewUserLoginActivity.this);
                        builder.setMessage("Email already registered");
                        builder.setPositiveButton("Login", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens the login screen without finishing this one, so Back
                                // returns to the sign-up form.
                                Intent i = new Intent(NewUserLoginActivity.this, NewLoginActivity.class);
                                startActivity(i);
                            }
                        });
                        builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Nothing to do
                            }
                        });
                        builder.setNegativeButton("Forgot Password", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(NewUserLoginActivity.this, ForgetActivity.class));
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        String abt = "Hey! i am using testify";
                        abt = URLEncoder.encode(abt);
                        // Stored in password_ so that the later login request sends the same
                        // encoded password.
                        password_ = URLEncoder.encode(ed_password.getText().toString());
                        // Registration always sends these fixed name and gender values, with an
                        // empty imagepath.
                        String fname = "New", lname = "User", gender = "M/F";
                        url = "http://app-backend.example/app_api/new_app_service.php?do=Registration&first_name=" + fname + "&last_name=" + lname + "&email=" + email_ + "&username=" + userName_ + "&gender=" + gender + "&imagepath=&password=" + password_ + "&about_me=" + abt;
                        Log.e("url", "registration request for " + userName_);
                        // UploadFileToServer reads the url field that was set just above.
                        new UploadFileToServer().execute();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs after every branch, including a JSON parse failure, because the catch block
            // does not return.
            mProgressDialog.dismiss();
        }
    }
}
