// Stand-in for Google Play services' AppInviteInvitation (play-services-appinvite), which is not served.
// Google's invitation screen can't be had: IntentBuilder builds a plain ACTION_SEND intent with the
// invitation's title as subject and its message and deep link as text, which the code starts for a
// result. The ids of sent invitations come back as a string-array extra of the result, or none.
package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class AppInviteInvitation {
    public static final String EXTRA_INVITATION_IDS = "com.google.android.gms.appinvite.RESULT_INVITATION_IDS";

    private AppInviteInvitation() {
    }

    public static String[] getInvitationIds(int resultCode, Intent data) {
        String[] ids = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            ids = data.getStringArrayExtra(EXTRA_INVITATION_IDS);
        }
        return ids != null ? ids : new String[0];
    }

    public static final class IntentBuilder {
        private final CharSequence title;
        private CharSequence message;
        private Uri deepLink;

        public IntentBuilder(CharSequence title) {
            this.title = title;
        }

        public IntentBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public IntentBuilder setDeepLink(Uri deepLink) {
            this.deepLink = deepLink;
            return this;
        }

        /** A plain text message has no place for an image. */
        public IntentBuilder setCustomImage(Uri customImage) {
            return this;
        }

        /** A plain text message has no button; the deep link is the call to action. */
        public IntentBuilder setCallToActionText(String callToActionText) {
            return this;
        }

        public Intent build() {
            String text = message != null ? message.toString() : "";
            if (deepLink != null) text = text.isEmpty() ? deepLink.toString() : text + " " + deepLink;
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, String.valueOf(title));
            intent.putExtra(Intent.EXTRA_TEXT, text);
            return intent;
        }
    }
}
