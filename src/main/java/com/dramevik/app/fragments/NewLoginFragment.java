/*
 * Runs the login screen: it plays a looping background video whose address comes from the backend,
 * and signs the user in through Facebook, or sends them to email sign-up or to the host activity's
 * old-user handler. onCreateView starts the video-URL request (UpdateAsynk) and GCM registration
 * (getRegId), and registers the Facebook callback. Because callbackManager is static, the host
 * activity must pass its activity results to fbData. A successful Graph "me" request feeds
 * loginfacebook, which builds the backend URL in the url field and runs LoginFacebook; the
 * server's answer decides what goes into default shared preferences and which activity starts
 * next. The static player is shared by preparePlayer, releasePlayer and the surface and state
 * callbacks, and playerPosition and playerNeedsPrepare carry its state across rebuilds.
 */
package com.dramevik.app.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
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
import com.dramevik.app.activities.FacebookList;
import com.dramevik.app.activities.FbEditProfileActivity;
import com.dramevik.app.activities.FirstAddFriend;
import com.dramevik.app.activities.MainActivity;
import com.dramevik.app.activities.NewUserLoginActivity;
import com.dramevik.app.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewLoginFragment extends Fragment implements View.OnClickListener, SurfaceHolder.Callback, PlayerListener.Listener, AudioCapabilitiesReceiver.Listener {

    /**
     * Created lazily on getRegId's background thread the first time registration runs.
     */
    GoogleCloudMessaging gcm;
    /**
     * Sender ID passed to gcm.register in getRegId.
     */
    String PROJECT_NUMBER = "YOUR_GCM_SENDER_ID";
    /**
     * Set on a background thread by getRegId and appended as gcm_id to the login URL; if Facebook
     * login finishes before registration, string concatenation writes "null" there.
     */
    String regid;
    /**
     * Set to true when a new player is built and after onError. preparePlayer calls prepare only
     * while it is true. The STATE_IDLE branch rebuilds the player only while it is false.
     */
    private boolean playerNeedsPrepare;
    /**
     * Saved by releasePlayer and passed to seekTo when preparePlayer builds the next player, so a
     * rebuilt player resumes where the old one stopped.
     */
    private long playerPosition;
    LoginButton mLoginButton;
    /**
     * Static so the static fbData can reach it; each onCreateView replaces it with a new instance.
     */
    static CallbackManager callbackManager;
    List<String> permissions = new ArrayList<String>();
    /**
     * Editor for prefs1; every login outcome writes user data through it and calls commit.
     */
    SharedPreferences.Editor editor;
    /**
     * Installed as the process-wide CookieHandler in onCreateView, so HttpURLConnection requests
     * share cookies; it accepts cookies only from the server that set them.
     */
    private static final CookieManager defaultCookieManager;
    SharedPreferences prefs1;
    /**
     * Filled with friend names by the /me/friends callback in loginfacebook; array_friends_id
     * receives the matching IDs in the same order.
     */
    private ArrayList<String> array_friends_name;
    private ArrayList<String> array_friends_id;
    TextView tv_oldUser;
    /**
     * Set by LoginFacebook from the server's ResponseCode: "1" makes it true and "2" makes it
     * false. It chooses the screen opened after login.
     */
    Boolean isReturningUser = false;
    Boolean isPassShown = false;
    public interface OldUserLoginListener
    {
        void oldUserLoginListener(String position);
    }
    /**
     * Holds the host activity, cast in onCreateView. onDestroyView clears it only if it still
     * points to this fragment's activity, so a newer fragment's value is left alone.
     */
    static OldUserLoginListener oldUserLoginListener;
    ProgressDialog mProgressDialog;
    DonutProgress donutProgress;
    String path = "";
    /**
     * Makes the Graph "me" response be handled only once. LoginFacebook resets it to false when
     * the backend login fails, so the user can retry.
     */
    boolean isCall = false;
    ImageView email_sighnup,facebook_login;
    /**
     * Login URL written by loginfacebook and read by LoginFacebook.uploadFile on its worker
     * thread.
     */
    String url="";
    VideoView  video_view;
    ImageView img_placeholder;
    /**
     * Static, so one player outlives individual fragment instances; null means the next
     * preparePlayer call builds a new one.
     */
    static PlayerListener player;
    /**
     * The "activeScreen" preference read once in onCreateView (default 0); the value 4 sends
     * returning users to FacebookList instead of MainActivity.
     */
    int activepref;
    private MediaController mediaController;
    static int count;
    private View shutterView;
    private EventLogger eventLogger;
    private AspectRatioFrameLayout videoFrame;
    /**
     * Stays empty until UpdateAsynk stores the server's video URL; getRendererBuilder reads it
     * each time a player is built.
     */
    Uri contentUri = Uri.parse("");
    private SurfaceView surfaceView;
    private DebugTextViewHelper debugViewHelper;
    TextView debugTextView;

    static {

        // Runs once per class load, so every fragment instance shares the same cookie store; count
        // starts at 3 here and is set to 0 when the video ends.
        defaultCookieManager = new CookieManager();
        defaultCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        count=3;

    }
    /**
     * Logs, under the tag "KeyHash:", the Base64 form of the SHA-1 digest of each signing
     * certificate of the app package. Missing-package and missing-algorithm errors are caught and
     * ignored, so nothing is logged in those cases.
     */
    public static void showHashKey(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo("com.dramevik.app", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.i("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // The SDK must be initialised before CallbackManager.Factory.create and the LoginButton
        // callback registration further down.
        FacebookSdk.sdkInitialize(getActivity());
        FacebookSdk.setIsDebugEnabled(true);
        Utils.isAnotherfrag=false;
        View view=inflater.inflate(R.layout.newlogin_frag,container,false);
        // UpdateAsynk's onPostExecute runs on the main thread, which is busy with this method, so
        // the views it touches are always found before it runs.
        UpdateAsynk updateAsynk = new UpdateAsynk();
        updateAsynk.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Throws ClassCastException if the host activity does not implement OldUserLoginListener.
        oldUserLoginListener= (OldUserLoginListener) getActivity();
        callbackManager = CallbackManager.Factory.create();
        mProgressDialog = new ProgressDialog(getActivity());
        prefs1 = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor=prefs1.edit();
        activepref=prefs1.getInt("activeScreen", 0);
        permissions = new ArrayList<String>();
        permissions.add("email");
        permissions.add("public_profile");
        Log.e("activepref",activepref+"");

        video_view = (VideoView)view.findViewById(R.id.video_view);
        img_placeholder =(ImageView)view.findViewById(R.id.img_placeholder);
        facebook_login=(ImageView)view.findViewById(R.id.fb_login);
        email_sighnup=(ImageView)view.findViewById(R.id.email_sighnup);
        tv_oldUser = (TextView)view.findViewById(R.id.tv_oldUser);
        Utils.appfont(tv_oldUser, getActivity());
        mLoginButton = (LoginButton) view.findViewById(R.id.login_button_facebook);
        shutterView = view.findViewById(R.id.shutter);
        videoFrame = (AspectRatioFrameLayout) view.findViewById(R.id.video_frame);
        surfaceView = (SurfaceView) view.findViewById(R.id.surface_view);
        surfaceView.getHolder().addCallback(this);
        debugTextView = (TextView) view.findViewById(R.id.debug_text_view);

        // Replaces the default handler only when it differs, so later fragment creations keep the
        // cookies already stored.
        CookieHandler currentHandler = CookieHandler.getDefault();
        if (currentHandler != defaultCookieManager) {
            CookieHandler.setDefault(defaultCookieManager);
        }

        // Does the same signing-key hash logging as showHashKey, inline.
        try {
            PackageInfo info = getActivity().getPackageManager().getPackageInfo("com.dramevik.app", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.i("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }

        // Starts registration in the background; regid may still be null when the user finishes
        // Facebook login.
        getRegId();

        array_friends_name=new ArrayList<String>();
        array_friends_id=new ArrayList<String>();
        email_sighnup.setOnClickListener(this);
        facebook_login.setOnClickListener(this);
        tv_oldUser.setOnClickListener(this);

        // Read permissions used when the hidden login button starts the Facebook flow; the
        // facebook_login image triggers that button in onClick.
        mLoginButton.setReadPermissions(Arrays.asList("public_profile, email, user_friends, publish_actions"));
        // These callbacks fire only after the host activity passes its activity result to fbData,
        // which hands it to callbackManager.
        mLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            private ProfileTracker mProfileTracker;
            @Override
            public void onSuccess(final LoginResult loginResult) {

                Log.e("LoginResult",loginResult+"");
                // Waits for the SDK to publish the logged-in profile, logs the first name and
                // stops tracking after the first change.
                mProfileTracker = new ProfileTracker() {
                    @Override
                    protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                        Log.v("facebook - profile", currentProfile.getFirstName());
                        mProfileTracker.stopTracking();

                    }
                };
                mProfileTracker.startTracking();

                // Asks the Graph API for the user's id, name, email and gender. The callback saves
                // the access token as current, which loginfacebook's friends request then uses.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject jsonObject, GraphResponse graphResponse) {
                                AccessToken.setCurrentAccessToken(loginResult.getAccessToken());
                                Log.e("fb",graphResponse.getJSONObject().toString());
                                if(!isCall){
                                    isCall = true;
                                    try {
                                        // Without an email the backend login cannot be built, so
                                        // the user is offered email sign-up instead; isCall stays
                                        // true, and later "me" responses in this fragment are
                                        // ignored.
                                        if(graphResponse.getJSONObject().has("email"))
                                        {

                                            loginfacebook(graphResponse.getJSONObject());
                                        }else {
                                            System.out.println("Email id can not be gained.");

                                            System.out.println(jsonObject.getString("name"));

                                            showAlertYesNo("We can not get Email ID from your facebook account. Would like to Signup ?");

                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                        });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,email,gender");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {

                Log.e("Cancel", "cancel");
            }

            @Override
            public void onError(FacebookException exception) {
                Toast.makeText(getActivity(), "FB not responding", Toast.LENGTH_SHORT).show();
            }
        });

        return view;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // If no player exists yet, preparePlayer attaches the surface itself when it builds one.
        if (player != null) {
            player.setSurface(holder.getSurface());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (oldUserLoginListener == getActivity()) {
            oldUserLoginListener = null;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.e("surfaceChanged","surfaceChanged");
    }

    /**
     * Tears the player down when its surface goes away. releasePlayer records the position and
     * nulls the static field, so onResume builds a fresh player.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) {

            player.release();
            player.blockingClearSurface();
            releasePlayer();
        }
    }

    /**
     * Handles the player's state changes. When the video ends it rewinds, so the login video
     * loops. When the player goes idle it shows the placeholder and rebuilds the player, unless
     * onError has set playerNeedsPrepare. In that case the screen stays on the placeholder until
     * onResume builds a new player.
     */
    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        Log.e("PLAYER", String.valueOf(player.getPlaybackState()));
        String text = "playWhenReady=" + playWhenReady + ", playbackState=";
        switch(playbackState) {

            case ExoPlayer.STATE_BUFFERING:
                text += "buffering";
                Log.i("ExoPlayer", "STATE_BUFFERING");
                break;

            case ExoPlayer.STATE_ENDED:
                text += "ended";
                count = 0;
                Log.i("ExoPlayer", "STATE_ENDED");
                // loop the login video
                player.seekTo(0);
                break;

            case ExoPlayer.STATE_IDLE:
                text += "idle";
                img_placeholder.setVisibility(View.VISIBLE);
                Log.i("ExoPlayer", "STATE_IDLE");
                releasePlayer();
                // For example, after a decoder error onError sets the flag to true, so this check
                // skips the rebuild and avoids a loop of rebuilds that fail the same way.
                if (!playerNeedsPrepare) {
                    preparePlayer(true);
                }
                break;

            case ExoPlayer.STATE_PREPARING:
                text += "preparing";
                Log.i("ExoPlayer", "STATE_PREPARING");
                break;


            case ExoPlayer.STATE_READY:
                // The thumbnail loaded by UpdateAsynk covers the video until the first frame is
                // ready.
                img_placeholder.setVisibility(View.GONE);
                text += "ready";
                Log.i("ExoPlayer", "STATE_READY");
                break;

            default:
                text += "unknown";
                break;

        }
    }

    /**
     * Maps DRM and decoder failures to string resources by checking the exception type and its
     * cause. It always sets playerNeedsPrepare, so the idle handler does not rebuild
     * automatically, and the next preparePlayer call prepares again.
     */
    @Override
    public void onError(Exception e) {
        String errorString = null;
        if (e instanceof UnsupportedDrmException) {
            UnsupportedDrmException drmError = (UnsupportedDrmException) e;
            errorString = getString(Util.SDK_INT < 18 ? R.string.error_drm_not_supported
                    : drmError.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME
                    ? R.string.error_drm_unsupported_scheme : R.string.error_drm_unknown);
        } else if (e instanceof ExoPlaybackException
                && e.getCause() instanceof MediaCodecTrackRenderer.DecoderInitializationException) {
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
        playerNeedsPrepare = true;

    }

    /**
     * Sets the frame to the video's display aspect ratio, width times pixel ratio divided by
     * height. For example, 1920 by 1080 with square pixels gives about 1.78; a height of 0 gives 1
     * and avoids a division by zero.
     */
    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        shutterView.setVisibility(View.GONE);

        videoFrame.setAspectRatio(
                height == 0 ? 1 : (width * pixelWidthHeightRatio) / height);
    }

    /**
     * Rebuilds the player with the new audio settings while keeping its play-when-ready and
     * backgrounded flags; releasePlayer and preparePlayer keep the playback position through
     * playerPosition.
     */
    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
        if (player == null) {
            return;
        }
        boolean backgrounded = player.getBackgrounded();
        boolean playWhenReady = player.getPlayWhenReady();
        releasePlayer();
        preparePlayer(playWhenReady);
        player.setBackgrounded(backgrounded);
    }

    private void muteMethod(Boolean isChecked) {
        if (isChecked) {
            player.setMute(true);
        } else {
            player.setMute(false);
        }
    }
    /**
     * Reads contentUri when called, so a player uses whatever video address was set before it was
     * built.
     */
    private PlayerListener.RendererBuilder getRendererBuilder() {
        String userAgent = Util.getUserAgent(getActivity(), "ExoPlayer");
        return new ExtractorRendererBuilder(getActivity(), userAgent, contentUri);
    }
    /**
     * Reads the position before release, because preparePlayer seeks the next player to it.
     * eventLogger is created together with the player in preparePlayer, so it is set whenever
     * player is.
     */
    private void releasePlayer() {
        if (player != null) {
            debugViewHelper = null;
            playerPosition = player.getCurrentPosition();
            player.release();
            player = null;
            eventLogger.endSession();
            eventLogger = null;
        }
    }
    /**
     * Builds a player only if none exists: it seeks the new player to the saved position, marks it
     * for preparation and attaches the event logger and debug view helper. Each call then prepares
     * if needed, attaches the current surface, sets play-when-ready and unmutes.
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
        // If the surface is not created yet, surfaceCreated attaches it to the player later.
        player.setSurface(surfaceView.getHolder().getSurface());
        player.setPlayWhenReady(playWhenReady);
        muteMethod(false);


    }

    /**
     * Passes the value on to the host activity; the old-user text view sends "1".
     */
    public void callOldUSer(String position)
    {
        oldUserLoginListener.oldUserLoginListener(position);
    }


    @Override
    public void onResume() {
        super.onResume();

        // The placeholder stays visible until the player reports STATE_READY.
        img_placeholder.setVisibility(View.VISIBLE);
        if (player == null) {
            preparePlayer(true);
        } else {
            player.setBackgrounded(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.email_sighnup:
                Intent i = new Intent(getActivity(), NewUserLoginActivity.class);
                startActivity(i);
                break;

            case R.id.fb_login:
                // The visible Facebook image stands in for the hidden SDK LoginButton; clicking
                // that button starts the SDK flow and its registered callback.
                mLoginButton.performClick();
                break;

            case R.id.tv_oldUser:
                callOldUSer("1");
                break;
        }

    }

    /**
     * The host activity must call this from its own onActivityResult. callbackManager is null
     * until some instance has run onCreateView, so an earlier call would throw
     * NullPointerException.
     */
    public static void fbData(int requestCode, int responceCode, Intent data) {
        callbackManager.onActivityResult(requestCode, responceCode, data);
    }

    /**
     * Only delegates to the superclass; Facebook results reach the SDK through fbData.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    // Encodes a query parameter value; null is sent as "null".
    private static String encodeParam(String value) {
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java runtime must support, so this fallback would only
            // return the raw text if that were not the case.
            return text;
        }
    }

    /**
     * Starts a /me/friends request whose callback fills the friend lists later, on its own
     * schedule. It builds the backend login URL from the current Profile when one exists,
     * otherwise from the Graph "name" field, stores it in url and starts LoginFacebook. A
     * JSONException from a missing email, gender or id field is swallowed, and no login request is
     * sent.
     */
    public void loginfacebook(final JSONObject object) {


        try {

            Profile profile = Profile.getCurrentProfile();

            new GraphRequest(AccessToken.getCurrentAccessToken(),
                    "/me/friends",null, HttpMethod.GET, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    Log.v("GraphResponse", response+"");
                    Log.d("friend list : ", "success");
                    try {
                        JSONArray data = response.getJSONObject().getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject obj = data.getJSONObject(i);
                            String id = obj.getString("id");
                            String name =obj.getString("name");
                            array_friends_name.add(name);
                            array_friends_id.add(id);
                            Log.d(id,  name);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).executeAsync();

            if (profile != null) {

                String url = "http://backend.example/app_service/new_app_service.php?do=LoginFacebook"
                        + "&first_name=" + encodeParam(profile.getFirstName()) +
                        "&last_name=" + encodeParam(profile.getLastName()) +
                        "&email=" + encodeParam(object.getString("email")) +
                        "&gender=" + encodeParam(object.getString("gender")) +
                        "&password=" + object.getString("id") +
                        "&imagepath=" + "http://graph.facebook.com/" + object.getString("id") + "/picture?type=large" +
                        "&gcm_id=" + regid;

                this.url=url;
                // Stored statically; LoginFacebook uses it as the userName when the server reports
                // a specific placeholder username.
                tempId=object.getString("id");
                Log.i("profile != null",url);
            } else {

                // Splits on single spaces. "one two three" gives first "one" and last "two". A
                // single word "one" makes arr[1] throw, which the catch below swallows, leaving
                // the last name empty.
                String[] arr = object.getString("name").split(" ");
                String firstname="";
                try
                {
                    firstname= arr[0];

                }catch(Exception e){

                }


                String lastname="";

                try
                {
                    lastname= arr[1];

                }catch(Exception e){

                }
                String url = "http://backend.example/app_service/new_app_service.php?do=LoginFacebook&first_name=" + encodeParam(firstname) +
                        "&last_name=" + encodeParam(lastname) +
                        "&email=" + encodeParam(object.getString("email")) +
                        "&gender=" + encodeParam(object.getString("gender")) +
                        "&password=" + object.getString("id") +
                        "&imagepath=" + "http://graph.facebook.com/" + object.getString("id") + "/picture?type=large" +
                        "&gcm_id=" + regid;

                this.url =url;
                tempId=object.getString("id");
                Log.i("profile = null",url);
            }

            System.out.println("url " + url);

            // The task reads this.url, so the URL must be assigned before execute, as it is above.
            LoginFacebook loginFacebook = new LoginFacebook(object);
            loginFacebook.execute();
        } catch (JSONException e) {

        }
    }

    static String tempId="";

    /**
     * Sends the login URL as a GET request on a worker thread, then acts on the JSON reply on the
     * main thread. ResponseCode "2" is a new user: Facebook data is saved and
     * FbEditProfileActivity opens with isFromFB. "1" is a returning user: the server's Data is
     * saved and the next screen depends on active_screen. Any other code, or a reply that is not
     * JSON, shows an alert and resets isCall.
     */
    private class LoginFacebook extends AsyncTask<Void, Integer, String> {

        String SetServerString = "";
        JSONObject object;

        public LoginFacebook(JSONObject object) {
            System.out.println("constructor execute");
            this.object = object;

        }

        @Override
        protected void onPreExecute() {
            mProgressDialog.setMessage("Please wait");
            mProgressDialog.show();
            System.out.println("pre execute");
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected String doInBackground(Void... params) {
            return uploadFile();
        }

        /**
         * Network and stream errors are logged and give an empty string, which fails JSON parsing
         * in onPostExecute and leads to the "Login failed" alert.
         */
        private String uploadFile() {
            String contentAsString = "";
            HttpURLConnection conn = null;
            InputStream is = null;
            try {

                String URL_update = url;

                Log.e("URL", URL_update);
                URL url = new URL(URL_update);

                conn = (HttpURLConnection) url.openConnection();
                conn.connect();

                // Sends the request; getInputStream throws for HTTP error statuses, which ends up
                // in the catch below.
                conn.getResponseCode();
                is = conn.getInputStream();
                contentAsString = Utils.responseServer(is);
                Log.i("LoginActivity", contentAsString);

            } catch (Exception e) {
                Log.e("Exception:-", String.valueOf(e.getMessage()));
            } finally {
                Utils.closeQuietly(is, conn);
            }
            return contentAsString;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("Response", "Response from server: " + result);
            System.out.println("SERVER RESPONSE :: " + result);
            mProgressDialog.dismiss();

            try {
                JSONObject responsejson = new JSONObject(result);

                if (responsejson.has("ResponseCode")) {
                    String res = responsejson.getString("ResponseCode");
                    if (res.equalsIgnoreCase("2")) {
                        isReturningUser = false;
                        String output = object.getString("name").replaceAll("\\s+", "");
                        output.toLowerCase();
                        editor.putString("userName", "");

                        String str = object.getString("name");
                        // Splits the name on runs of whitespace. "one  two three" stores first
                        // "one" and last "two"; a single word is stored whole as first_name.
                        String[] splited = str.split("\\s+");
                        if (splited.length != 0 && splited.length > 0) {
                            if (splited.length == 1) {
                                editor.putString("first_name", str);
                            } else {
                                editor.putString("first_name", splited[0]);
                                editor.putString("last_name", splited[1]);
                            }
                        }
                        editor.putString("password", object.getString("id"));
                        editor.putString("email", object.getString("email"));
                        editor.putString("id", responsejson.getString("regestration_id"));
                        try
                        {
                            responsejson.getString("first_name");
                        }catch(Exception e){

                        }
                        // Uses the second name word unless the server reply carries last_name,
                        // which then replaces it; a one-word name with no server value leaves
                        // last_name empty.
                        String temp = splited.length > 1 ? splited[1] : "";
                        try
                        {
                            temp = responsejson.getString("last_name");
                        }catch(Exception e){

                        }

                        editor.putString("last_name", temp);
                        editor.putString("gender", object.getString("gender"));
                        editor.putString("pic", "http://graph.facebook.com/" + object.getString("id") + "/picture?type=large");

                        editor.putBoolean("FBlogin", true);
                        editor.commit();
                        intentMethod(FbEditProfileActivity.class, "isFromFB", true);
                        // Returns here because the next screen is already started; the navigation
                        // block below is only for returning users.
                        return;

                    } else if (res.equalsIgnoreCase("1")) {

                        try {
                            isReturningUser = true;
                            // If Data has no username, nothing is stored, but the navigation below
                            // still runs.
                            JSONObject mJsonObject = responsejson.getJSONObject("Data");
                            if (mJsonObject.has("username")) {
                                System.out.println("name " + mJsonObject.getString("username"));
                                if(mJsonObject.getString("username").equalsIgnoreCase("DXZ"))
                                {
                                    editor.putString("userName", tempId);
                                }else {
                                    editor.putString("userName", mJsonObject.getString("username"));
                                }
                                editor.putString("password", mJsonObject.getString("password"));
                                editor.putString("email", mJsonObject.getString("email"));
                                editor.putString("id", mJsonObject.getString("user_id"));
                                String temp="";

                                // active_screen decides the returning user's next screen in the
                                // block below.
                                acScreen=Integer.parseInt(mJsonObject.getString("active_screen"));
                                try {
                                    temp = mJsonObject.getString("first_name");
                                }catch (Exception e){

                                }

                                editor.putString("first_name", temp);
                                temp="";
                                try {
                                    temp = mJsonObject.getString("last_name") ;
                                }catch (Exception e){

                                }

                                editor.putString("last_name", temp);
                                editor.putString("pic", mJsonObject.getString("imagepath"));
                                editor.putString("gender", mJsonObject.getString("gender"));
                                editor.putString("about_me", mJsonObject.getString("about_me"));
                                editor.putBoolean("FBlogin", true);
                                editor.commit();
                                String user_id = prefs1.getString("id", "");
                                Log.e("FACEBOOK", "" + user_id);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        isCall = false;
                        showAlert("Registration failed");
                        return;
                    }

                    // For a returning user, active_screen 0 or 3, or no value on this instance,
                    // opens FirstAddFriend. Any other value opens FacebookList when activepref is
                    // 4 and MainActivity otherwise. For example, active_screen "2" with activepref
                    // 0 opens MainActivity.
                    if (isReturningUser) {
                        if (acScreen != null && acScreen != 0 && acScreen != 3) {
                            if (activepref == 4) {
                                intentMethod(FacebookList.class);
                            } else {
                                intentMethod(MainActivity.class);

                            }

                        } else {

                            intentMethod(FirstAddFriend.class);
                            // The write after the navigation call still commits, because
                            // startActivity and finish only queue the transition.
                            editor.putBoolean("FBlogin", true);
                            editor.commit();
                        }

                    } else {

                        intentMethod(FbEditProfileActivity.class, "isFromFB", true);
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
                isCall = false;
                showAlert("Login failed. Please try again.");
            }

            super.onPostExecute(result);
        }

    }

    /**
     * "Yes" opens email sign-up and "No" only closes the dialog; setCancelable(false) means one of
     * the two buttons must be chosen.
     */
    private void showAlertYesNo(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message)
                .setTitle("Response")
                .setCancelable(false)
                .setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startActivity(new Intent(getActivity(), NewUserLoginActivity.class));
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Registers with GCM on a background thread, because gcm.register blocks. On IOException regid
     * keeps its previous value, null at first, and the error message is returned to an
     * onPostExecute that does nothing.
     */
    public void getRegId() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(getActivity());
                        Log.i("GCM-null", msg);
                    }
                    regid = gcm.register(PROJECT_NUMBER);
                    msg = "Device registered, registration ID=" + regid;
                    Log.i("GCM", msg);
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

    /**
     * Finishes the host activity after starting the target, so Back does not return to the login
     * screen.
     */
    private void intentMethod(Class to) {
        Intent i = new Intent(getActivity(), to);
        startActivity(i);
        getActivity().finish();
    }

    /**
     * Same as the one-argument version, but adds a boolean extra under the given key, used as
     * "isFromFB".
     */
    private void intentMethod(Class to, String key, Boolean flag) {
        Intent i = new Intent(getActivity(), to);
        i.putExtra("" + key, flag);
        startActivity(i);
        getActivity().finish();
    }




    /**
     * Parsed from the server's active_screen for returning users; null until the first such login
     * on this instance.
     */
    Integer acScreen;
    /**
     * Shows a non-cancelable message whose OK button only closes it.
     */
    private void showAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message)
                .setTitle("Response")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {

                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Fetches the login video's URL and thumbnail from the backend on a worker thread. On
     * ResponseCode "1" it loads the thumbnail into the placeholder and rebuilds the player with
     * the new URI. Any other code or an unparsable reply leaves the current contentUri and player
     * unchanged.
     */
    private class UpdateAsynk extends AsyncTask<Integer, Integer, String> {
        String SetServerString = "";

        @Override
        protected void onPreExecute() {
            Log.i("SplashScreenUpdate", "FWonPreExecute");
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected String doInBackground(Integer... params) {
            String contentAsString = "";
            HttpURLConnection conn = null;
            InputStream is = null;
            try {
                String URL_update = "http://backend.example/app_service/vab_api.php?do=Login_Screen_Video";
                Log.e("URL", URL_update);

                URL url = new URL(URL_update);
                conn = (HttpURLConnection) url.openConnection();

                conn.connect();
                // Sends the request; an error status makes getInputStream throw, and the empty
                // result then fails JSON parsing in onPostExecute.
                conn.getResponseCode();
                is = conn.getInputStream();
                contentAsString = Utils.responseServer(is);
                Log.i("NewLoginFragment", contentAsString);
            } catch (Exception e) {
                Log.e("Exception", String.valueOf(e.getMessage()));
            } finally {
                Utils.closeQuietly(is, conn);
            }
            return contentAsString;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("Response", "Response from server: " + result);
            try {

                JSONObject responsejson = new JSONObject(result);
                if (responsejson.has("ResponseCode") && responsejson.getString("ResponseCode").equalsIgnoreCase("1")) {
                    JSONObject jsonObject = responsejson.getJSONObject("Login");
                    String videoUrl = jsonObject.getString("URL");
                    String thumbURL = jsonObject.getString("Thumb");

                    Log.e("VideoURL", videoUrl);

                    // A black color shows until the thumbnail arrives; the image stays until the
                    // player reports STATE_READY.
                    Picasso.with(getActivity()).load(thumbURL).placeholder(R.color.tv_black).into(img_placeholder);
                    contentUri = Uri.parse(videoUrl);

                    // The old player must be released because contentUri is read only when a
                    // player is constructed; keeping it would keep playing the old address.
                    releasePlayer();
                    preparePlayer(true);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            super.onPostExecute(result);
        }

    }

}
