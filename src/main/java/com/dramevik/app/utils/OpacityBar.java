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
 * Opacity of a {@link ColorPicker}'s colour: from transparent at the left to opaque at the right.
 */
public class OpacityBar extends View {

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float density;
    private float thumbRadius;
    /** The thumb's place on the bar, 0..1; it starts opaque. */
    private float position = 1f;
    private ColorPicker picker;

    public OpacityBar(Context context) {
        super(context);
        init(context);
    }

    public OpacityBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OpacityBar(Context context, AttributeSet attrs, int defStyle) {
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

    /** The alpha, 0..255. */
    int getOpacity() {
        return Math.round(position * 255f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) (240 * density), widthMeasureSpec),
                resolveSize((int) (2 * thumbRadius + 8 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int rgb = (picker != null ? picker.getColor() : Color.RED) & 0x00FFFFFF;
        float left = thumbRadius;
        float right = getWidth() - thumbRadius;
        float cy = getHeight() / 2f;
        float half = thumbRadius / 2f;

        barPaint.setShader(new LinearGradient(left, 0, right, 0,
                rgb, 0xFF000000 | rgb, Shader.TileMode.CLAMP));
        canvas.drawRect(left, cy - half, right, cy + half, barPaint);

        float x = left + position * (right - left);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(x, cy, thumbRadius, paint);
        paint.setColor((getOpacity() << 24) | rgb);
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
                position = width > 0 ? Math.min(1f, Math.max(0f, (event.getX() - thumbRadius) / width)) : 1f;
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
