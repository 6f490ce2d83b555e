// Stand-in for Google Mobile Ads' banner AdView (play-services-ads), which is not served.
// A layout can hold it, but no ad is ever shown: it stays an empty frame (no size under
// wrap_content), and loadAd has nothing to fetch.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
