/*
 * Draws a grey full circle as a track, a coloured arc over it that starts at twelve o'clock, and a
 * centred label. Two modes share onDraw. In percentage mode, setProgress stores a clamped value
 * and initProgress animates shownProgress from 0 up to it. In count mode, setCurProgress shows a
 * number with the ring full. setProgress neither redraws nor changes shownProgress, so
 * initProgress must follow it before the new value appears.
 */
package com.pelvara.app.oa.projects.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring showing either a percentage (setProgress then initProgress, which animates the arc up to
 * it) or a plain count in its middle (setCurProgress).
 */
public class CircleProgressView extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * The target percentage; onDraw paints shownProgress, and only initProgress copies this value
     * into it.
     */
    private int progress;
    private int shownProgress;
    /**
     * Picks the mode: setCurProgress sets it and setProgress clears it.
     */
    private boolean showCount;
    private int count;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(5 * density);
        trackPaint.setColor(Color.parseColor("#EEEEEE"));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(5 * density);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.parseColor("#3CC07A"));
        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16 * density);
    }

    /** Percentage the ring fills, 0-100 (values outside are clamped). */
    public void setProgress(int progress) {
        // Clamped to 0..100, so 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        this.showCount = false;
    }

    public int getProgress() {
        return progress;
    }

    /** Shows a plain count in the middle, with the ring full. */
    public void setCurProgress(int count) {
        this.count = count;
        this.showCount = true;
        invalidate();
    }

    /** Animates the arc from 0 up to the progress set. */
    public void initProgress() {
        // Each animation frame writes the animated value into shownProgress and redraws, so the
        // arc and the percent label climb together over 600 ms.
        ValueAnimator animator = ValueAnimator.ofInt(0, progress);
        animator.setDuration(600);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                shownProgress = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });
        shownProgress = progress;
        animator.start();
    }

    public void setCircleColor(int color) {
        arcPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring fits the shorter side and is centred along the longer one. For a 200x300 px
        // view with a 10 px stroke, size is 200, top is 50 and the oval is (5, 55, 195, 245),
        // inset by half the stroke so the line isn't clipped at the edges.
        int size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        float stroke = arcPaint.getStrokeWidth();
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        oval.set(left + stroke / 2, top + stroke / 2, left + size - stroke / 2, top + size - stroke / 2);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        // The arc sweeps clockwise from -90 degrees, the top. 25 percent gives 90 degrees, and
        // count mode always gives a full 360.
        float sweep = showCount ? 360 : 360f * shownProgress / 100f;
        canvas.drawArc(oval, -90, sweep, false, arcPaint);
        String text = showCount ? String.valueOf(count) : shownProgress + "%";
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Ascent is negative, so subtracting half of ascent plus descent moves the baseline down
        // until the text's height is centred on the view's middle.
        canvas.drawText(text, getWidth() / 2f, getHeight() / 2f - (fm.ascent + fm.descent) / 2, textPaint);
    }
}
