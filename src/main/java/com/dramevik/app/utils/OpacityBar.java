package com.dramevik.app.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * Opacity of a {@link ColorPicker}'s colour: from transparent at the left to opaque at the right;
 * it starts opaque.
 */
public class OpacityBar extends ColorBar {

    public OpacityBar(Context context, AttributeSet attrs) {
        super(context, attrs, 1f);
    }

    /** The alpha, 0..255. */
    int getOpacity() {
        return Math.round(position * 255f);
    }

    private int rgb() {
        return (picker != null ? picker.getColor() : Color.RED) & 0x00FFFFFF;
    }

    @Override
    int[] gradient() {
        return new int[]{rgb(), 0xFF000000 | rgb()};
    }

    @Override
    int thumbColor() {
        return (getOpacity() << 24) | rgb();
    }
}
