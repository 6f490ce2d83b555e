package com.dramevik.app.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * Saturation and value of a {@link ColorPicker}'s hue: the left half runs from white to the full
 * colour (saturation 0..1), the right half from the full colour to black (value 1..0). It starts in
 * the middle, at the full colour.
 */
public class SVBar extends ColorBar {

    public SVBar(Context context, AttributeSet attrs) {
        super(context, attrs, 0.5f);
    }

    float getSaturation() {
        return position <= 0.5f ? position * 2f : 1f;
    }

    float getValue() {
        return position <= 0.5f ? 1f : 1f - (position - 0.5f) * 2f;
    }

    private float hue() {
        return picker != null ? picker.getHue() : 0f;
    }

    @Override
    int[] gradient() {
        return new int[]{Color.WHITE, Color.HSVToColor(new float[]{hue(), 1f, 1f}), Color.BLACK};
    }

    @Override
    int thumbColor() {
        return Color.HSVToColor(new float[]{hue(), getSaturation(), getValue()});
    }
}
