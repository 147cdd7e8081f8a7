/*
 * A wheel-based picker lets the user choose a year, month and day, plus either an hour and minute
 * or a morning/afternoon half. It reports the chosen moment to an OnDateTimeChangeListener as
 * epoch milliseconds in a String. initView inflates the layout, gives each wheel an adapter and
 * wires change, click and scroll listeners. Each selection change passes through
 * updateDays(half_day), which resizes the day wheel for the selected month, clamps the day, builds
 * a Calendar and notifies the listener. Year wheel indexes start at the current year minus
 * pre_year, and every method that reads a year back uses that same offset.
 */
package com.pelvara.app.oa.core.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.wheel.AbstractWheel;
import com.pelvara.design.widget.wheel.OnWheelChangedListener;
import com.pelvara.design.widget.wheel.OnWheelClickedListener;
import com.pelvara.design.widget.wheel.OnWheelScrollListener;
import com.pelvara.design.widget.wheel.adapters.ArrayWheelAdapter;
import com.pelvara.design.widget.wheel.adapters.NumericWheelAdapter;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class MyDateAndTimePicker extends LinearLayout {

    private Context mContext;

    private AbstractWheel month;
    private AbstractWheel monthSuffix;
    protected AbstractWheel year;
    private AbstractWheel yearSuffix;
    private AbstractWheel day;
    private AbstractWheel daySuffix;
    /**
     * Two-item morning/afternoon wheel; when it is visible, the recompute emits 00:00 or 12:00 and
     * ignores the hour and minute wheels.
     */
    private AbstractWheel half_day;
    private AbstractWheel hours;
    private AbstractWheel mins;

    /**
     * True while the user drags the hour or minute wheel; change events are skipped during the
     * drag and one recompute runs when scrolling finishes.
     */
    private boolean timeScrolled = false;
    /**
     * Minute-step flags, read in initView to pick the minute list; quarter steps win when both are
     * set, and five-minute steps are the default.
     */
    private boolean isQuaters = false;
    private boolean isHalfHour = false;
    /**
     * Last year on the year wheel, set in initView to the current year plus late_year and reused
     * by setDateTime to turn a year back into an index.
     */
    private int max_year = 0;
    /**
     * Years shown before and after the current year; year wheel index i means the current year
     * minus pre_year plus i.
     */
    private int pre_year = 150;
    private int late_year = 150;

    /**
     * Minute labels on the mins wheel; the selected label is parsed back to an int when the time
     * is built.
     */
    private String[] minutes;

    private final static String[] HALF_DAY_ITEMS = {"上午", "下午"};

    /**
     * Receives each recomputed date and time as epoch milliseconds, turned into text with
     * String.valueOf.
     */
    public static interface OnDateTimeChangeListener {
        void onDateTimeChanged(String dateTime);
    }

    private OnDateTimeChangeListener mOnDateTimeChangeListener;

    public OnDateTimeChangeListener getOnDateTimeChangeListener() {
        return mOnDateTimeChangeListener;
    }

    public void setOnDateTimeChangeListener(OnDateTimeChangeListener onDateTimeChangeListener) {
        mOnDateTimeChangeListener = onDateTimeChangeListener;
    }

    public MyDateAndTimePicker(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public MyDateAndTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Reads the two boolean attributes by index, 0 for quarters and 1 for half-hour, before
        // initView uses them to build the minute list.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyDateAndTimePicker);
        isQuaters = a.getBoolean(0, false);
        isHalfHour = a.getBoolean(1, false);
        a.recycle();
        initView();
    }

    public MyDateAndTimePicker(Context context, AttributeSet attrs, int pre, int late) {
        super(context, attrs);
        mContext = context;
        // pre and late must be stored before initView, which uses them to build the year range;
        // this constructor does not read the minute flags from attrs.
        setPreAndLate(pre, late);
        initView();
    }

    /**
     * 设置当前时间
     */
    public void setDateTime(long date) {
        // A date of 0 keeps the current time instead of the epoch.
        Calendar calendar = Calendar.getInstance();
        if (date != 0) {
            calendar.setTimeInMillis(date);
        }
        // set current month
        int curMonth = calendar.get(Calendar.MONTH);
        month.setCurrentItem(curMonth);

        // set current year
        int curYear = calendar.get(Calendar.YEAR);
        // Turns the year back into a wheel index; since max_year is now plus late_year, this
        // equals pre_year plus the year's distance from now, e.g. pre_year 150 and a year two
        // before now gives 148.
        int index = pre_year + late_year - (max_year - curYear);
        year.setCurrentItem(index);

        // set current day
        int curDay = calendar.get(Calendar.DAY_OF_MONTH) - 1;
        day.setCurrentItem(curDay);

        // set current time
        hours.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
        // Rounds the minute up to the next label on the minute wheel.
        index = getCurCustomerIndex(calendar.get(Calendar.MINUTE));
        mins.setCurrentItem(index);

        if (half_day != null) {
            // Hours before 12 select the first half-day item; later hours select the second.
            // calTimeWithHalfDay emits 00:00 or 12:00 for them.
            if (calendar.get(Calendar.HOUR_OF_DAY) < 12) {
                half_day.setCurrentItem(0);
            } else {
                half_day.setCurrentItem(1);
            }
        }
        // One recompute makes the day range match the new month and reports the new value to the
        // listener.
        updateDays(half_day);
    }

    public void hideMints() {
        mins.setVisibility(GONE);
    }

    public void hideHours() {
        hours.setVisibility(GONE);
    }

    public void hideYear() {
        year.setVisibility(GONE);
        yearSuffix.setVisibility(GONE);
    }

    public void hideMonth() {
        month.setVisibility(GONE);
        monthSuffix.setVisibility(GONE);
    }

    public void hideDay() {
        day.setVisibility(GONE);
        daySuffix.setVisibility(GONE);
    }

    /**
     * Also sets isHalfHour, which switches getCurCustomerIndex to its two-slot mapping for later
     * setDateTime calls.
     */
    public void showHalfDay() {
        half_day.setVisibility(VISIBLE);
        isHalfHour = true;
    }

    /**
     * Only initView reads this flag, so the minute list keeps the step it was built with after
     * construction.
     */
    public void setQuaters(boolean quaters) {
        isQuaters = quaters;
    }

    /**
     * Besides shaping the year wheel in initView, pre_year is used by each recompute to turn the
     * year index back into a year.
     */
    public void setPreAndLate(int pre, int late) {
        pre_year = pre;
        late_year = late;
    }

    public void initView() {
        // Inflates without a parent and adds the result with full-width, wrap-height params, so
        // the lookups below search this view's subtree.
        addView(LayoutInflater.from(mContext).inflate(R.layout.date_time_layout, null),
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // A single snapshot of now supplies every initial selection.
        Calendar calendar = Calendar.getInstance();
        // month
        month = (AbstractWheel) this.findViewById(R.id.month);
        monthSuffix = (AbstractWheel) this.findViewById(R.id.month_suffix);
        // year
        year = (AbstractWheel) this.findViewById(R.id.year);
        yearSuffix = (AbstractWheel) this.findViewById(R.id.year_suffix);
        // day
        day = (AbstractWheel) this.findViewById(R.id.day);
        daySuffix = (AbstractWheel) this.findViewById(R.id.day_suffix);
        // half_day
        half_day = (AbstractWheel) this.findViewById(R.id.half_day);
        // The half-day wheel reuses the minute adapter class for its two labels and does not wrap
        // around.
        MinutesArrayAdapter minutesAdapter = new MinutesArrayAdapter(mContext, HALF_DAY_ITEMS, 0);
        half_day.setViewAdapter(minutesAdapter);
        half_day.setCyclic(false);

        // hour
        int curHours = calendar.get(Calendar.HOUR_OF_DAY);
        int curMinutes = calendar.get(Calendar.MINUTE);
        hours = (AbstractWheel) this.findViewById(R.id.hour);
        ClockNumericAdapter hourAdapter = new ClockNumericAdapter(mContext, 0, 23, curHours);
        hours.setViewAdapter(hourAdapter);
        // mins
        if (isQuaters) {
            minutes = new String[]{"00", "15", "30", "45"};
        } else if (isHalfHour) {
            minutes = new String[]{"00", "30"};
        } else {
            minutes = new String[]{
                    "00", "05", "10", "15",
                    "20", "25", "30", "35",
                    "40", "45", "50", "55"
            };
        }
        mins = (AbstractWheel) this.findViewById(R.id.mins);
        minutesAdapter = new MinutesArrayAdapter(mContext, minutes, 0);
        mins.setViewAdapter(minutesAdapter);
        // The minute wheel wraps, so scrolling past the last label returns to 00.
        mins.setCyclic(true);
        hours.setCurrentItem(curHours);
        int index = getCurCustomerIndex(curMinutes);
        mins.setCurrentItem(index);

        // add listeners
        OnWheelChangedListener timeListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                // Skips recomputing on every step of a drag; the scroll listener recomputes once
                // at the end.
                if (!timeScrolled) {
                    updateDays(half_day);
                }
            }
        };

        hours.addChangingListener(timeListener);
        mins.addChangingListener(timeListener);

        OnWheelClickedListener wheelListener = new OnWheelClickedListener() {
            @Override
            public void onItemClicked(AbstractWheel wheel, int itemIndex) {
                // Tapping a visible item scrolls the wheel to it with animation.
                wheel.setCurrentItem(itemIndex, true);
            }
        };

        hours.addClickingListener(wheelListener);
        mins.addClickingListener(wheelListener);

        OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(AbstractWheel wheel) {
                timeScrolled = true;
            }

            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                // Clears the flag before recomputing so that later non-drag changes are handled
                // directly again.
                timeScrolled = false;
                updateDays(half_day);
            }
        };

        hours.addScrollingListener(scrollListener);
        mins.addScrollingListener(scrollListener);

        // Month and year changes recompute at once, since they can change the number of days in
        // the month.
        OnWheelChangedListener dayListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                updateDays(half_day);
            }
        };

        // month
        int curMonth = calendar.get(Calendar.MONTH);
        String months[] = new String[]{
                "一", "二", "三", "四", "五", "六", "七",
                "八", "九", "十", "十一", "十二"};
        month.setViewAdapter(new DateArrayAdapter(mContext, months, curMonth));
        // The selection is set before the listener is attached, so no recompute runs while the
        // year and day wheels are still unconfigured.
        month.setCurrentItem(curMonth);
        month.addChangingListener(dayListener);
        // month suffix
        String monthSufffixTexts[] = new String[]{
                "月"};
        PrefixAdapter monthSuffixAdapter = new PrefixAdapter(mContext, monthSufffixTexts);
        // PrefixAdapter sets no text size itself, so each suffix sets 18 to match the other
        // wheels.
        monthSuffixAdapter.setTextSize(18);
        monthSuffix.setViewAdapter(monthSuffixAdapter);
        monthSuffix.setCurrentItem(0);
        // year
        int curYear = calendar.get(Calendar.YEAR);
        max_year = late_year + curYear;
        // The wheel runs from now minus pre_year to max_year; with pre_year and late_year at 150,
        // that is 301 years with now at index 150.
        year.setViewAdapter(new DateNumericAdapter(mContext, curYear - pre_year,
                max_year, getYearIndex(curYear, pre_year, max_year)));
        index = getYearIndex(curYear, pre_year, max_year);
        year.setCurrentItem(index);
        year.addChangingListener(dayListener);
        // year suffix
        String yearSufffixTexts[] = new String[]{
                "年"};
        PrefixAdapter yearSuffixAdapter = new PrefixAdapter(mContext, yearSufffixTexts);
        yearSuffixAdapter.setTextSize(18);
        yearSuffix.setViewAdapter(yearSuffixAdapter);
        yearSuffix.setCurrentItem(0);
        // day
        updateDays(year, month, day);
        day.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);

        day.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                updateDays(half_day);
            }
        });

        half_day.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                updateDays(half_day);
            }
        });

        String dayTexts[] = new String[]{
                "日"};
        PrefixAdapter dayAdapter = new PrefixAdapter(mContext, dayTexts);
        dayAdapter.setTextSize(18);
        daySuffix.setViewAdapter(dayAdapter);
        daySuffix.setCurrentItem(0);
        // No listener can be registered during construction, so this final call only sizes and
        // clamps the day wheel for the chosen mode.
        updateDays(half_day);
    }

    /**
     * Lists every year from curYear minus pre to max as strings and returns the position of
     * curYear, which is pre when the range contains curYear, e.g. pre 150 gives 150; if curYear is
     * outside the range, indexOf gives -1.
     */
    private int getYearIndex(int curYear, int pre, int max) {
        int start = curYear - pre;
        ArrayList<String> tmp = new ArrayList<>();
        for (int i = 0; i < max - start + 1; i++) {
            int year = start + i;
            tmp.add(String.valueOf(year));
        }
        return tmp.indexOf(String.valueOf(curYear));
    }

    /**
     * In half-hour mode, minute 0 maps to 0 and any other minute to 1. Otherwise the method picks
     * the label with the smallest non-negative difference, which rounds up: 20 with quarter labels
     * gives index 2 (30). A minute above the last label, such as 57 with five-minute labels,
     * matches nothing and returns -1.
     */
    private int getCurCustomerIndex(int curMin) {
        int index = 0;
        if (isHalfHour) {
            index = curMin == 0 ? 0 : 1;
        } else {
            int result = -1;
            int step = -1;
            for (int i = 0; i < minutes.length; i++) {
                // val is how far the label lies above curMin; labels below curMin give a negative
                // val and are skipped.
                int val = StringUtils.toInt(minutes[i]) - curMin;
                if (val >= 0) {
                    if (step == -1) {
                        result = i;
                        step = val;
                    }
                    if (val < step) {
                        result = i;
                        step = val;
                    }
                }
            }
            index = result;
        }
        return index;
    }

    /**
     * Updates day wheel. Sets max days according to selected month and year
     */
    void updateDays(AbstractWheel year, AbstractWheel month, AbstractWheel day) {
        Calendar calendar = Calendar.getInstance();
        // Turns the year index back into a year with the same offset the year wheel was built
        // with.
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - pre_year + year.getCurrentItem());
        calendar.set(Calendar.MONTH, month.getCurrentItem());

        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        day.setViewAdapter(new DateNumericAdapter(mContext, 1, maxDays, calendar.get(Calendar.DAY_OF_MONTH) - 1));

        // Clamps the selected day, e.g. day 31 selected in a 30-day month gives 30.
        int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
        calendar.set(Calendar.DAY_OF_MONTH, day.getCurrentItem() + 1);

        day.setCurrentItem(curDay - 1, true);

        if (mOnDateTimeChangeListener != null) {
            mOnDateTimeChangeListener.onDateTimeChanged(String.valueOf(calendar.getTimeInMillis()));
        }
    }

    /**
     * Every wheel listener routes here; a visible half-day wheel selects the morning/afternoon
     * calculation, otherwise the exact hour and minute are used.
     */
    void updateDays(AbstractWheel wheel) {
        if (half_day != null && wheel.getVisibility() == VISIBLE) {
            calTimeWithHalfDay();
        } else {
            calTimeWithoutHalfDay();
        }
    }

    private void calTimeWithoutHalfDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - pre_year + year.getCurrentItem());
        calendar.set(Calendar.MONTH, month.getCurrentItem());

        // Moving to day 1 first stops a large current day, such as 31, from spilling into the next
        // month; rolling back one day wraps within the month to its last day, e.g. 29 for a
        // leap-year February.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.roll(Calendar.DAY_OF_MONTH, -1);
        int maxDays = calendar.get(Calendar.DAY_OF_MONTH);
        // Index 30 (day 31) in a 30-day month becomes day 30 and is re-selected at index 29.
        int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
        day.setViewAdapter(new DateNumericAdapter(mContext, 1, maxDays, day.getCurrentItem() - 1));
        day.setCurrentItem(curDay - 1, true);

        calendar.set(Calendar.DAY_OF_MONTH, curDay);
        calendar.set(Calendar.HOUR_OF_DAY, hours.getCurrentItem());
        // The minute comes from the selected label text, e.g. label 45 sets minute 45.
        calendar.set(Calendar.MINUTE, StringUtils.toInt(minutes[mins.getCurrentItem()]));
        // Seconds and milliseconds are zeroed so equal selections give equal millisecond values.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        if (mOnDateTimeChangeListener != null) {
            mOnDateTimeChangeListener.onDateTimeChanged(String.valueOf(calendar.getTimeInMillis()));
        }
    }

    /**
     * Handles the date the same way as calTimeWithoutHalfDay, but sets 00:00 for the first
     * half-day item and 12:00 for the second.
     */
    private void calTimeWithHalfDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - pre_year + year.getCurrentItem());
        calendar.set(Calendar.MONTH, month.getCurrentItem());
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.roll(Calendar.DAY_OF_MONTH, -1);
        int maxDays = calendar.get(Calendar.DAY_OF_MONTH);
        day.setViewAdapter(new DateNumericAdapter(mContext, 1, maxDays, day.getCurrentItem() - 1));
        int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
        day.setCurrentItem(curDay - 1, true);

        calendar.set(Calendar.DAY_OF_MONTH, curDay);
        if (half_day.getCurrentItem() == 0) {
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
        } else {
            calendar.set(Calendar.HOUR_OF_DAY, 12);
            calendar.set(Calendar.MINUTE, 0);
        }
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        if (mOnDateTimeChangeListener != null) {
            mOnDateTimeChangeListener.onDateTimeChanged(String.valueOf(calendar.getTimeInMillis()));
        }
    }

    /**
     * Only true changes anything: the year and month suffixes become invisible but keep their
     * space, while the day suffix, both time wheels and the half-day wheel leave the layout.
     */
    public void isShowYMD(boolean ymd) {
        if (ymd) {
            yearSuffix.setVisibility(View.INVISIBLE);
            monthSuffix.setVisibility(View.INVISIBLE);
            daySuffix.setVisibility(View.GONE);
            hours.setVisibility(View.GONE);
            mins.setVisibility(View.GONE);
            half_day.setVisibility(View.GONE);
        }
    }

    /**
     * Hour wheel adapter with size-18 sans-serif text and 10 px vertical padding; position records
     * the index last built.
     */
    private class ClockNumericAdapter extends NumericWheelAdapter {
        // Index of the last requested item
        int position;
        int selectedValue;

        public ClockNumericAdapter(Context context, int minValue, int maxValue, int selectedValue) {
            super(context, minValue, maxValue);
            this.selectedValue = selectedValue;
            setTextSize(18);
        }

        @Override
        protected void configureTextView(TextView txt) {
            super.configureTextView(txt);
            txt.setTypeface(Typeface.SANS_SERIF);
            txt.setPadding(0, 10, 0, 10);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // Records the index the wheel last requested before building that item's view.
            position = index;
            return super.getItem(index, cachedView, parent);
        }
    }

    /**
     * Array adapter for the minute labels and the half-day labels, styled like the other wheels.
     */
    private class MinutesArrayAdapter extends ArrayWheelAdapter<String> {
        // Index of the last requested item
        int position;
        int selectedIndex;

        public MinutesArrayAdapter(Context context, String[] items, int selectedIndex) {
            super(context, items);
            this.selectedIndex = selectedIndex;
            setTextSize(18);
        }

        @Override
        protected void configureTextView(TextView txt) {
            super.configureTextView(txt);
            txt.setTypeface(Typeface.SANS_SERIF);
            txt.setPadding(0, 10, 0, 10);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            position = index;
            return super.getItem(index, cachedView, parent);
        }
    }

    /**
     * Array adapter for the month names; month index 0 is the first month, which matches
     * Calendar.MONTH.
     */
    private class DateArrayAdapter extends ArrayWheelAdapter<String> {
        // Index of the last requested item
        int position;
        int selectedIndex;

        public DateArrayAdapter(Context context, String[] items, int selectedIndex) {
            super(context, items);
            this.selectedIndex = selectedIndex;
            setTextSize(18);
        }

        @Override
        protected void configureTextView(TextView txt) {
            super.configureTextView(txt);
            txt.setTypeface(Typeface.SANS_SERIF);
            txt.setPadding(0, 10, 0, 10);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            position = index;
            return super.getItem(index, cachedView, parent);
        }
    }

    /**
     * Numeric adapter used for both the year range and the one-based day range.
     */
    protected class DateNumericAdapter extends NumericWheelAdapter {
        // Index of the last requested item
        int position;
        int selectedValue;

        public DateNumericAdapter(Context context, int minValue, int maxValue, int selectedValue) {
            super(context, minValue, maxValue);
            this.selectedValue = selectedValue;
            setTextSize(18);
        }

        @Override
        protected void configureTextView(TextView txt) {
            super.configureTextView(txt);
            txt.setTypeface(Typeface.SANS_SERIF);
            txt.setPadding(0, 10, 0, 10);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            position = index;
            return super.getItem(index, cachedView, parent);
        }
    }

    /**
     * Adapter for the single fixed suffix item beside the year, month and day wheels; its text
     * size is set by the caller.
     */
    private class PrefixAdapter extends ArrayWheelAdapter {
        public PrefixAdapter(Context context, Object[] items) {
            super(context, items);
        }

        @Override
        protected void configureTextView(TextView txt) {
            super.configureTextView(txt);
            txt.setTypeface(Typeface.SANS_SERIF);
            txt.setPadding(0, 10, 0, 10);
        }
    }
}
