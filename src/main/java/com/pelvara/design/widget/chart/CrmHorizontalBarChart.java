/*
 * Horizontal bar chart view that installs CrmHorizontalBarChartRenderer during init and forwards
 * round-corner settings to it. Unlike the other chart views it has no top indicator. It fits the Y
 * axis with the same power-of-two step search.
 */
package com.pelvara.design.widget.chart;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.YAxis;

public class CrmHorizontalBarChart extends HorizontalBarChart {
    public CrmHorizontalBarChart(Context context) {
        super(context);
    }

    public CrmHorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CrmHorizontalBarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();
        // This must follow super.init so that the renderer cast in drawRoundCorner and
        // setRoundCornerRadius holds.
        mRenderer = new CrmHorizontalBarChartRenderer(this, mAnimator, mViewPortHandler);
    }

    public void drawRoundCorner(boolean bool){
        ((CrmHorizontalBarChartRenderer)mRenderer).setRoundCorners(bool);
    }

    public void setRoundCornerRadius(float x, float y){
        ((CrmHorizontalBarChartRenderer)mRenderer).setCornerRadius(x, y);
    }

    /**
     * Has no effect while the chart has no data.
     */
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
        if (mData == null) {
            return;
        }
        final YAxis axis = getAxis(axisDependency);
        float unit = 0.5f;
        int max;
        do {
            // A maximum of 40 ends on step 8: steps 1, 2 and 4 need 40, 20 and 10 steps, and step
            // 8 needs 5. Because 40 lands on a label, the axis goes to 48 with 7 labels.
            unit = unit * 2f;
            max = (int) Math.ceil(getYMax() / unit);
        } while (max > 6);
        if (getYMax() == max * unit)
            max++;
        axis.setAxisMaxValue(max * unit);
        axis.setLabelCount(max + 1, true);
    }
}
