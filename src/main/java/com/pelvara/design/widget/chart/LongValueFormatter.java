package com.pelvara.design.widget.chart;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Shows amounts as whole numbers without exponent, for axis labels and values. The float is
 * widened to double and rounded to a long, so 12345678.0 shows as "12345678" rather than
 * "1.2345678E7".
 */
public class LongValueFormatter implements IValueFormatter, IAxisValueFormatter {

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return format(value);
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return format(value);
    }

    private String format(float value) {
        return String.valueOf(Math.round((double) value));
    }
}
