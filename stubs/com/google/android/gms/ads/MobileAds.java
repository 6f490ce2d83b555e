// Stand-in for Google Mobile Ads' MobileAds (play-services-ads), which is not served.
// There is no ad service to start, so initialize has nothing to do.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
    }
}
