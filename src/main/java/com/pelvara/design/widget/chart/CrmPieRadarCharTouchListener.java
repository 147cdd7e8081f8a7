package com.pelvara.design.widget.chart;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Touch handling for a pie that the user turns by hand: dragging rotates the pie (when its
 * rotation is enabled) and reports each new angle; lifting the finger after a drag reports the end
 * of the rotation, so the screen can snap the slice at the top into place. A tap without a drag
 * selects the slice under the finger, as the chart itself would.
 */
public class CrmPieRadarCharTouchListener implements View.OnTouchListener {

    public interface OnRotationListener {
        /**
         * The pie was turned; angle is its new rotation angle in degrees.
         */
        void onRotation(float angle);

        /**
         * The finger left the pie after turning it.
         */
        void onRotationEnd();
    }

    private final PieChart chart;
    private OnRotationListener listener;
    private float startAngle;
    private float downX;
    private float downY;
    private boolean rotating;
    private boolean moved;

    public CrmPieRadarCharTouchListener(PieChart chart) {
        this.chart = chart;
    }

    public void setOnRotationListener(OnRotationListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!chart.isTouchEnabled() || chart.getData() == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                rotating = false;
                moved = false;
                // angle of the finger relative to the pie's current rotation
                startAngle = chart.getAngleForPoint(x, y) - chart.getRawRotationAngle();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!rotating && Math.hypot(x - downX, y - downY)
                        > ViewConfiguration.get(chart.getContext()).getScaledTouchSlop()) {
                    moved = true;
                    rotating = chart.isRotationEnabled();
                }
                if (rotating) {
                    if (chart.getParent() != null) {
                        chart.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    chart.setRotationAngle(chart.getAngleForPoint(x, y) - startAngle);
                    if (listener != null) {
                        listener.onRotation(chart.getRotationAngle());
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (rotating) {
                    rotating = false;
                    if (listener != null) {
                        listener.onRotationEnd();
                    }
                } else if (!moved && chart.isHighlightPerTapEnabled()) {
                    Highlight h = chart.getHighlightByTouchPoint(x, y);
                    chart.highlightValue(h, true);
                    chart.performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (rotating) {
                    rotating = false;
                    if (listener != null) {
                        listener.onRotationEnd();
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
