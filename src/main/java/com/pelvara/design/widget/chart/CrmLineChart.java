package com.pelvara.design.widget.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointD;

/**
 * Line chart of the CRM and project statistics screens. A TopIndicatorDivider set through
 * setIndicator follows the highlighted point.
 */
public class CrmLineChart extends LineChart implements CrmChartStyle {
    public CrmLineChart(Context context) {
        super(context);
    }

    public CrmLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CrmLineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private TopIndicatorDivider mIndicator;

    public void setIndicator(TopIndicatorDivider indicator) {
        mIndicator = indicator;
    }

    /**
     * Remembered and applied to every data set, now and whenever new data is set.
     */
    private boolean highlightEnabled = true;

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
        if (mData != null) {
            mData.setHighlightEnabled(enabled);
        }
    }

    @Override
    public void setData(LineData data) {
        if (data != null) {
            data.setHighlightEnabled(highlightEnabled);
        }
        super.setData(data);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawIndicator();
    }

    /**
     * Only the first highlight moves the indicator, to the pixel x of its entry.
     */
    private void drawIndicator() {
        if (mIndicator == null || mData == null || !valuesToHighlight()) {
            return;
        }
        Highlight highlight = mIndicesToHighlight[0];
        ILineDataSet set = mData.getDataSetByIndex(highlight.getDataSetIndex());
        Entry e = mData.getEntryForHighlight(highlight);
        if (set == null || e == null) {
            return;
        }
        MPPointD point = getTransformer(set.getAxisDependency()).getPixelForValues(e.getX(), e.getY());
        mIndicator.updateIndicator((float) point.x);
    }

    /**
     * Picks a power-of-two step for the axis labels and sets the axis maximum to a multiple of
     * that step, as the bar charts here do.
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
        if (getYMax() == max * unit)
            max++;
        axis.setAxisMaxValue(max * unit);
        axis.setLabelCount(max + 1, true);
    }
}
