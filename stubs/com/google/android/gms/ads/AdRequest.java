// Stand-in for Google Mobile Ads' AdRequest (play-services-ads), which is not served.
// No request is ever sent, so the test devices it is built with are not kept.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
