package com.pelvara.design.widget.chart;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;

/**
 * Pie chart of the CRM and project statistics screens. Its touches can be handed to a
 * CrmPieRadarCharTouchListener, which rotates the pie and reports the rotation.
 */
public class CrmPieChart extends PieChart implements CrmChartStyle {
    public CrmPieChart(Context context) {
        super(context);
    }

    public CrmPieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CrmPieChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Remembered and applied to the data, now and whenever new data is set.
     */
    private boolean highlightEnabled = true;

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
        if (mData != null) {
            mData.setHighlightEnabled(enabled);
        }
    }

    @Override
    public void setData(PieData data) {
        if (data != null) {
            data.setHighlightEnabled(highlightEnabled);
        }
        super.setData(data);
    }

    /**
     * Every touch on the chart goes to the given listener instead of the chart's own handling;
     * null restores the chart's own handling.
     */
    public void resetChartTouchListener(CrmPieRadarCharTouchListener listener) {
        mChartTouchListener = listener;
    }
}
