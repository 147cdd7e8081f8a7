/*
 * Draws a 270-degree gauge: a grey track arc, then an orange arc covering score percent of it,
 * with the score as text in the centre. setScore clamps the value and invalidates the view. onDraw
 * rebuilds the oval from the current size on every pass, so the dial follows resizes.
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
 * The deal score dial of the customer insight: an arc filled to score / 100 with the score in the
 * middle.
 */
public class CrmDashBoardView extends View {
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int score;

    public CrmDashBoardView(Context context) {
        this(context, null);
    }

    public CrmDashBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke is 10 dp converted to pixels by density. The text size uses scaledDensity, so
        // it also follows the user's font scale.
        arcPaint.setStrokeWidth(10 * getResources().getDisplayMetrics().density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setTextSize(28 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * @param score 0..100; values outside are clamped
     */
    public void setScore(int score) {
        // For example, 130 becomes 100 and -5 becomes 0.
        this.score = Math.max(0, Math.min(100, score));
        invalidate();
    }

    public int getScore() {
        return score;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = arcPaint.getStrokeWidth();
        // Leaves a margin of one stroke width on each side so the centred stroke stays inside the
        // view. For example, a 200x160 view with a 20 px stroke gives size 120, left 40 and top
        // 20. A view smaller than two strokes draws nothing.
        float size = Math.min(getWidth(), getHeight()) - stroke * 2;
        if (size <= 0) {
            return;
        }
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        oval.set(left, top, left + size, top + size);
        arcPaint.setColor(Color.parseColor("#EEEEEE"));
        // Starting at 135 degrees clockwise from three o'clock and sweeping 270 leaves a 90-degree
        // gap centred at the bottom.
        canvas.drawArc(oval, 135, 270, false, arcPaint);
        arcPaint.setColor(Color.parseColor("#FF9F4D"));
        // The sweep is proportional to the score; for example, score 60 sweeps 162 degrees. Score
        // 0 draws no orange arc.
        if (score > 0) {
            canvas.drawArc(oval, 135, 270 * score / 100f, false, arcPaint);
        }
        // ascent is negative and descent positive, so subtracting half their sum puts the text's
        // vertical middle on the oval centre.
        float baseline = oval.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(String.valueOf(score), oval.centerX(), baseline, textPaint);
    }
}
