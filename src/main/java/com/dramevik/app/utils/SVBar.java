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
 * Saturation and value of a {@link ColorPicker}'s hue: the left half runs from white to the full
 * colour (saturation 0..1), the right half from the full colour to black (value 1..0).
 */
public class SVBar extends View {

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float density;
    private float thumbRadius;
    /** The thumb's place on the bar, 0..1; the middle is the full colour. */
    private float position = 0.5f;
    private ColorPicker picker;

    public SVBar(Context context) {
        super(context);
        init(context);
    }

    public SVBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SVBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 12 * density;
    }

    void setColorPicker(ColorPicker picker) {
        this.picker = picker;
        invalidate();
    }

    float getSaturation() {
        return position <= 0.5f ? position * 2f : 1f;
    }

    float getValue() {
        return position <= 0.5f ? 1f : 1f - (position - 0.5f) * 2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) (240 * density), widthMeasureSpec),
                resolveSize((int) (2 * thumbRadius + 8 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float hue = picker != null ? picker.getHue() : 0f;
        int full = Color.HSVToColor(new float[]{hue, 1f, 1f});
        float left = thumbRadius;
        float right = getWidth() - thumbRadius;
        float cy = getHeight() / 2f;
        float half = thumbRadius / 2f;

        barPaint.setShader(new LinearGradient(left, 0, right, 0,
                new int[]{Color.WHITE, full, Color.BLACK}, null, Shader.TileMode.CLAMP));
        canvas.drawRect(left, cy - half, right, cy + half, barPaint);

        float x = left + position * (right - left);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(x, cy, thumbRadius, paint);
        paint.setColor(Color.HSVToColor(new float[]{hue, getSaturation(), getValue()}));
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
                position = width > 0 ? Math.min(1f, Math.max(0f, (event.getX() - thumbRadius) / width)) : 0.5f;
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
