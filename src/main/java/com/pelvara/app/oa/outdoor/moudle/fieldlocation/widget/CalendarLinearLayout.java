/*
 * Shows a row of seven day cells starting at a given date and tracks which day is selected.
 * setDate stores the start date and calls notifyDateSet, which rebuilds the row from getDays. A
 * tap on a cell's text reaches mOnClickListener, which reads the cell's Date tag and passes it to
 * setSelectedDate. That method refreshes the highlight in updateUI and then notifies the
 * OnSelectedDate listener. Days are matched by their day-start millis, so the time of day never
 * affects the selection.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.ODDateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarLinearLayout extends LinearLayout {

    private Context mContext;
    private Date mDate;
    /**
     * Starts as the construction time, so updateUI has a date to compare against before any
     * selection is made.
     */
    private Date mSelectedDate = new Date();
    /**
     * Holds the days currently shown, in display order; getFirstDay reads from it.
     */
    private List<Date> mDateList = new ArrayList<>();
    private OnSelectedDate mOnSelectedDate;

    public CalendarLinearLayout(Context context) {
        this(context, null);
    }

    public CalendarLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    public void setDate(Date date) {
        mDate = date;
        notifyDateSet();
    }

    /**
     * Clears both the views and mDateList before refilling them, so repeated calls replace the row
     * instead of appending to it; a null mDate leaves the row empty.
     */
    public void notifyDateSet() {
        removeAllViews();
        mDateList.clear();
        mDateList.addAll(getDays(mDate));
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View calendarView;
        for (Date day : mDateList) {
            calendarView = inflater.inflate(R.layout.od_calender_item, null);
            LinearLayout linearLayout = (LinearLayout) calendarView.findViewById(R.id.mCalendarLinear);
            linearLayout.setGravity(Gravity.CENTER);
            TextView textView = (TextView) calendarView.findViewById(R.id.mCalendarText);
            // Only the part after the last '-' of the formatted date is shown; an empty result or
            // one with no dash leaves the cell text blank.
            String date = ODDateUtils.formatDate(day, ODDateUtils.FORMAT_DATE);
            String result = "";
            if (!TextUtils.isEmpty(date)) {
                String[] split = date.split("-");
                if (split.length > 1) {
                    result = split[split.length - 1];
                }
            }
            textView.setText(result);
            // The tag carries the cell's Date so that both the click handler and updateUI can
            // recover which day a cell stands for.
            textView.setTag(day);
            textView.setOnClickListener(mOnClickListener);
            // A weight of 1 on every cell splits the layout's spare space equally among the seven
            // cells.
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                    , ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            params.gravity = Gravity.CENTER_VERTICAL;
            addView(calendarView, params);
        }
    }

    /**
     * Adds offsets 0 to 6 to the date through addToDate with the DAY_OF_WEEK field, giving seven
     * entries; a null date yields an empty list.
     */
    private List<Date> getDays(Date date) {
        List<Date> dateList = new ArrayList<>();
        if (date != null) {
            for (int i = 0; i < 7; i++) {
                dateList.add(ODDateUtils.addToDate(date, Calendar.DAY_OF_WEEK, i));
            }
        }
        return dateList;
    }

    public OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks on views without a Date tag are ignored.
            if (v.getTag() == null || !(v.getTag() instanceof Date)) {
                return;
            }
            Date date = (Date) v.getTag();
            setSelectedDate(date);
        }
    };

    /**
     * Also callable from outside; the listener fires on every call, even when the same day is
     * chosen again.
     */
    public void setSelectedDate(Date date) {
        mSelectedDate = date;
        updateUI();
        if (mOnSelectedDate != null) {
            mOnSelectedDate.onDateSelected(date);
        }
    }

    /**
     * Expects each child to be an inflated item whose first child is the TextView. Each cell is
     * first cleared and then selected only if its tag's day start equals the selected day's, so at
     * most one day is marked.
     */
    private void updateUI() {
        int childCount = getChildCount();
        long selectedDate = ODDateUtils.getDayStartMillis(mSelectedDate.getTime());
        for (int i = 0; i < childCount; i++) {
            View childAt = getChildAt(i);
            if (childAt instanceof LinearLayout) {
                LinearLayout linearLayout = (LinearLayout) childAt;
                TextView textView = (TextView) linearLayout.getChildAt(0);
                textView.setSelected(false);
                if (textView.getTag() instanceof Date) {
                    long childMilli = ODDateUtils.getDayStartMillis(((Date) textView.getTag()).getTime());
                    if (childMilli == selectedDate) {
                        textView.setSelected(true);
                    } else {
                        textView.setSelected(false);
                    }
                }
            }
        }
    }

    public void setOnSelectedDate(OnSelectedDate onSelectedDate) {
        mOnSelectedDate = onSelectedDate;
    }

    /**
     * Throws IndexOutOfBoundsException when no date has been set, because the list is then empty.
     */
    public Date getFirstDay() {
        return mDateList.get(0);
    }

    public interface OnSelectedDate {
        void onDateSelected(Date date);
    }
}
