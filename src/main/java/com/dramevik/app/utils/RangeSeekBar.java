/*
 * Subclasses the vtool RangeSeekBar to offer a listener type whose callback names this class, and
 * adapts that listener onto the parent's own.
 */
package com.dramevik.app.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The two-thumb seek bar of vtool, under the name AudioTrimActivity uses, with its own listener type.
 */
public class RangeSeekBar<T extends Number> extends com.dramevik.app.vtool.RangeSeekBar<T> {

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRangeSeekBarChangeListener(final OnRangeSeekBarChangeListener<T> listener) {
        super.setOnRangeSeekBarChangeListener(new com.dramevik.app.vtool.RangeSeekBar.OnRangeSeekBarChangeListener<T>() {
            @Override
            public void onRangeSeekBarValuesChanged(com.dramevik.app.vtool.RangeSeekBar<?> bar, T minValue, T maxValue) {
                // Passes this instance rather than the parent-typed bar argument, so the callback
                // receives the subclass type it declares.
                listener.onRangeSeekBarValuesChanged(RangeSeekBar.this, minValue, maxValue);
            }
        });
    }
}
