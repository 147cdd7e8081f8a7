/*
 * Draws each bar data set in pixel space, optionally with rounded corners, in place of the
 * library's per-data-set drawing. The library buffer is filled with four floats per bar segment
 * and converted to pixels. Each rectangle is then clipped against the viewport, given a
 * full-height shadow if enabled, and drawn. With several colors, stacked segments thinner than 2.5
 * pixels are handled apart, and corners are rounded only on rectangles tall enough for both
 * vertical radii.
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
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class CrmBarChartRenderer extends BarChartRenderer implements CrmChartStyle {

    /**
     * Off by default and set through CrmBarChart.drawRoundCorner. The radii below are in canvas
     * units and default to 3.
     */
    private boolean roundCorners = false;
    private float cornerRadiusX = 3f;
    private float cornerRadiusY = 3f;

    public CrmBarChartRenderer(BarDataProvider chart, ChartAnimator animator,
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

        // Converts the buffer in place from chart values to canvas pixels, so everything after
        // this reads pixel coordinates.
        trans.pointValuesToPixel(buffer.buffer);

        // if multiple colors
        if (dataSet.getColors().size() > 1) {

            // Each bar or stack segment takes four floats in the order left, top, right, bottom.
            for (int j = 0; j < buffer.size(); j += 4) {

                // A bar whose right edge lies left of the content area is skipped. The first bar
                // whose left edge lies past the content's right side ends the loop.
                if (!mViewPortHandler.isInBoundsLeft(buffer.buffer[j + 2]))
                    continue;

                if (!mViewPortHandler.isInBoundsRight(buffer.buffer[j]))
                    break;

                if (mChart.isDrawBarShadowEnabled()) {
                    c.drawRect(buffer.buffer[j], mViewPortHandler.contentTop(),
                            buffer.buffer[j + 2],
                            mViewPortHandler.contentBottom(),
                            mShadowPaint);
                }

                // The color is picked per segment, using index j / 4.
                mRenderPaint.setColor(dataSet.getColor(j / 4));
                RectF rect = new RectF();
                rect.left = buffer.buffer[j];
                rect.top = buffer.buffer[j + 1];
                rect.right = buffer.buffer[j + 2];
                rect.bottom = buffer.buffer[j + 3];

                // Corners are rounded only when the rectangle is at least twice cornerRadiusY
                // tall. With the default of 3, anything under 6 pixels is drawn square.
                if(!roundCorners || Math.abs(rect.bottom - rect.top) < cornerRadiusY * 2){
                    // Maps the segment to its entry i and stack slot k. With a stack size of 3, j
                    // = 20 is segment 5, which is entry 1, slot 2.
                    int i = j / 4 / dataSet.getStackSize();
                    // The 2.5-pixel rule applies only when the entry's positive sum is above zero;
                    // otherwise thin segments are drawn at their real height.
                    if (barEntries != null && Math.abs(rect.bottom - rect.top) < 2.5f && barEntries.get(i).getPositiveSum() > 0){
                        // very thin stack parts get a minimum height; zero parts are skipped
                        int k = j / 4 % dataSet.getStackSize();
                        if (barEntries.get(i).getYVals()[k] != 0) {
                            // The bottom stays where it is and the top is raised, so the segment
                            // grows upward to 2.5 pixels.
                            rect.top = rect.bottom - 2.5f;
                            c.drawRect(rect, mRenderPaint);
                        }
                    } else {
                        c.drawRect(rect, mRenderPaint);
                    }

                }else{
                    c.drawRoundRect(rect, cornerRadiusX, cornerRadiusY, mRenderPaint);
                }
            }

        } else {

            // In this branch one color is set once and used for every bar.
            mRenderPaint.setColor(dataSet.getColor());

            for (int j = 0; j < buffer.size(); j += 4) {

                if (!mViewPortHandler.isInBoundsLeft(buffer.buffer[j + 2]))
                    continue;

                if (!mViewPortHandler.isInBoundsRight(buffer.buffer[j]))
                    break;

                if (mChart.isDrawBarShadowEnabled()) {
                    c.drawRect(buffer.buffer[j], mViewPortHandler.contentTop(),
                            buffer.buffer[j + 2],
                            mViewPortHandler.contentBottom(),
                            mShadowPaint);
                }

                RectF rect = new RectF();
                rect.left = buffer.buffer[j];
                rect.top = buffer.buffer[j + 1];
                rect.right = buffer.buffer[j + 2];
                rect.bottom = buffer.buffer[j + 3];
                // Unlike the multi-color branch, rounding here ignores bar height, and thin bars
                // keep their real height.
                if(!roundCorners){
                    c.drawRect(rect, mRenderPaint);
                }else{
                    c.drawRoundRect(rect, cornerRadiusX, cornerRadiusY, mRenderPaint);
                }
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
