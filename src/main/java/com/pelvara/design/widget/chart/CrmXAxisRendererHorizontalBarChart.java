package com.pelvara.design.widget.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.renderer.XAxisRendererHorizontalBarChart;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Side labels of the horizontal bar charts, one per bar (whole x index). The screen decides which
 * labels show and how their text looks; with wrapping on, a label wider than the space beside the
 * bars is broken into two lines.
 */
public abstract class CrmXAxisRendererHorizontalBarChart extends XAxisRendererHorizontalBarChart {

    public CrmXAxisRendererHorizontalBarChart(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans,
                                              BarChart chart) {
        super(viewPortHandler, xAxis, trans, chart);
    }

    /**
     * Whether the label of the bar at this index is drawn.
     */
    public abstract boolean isLabelVisible(int index);

    /**
     * The text drawn for a label, given the axis formatter's text.
     */
    public abstract String formatLabel(String label);

    /**
     * True breaks labels too wide for the space beside the bars into two lines.
     */
    public abstract boolean isLabelWrapEnabled();

    @Override
    protected void drawLabels(Canvas c, float pos, MPPointF anchor) {
        int first = (int) Math.ceil(mXAxis.mAxisMinimum);
        int last = (int) Math.floor(mXAxis.mAxisMaximum);
        boolean wrap = isLabelWrapEnabled();
        float room = Math.max(0f, mViewPortHandler.offsetLeft() - mXAxis.getXOffset());
        for (int index = first; index <= last; index++) {
            if (!isLabelVisible(index)) {
                continue;
            }
            float y = pixelY(index);
            if (!mViewPortHandler.isInBoundsY(y)) {
                continue;
            }
            String label = formatLabel(mXAxis.getValueFormatter().getFormattedValue(index, mXAxis));
            if (label == null) {
                continue;
            }
            if (wrap && room > 0 && mAxisLabelPaint.measureText(label) > room && label.length() > 1) {
                int cut = label.length() / 2;
                Paint.FontMetrics fm = mAxisLabelPaint.getFontMetrics();
                float lineHeight = fm.descent - fm.ascent;
                drawLabel(c, label.substring(0, cut), pos, y - lineHeight / 2f, anchor, 0f);
                drawLabel(c, label.substring(cut), pos, y + lineHeight / 2f, anchor, 0f);
            } else {
                drawLabel(c, label, pos, y, anchor, 0f);
            }
        }
    }
}
