/*
 * Tests the invite screen as it is reached from settings. setUp starts the server, opens the main
 * screen on settings through SettingFragmentTest.settings, taps the invite entry and builds
 * InviteActivity from the intent that tap started. Each test taps one invite option, then inspects
 * the started intents, feeds results back with receiveResult and reads the visible texts through
 * shows.
 */
package com.dramevik.app.activities;

import android.app.Activity;
import android.content.Intent;

import com.dramevik.app.AppStart;
import com.dramevik.app.R;
import com.dramevik.app.fragments.SettingFragmentTest;
import com.dramevik.server.AppServer;
import com.google.android.gms.appinvite.AppInviteInvitation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InviteActivityTest {

    AppServer server;
    Activity a;

    @Before
    public void setUp() throws Exception {
        server = AppStart.startServer();
        MainActivity main = SettingFragmentTest.settings("id=1,activeScreen=5");
        main.findViewById(R.id.tv_invite).performClick();
        // Built from the intent the invite tap started, so the screen gets the same extras as on a
        // device.
        a = Robolectric.buildActivity(InviteActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Gathers every text under the decor view into a fresh list and checks for an exact match.
     */
    boolean shows(String text) {
        return AppStart.texts(a.getWindow().getDecorView(), new ArrayList<String>()).contains(text);
    }

    @Test
    public void invitesThroughGoogleFacebookAndWhatsApp() throws Exception {
        a.findViewById(R.id.invite_gmail).performClick();
        // The Google invite is started for a result, so its intent comes from the for-result
        // queue.
        Intent invite = shadowOf(a).getNextStartedActivityForResult().intent;
        // Robolectric records a for-result start in the plain started-activity queue as well;
        // popping it here means the null check after the Facebook tap sees only what that tap
        // starts.
        shadowOf(a).getNextStartedActivity();
        assertEquals("Try out this cool new video app https://fb.me/APP_LINK_ID", invite.getStringExtra(Intent.EXTRA_TEXT));
        // An OK result carrying one invitation id must not bring up the failure text.
        shadowOf(a).receiveResult(invite, Activity.RESULT_OK,
                new Intent().putExtra(AppInviteInvitation.EXTRA_INVITATION_IDS, new String[]{"inv1"}));
        AppStart.run(100);
        assertFalse(shows("Sending invitations failed"));

        // The Facebook SDK (4.42) no longer shows App Invites: the tap opens nothing.
        a.findViewById(R.id.invite_fb).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());

        // The share intent must target WhatsApp's package and carry the link first, then the
        // message.
        a.findViewById(R.id.invite_wtsapp).performClick();
        Intent send = shadowOf(a).getNextStartedActivity();
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("https://fb.me/APP_LINK_ID Download this amazing app TESTIFY", send.getStringExtra(Intent.EXTRA_TEXT));

        // Skip closes the screen.
        a.findViewById(R.id.invite_skip).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void tellsWhenInvitesFailOrWhatsAppIsMissing() throws Exception {
        a.findViewById(R.id.invite_gmail).performClick();
        // A cancelled result with no data must show the failure text.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        AppStart.run(100);
        assertTrue(shows("Sending invitations failed"));

        // With checkActivities(true), a start that no installed activity can handle throws, which
        // is how WhatsApp is made to be missing; the screen must answer with the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        a.findViewById(R.id.invite_wtsapp).performClick();
        assertEquals("Install WhatsApp to share videos.", ShadowToast.getTextOfLatestToast());
    }
}
