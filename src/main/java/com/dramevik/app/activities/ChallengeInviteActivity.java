/*
 * Invite screen for a challenge: builds an invite message from intent extras and sends it through
 * a Facebook app invite, WhatsApp or Google App Invites. onCreate reads the extras, wires the
 * buttons and builds a GoogleApiClient that is also used to check whether the screen was opened
 * from an App Invite. Each button is handled in onClick, and the Google result returns through
 * onActivityResult. onDestroy resets the shared Utils.isChallengeInvite flag.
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

public class ChallengeInviteActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener, View.OnClickListener {


    private static final String TAG = ChallengeInviteActivity.class.getSimpleName();
    /**
     * Matched in onActivityResult to recognise the Google App Invite result.
     */
    private static final int REQUEST_INVITE = 0;
    TextView tv_fb, invite_gmail, tv_wtsapp;
    private GoogleApiClient mGoogleApiClient;
    private Toolbar toolbar;
    RelativeLayout invite_skip;
    Intent intent;
    /**
     * getStringExtra returns null for a missing extra and replaces these "" defaults, and null is
     * concatenated into messages as the text "null".
     */
    String challengerName = "";
    String inviteText1 = "";
    String title = "";
    String inviteText2 = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Facebook SDK must be initialized before AppInviteDialog is used below.
        FacebookSdk.sdkInitialize(getApplicationContext());


        setContentView(R.layout.activity_challenge_invite);

        // This call replaces the layout set just before it, so all views below come from
        // activity_invite.
        setContentView(R.layout.activity_invite);

        // The App Link target from the launching intent is only logged.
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

        intent = getIntent();

        challengerName = intent.getStringExtra("challengerName");
        inviteText1 = intent.getStringExtra("inviteText1");
        title = intent.getStringExtra("challengeTitle");
        inviteText2 = intent.getStringExtra("inviteText2");

        // enableAutoManage ties the client to this activity's lifecycle, connecting and
        // disconnecting it automatically and sending unresolved connection errors to
        // onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(AppInvite.API)
                .enableAutoManage(this, this)
                .build();

        // Check for App Invite invitations and launch deep-link activity if possible.
        boolean autoLaunchDeepLink = true;
        // With autoLaunchDeepLink true, an invitation that opened the app has its deep link
        // launched automatically; the referral data read in the callback is not kept.
        AppInvite.AppInviteApi.getInvitation(mGoogleApiClient, this, autoLaunchDeepLink)
                .setResultCallback(
                        new ResultCallback<AppInviteInvitationResult>() {
                            @Override
                            public void onResult(AppInviteInvitationResult result) {
                                if (result.getStatus().isSuccess()) {
                                    // Extract information from the intent
                                    Intent intent = result.getInvitationIntent();
                                    AppInviteReferral.getDeepLink(intent);
                                    AppInviteReferral.getInvitationId(intent);


                                }
                            }
                        });

    }

    @Override
    public void onClick(View view) {


        switch (view.getId()) {

            case R.id.invite_fb:

                MyApplication.getInstance().trackEvent("INVITE", "INVITE Fb", "INVITE Fb");
                String appLinkUrl, previewImageUrl;

                appLinkUrl = "https://fb.me/YOUR_APP_LINK_ID";


                previewImageUrl = "http://app-backend.example/api/fb_invite.png";


                // If the dialog cannot be shown, the tap does nothing beyond the tracking event.
                if (AppInviteDialog.canShow()) {

                    AppInviteContent content = new AppInviteContent.Builder()

                            .setApplinkUrl(appLinkUrl)

                            .setPreviewImageUrl(previewImageUrl)

                            .build();

                    AppInviteDialog.show(this, content);


                }

                break;


            // The event is tracked twice for this button, once in each category.
            case R.id.invite_wtsapp:

                MyApplication.getInstance().trackEvent("INVITE", "INVITE Whatsapp", "INVITE Whatsapp");
                try {
                    MyApplication.getInstance().trackEvent("Invite", "WhatsApp", "WhatsApp invite clicked");
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    // Restricting the intent to the WhatsApp package makes startActivity throw
                    // when WhatsApp is missing, which the catch turns into a toast.
                    sharingIntent.setPackage("com.whatsapp");
                    // Message layout: link, two spaces, challenger name, first text, the title
                    // after a "#", then the second text.
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://fb.me/YOUR_APP_LINK_ID" + "  " + challengerName + " " + inviteText1 + " #" + title + " " + inviteText2);
                    startActivity(sharingIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Install WhatsApp to share videos.", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.invite_gmail:
                onInviteClicked();
                break;

            case R.id.invite_skip:
                MyApplication.getInstance().trackEvent("INVITE", "INVITE", "finish");
                finish();


                break;

        }

    }


    @Override
    public void onBackPressed() {

        finish();
        MyApplication.getInstance().trackEvent("INVITE", "INVITE", "finish");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // An unresolvable error has occurred and a connection to Google APIs
        // could not be established.
        showMessage("Something went wrong");
    }

    /**
     * Needs a view with id snackbar_layout in the current layout to anchor the snackbar.
     */
    private void showMessage(String msg) {
        ViewGroup container = (ViewGroup) findViewById(R.id.snackbar_layout);
        Snackbar.make(container, msg, Snackbar.LENGTH_SHORT).show();
    }

    private void onInviteClicked() {
        // Uses the same message as the WhatsApp share, without the leading link, which is passed
        // separately as the deep link.
        Intent intent = new AppInviteInvitation.IntentBuilder("Testify - video editor and sharing app")
                .setMessage(challengerName + " " + inviteText1 + " #" + title + " " + inviteText2)
                .setDeepLink(Uri.parse("https://fb.me/YOUR_APP_LINK_ID"))
                .setCustomImage(Uri.parse("http://app-backend.example/api/mailer.png"))
                .setCallToActionText("Install!")
                .build();
        startActivityForResult(intent, REQUEST_INVITE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_INVITE) {
            // Any result other than RESULT_OK, including the user cancelling, shows the failure
            // message.
            if (resultCode == RESULT_OK) {
                // Get the invitation IDs of all sent messages
                String[] ids = AppInviteInvitation.getInvitationIds(resultCode, data);
                for (String id : ids) {
                }
            } else {
                // Sending failed or it was canceled, show failure message to the user
                showMessage("Sending invitations failed");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared flag when this screen is destroyed, whichever way it was closed.
        Utils.isChallengeInvite = false;
    }
}
