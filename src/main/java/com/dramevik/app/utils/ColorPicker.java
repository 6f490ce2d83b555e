/*
 * Draws a hue ring with a pointer and a centre disc in the current colour, and turns touches on
 * the ring into a hue angle in degrees. getColor() builds the full colour on demand from that hue
 * and from the saturation, value and alpha read from the joined SVBar and OpacityBar. Any change,
 * whether from the ring or from a bar, goes through colorChanged(). That method redraws this view
 * and both bars, then reports the ARGB colour to the listener.
 */
package com.dramevik.app.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A hue wheel: a ring of all hues with a pointer on the chosen one and the resulting colour in
 * the middle. An {@link SVBar} adds saturation and value, an {@link OpacityBar} adds alpha.
 */
public class ColorPicker extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    /**
     * The first and last stops are the same colour, so the sweep closes without a seam at three
     * o'clock.
     */
    private static final int[] HUES = {0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF,
            0xFF0000FF, 0xFFFF00FF, 0xFFFF0000};

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float density;
    /**
     * Holds degrees in [0, 360); only setHue changes it after construction.
     */
    private float hue = 0f;
    /**
     * True while a gesture that began on the ring is in progress; moves from any other gesture are
     * ignored.
     */
    private boolean tracking;
    private SVBar svBar;
    private OpacityBar opacityBar;
    private OnColorChangedListener listener;

    public ColorPicker(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public ColorPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void addSVBar(SVBar bar) {
        svBar = bar;
        // Links both ways: the bar reads the hue from here and calls colorChanged() when its thumb
        // moves.
        bar.setColorPicker(this);
    }

    public void addOpacityBar(OpacityBar bar) {
        opacityBar = bar;
        bar.setColorPicker(this);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    float getHue() {
        return hue;
    }

    /** The hue of the wheel with the saturation, value and opacity of the joined bars. */
    public int getColor() {
        // Without a bar, the missing parts default to full saturation, full value and opaque
        // alpha.
        float s = svBar != null ? svBar.getSaturation() : 1f;
        float v = svBar != null ? svBar.getValue() : 1f;
        int alpha = opacityBar != null ? opacityBar.getOpacity() : 255;
        return Color.HSVToColor(alpha, new float[]{hue, s, v});
    }

    /** Called when the hue or a joined bar changed. */
    void colorChanged() {
        invalidate();
        if (svBar != null) {
            // The bars are invalidated because their gradients and thumb colours depend on this
            // picker's hue and colour.
            svBar.invalidate();
        }
        if (opacityBar != null) {
            opacityBar.invalidate();
        }
        if (listener != null) {
            listener.onColorChanged(getColor());
        }
    }

    private float ringWidth() {
        // The ring stroke is 12% of the shorter side, and its centre line sits one ring width in
        // from the edge. For a 440 px view, the width is 52.8 and the radius 167.2, so the stroke
        // spans 140.8 to 193.6.
        return Math.min(getWidth(), getHeight()) * 0.12f;
    }

    private float ringRadius() {
        return Math.min(getWidth(), getHeight()) / 2f - ringWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (220 * density);
        int width = resolveSize(size, widthMeasureSpec);
        int height = resolveSize(size, heightMeasureSpec);
        // The view is made square, using the smaller of the two resolved sides.
        int side = Math.min(width, height);
        setMeasuredDimension(side, side);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient is centred on the view, so it must be rebuilt whenever the size changes.
        ringPaint.setShader(new SweepGradient(w / 2f, h / 2f, HUES, null));
        ringPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = ringRadius();
        float width = ringWidth();

        ringPaint.setStrokeWidth(width);
        canvas.drawCircle(cx, cy, radius, ringPaint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getColor());
        // The centre disc ends half a ring width inside the ring's inner edge, which leaves a gap
        // between them.
        canvas.drawCircle(cx, cy, radius - width, paint);

        double angle = Math.toRadians(hue);
        // The pointer sits on the ring's centre line at the hue angle, measured clockwise from
        // three o'clock as in setHue.
        float px = cx + (float) (radius * Math.cos(angle));
        float py = cy + (float) (radius * Math.sin(angle));
        paint.setColor(Color.WHITE);
        canvas.drawCircle(px, py, width * 0.7f, paint);
        paint.setColor(Color.HSVToColor(new float[]{hue, 1f, 1f}));
        canvas.drawCircle(px, py, width * 0.5f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - getWidth() / 2f;
        float dy = event.getY() - getHeight() / 2f;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the ring moves the hue; the middle shows the colour.
                float distance = (float) Math.hypot(dx, dy);
                // The hit band is radius ± one full ring width, twice the drawn stroke, so touches
                // just off the ring still count.
                tracking = distance >= ringRadius() - ringWidth() && distance <= ringRadius() + ringWidth();
                if (!tracking) {
                    // Returning false on DOWN means this view receives no further events from that
                    // gesture.
                    return false;
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                setHue(dx, dy);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (tracking) {
                    setHue(dx, dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void setHue(float dx, float dy) {
        // The sweep gradient runs clockwise from three o'clock, as does atan2 with y pointing down.
        float degrees = (float) Math.toDegrees(Math.atan2(dy, dx));
        // atan2 gives -180..180; adding 360 and taking the remainder maps it into 0..360, so -90
        // becomes 270.
        hue = (degrees + 360f) % 360f;
        colorChanged();
    }
}
