// Stand-in for Google Play services' AppInviteInvitationResult (play-services-appinvite), which is not served.
package com.google.android.gms.appinvite;

import android.content.Intent;

import com.google.android.gms.common.api.Status;

public interface AppInviteInvitationResult {
    Status getStatus();

    Intent getInvitationIntent();
}
