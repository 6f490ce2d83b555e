// Stand-in for Google Play services' AppInviteApi (play-services-appinvite), which is not served.
// No invite service exists to deliver invitations, so an activity was opened from one only if
// its intent carries an invitation id (AppInviteReferral); otherwise the result is unsuccessful,
// as for any start that did not come from an invitation.
package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class AppInviteApi {

    AppInviteApi() {
    }

    /** autoLaunchDeepLink is not acted on: there is no deep-link handler in this stand-in. */
    public PendingResult<AppInviteInvitationResult> getInvitation(GoogleApiClient client, Activity activity,
                                                                  boolean autoLaunchDeepLink) {
        final Intent intent = activity.getIntent();
        final boolean invited = intent != null && AppInviteReferral.getInvitationId(intent) != null;
        return new PendingResult<AppInviteInvitationResult>(new AppInviteInvitationResult() {
            @Override
            public Status getStatus() {
                return new Status(invited);
            }

            @Override
            public Intent getInvitationIntent() {
                return invited ? intent : null;
            }
        });
    }
}
