/*
 * Maps wheel positions to consecutive integers, so position i shows minValue + i, either formatted
 * with the pattern or as the plain number. The item count covers minValue through maxValue
 * inclusive. Changing either bound through its setter tells observers the data is invalid, so the
 * wheel rebuilds.
 */
package com.pelvara.design.widget.wheel.adapters;

import android.content.Context;

/**
 * Wheel adapter over the whole numbers from minValue to maxValue.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

    /**
     * Together with the minimum of 0, the no-argument constructor gives the ten items 0 to 9.
     */
    public static final int DEFAULT_MAX_VALUE = 9;
    private static final int DEFAULT_MIN_VALUE = 0;

    private int minValue;
    private int maxValue;
    /** String.format pattern of an item, or null for the plain number. */
    private String format;

    public NumericWheelAdapter(Context context) {
        this(context, DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        // Every item's text and the count depend on the bounds, so observers must reload.
        notifyDataInvalidatedEvent();
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        notifyDataInvalidatedEvent();
    }

    public int getMinValue() {
        return minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    @Override
    public CharSequence getItemText(int index) {
        // An index outside the range gives null rather than a number beyond the bounds.
        if (index >= 0 && index < getItemsCount()) {
            int value = minValue + index;
            return format != null ? String.format(format, value) : Integer.toString(value);
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        // The range is inclusive: 5 to 8 gives 4 items. When the maximum is below the minimum, the
        // count clamps to 0 instead of going negative.
        return Math.max(0, maxValue - minValue + 1);
    }
}
