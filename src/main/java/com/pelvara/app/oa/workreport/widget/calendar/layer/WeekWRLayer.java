/*
 * Builds one WeekInfo per Monday-to-Sunday row in the constructor, starting from the week that
 * holds the 1st, and lays the rows out evenly over the bounds. Drawing and tapping both go to the
 * WeekTime selector in the SelectTime singleton, which holds the picks; this layer only maps rows
 * to week indexes. scrollBy moves the bounds and rows together so that indexAt still matches what
 * is drawn.
 */
package com.pelvara.app.oa.workreport.widget.calendar.layer;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.workreport.widget.calendar.CalendarUtil;
import com.pelvara.app.oa.workreport.widget.calendar.impl.ISelectTime;
import com.pelvara.app.oa.workreport.widget.calendar.selecttime.SelectTime;
import com.pelvara.app.oa.workreport.widget.calendar.selecttime.WeekInfo;
import com.pelvara.app.oa.workreport.widget.calendar.selecttime.WeekTime;
import com.pelvara.design.widget.calendar.common.CalendarInfo;
import com.pelvara.design.widget.calendar.common.CalendarMode;
import com.pelvara.design.widget.calendar.layer.CalendarLayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Week page of the work report calendar: the weeks (Monday to Sunday) that hold days of the month,
 * one row each ("第12周（ 2024-03-18至2024-03-24 ）"). A tap picks or unpicks the week (WeekTime
 * of SelectTime); weeks starting after today cannot be picked. Picked weeks are drawn green.
 */
public class WeekWRLayer implements CalendarLayer {

    private final CalendarInfo modeInfo;
    private final int year;
    private final int month;
    private final Rect bounds;
    private final Rect borderRect;
    private final Paint paint = new Paint();
    private final List<RectF> rowRects = new ArrayList<>();
    private final List<WeekInfo> weeks = new ArrayList<>();
    private final int gap = 1;
    private final float textSize;

    public WeekWRLayer(CalendarInfo info, Resources resources) {
        modeInfo = info;
        year = info.getYear();
        month = info.getMonth();
        bounds = info.getRect();
        borderRect = info.getBorderRect();
        textSize = resources.getDimensionPixelSize(R.dimen.text_14);
        paint.setAntiAlias(true);

        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, 1);
        // Moves back to the Monday on or before the 1st; for March 2024 that is 26 February.
        c.add(Calendar.DAY_OF_MONTH, -CalendarUtil.getWeekIndex(year, month, 1));
        Calendar weekCounter = Calendar.getInstance();
        // Monday-first weeks with at least four days in week one are the ISO-8601 week numbering.
        // The number is read at each row's Monday.
        weekCounter.setFirstDayOfWeek(Calendar.MONDAY);
        weekCounter.setMinimalDaysInFirstWeek(4);
        int index = 0;
        // The first row is always added even when its Monday falls in the previous month. Later
        // rows are added only while their Monday is still in this month: March 2024 gives Mondays
        // 26 Feb, 4, 11, 18 and 25 March, and stops at 1 April.
        while (index == 0 || (c.get(Calendar.MONTH) == month && c.get(Calendar.YEAR) == year)) {
            List<CalendarInfo> days = new ArrayList<>();
            weekCounter.setTimeInMillis(c.getTimeInMillis());
            int weekNum = weekCounter.get(Calendar.WEEK_OF_YEAR);
            for (int d = 0; d < 7; d++) {
                days.add(new CalendarInfo(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), CalendarMode.WEEK));
                c.add(Calendar.DAY_OF_MONTH, 1);
            }
            weeks.add(new WeekInfo(days, weekNum, index));
            index++;
        }
        // Keeps the divisor at least one. Row height splits the bounds height minus the 1 px gaps;
        // for example, 5 rows in 426 px give (426 - 4) / 5 = 84.
        int rows = Math.max(weeks.size(), 1);
        int rowHeight = (bounds.height() - (rows - 1) * gap) / rows;
        for (int i = 0; i < weeks.size(); i++) {
            RectF rect = new RectF(bounds.left, bounds.top + i * (rowHeight + gap), bounds.right, bounds.top + i * (rowHeight + gap) + rowHeight);
            rowRects.add(rect);
        }
    }

    private static boolean startsAfterToday(WeekInfo week) {
        CalendarInfo first = week.getDays().get(0);
        Calendar start = Calendar.getInstance();
        start.clear();
        start.set(first.getYear(), first.getMonth(), first.getDay());
        // Compares the week's Monday at midnight with the current instant, so a week whose Monday
        // is today can be picked.
        return start.getTimeInMillis() > System.currentTimeMillis();
    }

    private List<Integer> selectedIndexes() {
        List<Integer> indexes = new ArrayList<>();
        ISelectTime selector = SelectTime.getInstance().getTimeSelector();
        if (selector instanceof WeekTime) {
            List<WeekInfo> picked = ((WeekTime) selector).getWeeksInMonth(year, month);
            if (picked != null) {
                for (WeekInfo week : picked) {
                    // Uses the row index stored in each WeekInfo, which the constructor set as the
                    // position in weeks.
                    indexes.add(week.getIndex());
                }
            }
        }
        return indexes;
    }

    @Override
    public void onDraw(Canvas canvas) {
        paint.setTextSize(textSize);
        paint.setColor(0xffd8d8d8);
        canvas.drawRect(bounds, paint);
        List<Integer> selected = selectedIndexes();
        for (int i = 0; i < rowRects.size(); i++) {
            RectF row = rowRects.get(i);
            // Only weeks that WeekTime returns for this year and month are shown as picked.
            boolean picked = selected.contains(i);
            paint.setColor(picked ? 0xFF1AB394 : 0xFFFFFFFF);
            canvas.drawRect(row, paint);
            // Unpicked weeks starting after today get the grey text colour; all other unpicked
            // weeks get the dark one.
            paint.setColor(picked ? 0xFFFFFFFF : (startsAfterToday(weeks.get(i)) ? 0xFFB3B3B3 : 0xFF333333));
            String text = weeks.get(i).getTitle();
            float textHeight = paint.descent() - paint.ascent();
            float base = row.bottom - (row.height() - textHeight) / 2 - paint.descent();
            // The text starts one text size in from the row's left edge and is centred vertically
            // the same way as the month cells.
            canvas.drawText(text, row.left + textSize, base, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw touches are not consumed; a week is picked only through onCellClick with tap
        // coordinates.
        return false;
    }

    @Override
    public CalendarInfo getModeInfo() {
        return modeInfo;
    }

    @Override
    public void scrollBy(int dx, int dy) {
        // Shifts the bounds and every row by the same offset so that drawing and indexAt stay
        // aligned.
        bounds.offset(dx, dy);
        for (RectF rect : rowRects) {
            rect.offset(dx, dy);
        }
    }

    @Override
    public Rect getBorderRect() {
        // Returns the moving bounds, not the borderRect field.
        return bounds;
    }

    public int indexAt(int x, int y) {
        for (int i = 0; i < rowRects.size(); i++) {
            if (rowRects.get(i).contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    /** Picks or unpicks the tapped week. */
    @SuppressWarnings("unchecked")
    public void onCellClick(int x, int y) {
        int index = indexAt(x, y);
        // Taps in the gaps or outside the rows, and taps on weeks starting after today, do
        // nothing.
        if (index < 0 || startsAfterToday(weeks.get(index))) {
            return;
        }
        ISelectTime selector = SelectTime.getInstance().getTimeSelector();
        // The same WeekInfo object built here is handed to WeekTime, which decides whether the
        // week is picked or unpicked.
        if (selector instanceof WeekTime) {
            ((WeekTime) selector).setSelection(weeks.get(index));
        }
    }
}
