/*
 * Builds a fixed 42-cell grid of dates and cell rectangles once, in the constructor. On every draw
 * it asks the shared SelectTime singleton which days of this month are picked and colours each
 * cell. No selection is stored here: onDraw and onCellClick both go to the DayTime selector.
 * scrollBy moves the bounds and all cells together, and indexAt maps a point back to a cell so
 * that onCellClick can turn a tap into a DayInfo.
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
import com.pelvara.app.oa.workreport.widget.calendar.selecttime.DayInfo;
import com.pelvara.app.oa.workreport.widget.calendar.selecttime.DayTime;
import com.pelvara.app.oa.workreport.widget.calendar.selecttime.SelectTime;
import com.pelvara.design.widget.calendar.common.CalendarInfo;
import com.pelvara.design.widget.calendar.layer.CalendarLayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Month page of the work report calendar: six rows of seven days from the week of the 1st. Days of
 * the month up to today can be picked (DayTime of SelectTime; a second tap unpicks); days of other
 * months and days after today are grey. Picked days are drawn green, today in blue.
 */
public class MonthWRLayer implements CalendarLayer {

    private static final int ROWS = 6;
    private static final int COLUMNS = 7;

    private final CalendarInfo modeInfo;
    private final int year;
    private final int month;
    private final Rect bounds;
    private final Rect borderRect;
    private final Paint paint = new Paint();
    private final List<RectF> cellRects = new ArrayList<>();
    /**
     * For each cell, {year, 0-based month, day}, including the days of the neighbouring months
     * that fill the first and last rows.
     */
    private final int[][] dates = new int[ROWS * COLUMNS][];
    /**
     * Cell index of the 1st, which equals its Monday-based column.
     */
    private final int firstIndex;
    /**
     * Cell index of the month's last day; cells between firstIndex and lastIndex belong to this
     * month.
     */
    private final int lastIndex;
    private final int cellGap = 1;
    private final float textSize;
    private boolean allowSelect = true;

    public MonthWRLayer(CalendarInfo info, Resources resources) {
        modeInfo = info;
        year = info.getYear();
        month = info.getMonth();
        bounds = info.getRect();
        borderRect = info.getBorderRect();
        textSize = resources.getDimensionPixelSize(R.dimen.text_14);
        paint.setAntiAlias(true);

        // Example for March 2024: the 1st is a Friday, so firstIndex is 4. With 31 days, lastIndex
        // is 4 + 31 - 1 = 34.
        firstIndex = CalendarUtil.getWeekIndex(year, month, 1);
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, 1);
        lastIndex = firstIndex + c.getActualMaximum(Calendar.DAY_OF_MONTH) - 1;
        // Steps back to the Monday of the first row (26 February for March 2024), so cell 0 holds
        // that date and cell 41 holds 7 April.
        c.add(Calendar.DAY_OF_MONTH, -firstIndex);
        // Integer division leaves any remainder pixels at the right and bottom. A width of 1080
        // gives (1080 - 6) / 7 = 153 per cell, with 3 px left over.
        int cellWidth = (bounds.width() - (COLUMNS - 1) * cellGap) / COLUMNS;
        int cellHeight = (bounds.height() - (ROWS - 1) * cellGap) / ROWS;
        for (int index = 0; index < ROWS * COLUMNS; index++) {
            dates[index] = new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)};
            c.add(Calendar.DAY_OF_MONTH, 1);
            RectF rect = new RectF();
            // The column is index % 7 and the row is index / 7; each step adds one cell plus the 1
            // px gap.
            rect.left = bounds.left + (index % COLUMNS) * (cellGap + cellWidth);
            rect.top = bounds.top + (index / COLUMNS) * (cellGap + cellHeight);
            rect.right = rect.left + cellWidth;
            rect.bottom = rect.top + cellHeight;
            cellRects.add(rect);
        }
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    /** Whether taps pick days (a read-only calendar only shows the picked days). */
    public void setAllowSelect(boolean allowSelect) {
        this.allowSelect = allowSelect;
    }

    private boolean isOwnCell(int index) {
        return index >= firstIndex && index <= lastIndex;
    }

    /**
     * Both dates are set after clear(), so they compare at midnight. Only a later calendar day
     * counts as future, and today itself does not.
     */
    private static boolean isFuture(int[] date) {
        Calendar today = Calendar.getInstance();
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(date[0], date[1], date[2]);
        Calendar todayStart = Calendar.getInstance();
        todayStart.clear();
        todayStart.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        return day.after(todayStart);
    }

    private static boolean isToday(int[] date) {
        Calendar today = Calendar.getInstance();
        return date[0] == today.get(Calendar.YEAR) && date[1] == today.get(Calendar.MONTH)
                && date[2] == today.get(Calendar.DAY_OF_MONTH);
    }

    /** Indexes of the days of this month picked in SelectTime. */
    @SuppressWarnings("unchecked")
    private List<Integer> selectedIndexes() {
        List<Integer> indexes = new ArrayList<>();
        ISelectTime selector = SelectTime.getInstance().getTimeSelector();
        if (selector instanceof DayTime) {
            List<DayInfo> days = ((DayTime) selector).getDaysInMonth(year, month);
            if (days != null) {
                for (DayInfo day : days) {
                    if (day.getInfo() != null) {
                        // Maps the day of the month to its cell; for example, 18 March 2024 gives
                        // 4 + 18 - 1 = 21.
                        indexes.add(firstIndex + day.getInfo().getDay() - 1);
                    }
                }
            }
        }
        return indexes;
    }

    @Override
    public void onDraw(Canvas canvas) {
        paint.setTextSize(textSize);
        paint.setColor(0xffd8d8d8);
        // The full bounds are filled first, so the 1 px gaps between the white cells show this
        // fill as grid lines.
        canvas.drawRect(bounds, paint);
        List<Integer> selected = selectedIndexes();
        for (int i = 0; i < cellRects.size(); i++) {
            RectF cell = cellRects.get(i);
            // When borderRect is non-empty, cells lying wholly outside it are not drawn at all.
            if (isOutOfBounds(cell)) {
                continue;
            }
            // isOwnCell keeps a picked index from lighting up a cell that shows another month's
            // day.
            boolean picked = isOwnCell(i) && selected.contains(i);
            paint.setColor(picked ? 0xFF1AB394 : 0xFFFFFFFF);
            canvas.drawRect(cell, paint);
            int textColor;
            // Text colour precedence: picked, then other-month or future, then today, then
            // ordinary.
            if (picked) {
                textColor = 0xFFFFFFFF;
            } else if (!isOwnCell(i) || isFuture(dates[i])) {
                textColor = 0xFFB3B3B3;
            } else if (isToday(dates[i])) {
                textColor = 0xFF289BF0;
            } else {
                textColor = 0xFF333333;
            }
            paint.setColor(textColor);
            String text = String.valueOf(dates[i][2]);
            float textWidth = paint.measureText(text);
            float textHeight = paint.descent() - paint.ascent();
            float left = cell.left + (cell.width() - textWidth) / 2;
            // Centres the text's ascent-to-descent box vertically in the cell; the baseline sits
            // descent above the box's bottom.
            float base = cell.bottom - (cell.height() - textHeight) / 2 - paint.descent();
            canvas.drawText(text, left, base, paint);
        }
    }

    private boolean isOutOfBounds(RectF rect) {
        // An empty or null borderRect means no clipping; otherwise a cell is out only if it lies
        // entirely to one side of borderRect.
        return borderRect != null && !borderRect.isEmpty() && (rect.left > borderRect.right || rect.right < borderRect.left
                || rect.top > borderRect.bottom || rect.bottom < borderRect.top);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw touch events are not consumed here; a day is picked only through onCellClick with
        // tap coordinates.
        return false;
    }

    @Override
    public CalendarInfo getModeInfo() {
        return modeInfo;
    }

    @Override
    public void scrollBy(int dx, int dy) {
        // Bounds and every cell move by the same offset, so drawing and indexAt stay aligned; the
        // dates do not change.
        bounds.offset(dx, dy);
        for (RectF rect : cellRects) {
            rect.offset(dx, dy);
        }
    }

    @Override
    public Rect getBorderRect() {
        // Returns the moving bounds, not the borderRect field used for clipping.
        return bounds;
    }

    public int indexAt(int x, int y) {
        for (int i = 0; i < cellRects.size(); i++) {
            // RectF.contains excludes the right and bottom edges, so a point in a 1 px gap matches
            // no cell and yields -1.
            if (cellRects.get(i).contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    /** Picks or unpicks the tapped day of this month; other months' days and future days are ignored. */
    @SuppressWarnings("unchecked")
    public void onCellClick(int x, int y) {
        int index = indexAt(x, y);
        // Taps are ignored when selection is off, when they land outside all cells, on another
        // month's day or on a future day.
        if (!allowSelect || index < 0 || !isOwnCell(index) || isFuture(dates[index])) {
            return;
        }
        ISelectTime selector = SelectTime.getInstance().getTimeSelector();
        if (selector instanceof DayTime) {
            // The DayInfo carries the cell index, and its constructor builds the label that
            // DayTime uses as the day's identity.
            int[] date = dates[index];
            ((DayTime) selector).setSelection(new DayInfo(new CalendarInfo(date[0], date[1], date[2]), index));
        }
    }
}
