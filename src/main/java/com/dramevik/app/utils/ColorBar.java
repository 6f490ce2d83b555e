/*
 * Shared base for the picker's bars. It keeps the thumb position as a fraction 0..1, maps it to
 * and from pixels, and leaves the colours to subclasses through gradient() and thumbColor(). A
 * touch moves the thumb and then calls the linked picker's colorChanged(), which redraws the
 * picker and each joined bar and notifies its listener. setColorPicker must have been called, as
 * ColorPicker's add methods do, before the bar shows the picker's colours.
 */
package com.dramevik.app.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with one thumb that sets a part of a {@link ColorPicker}'s colour: it draws its gradient
 * and a thumb in the colour it gives, and tells the picker when the thumb moves.
 */
abstract class ColorBar extends View {

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final float thumbRadius;
    /**
     * Sets the initial thumb position, and is also the position used when the bar has no width to
     * map a touch onto.
     */
    private final float start;
    /** The thumb's place on the bar, 0..1. */
    float position;
    ColorPicker picker;

    ColorBar(Context context, AttributeSet attrs, float start) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 12 * density;
        this.start = start;
        position = start;
    }

    void setColorPicker(ColorPicker picker) {
        this.picker = picker;
        // Redraws here because the gradient and thumb colour are computed from the picker.
        invalidate();
    }

    /** The colours along the bar, left to right. */
    abstract int[] gradient();

    /** The colour the thumb's place gives. */
    abstract int thumbColor();

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 240 dp of width and a height of one thumb diameter plus 8 dp. At density 2 that
        // is 480 by 64 px, unless the specs say otherwise.
        setMeasuredDimension(resolveSize((int) (240 * density), widthMeasureSpec),
                resolveSize((int) (2 * thumbRadius + 8 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = thumbRadius;
        // The track is inset by one thumb radius at each end, so a thumb at 0 or at 1 stays fully
        // inside the view.
        float right = getWidth() - thumbRadius;
        float cy = getHeight() / 2f;
        float half = thumbRadius / 2f;

        // A new shader is built on every draw because the gradient's colours change with the
        // picker's state.
        barPaint.setShader(new LinearGradient(left, 0, right, 0, gradient(), null, Shader.TileMode.CLAMP));
        canvas.drawRect(left, cy - half, right, cy + half, barPaint);

        float x = left + position * (right - left);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(x, cy, thumbRadius, paint);
        paint.setColor(thumbColor());
        canvas.drawCircle(x, cy, thumbRadius * 0.7f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // fall through
            case MotionEvent.ACTION_MOVE:
                float width = getWidth() - 2 * thumbRadius;
                // Maps the touch into the inset track and clamps it. With a width of 480 and a
                // thumbRadius of 24, the track is 432 wide, so x 264 gives (264 - 24) / 432 ≈
                // 0.56.
                position = width > 0 ? Math.min(1f, Math.max(0f, (event.getX() - thumbRadius) / width)) : start;
                invalidate();
                if (picker != null) {
                    picker.colorChanged();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                return true;
        }
        return super.onTouchEvent(event);
    }
}
