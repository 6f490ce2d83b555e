package com.dramevik.app.vtool;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The same player view as {@link ScalableVideoView}, scaled to cover the whole view
 * (CENTER_CROP), as the sticker screen's video fills its frame.
 */
public class ScalableVideoView2 extends ScalableVideoView {

    public ScalableVideoView2(Context context) {
        super(context);
        scalableType = ScalableType.CENTER_CROP;
    }

    public ScalableVideoView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        scalableType = ScalableType.CENTER_CROP;
    }

    public ScalableVideoView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scalableType = ScalableType.CENTER_CROP;
    }
}
