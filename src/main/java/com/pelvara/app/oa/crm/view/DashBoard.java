/*
 * Draws a sales target gauge: a grey 240 degree track starting at 150 degrees, a blue arc over the
 * achieved share, a red pointer and the share as a rounded percent. The setters store a value and
 * invalidate, and setR also requests a new layout. Each onDraw works out the radius and centre
 * from the current size, so only the paints and the oval are reused between frames.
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
 * The sales target gauge: a 240 degree arc with a pointer at the achieved share of the target
 * (changePer, 0..1; values above 1 pin the pointer at the end) and the share in percent below.
 */
public class DashBoard extends View {
    private static final float START_ANGLE = 150f;
    private static final float SWEEP_ANGLE = 240f;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int backGroundColor = Color.WHITE;
    /** Radius of the arc in pixels; 0 fits the view. */
    private float r;
    /** Pointer length as a share of the radius. */
    private float pointLength1 = 0.8f;
    private float per;

    public DashBoard(Context context) {
        this(context, null);
    }

    public DashBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStrokeWidth(12 * density);
        pointerPaint.setColor(Color.parseColor("#FF6450"));
        pointerPaint.setStrokeWidth(3 * density);
        pointerPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(20 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setBackGroundColor(int color) {
        this.backGroundColor = color;
        invalidate();
    }

    public void setR(float r) {
        this.r = r;
        requestLayout();
        invalidate();
    }

    public void setPointLength1(float pointLength1) {
        this.pointLength1 = pointLength1;
        invalidate();
    }

    /**
     * @param per achieved share of the target, 0.25 for a quarter
     */
    public void changePer(float per) {
        // Negative shares are stored as 0. Values above 1 are kept, so the text can read 130%
        // while the pointer stops at the end.
        this.per = per < 0 ? 0 : per;
        invalidate();
    }

    public float getPer() {
        return per;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(backGroundColor);
        float cx = getWidth() / 2f;
        float stroke = arcPaint.getStrokeWidth();
        // The stroke width is subtracted so the thick, round-capped arc stays inside the view. For
        // example, a 300 px wide view with a 12dp stroke at density 2 gives a radius of 150 - 24 =
        // 126.
        float radius = r > 0 ? r - stroke : Math.min(getWidth(), getHeight()) / 2f - stroke;
        if (radius <= 0) {
            return;
        }
        // The centre sits one stroke plus the radius below the top, so the arc touches the top
        // edge. The gap of the 240 degree arc faces down, where the text is drawn.
        float cy = stroke + radius;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        arcPaint.setColor(Color.parseColor("#EEEEEE"));
        canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE, false, arcPaint);
        // Only the drawing is clamped: a per of 1.3 gives the full 240 degree arc and puts the
        // pointer at 390 degrees, the right-hand end.
        float shown = Math.min(per, 1f);
        arcPaint.setColor(Color.parseColor("#3A8BFF"));
        if (shown > 0) {
            canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE * shown, false, arcPaint);
        }
        double angle = Math.toRadians(START_ANGLE + SWEEP_ANGLE * shown);
        float length = radius * pointLength1;
        // Android angles grow clockwise from the positive x axis with y pointing down, so cos and
        // sin give the tip directly. A per of 0.5 gives 150 + 120 = 270 degrees, which points
        // straight up.
        canvas.drawLine(cx, cy, (float) (cx + length * Math.cos(angle)), (float) (cy + length * Math.sin(angle)), pointerPaint);
        canvas.drawCircle(cx, cy, pointerPaint.getStrokeWidth() * 2, pointerPaint);
        // This uses the unclamped per, so the text can go past 100%. Math.round turns 0.256 * 100
        // into 26.
        canvas.drawText(Math.round(per * 100) + "%", cx, cy + radius * 0.6f, textPaint);
    }
}
