package com.dramevik.app.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/** A TextView in the app font, the asset "mon_reg.ttf" that Utils.appfont also sets. */
public class MulliTextView extends TextView {

    public MulliTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "mon_reg.ttf"));
    }
}
