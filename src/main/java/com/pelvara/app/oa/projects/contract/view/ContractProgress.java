/*
 * Everything is painted in onDraw from three paints set up once in the constructor; the setters
 * change the state and call invalidate so the next frame shows it. Track and arc share a 4dp
 * stroke, so the ring keeps one width.
 */
package com.pelvara.app.oa.projects.contract.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A square progress ring for a contract's received or invoiced share: a grey track, an arc of the
 * outer colour for the percentage (0-100, clamped) and the percentage in the middle.
 */
public class ContractProgress extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    /**
     * 0 means no fixed size, and the ring then follows the view's own width and height.
     */
    private int layoutWH;

    public ContractProgress(Context context) {
        this(context, null);
    }

    public ContractProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContractProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(4 * density);
        trackPaint.setColor(Color.parseColor("#EEEEEE"));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(4 * density);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.parseColor("#3CC07A"));
        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * density);
    }

    /** Width and height of the ring in pixels. */
    public void setLayoutWH(int layoutWH) {
        this.layoutWH = layoutWH;
        invalidate();
    }

    public void setProgress(int progress) {
        // Out-of-range values are clamped: 130 draws as 100 and -5 as 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setCircleOutColor(int color) {
        arcPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With layoutWH 200 and a 150 by 180 view the ring is 150; before the view is measured its
        // width and height are 0 and layoutWH alone is used.
        int size = layoutWH > 0 ? Math.min(layoutWH, Math.min(getWidth(), getHeight()) > 0 ? Math.min(getWidth(), getHeight()) : layoutWH)
                : Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        float stroke = arcPaint.getStrokeWidth();
        // The oval is inset by half the stroke so the stroke is not clipped at the edges.
        oval.set(stroke / 2, stroke / 2, size - stroke / 2, size - stroke / 2);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        // Starts at the top (-90 degrees) and sweeps clockwise: 25 percent sweeps 90 degrees.
        canvas.drawArc(oval, -90, 360f * progress / 100f, false, arcPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Moving the baseline down by half of ascent plus descent centres the text vertically in
        // the ring.
        canvas.drawText(progress + "%", size / 2f, size / 2f - (fm.ascent + fm.descent) / 2, textPaint);
    }
}
