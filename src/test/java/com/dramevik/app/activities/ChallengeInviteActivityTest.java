/*
 * Checks the host's side of a challenge. hana creates one tagged tabledance, opens its detail
 * screen, broadcasts it from the promote dialog, and sends invitations from
 * ChallengeInviteActivity. The broadcast is verified on the server through ivo's notification
 * count. Each invite button is checked by what it starts: nothing for Facebook, an ACTION_SEND for
 * mail, a WhatsApp-targeted intent, and finishing for skip.
 */
package com.dramevik.app.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.dramevik.app.AppStart;
import com.dramevik.app.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.dramevik.app.activities.OpenChallengesDetailActivityTest.openFirstChallenge;
import static com.dramevik.app.activities.OpenChallengesListActivityTest.challenge;
import static com.dramevik.app.activities.OpenChallengesListActivityTest.get;
import static com.dramevik.app.activities.OpenChallengesListActivityTest.texts;
import static com.dramevik.app.activities.OpenChallengesListActivityTest.until;
import static com.dramevik.app.activities.OpenChallengesListActivityTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChallengeInviteActivityTest {

    @Rule
    public final AppStart.Server server = new AppStart.Server();

    @Test
    public void theHostBroadcastsAndInvitesFriendsToTheChallenge() throws Exception {
        // ivo is registered only to receive the broadcast; his notification count is read after
        // it.
        String host = user("hana"), fan = user("ivo");
        // The tabledance hashtag passed here reappears in the invite texts checked below.
        challenge(host, "tabledance", 3);
        AppStart.saveLogin("id=" + host + ",userName=hana,activeScreen=5");
        Activity detail = openFirstChallenge();
        // The detail screen counts as loaded once the host's name is among its texts.
        until(() -> texts(detail).contains("hana"));

        assertEquals(View.VISIBLE, detail.findViewById(R.id.promote).getVisibility());
        detail.findViewById(R.id.promote).performClick();
        // The dialog is taken only once it is showing and holds the broadcast button, so another
        // dialog shown before it is not picked up.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.broadcast) != null);
        Dialog promote = ShadowDialog.getLatestDialog();
        Button broadcast = promote.findViewById(R.id.broadcast);
        broadcast.performClick();
        // The label turning BROADCASTED marks the broadcast as done. Only then is ivo's count
        // read, and it must be exactly 1.
        until(() -> "BROADCASTED".contentEquals(broadcast.getText()));
        assertEquals("BROADCASTED", broadcast.getText().toString());
        assertEquals("1", get("new_v_api.php?do=notification_cart_count&user_id=" + fan).getString("NotificationCount"));

        promote.findViewById(R.id.challenge_invites).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        Activity invite = Robolectric.buildActivity(ChallengeInviteActivity.class, next).setup().get();
        invite.findViewById(R.id.invite_fb).performClick();
        // A tap on invite_fb must start no activity at all.
        assertNull(shadowOf(invite).getNextStartedActivity());
        invite.findViewById(R.id.invite_gmail).performClick();
        // The mail intent's text must begin with the invite sentence, while the WhatsApp text must
        // end with it. Any added words therefore come after it for mail and before it for
        // WhatsApp.
        Intent mail = shadowOf(invite).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT),
                mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("hana invited you to take #tabledance challenge on Testify"));
        invite.findViewById(R.id.invite_wtsapp).performClick();
        Intent whatsapp = shadowOf(invite).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertTrue(whatsapp.getStringExtra(Intent.EXTRA_TEXT).endsWith("hana invited you to take #tabledance challenge on Testify"));
        invite.findViewById(R.id.invite_skip).performClick();
        // Skip closes the invite screen.
        assertTrue(invite.isFinishing());
    }
}
