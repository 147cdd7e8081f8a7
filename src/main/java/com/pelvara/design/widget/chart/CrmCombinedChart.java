/*
 * Combined chart view that installs CrmCombinedRenderer during init, forwards round-corner
 * settings to it, and after each draw sends an indicator x position to an optional
 * TopIndicatorDivider. That x comes from the bar group width and a selection index set by
 * setSelectPosition, not from where the highlighted entry sits; a highlight only has to exist. It
 * fits the Y axis the same way as CrmBarChart.
 */
package com.pelvara.design.widget.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public class CrmCombinedChart extends CombinedChart implements CrmChartStyle{
    public CrmCombinedChart(Context context) {
        super(context);
    }

    public CrmCombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CrmCombinedChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private TopIndicatorDivider mIndicator;
    public void setIndicator(TopIndicatorDivider indicator){
        mIndicator = indicator;
    }

    /**
     * The space between bars, used when computing the group width. It stays zero until setBarSpace
     * is called.
     */
    private float barSpace;
    public void setBarSpace(float barSpace) {
        this.barSpace = barSpace;
    }

    @Override
    protected void init() {
        super.init();

        // Replaces the superclass renderer, because the round-corner methods cast mRenderer to
        // this type.
        mRenderer = new CrmCombinedRenderer(this, mAnimator, mViewPortHandler);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawIndicator();

    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void drawIndicator(){
        if(valuesToHighlight() && mIndicesToHighlight != null && mIndicesToHighlight.length != 0){
            Highlight highlight = mIndicesToHighlight[0];
            Entry e = mData.getEntryForHighlight(highlight);

            // The highlighted entry is only checked for null. Without bar data there is no group
            // width, so no indicator position is computed.
            if (e == null || getBarData() == null)
                return;
            float barWidth = getBarData().getBarWidth();
            float groupWidth = getBarData().getGroupWidth(barWidth, barSpace);

            // With position 0 and a group width of 0.5, x is 0.5 * 120 * 1 = 60. Each later
            // position adds another 120 times the group width.
            float x = (groupWidth * 60f * 2f) * (position + 1);

            if(mIndicator != null){
                mIndicator.updateIndicator(x);
            }

        }
    }

    public void drawRoundCorner(boolean bool){
        ((CrmCombinedRenderer)mRenderer).setRoundCorners(bool);
    }

    public void setRoundCornerRadius(float x, float y){
        ((CrmCombinedRenderer)mRenderer).setCornerRadius(x, y);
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
        if (mData == null) {
            return;
        }
        final YAxis axis = getAxis(axisDependency);
        float unit = 0.5f;
        int max;
        do {
            unit = unit * 2f;
            max = (int) Math.ceil(getYMax() / unit);
        } while (max > 6);
        // This is the same extra-step rule as in CrmBarChart, so a maximum of 12 gives an axis
        // maximum of 14.
        if (getYMax() == max * unit)
            max++;
        axis.setAxisMaxValue(max * unit);
        axis.setLabelCount(max + 1, true);
    }

    /**
     * Defaults to 0, which places the indicator at one step of 120 group widths.
     */
    private int position;
    public void setSelectPosition(int position){
        this.position = position;
    }
}
