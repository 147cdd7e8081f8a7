/*
 * Draws a pill-shaped track across the whole view, then, from the left edge, a filled bar whose
 * width is currentCount / maxCount of the view width, clamped to 0..1. Each setter stores its
 * value and invalidates the view. The clamping happens only when drawing, so the getters return
 * the raw values.
 */
package com.pelvara.app.oa.crm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal bar filled in proportion to currentCount / maxCount.
 */
public class CrmProgressView extends View {
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * With the default of 100, currentCount reads as a percent until setMaxCount changes it.
     */
    private float maxCount = 100f;
    private float currentCount;

    public CrmProgressView(Context context) {
        this(context, null);
    }

    public CrmProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundPaint.setColor(Color.parseColor("#EEEEEE"));
        progressPaint.setColor(Color.parseColor("#3A8BFF"));
    }

    public void setMaxCount(float maxCount) {
        this.maxCount = maxCount;
        invalidate();
    }

    public float getMaxCount() {
        return maxCount;
    }

    public void setCurrentCount(float currentCount) {
        this.currentCount = currentCount;
        invalidate();
    }

    public float getCurrentCount() {
        return currentCount;
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        // A radius of half the height makes both ends of the track and the bar semicircles.
        float radius = height / 2;
        rect.set(0, 0, width, height);
        canvas.drawRoundRect(rect, radius, radius, backgroundPaint);
        // A zero or negative maxCount gives ratio 0 instead of dividing by it. For example, 30 of
        // 120 gives 0.25, and 150 of 120 clamps to 1.
        float ratio = maxCount <= 0 ? 0 : Math.max(0f, Math.min(1f, currentCount / maxCount));
        // At ratio 0 only the track is drawn.
        if (ratio > 0) {
            // The same rect is reused for the bar instead of allocating a new one on each draw.
            rect.set(0, 0, width * ratio, height);
            canvas.drawRoundRect(rect, radius, radius, progressPaint);
        }
    }
}
