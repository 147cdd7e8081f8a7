// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, served only by JitPack, not Maven Central).
// Draws the x axis: labels above or below the content, vertical grid lines and the axis line.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class XAxisRenderer extends AxisRenderer {
    protected XAxis mXAxis;

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler, trans, xAxis);
        mXAxis = xAxis;
        mAxisLabelPaint.setColor(android.graphics.Color.BLACK);
        mAxisLabelPaint.setTextAlign(Paint.Align.CENTER);
        mAxisLabelPaint.setTextSize(Utils.convertDpToPixel(10f));
    }

    /**
     * Unlike the library, which narrows min and max to the values visible when zoomed and swaps
     * them when inverted is set, this stub ignores inverted and keeps the given range.
     */
    @Override
    public void computeAxis(float min, float max, boolean inverted) {
        computeAxisValues(min, max);
        computeSize();
    }

    /** Measures the widest label into the axis' label width and height. */
    protected void computeSize() {
        mAxisLabelPaint.setTypeface(mXAxis.getTypeface());
        mAxisLabelPaint.setTextSize(mXAxis.getTextSize());
        String longest = mXAxis.getLongestLabel();
        int w = Utils.calcTextWidth(mAxisLabelPaint, longest);
        int h = Utils.calcTextHeight(mAxisLabelPaint, "Q");
        double rad = Math.toRadians(mXAxis.getLabelRotationAngle());
        mXAxis.mLabelWidth = w;
        mXAxis.mLabelHeight = h;
        // The library sums absolute parts, |w·cos| + |h·sin|, but this stub takes the absolute
        // value of the sum, so negative angles shrink it: w = 100, h = 20 at −30° gives 76 here
        // against 97.
        mXAxis.mLabelRotatedWidth = (int) Math.abs(w * Math.cos(rad) + h * Math.sin(rad));
        mXAxis.mLabelRotatedHeight = (int) Math.abs(w * Math.sin(rad) + h * Math.cos(rad));
    }

    @Override
    public void renderAxisLabels(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawLabelsEnabled()) {
            return;
        }
        float yoffset = mXAxis.getYOffset();
        mAxisLabelPaint.setTypeface(mXAxis.getTypeface());
        mAxisLabelPaint.setTextSize(mXAxis.getTextSize());
        mAxisLabelPaint.setColor(mXAxis.getTextColor());
        XAxis.XAxisPosition pos = mXAxis.getPosition();
        if (pos == XAxis.XAxisPosition.TOP || pos == XAxis.XAxisPosition.BOTH_SIDED) {
            drawLabels(c, mViewPortHandler.contentTop() - yoffset, new MPPointF(0.5f, 1f));
        }
        if (pos == XAxis.XAxisPosition.TOP_INSIDE) {
            drawLabels(c, mViewPortHandler.contentTop() + yoffset + mXAxis.mLabelRotatedHeight, new MPPointF(0.5f, 1f));
        }
        if (pos == XAxis.XAxisPosition.BOTTOM || pos == XAxis.XAxisPosition.BOTH_SIDED) {
            drawLabels(c, mViewPortHandler.contentBottom() + yoffset, new MPPointF(0.5f, 0f));
        }
        if (pos == XAxis.XAxisPosition.BOTTOM_INSIDE) {
            drawLabels(c, mViewPortHandler.contentBottom() - yoffset - mXAxis.mLabelRotatedHeight, new MPPointF(0.5f, 0f));
        }
    }

    /** Pixel x of the value. */
    protected float pixelX(float value) {
        float[] p = new float[]{value, 0f};
        mTrans.pointValuesToPixel(p);
        return p[0];
    }

    /** Draws the label of every computed entry at the line pos (anchor y 0 = text below, 1 = above). */
    protected void drawLabels(Canvas c, float pos, MPPointF anchor) {
        float angle = mXAxis.getLabelRotationAngle();
        boolean centered = mXAxis.isCenterAxisLabelsEnabled();
        for (int i = 0; i < mXAxis.mEntryCount; i++) {
            float value = mXAxis.mEntries[i];
            float x = pixelX(centered ? mXAxis.mCenteredEntries[i] : value);
            if (!mViewPortHandler.isInBoundsX(x)) {
                continue;
            }
            String label = mXAxis.getValueFormatter().getFormattedValue(value, mXAxis);
            // The library always shifts the first label right by half its width, and shifts the
            // last label only when its full width passes the chart edge and exceeds twice the
            // right offset; this stub shifts each only when half the width overhangs.
            if (mXAxis.isAvoidFirstLastClippingEnabled() && label != null) {
                float w = Utils.calcTextWidth(mAxisLabelPaint, label);
                if (i == mXAxis.mEntryCount - 1 && mXAxis.mEntryCount > 1 && x + w / 2f > mViewPortHandler.getChartWidth()) {
                    x -= w / 2f;
                } else if (i == 0 && x - w / 2f < 0) {
                    x += w / 2f;
                }
            }
            drawLabel(c, label, x, pos, anchor, angle);
        }
    }

    protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float angleDegrees) {
        if (formattedLabel == null) {
            return;
        }
        Paint.FontMetrics fm = mAxisLabelPaint.getFontMetrics();
        float baseline = anchor.y == 0f ? y - fm.ascent : y - fm.descent;
        if (angleDegrees != 0f) {
            int save = c.save();
            c.rotate(angleDegrees, x, y);
            c.drawText(formattedLabel, x, baseline, mAxisLabelPaint);
            c.restoreToCount(save);
        } else {
            c.drawText(formattedLabel, x, baseline, mAxisLabelPaint);
        }
    }

    @Override
    public void renderGridLines(Canvas c) {
        if (!mXAxis.isDrawGridLinesEnabled() || !mXAxis.isEnabled()) {
            return;
        }
        mGridPaint.setColor(mXAxis.getGridColor());
        mGridPaint.setStrokeWidth(mXAxis.getGridLineWidth());
        mGridPaint.setPathEffect(mXAxis.getGridDashPathEffect());
        for (int i = 0; i < mXAxis.mEntryCount; i++) {
            float x = pixelX(mXAxis.mEntries[i]);
            if (mViewPortHandler.isInBoundsX(x)) {
                c.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), mGridPaint);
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
            c.drawLine(mViewPortHandler.contentLeft(), mViewPortHandler.contentTop(), mViewPortHandler.contentRight(),
                    mViewPortHandler.contentTop(), mAxisLinePaint);
        }
        if (pos == XAxis.XAxisPosition.BOTTOM || pos == XAxis.XAxisPosition.BOTTOM_INSIDE || pos == XAxis.XAxisPosition.BOTH_SIDED) {
            c.drawLine(mViewPortHandler.contentLeft(), mViewPortHandler.contentBottom(), mViewPortHandler.contentRight(),
                    mViewPortHandler.contentBottom(), mAxisLinePaint);
        }
    }
}
