package com.pelvara.design.widget.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A thin divider drawn under a chart's header with a small upward arrow that points at the
 * selected column of the chart below. The charts move the arrow through updateIndicator with the
 * pixel x of the selection in chart coordinates; setOffset shifts that x by the chart's left
 * margin relative to this view.
 */
public class TopIndicatorDivider extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int lineColor = 0xFFE6E6E6;
    private float lineWidth;
    private float arrowWidth;
    private float arrowHeight;
    /**
     * Pixel x of the selection as the chart reports it, or -1 before the first report.
     */
    private float indicatorX = -1f;
    private float offset = 0f;
    private boolean arrowFromCenter = false;

    public TopIndicatorDivider(Context context) {
        this(context, null);
    }

    public TopIndicatorDivider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopIndicatorDivider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        lineWidth = dp(1f);
        arrowWidth = dp(12f);
        arrowHeight = dp(6f);
        paint.setStyle(Paint.Style.STROKE);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Moves the arrow to the given chart x. Redraws at once.
     */
    public void updateIndicator(float x) {
        if (indicatorX == x) {
            return;
        }
        indicatorX = x;
        invalidate();
    }

    public float getIndicatorX() {
        return indicatorX;
    }

    /**
     * With true, the arrow sits at the horizontal centre until the first updateIndicator call;
     * otherwise no arrow shows before then.
     */
    public void drawArrowFromCenter(boolean fromCenter) {
        arrowFromCenter = fromCenter;
        invalidate();
    }

    /**
     * Pixels added to every reported x, for a chart that starts further right than this view.
     */
    public void setOffset(float offset) {
        this.offset = offset;
        invalidate();
    }

    public void setLineColor(int color) {
        lineColor = color;
        invalidate();
    }

    /**
     * The arrow's x in this view, or -1 when no arrow is drawn.
     */
    public float getArrowX() {
        if (indicatorX >= 0) {
            return indicatorX + offset;
        }
        return arrowFromCenter ? getWidth() / 2f : -1f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int minHeight = (int) Math.ceil(arrowHeight + lineWidth) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(minHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float y = getHeight() - getPaddingBottom() - lineWidth / 2f;
        paint.setColor(lineColor);
        paint.setStrokeWidth(lineWidth);
        path.reset();
        path.moveTo(0, y);
        float x = getArrowX();
        if (x >= 0) {
            // keep the whole arrow inside the view
            float half = arrowWidth / 2f;
            x = Math.max(half, Math.min(width - half, x));
            path.lineTo(x - half, y);
            path.lineTo(x, y - arrowHeight);
            path.lineTo(x + half, y);
        }
        path.lineTo(width, y);
        canvas.drawPath(path, paint);
    }
}
