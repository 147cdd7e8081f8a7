package com.pelvara.design.widget.chart;

import android.graphics.Canvas;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * X axis of the statistics charts whose x values are list indexes (months, weeks, days,
 * quarters). A label can stand at every whole index of the axis range; the screen decides which
 * ones are drawn and how their text looks.
 */
public abstract class CrmXAxisRenderer extends XAxisRenderer {

    public CrmXAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler, xAxis, trans);
    }

    /**
     * Whether the label of this index is drawn; asked only while drawAllLabels() is false.
     */
    public abstract boolean shouldDrawLabel(int index);

    /**
     * The text drawn for a label, given the axis formatter's text.
     */
    public abstract String formatLabel(String label);

    /**
     * True draws a label at every index, without asking shouldDrawLabel.
     */
    public abstract boolean drawAllLabels();

    @Override
    protected void drawLabels(Canvas c, float pos, MPPointF anchor) {
        int first = (int) Math.ceil(mXAxis.mAxisMinimum);
        int last = (int) Math.floor(mXAxis.mAxisMaximum);
        boolean all = drawAllLabels();
        float chartWidth = mViewPortHandler.getChartWidth();
        for (int index = first; index <= last; index++) {
            if (!all && !shouldDrawLabel(index)) {
                continue;
            }
            float x = pixelX(index);
            if (!mViewPortHandler.isInBoundsX(x)) {
                continue;
            }
            String label = formatLabel(mXAxis.getValueFormatter().getFormattedValue(index, mXAxis));
            if (label == null) {
                continue;
            }
            // keep the text inside the view at both ends
            float half = Utils.calcTextWidth(mAxisLabelPaint, label) / 2f;
            if (x - half < 0) {
                x = half;
            } else if (chartWidth > 0 && x + half > chartWidth) {
                x = chartWidth - half;
            }
            drawLabel(c, label, x, pos, anchor, mXAxis.getLabelRotationAngle());
        }
    }
}
