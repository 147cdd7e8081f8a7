// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, served only by JitPack, not Maven Central).
// Draws the x axis of a horizontal bar chart: labels beside the content, horizontal grid lines.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class XAxisRendererHorizontalBarChart extends XAxisRenderer {
    protected BarChart mChart;

    public XAxisRendererHorizontalBarChart(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans, BarChart chart) {
        super(viewPortHandler, xAxis, trans);
        mChart = chart;
    }

    /** Pixel y of the x value. */
    protected float pixelY(float value) {
        float[] p = new float[]{0f, value};
        mTrans.pointValuesToPixel(p);
        return p[1];
    }

    @Override
    public void renderAxisLabels(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawLabelsEnabled()) {
            return;
        }
        mAxisLabelPaint.setTypeface(mXAxis.getTypeface());
        mAxisLabelPaint.setTextSize(mXAxis.getTextSize());
        mAxisLabelPaint.setColor(mXAxis.getTextColor());
        XAxis.XAxisPosition pos = mXAxis.getPosition();
        float xoffset = mXAxis.getXOffset();
        if (pos == XAxis.XAxisPosition.TOP || pos == XAxis.XAxisPosition.BOTH_SIDED) {
            mAxisLabelPaint.setTextAlign(Paint.Align.LEFT);
            drawLabels(c, mViewPortHandler.contentRight() + xoffset, new MPPointF(0f, 0.5f));
        }
        if (pos == XAxis.XAxisPosition.BOTTOM || pos == XAxis.XAxisPosition.BOTH_SIDED) {
            mAxisLabelPaint.setTextAlign(Paint.Align.RIGHT);
            drawLabels(c, mViewPortHandler.contentLeft() - xoffset, new MPPointF(1f, 0.5f));
        }
        if (pos == XAxis.XAxisPosition.TOP_INSIDE) {
            mAxisLabelPaint.setTextAlign(Paint.Align.RIGHT);
            drawLabels(c, mViewPortHandler.contentRight() - xoffset, new MPPointF(1f, 0.5f));
        }
        if (pos == XAxis.XAxisPosition.BOTTOM_INSIDE) {
            mAxisLabelPaint.setTextAlign(Paint.Align.LEFT);
            drawLabels(c, mViewPortHandler.contentLeft() + xoffset, new MPPointF(0f, 0.5f));
        }
    }

    /** Here pos is the label column's x. */
    @Override
    protected void drawLabels(Canvas c, float pos, MPPointF anchor) {
        // Unlike the library, labels ignore centred entries and are never rotated, since the angle
        // passed on is always 0.
        for (int i = 0; i < mXAxis.mEntryCount; i++) {
            float value = mXAxis.mEntries[i];
            float y = pixelY(value);
            if (!mViewPortHandler.isInBoundsY(y)) {
                continue;
            }
            drawLabel(c, mXAxis.getValueFormatter().getFormattedValue(value, mXAxis), pos, y, anchor, 0f);
        }
    }

    /** Draws the text vertically centred on y. */
    @Override
    protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float angleDegrees) {
        if (formattedLabel == null) {
            return;
        }
        Paint.FontMetrics fm = mAxisLabelPaint.getFontMetrics();
        c.drawText(formattedLabel, x, y - (fm.ascent + fm.descent) / 2f, mAxisLabelPaint);
    }

    @Override
    public void renderGridLines(Canvas c) {
        if (!mXAxis.isDrawGridLinesEnabled() || !mXAxis.isEnabled()) {
            return;
        }
        // Unlike the library, this stub sets no grid dash effect here, so these lines keep
        // whatever effect the paint already holds.
        mGridPaint.setColor(mXAxis.getGridColor());
        mGridPaint.setStrokeWidth(mXAxis.getGridLineWidth());
        for (int i = 0; i < mXAxis.mEntryCount; i++) {
            float y = pixelY(mXAxis.mEntries[i]);
            if (mViewPortHandler.isInBoundsY(y)) {
                c.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, mGridPaint);
            }
        }
    }

    @Override
    public void renderAxisLine(Canvas c) {
        if (!mXAxis.isDrawAxisLineEnabled() || !mXAxis.isEnabled()) {
            return;
        }
        mAxisLinePaint.setColor(mXAxis.getAxisLineColor());
        mAxisLinePaint.setStrokeWidth(mXAxis.getAxisLineWidth());
        XAxis.XAxisPosition pos = mXAxis.getPosition();
        if (pos == XAxis.XAxisPosition.TOP || pos == XAxis.XAxisPosition.TOP_INSIDE || pos == XAxis.XAxisPosition.BOTH_SIDED) {
            c.drawLine(mViewPortHandler.contentRight(), mViewPortHandler.contentTop(), mViewPortHandler.contentRight(),
                    mViewPortHandler.contentBottom(), mAxisLinePaint);
        }
        if (pos == XAxis.XAxisPosition.BOTTOM || pos == XAxis.XAxisPosition.BOTTOM_INSIDE || pos == XAxis.XAxisPosition.BOTH_SIDED) {
            c.drawLine(mViewPortHandler.contentLeft(), mViewPortHandler.contentTop(), mViewPortHandler.contentLeft(),
                    mViewPortHandler.contentBottom(), mAxisLinePaint);
        }
    }
}
