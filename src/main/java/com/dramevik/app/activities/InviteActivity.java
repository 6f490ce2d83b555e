/*
 * Lets the user invite friends through Google App Invites, Facebook App Invites or a WhatsApp
 * share, or skip; each choice is routed through onClick by view id. onCreate initializes the
 * Facebook SDK before inflating the layout, builds an auto-managed GoogleApiClient and asks it for
 * any invitation that opened the app. The Google invite starts with startActivityForResult under
 * REQUEST_INVITE, and its outcome arrives in onActivityResult, while API connection failures reach
 * onConnectionFailed; both report problems through showMessage. Leaving by skip or back records an
 * analytics event, and onDestroy clears the shared Utils.isChallengeInvite flag.
 */
package com.dramevik.app.activities;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bolts.AppLinks;

import com.facebook.FacebookSdk;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.dramevik.app.MyApplication;
import com.dramevik.app.R;
import com.dramevik.app.utils.Utils;

/**
 * Invites friends through Google App Invites, Facebook App Invites and WhatsApp.
 */
public class InviteActivity extends AppCompatActivity implements
        GoogleApiClient.OnConnectionFailedListener,View.OnClickListener {

    private static final String TAG = InviteActivity.class.getSimpleName();

    /**
     * Request code that onActivityResult matches to recognise the result of the Google invite.
     */
    private static final int REQUEST_INVITE = 0;
    String challengerName = "", inviteText1 = "", title = "", inviteText2 = "";
    private GoogleApiClient mGoogleApiClient;
    TextView tv_fb, invite_gmail, tv_wtsapp;
    RelativeLayout invite_skip;
    Intent intent;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Facebook app invite initialize
        FacebookSdk.sdkInitialize(getApplicationContext());

        setContentView(R.layout.activity_invite);

        // The app link target is null when the launching intent carries none; when present it is
        // only logged.
        Uri targetUrl =
                AppLinks.getTargetUrlFromInboundIntent(this, getIntent());
        if (targetUrl != null) {
            Log.i("Activity", "App Link Target URL: " + targetUrl.toString());
        }

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        toolbar.setTitle("INVITE YOUR FRIENDS TO TESTIFY");
        toolbar.setTitleTextColor(Color.WHITE);
        tv_fb = (TextView) findViewById(R.id.invite_fb);
        invite_gmail = (TextView) findViewById(R.id.invite_gmail);
        tv_wtsapp = (TextView) findViewById(R.id.invite_wtsapp);
        invite_skip = (RelativeLayout) findViewById(R.id.invite_skip);

        tv_wtsapp.setOnClickListener(this);
        invite_gmail.setOnClickListener(this);
        tv_fb.setOnClickListener(this);
        invite_skip.setOnClickListener(this);

        // Create an auto-managed GoogleApiClient with access to App Invites.
        intent = getIntent();
        // enableAutoManage ties connect and disconnect to this activity's lifecycle and sends
        // connection failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(AppInvite.API)
                .enableAutoManage(this, this)
                .build();

        boolean autoLaunchDeepLink = true;
        // With autoLaunchDeepLink true the API opens the deep link itself; the callback only reads
        // the link and invitation id when the lookup succeeds.
        AppInvite.AppInviteApi.getInvitation(mGoogleApiClient, this, autoLaunchDeepLink)
                .setResultCallback(
                        new ResultCallback<AppInviteInvitationResult>() {
                            @Override
                            public void onResult(AppInviteInvitationResult result) {

                                if (result.getStatus().isSuccess()) {
                                    // Extract information from the intent
                                    Intent intent = result.getInvitationIntent();
                                    String deepLink = AppInviteReferral.getDeepLink(intent);
                                    String invitationId = AppInviteReferral.getInvitationId(intent);

                                    // Because autoLaunchDeepLink = true we don't have to do anything
                                    // here, but we could set that to false and manually choose
                                    // an Activity to launch to handle the deep link here.
                                }
                            }
                        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.invite_fb:

                MyApplication.getInstance().trackEvent("INVITE", "INVITE Fb", "INVITE Fb");
                String appLinkUrl = "https://fb.me/APP_LINK_ID";
                String previewImageUrl = "http://media-portal.example/app_api/fb_invite.png";
                // When the Facebook invite dialog cannot be shown, the click does nothing beyond
                // the tracking event.
                if (AppInviteDialog.canShow()) {
                    AppInviteContent content = new AppInviteContent.Builder()
                            .setApplinkUrl(appLinkUrl)
                            .setPreviewImageUrl(previewImageUrl)
                            .build();
                    AppInviteDialog.show(this, content);
                }
                break;

            case R.id.invite_gmail:
                onInviteClicked();
                break;

            case R.id.invite_wtsapp:
                MyApplication.getInstance().trackEvent("INVITE", "INVITE Whatsapp", "INVITE Whatsapp");
                try {
                    MyApplication.getInstance().trackEvent("Invite", "WhatsApp",
                            "WhatsApp invite clicked");
                    // setPackage limits the share to WhatsApp. When it is not installed,
                    // startActivity throws ActivityNotFoundException, which is caught below to
                    // show the install hint. Each click sends two tracking events, one before the
                    // try and one inside it.
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.setPackage("com.whatsapp");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://fb.me/APP_LINK_ID Download this amazing app TESTIFY");
                    startActivity(sharingIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Install WhatsApp to share videos.", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.invite_skip:
                MyApplication.getInstance().trackEvent("INVITE", "INVITE", "finish");
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // finish only schedules the close, so the tracking call after it still runs.
        finish();
        MyApplication.getInstance().trackEvent("INVITE", "INVITE", "finish");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        showMessage("Something went wrong");
    }

    private void showMessage(String msg) {
        // The Snackbar is anchored to snackbar_layout, which must exist in the activity_invite
        // layout.
        ViewGroup container = (ViewGroup) findViewById(R.id.snackbar_layout);
        Snackbar.make(container, msg,Snackbar.LENGTH_SHORT).show();
    }

    private void onInviteClicked() {

        // Builds the Google invite with the app title, message, deep link, custom image and button
        // text; the outcome comes back to onActivityResult under REQUEST_INVITE.
        Intent intent = new AppInviteInvitation.IntentBuilder("Testify - Fun Video Community")
                .setMessage("Try out this cool new video app")
                .setDeepLink(Uri.parse("https://fb.me/APP_LINK_ID"))
                .setCustomImage(Uri.parse("http://media-portal.example/app_api/mailer.png"))
                .setCallToActionText("Install!")
                .build();
        startActivityForResult(intent, REQUEST_INVITE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_OK yields the ids of the sent invitations; any other result code, including the
        // user cancelling, shows the failure message.
        if (requestCode == REQUEST_INVITE) {
            if (resultCode == RESULT_OK) {
                String[] ids = AppInviteInvitation.getInvitationIds(resultCode, data);
            } else {
                showMessage("Sending invitations failed");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared flag whenever this screen is destroyed, whichever way the user left
        // it.
        Utils.isChallengeInvite=false;
    }
}
