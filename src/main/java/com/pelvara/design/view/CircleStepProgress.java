/*
 * Draws a ring split into max equal arcs, with the first progress arcs in one paint and the rest
 * in another. The setters clamp both counts so that max ≥ 1 and 0 ≤ progress ≤ max, and each
 * setter calls invalidate. onDraw rebuilds the ring's bounds from the current size and padding on
 * every pass, so a resize needs no extra work.
 */
package com.pelvara.design.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A ring cut into max steps, the first progress of them coloured: how far along its stages a
 * thing stands.
 */
public class CircleStepProgress extends View {

    /** The gap between two steps, in degrees. */
    private static final float GAP_DEGREES = 4f;

    /**
     * Starts at 1 and never drops below it, so the 360 / max division in onDraw cannot divide by
     * zero.
     */
    private int max = 1;
    private int progress;
    private final Paint donePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint todoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CircleStepProgress(Context context) {
        this(context, null);
    }

    public CircleStepProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleStepProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both rings get the same 6 dp stroke, but onDraw insets the oval by half of the done
        // stroke only.
        float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        donePaint.setStyle(Paint.Style.STROKE);
        donePaint.setStrokeWidth(stroke);
        donePaint.setColor(0xFFFFAA00);
        todoPaint.setStyle(Paint.Style.STROKE);
        todoPaint.setStrokeWidth(stroke);
        todoPaint.setColor(0xFFEEEEEE);
    }

    /** @param max the number of steps; at least 1 */
    public void setMax(int max) {
        this.max = Math.max(1, max);
        // Lowering max also pulls progress down to it, so onDraw never colours more arcs than
        // exist.
        if (progress > this.max) {
            progress = this.max;
        }
        invalidate();
    }

    public int getMax() {
        return max;
    }

    /** @param progress the number of steps done, 0 to max */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgressColor(int color) {
        donePaint.setColor(color);
        invalidate();
    }

    public void setBackgroundRingColor(int color) {
        todoPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 80 dp is only the wished size: resolveSize gives way to an exact spec and is capped by
        // an at-most spec.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = donePaint.getStrokeWidth() / 2f;
        float side = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // Centres the largest square that fits inside the padding, so a non-square view still
        // draws a round ring.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - side) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - side) / 2f;
        oval.set(left + half, top + half, left + side - half, top + side - half);
        // Example with max 4: sweep is 90 and gap is 4, so the arcs start at -88, 2, 92 and 182
        // degrees and each spans 86. -90 is twelve o'clock, and angles grow clockwise. A single
        // step gets no gap, so it closes into a full circle.
        float gap = max > 1 ? GAP_DEGREES : 0;
        float sweep = 360f / max;
        for (int i = 0; i < max; i++) {
            float start = -90f + i * sweep + gap / 2f;
            canvas.drawArc(oval, start, sweep - gap, false, i < progress ? donePaint : todoPaint);
        }
    }
}
