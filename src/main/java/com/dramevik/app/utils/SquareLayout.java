package com.dramevik.app.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.dramevik.app.vtool.SquareRelativeLayout;

/** The square layout of vtool under the name VideoPosting's layout uses. */
public class SquareLayout extends SquareRelativeLayout {

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
