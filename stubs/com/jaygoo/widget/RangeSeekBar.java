// Stand-in for the range seek bar library's widget: a two-thumb bar drawn and dragged in code.
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws a gray track, a colored span and one or two thumbs, and turns touches into clamped left
 * and right values that it reports to the listener. Unlike the library's widget, which reads its
 * rsb_ attributes from the layout, this stub ignores every XML attribute, so the range and mode
 * come only from setRange and setSeekBarMode.
 */
public class RangeSeekBar extends View {
    public static final int SEEKBAR_MODE_SINGLE = 1;
    public static final int SEEKBAR_MODE_RANGE = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp = getResources().getDisplayMetrics().density;
    private float min = 0, max = 100, left = 0, right = 100;
    private int mode = SEEKBAR_MODE_RANGE;
    private boolean draggingLeft;
    private OnRangeChangedListener listener;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(3 * dp);
    }

    public void setRange(float min, float max) {
        this.min = min;
        this.max = Math.max(min, max);
        setProgress(left, right);
    }

    /** Values are clamped into the range; the listener hears it with isFromUser false. */
    public void setProgress(float leftValue, float rightValue) {
        left = clamp(Math.min(leftValue, rightValue), min, max);
        right = clamp(Math.max(leftValue, rightValue), min, max);
        changed(false);
    }

    public void setSeekBarMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        boolean single = mode == SEEKBAR_MODE_SINGLE;
        float v = valueAt(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                draggingLeft = single || Math.abs(v - left) < Math.abs(v - right) || (left == right && v < left);
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onStartTrackingTouch(this, draggingLeft);
                // the thumb jumps to where the touch went down
            case MotionEvent.ACTION_MOVE:
                if (draggingLeft) left = clamp(v, min, single ? max : right);
                else right = clamp(v, left, max);
                changed(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onStopTrackingTouch(this, draggingLeft);
                break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec), resolveSize((int) (32 * dp), heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        boolean single = mode == SEEKBAR_MODE_SINGLE;
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(xAt(min), y, xAt(max), y, paint);
        paint.setColor(isEnabled() ? 0xFF2196F3 : Color.GRAY);
        canvas.drawLine(xAt(single ? min : left), y, xAt(single ? left : right), y, paint);
        canvas.drawCircle(xAt(left), y, 10 * dp, paint);
        if (!single) canvas.drawCircle(xAt(right), y, 10 * dp, paint);
    }

    private void changed(boolean fromUser) {
        invalidate();
        if (listener != null) listener.onRangeChanged(this, left, right, fromUser);
    }

    private float xAt(float value) {
        return 12 * dp + (max > min ? (value - min) / (max - min) : 0) * trackWidth();
    }

    private float valueAt(float x) {
        return min + (x - 12 * dp) / trackWidth() * (max - min);
    }

    private float trackWidth() {
        return Math.max(1, getWidth() - 24 * dp);
    }

    private static float clamp(float value, float low, float high) {
        return Math.max(low, Math.min(high, value));
    }
}
