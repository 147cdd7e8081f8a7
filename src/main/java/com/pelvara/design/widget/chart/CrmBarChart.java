/*
 * Bar chart view that installs CrmBarChartRenderer during init, forwards round-corner settings to
 * it, and after each draw passes the pixel center of the first highlighted bar to an optional
 * TopIndicatorDivider. It also fits the chosen Y axis to at most seven power-of-two steps.
 */
package com.pelvara.design.widget.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;

public class CrmBarChart extends BarChart implements CrmChartStyle {
    public CrmBarChart(Context context) {
        super(context);
    }

    public CrmBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CrmBarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private TopIndicatorDivider mIndicator;
    public void setIndicator(TopIndicatorDivider indicator){
        mIndicator = indicator;
    }

    @Override
    protected void init() {
        super.init();
        // Replaces the superclass renderer, because drawRoundCorner and setRoundCornerRadius cast
        // mRenderer to this type.
        mRenderer = new CrmBarChartRenderer(this, mAnimator, mViewPortHandler);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawIndicator();
    }

    private void drawIndicator(){
        if(valuesToHighlight() && mIndicesToHighlight != null && mIndicesToHighlight.length != 0){
            Highlight highlight = mIndicesToHighlight[0];
            BarEntry e = (BarEntry) mData.getEntryForHighlight(highlight);
            if (e == null)
                return;
            RectF rect = getBarBounds(e);
            // This is the bar's center in pixels: a left edge of 100 and a right edge of 140 give
            // 120.
            float x = (rect.left + rect.right) / 2f;
            if(mIndicator != null){
                mIndicator.updateIndicator(x);
            }

        }
    }

    public void drawRoundCorner(boolean bool){
        ((CrmBarChartRenderer)mRenderer).setRoundCorners(bool);
    }

    public void setRoundCornerRadius(float x, float y){
        ((CrmBarChartRenderer)mRenderer).setCornerRadius(x, y);
    }

    public void setHighlightEnabled(boolean enabled){
        if(mData != null){
            mData.setHighlightEnabled(enabled);
        }
    }

    /**
     * Picks a power-of-two step for the axis labels and sets the axis maximum
     * to a multiple of that step.
     */
    public void configureChartYAxisLabels(YAxis.AxisDependency axisDependency) {
        // Without data the axis is left untouched, so call this after setData.
        if (mData == null) {
            return;
        }
        final YAxis axis = getAxis(axisDependency);
        float unit = 0.5f;
        int max;
        // The step doubles from 1 until six or fewer steps cover the maximum. For a maximum of 13,
        // steps 1 and 2 need 13 and 7 steps, and step 4 needs 4.
        do {
            unit = unit * 2f;
            max = (int) Math.ceil(getYMax() / unit);
        } while (max > 6);
        // A maximum that falls exactly on the top label gets one extra step. For example, 12 with
        // step 2 becomes 7 steps and an axis maximum of 14.
        if (getYMax() == max * unit)
            max++;
        axis.setAxisMaxValue(max * unit);
        axis.setLabelCount(max + 1, true);
    }
}
