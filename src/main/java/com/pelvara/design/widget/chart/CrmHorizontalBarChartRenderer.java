/*
 * Draws each horizontal bar data set, with optional rounded corners, in place of the library's
 * per-data-set drawing. Bars are fed into the buffer, converted to pixels and clipped against the
 * top and bottom of the content area. Each bar gets a shadow across the full content width if
 * enabled and is drawn with a per-segment color. Thin non-zero stack segments are stretched before
 * drawing, and rounding does not depend on bar size.
 */
package com.pelvara.design.widget.chart;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.buffer.BarBuffer;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.renderer.HorizontalBarChartRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class CrmHorizontalBarChartRenderer extends HorizontalBarChartRenderer implements CrmChartStyle {

    private boolean roundCorners = false;
    private float cornerRadiusX = 3f;
    private float cornerRadiusY = 3f;

    public CrmHorizontalBarChartRenderer(BarDataProvider chart, ChartAnimator animator,
                                         ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    @Override
    protected void drawDataSet(Canvas c, IBarDataSet dataSet, int index) {

        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());

        mShadowPaint.setColor(dataSet.getBarShadowColor());

        float phaseX = mAnimator.getPhaseX();
        float phaseY = mAnimator.getPhaseY();

        final BarDataSet barDataSet = (BarDataSet) dataSet;
        List<BarEntry> barEntries = barDataSet.getValues();

        // initialize the buffer
        BarBuffer buffer = mBarBuffers[index];
        buffer.setPhases(phaseX, phaseY);
        buffer.setDataSet(index);
        buffer.setInverted(mChart.isInverted(dataSet.getAxisDependency()));
        buffer.setBarWidth(mChart.getBarData().getBarWidth());

        buffer.feed(dataSet);

        // Converts the buffer, which holds four floats per segment, from values to pixels in
        // place.
        trans.pointValuesToPixel(buffer.buffer);

        for (int j = 0; j < buffer.size(); j += 4) {

            // The first segment whose bottom edge is above the content area ends the loop. A
            // segment whose top edge is below the content area is skipped.
            if (!mViewPortHandler.isInBoundsTop(buffer.buffer[j + 3]))
                break;

            if (!mViewPortHandler.isInBoundsBottom(buffer.buffer[j + 1]))
                continue;

            if (mChart.isDrawBarShadowEnabled()) {
                c.drawRect(mViewPortHandler.contentLeft(), buffer.buffer[j + 1],
                        mViewPortHandler.contentRight(), buffer.buffer[j + 3],
                        mShadowPaint);
            }

            // Every segment takes its color by index, even in single-color sets.
            mRenderPaint.setColor(dataSet.getColor(j / 4));
            RectF rect = new RectF();
            rect.left = buffer.buffer[j];
            rect.top = buffer.buffer[j + 1];
            rect.right = buffer.buffer[j + 2];
            rect.bottom = buffer.buffer[j + 3];

            // Gives the entry index i and stack slot k. With a stack size of 2, j = 12 is segment
            // 3, which is entry 1, slot 1.
            int i = j / 4 / dataSet.getStackSize();
            // The thinness test uses the rectangle's vertical extent. A non-zero slot is stretched
            // only when that extent is under 2.5 pixels and the entry's positive sum is above
            // zero.
            if (barEntries != null && Math.abs(rect.bottom - rect.top) < 2.5f && barEntries.get(i).getPositiveSum() > 0){
                // very thin non-zero stack parts get a minimum height
                int k = j / 4 % dataSet.getStackSize();
                if (barEntries.get(i).getYVals()[k] != 0) {
                    // Moves the top to 2.5 pixels above the bottom. Zero slots are still drawn at
                    // their own size.
                    rect.top = rect.bottom - 2.5f;
                }
            }

            // Rounding applies to every segment regardless of size, unlike the height check in the
            // vertical renderer.
            if(!roundCorners){
                c.drawRect(rect, mRenderPaint);
            }else{
                c.drawRoundRect(rect, cornerRadiusX, cornerRadiusY, mRenderPaint);
            }
        }
    }

    public void setRoundCorners(boolean roundCorners) {
        this.roundCorners = roundCorners;
    }

    public void setCornerRadius(float cornerRadiusX, float cornerRadiusY) {
        this.cornerRadiusX = cornerRadiusX;
        this.cornerRadiusY = cornerRadiusY;
    }
}
