/*
 * Draws one year page: a white background, then a 3-by-4 grid of months, each with a centred title
 * and its day numbers in seven columns starting at the weekday of the 1st. Drawing and hit testing
 * both get their cells from monthRect, so a tap maps to the cell drawn under it. The page rect is
 * taken from the info at construction and offset in place by scrollBy, so drawing and taps follow
 * the page while it is dragged. A tap on a cell builds a MONTH info for that month's 1st and
 * passes it to the view.
 */
package com.pelvara.design.widget.calendar.layer;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.pelvara.design.widget.calendar.CalendarView;
import com.pelvara.design.widget.calendar.common.CalendarColor;
import com.pelvara.design.widget.calendar.common.CalendarInfo;
import com.pelvara.design.widget.calendar.common.CalendarMode;
import com.pelvara.design.widget.calendar.common.CalendarUtil;

/**
 * A year page: the twelve months in three columns, each a small month with its day numbers.
 * The month of the selection is titled in the primary colour; tapping a month opens it.
 */
public class YearLayer implements CalendarLayer {

    private final CalendarView view;
    private final CalendarInfo modeInfo;
    private final Rect rect;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float titleSize;
    private final float daySize;
    private final float padding;

    public YearLayer(CalendarInfo info, CalendarView view) {
        this.view = view;
        modeInfo = info;
        rect = info.getRect();
        Resources res = view.getResources();
        // Sizes are converted from dp once here, so the pixel sizes follow the display density.
        titleSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, res.getDisplayMetrics());
        daySize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, res.getDisplayMetrics());
        padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, res.getDisplayMetrics());
    }

    public int getYear() {
        return modeInfo.getYear();
    }

    private Rect monthRect(int month) {
        // Integer division can leave a few pixels at the right and bottom that belong to no month.
        // Example: width 300 and height 400 give w = 100 and h = 100; month 7 is column 1, row 2,
        // so left = rect.left + 100 and top = rect.top + 200.
        int w = rect.width() / 3;
        int h = rect.height() / 4;
        int left = rect.left + (month % 3) * w;
        int top = rect.top + (month / 3) * h;
        return new Rect(left, top, left + w, top + h);
    }

    /**
     * The month (0-11) under the point, or -1.
     */
    public int indexAt(int x, int y) {
        for (int m = 0; m < 12; m++) {
            if (monthRect(m).contains(x, y)) {
                return m;
            }
        }
        return -1;
    }

    /**
     * Opens the tapped month; returns its date (the 1st), or null.
     */
    public CalendarInfo onCellClick(int x, int y) {
        int m = indexAt(x, y);
        if (m < 0) {
            return null;
        }
        // The view is notified before the info is returned.
        CalendarInfo info = new CalendarInfo(modeInfo.getYear(), m, 1, CalendarMode.MONTH);
        view.onMonthClicked(info);
        return info;
    }

    @Override
    public void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawRect(rect, paint);
        CalendarInfo sel = view.getCalendarSelInfo();
        int[] today = CalendarUtil.today();
        paint.setTextAlign(Paint.Align.CENTER);
        for (int m = 0; m < 12; m++) {
            Rect r = monthRect(m);
            // A selection in another year highlights no month on this page.
            boolean selectedMonth = sel != null && sel.getYear() == modeInfo.getYear() && sel.getMonth() == m;
            paint.setTextSize(titleSize);
            paint.setColor(selectedMonth ? CalendarColor.PRIMARY_COLOR : CalendarColor.TEXT_COLOR);
            Paint.FontMetrics fm = paint.getFontMetrics();
            // The ascent is negative, so subtracting it puts the top of the title one padding
            // below the top of the cell.
            float titleBase = r.top + padding - fm.ascent;
            canvas.drawText((m + 1) + "月", r.exactCenterX(), titleBase, paint);

            paint.setTextSize(daySize);
            fm = paint.getFontMetrics();
            float lineHeight = fm.descent - fm.ascent;
            float gridTop = titleBase + fm.descent + padding / 2;
            float cellWidth = (r.width() - 2 * padding) / 7f;
            int first = CalendarUtil.getWeekIndex(modeInfo.getYear(), m, 1);
            int days = CalendarUtil.getDaysOfMonth(modeInfo.getYear(), m);
            for (int d = 1; d <= days; d++) {
                // first is used as the column of the 1st. Example: first = 3 and d = 10 give index
                // 12, which is column 5, row 1.
                int index = first + d - 1;
                float x = r.left + padding + cellWidth * (index % 7 + 0.5f);
                float y = gridTop + lineHeight * (index / 7) - fm.ascent;
                // y only grows with d, so once a row's baseline falls below the cell, it and every
                // later day are skipped.
                if (y > r.bottom) {
                    break;
                }
                boolean isToday = today[0] == modeInfo.getYear() && today[1] == m && today[2] == d;
                paint.setColor(isToday ? CalendarColor.PRIMARY_COLOR : 0xFF666666);
                canvas.drawText(String.valueOf(d), x, y, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false means this page takes no part in gestures.
        return false;
    }

    @Override
    public CalendarInfo getModeInfo() {
        return modeInfo;
    }

    @Override
    public void scrollBy(int dx, int dy) {
        // Offsetting the shared rect moves every monthRect with it.
        rect.offset(dx, dy);
    }

    @Override
    public Rect getBorderRect() {
        return rect;
    }
}
