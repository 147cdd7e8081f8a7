/*
 * Holds rows * 7 day cells. Their dates are fixed once, in the constructor, from a first date that
 * the subclass supplies, and each cell's LunarInfo is fetched from LunarData and kept in cell
 * order. Cell index i maps to column i % 7 and row i / 7 inside the border rect, so cellRect,
 * indexAt, lunarInfoList and counts all share one numbering. onDraw reads the view's selected date
 * on every pass and paints each cell. onCellClick turns a tap point back into a cell and reports
 * its date to the view. Subclasses only answer which cells are their own. Moving the layer offsets
 * the border rect, and cell positions are computed from it at draw time.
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
import com.pelvara.design.widget.calendar.lunar.LunarData;
import com.pelvara.design.widget.calendar.lunar.LunarInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of days, seven to a row, starting on the calendar's first weekday. Each cell shows the
 * day number and its lunar text; the selected day gets a filled circle, today a ring, a day with
 * data a dot, and a holiday a "休" mark. Subclasses decide which days the grid holds.
 */
public abstract class DayGridLayer implements CalendarLayer {

    /**
     * The view supplies resources and the selected date for drawing, and it receives day clicks
     * from onCellClick.
     */
    protected final CalendarView view;
    protected final CalendarInfo modeInfo;
    /**
     * Border rect taken from the info. scrollBy offsets it in place, and every cell position is
     * recomputed from it when needed.
     */
    protected final Rect rect;
    /**
     * Grid height in rows. The grid always has rows * 7 cells, and lunarInfoList and counts both
     * have that size.
     */
    protected final int rows;
    protected final List<LunarInfo> lunarInfoList = new ArrayList<>();
    /**
     * Item count per cell, indexed like lunarInfoList. A positive entry draws a dot; zero or a
     * negative value draws none.
     */
    protected final int[] counts;
    /**
     * The day of month marked as today, or -1.
     */
    protected int defaultDay = -1;

    /**
     * One paint is reused for every shape and text, so each drawing step sets the style, color and
     * size it needs before drawing.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float numberSize;
    private final float lunarSize;
    private final float dotRadius;
    private final float circleRadius;
    private final float strokeWidth;
    private final float badgeSize;

    /**
     * firstDay is {year, month, day} of cell 0, and cell i gets the date from CalendarUtil.addDays
     * i days on, so a 6-row grid holds 42 entries. Sizes are converted to pixels here once.
     */
    protected DayGridLayer(CalendarInfo info, CalendarView view, int rows, int[] firstDay) {
        this.view = view;
        this.modeInfo = info;
        this.rect = info.getRect();
        this.rows = rows;
        Resources res = view.getResources();
        numberSize = dp(res, 16);
        lunarSize = dp(res, 10);
        dotRadius = dp(res, 2);
        circleRadius = dp(res, 20);
        strokeWidth = dp(res, 1);
        badgeSize = dp(res, 9);
        counts = new int[rows * 7];
        for (int i = 0; i < rows * 7; i++) {
            int[] d = CalendarUtil.addDays(firstDay[0], firstDay[1], firstDay[2], i);
            lunarInfoList.add(LunarData.getInstance().getLunarInfo(d[0], d[1], d[2]));
        }
    }

    /**
     * Converts dp to pixels for the display density; for example, 16 dp at density 2 gives 32 px.
     */
    protected static float dp(Resources res, float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, res.getDisplayMetrics());
    }

    /**
     * One entry per cell, in cell order.
     */
    public List<LunarInfo> getLunarInfoList() {
        return lunarInfoList;
    }

    /**
     * Forgets all data counts.
     */
    public void clearData() {
        for (int i = 0; i < counts.length; i++) {
            counts[i] = 0;
        }
    }

    /**
     * Sets how many items the cell at this position has; cells with a count get a dot.
     */
    public void addData(int index, int count) {
        // Indexes outside 0 to rows * 7 - 1 are ignored instead of throwing.
        if (index >= 0 && index < counts.length) {
            counts[index] = count;
        }
    }

    public int getData(int index) {
        // Out-of-range indexes read as 0, which matches the writes that addData ignores.
        return index >= 0 && index < counts.length ? counts[index] : 0;
    }

    /**
     * Marks the cell of this day of month (inside the grid's own days) as today.
     */
    public void setDefaultDay(int day) {
        // Zero or a negative value turns the today mark off for own cells; see isTodayCell.
        defaultDay = day;
    }

    public int getDefaultDay() {
        return defaultDay;
    }

    /**
     * Whether the cell belongs to the days this page stands for (the month of a month page).
     */
    protected abstract boolean isOwnCell(int index);

    protected Rect cellRect(int index) {
        // Integer division can leave a few pixels unused at the right and bottom. For example,
        // width 1080 gives cells 154 wide, and the last cell ends at 1078.
        int cellWidth = rect.width() / 7;
        int cellHeight = rect.height() / rows;
        int col = index % 7;
        int row = index / 7;
        int left = rect.left + col * cellWidth;
        int top = rect.top + row * cellHeight;
        return new Rect(left, top, left + cellWidth, top + cellHeight);
    }

    /**
     * The cell under the point, or -1.
     */
    public int indexAt(int x, int y) {
        // Rejects points outside the rect, and rejects empty rects, which also keeps the divisions
        // below from dividing by zero.
        if (!rect.contains(x, y) || rect.width() <= 0 || rect.height() <= 0) {
            return -1;
        }
        // Scales the offset to a column, and min keeps it at most 6. For width 700 and x - left =
        // 350, the column is 350 * 7 / 700 = 3.
        int col = Math.min(6, (x - rect.left) * 7 / rect.width());
        int row = Math.min(rows - 1, (y - rect.top) * rows / rect.height());
        return row * 7 + col;
    }

    /**
     * The date of a cell.
     */
    public CalendarInfo getCellInfo(int index) {
        // Throws for indexes outside the grid. onCellClick only passes indexes that indexAt
        // produced.
        LunarInfo info = lunarInfoList.get(index);
        // Always tagged MONTH mode, also on a week page.
        return new CalendarInfo(info.solarYear, info.solarMonth, info.solarDay, CalendarMode.MONTH);
    }

    /**
     * Selects the day under the point; returns its date, or null when no day is there.
     */
    public CalendarInfo onCellClick(int x, int y) {
        // A tap outside the grid returns null without telling the view. Otherwise the view is told
        // first, then the date is returned.
        int index = indexAt(x, y);
        if (index < 0) {
            return null;
        }
        CalendarInfo info = getCellInfo(index);
        view.onDayClicked(info);
        return info;
    }

    /**
     * A cell counts as today when its date is the device's current date, or when defaultDay is set
     * and matches the day number of an own cell. The own check keeps, for example, the 5th of the
     * next month in the last row from also being marked.
     */
    private boolean isTodayCell(int index, LunarInfo info) {
        if (CalendarUtil.isToday(info.solarYear, info.solarMonth, info.solarDay)) {
            return true;
        }
        return defaultDay > 0 && isOwnCell(index) && info.solarDay == defaultDay;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The whole rect is filled first, so cells need no background of their own.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawRect(rect, paint);
        // Read on each draw, so a change of selection needs only a redraw, not a rebuild.
        CalendarInfo sel = view.getCalendarSelInfo();
        Paint.FontMetrics fm;
        for (int i = 0; i < lunarInfoList.size(); i++) {
            LunarInfo info = lunarInfoList.get(i);
            Rect cell = cellRect(i);
            float cx = cell.exactCenterX();
            float cy = cell.exactCenterY();
            boolean selected = sel != null && sel.isSameDay(info.solarYear, info.solarMonth, info.solarDay);
            boolean today = isTodayCell(i, info);
            boolean own = isOwnCell(i);
            // The radius is circleRadius unless the cell is smaller. For example, a 100x80 cell
            // with a 1 px stroke limits it to 39.
            float radius = Math.min(circleRadius, Math.min(cell.width(), cell.height()) / 2f - strokeWidth);

            // Selection wins over today: a selected today gets the filled circle, not the ring.
            if (selected) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(CalendarColor.PRIMARY_COLOR);
                canvas.drawCircle(cx, cy, radius, paint);
            } else if (today) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(strokeWidth);
                paint.setColor(CalendarColor.PRIMARY_COLOR);
                canvas.drawCircle(cx, cy, radius, paint);
            }
            paint.setStyle(Paint.Style.FILL);

            // Color priority is selected, then today, then another month's day, then holiday, then
            // normal. So a holiday of another month keeps the secondary color.
            int numberColor;
            if (selected) {
                numberColor = Color.WHITE;
            } else if (today) {
                numberColor = CalendarColor.PRIMARY_COLOR;
            } else if (!own) {
                numberColor = CalendarColor.SECONDARY_TEXT_COLOR;
            } else if (info.isHoliday) {
                numberColor = CalendarColor.HOLIDAY_COLOR;
            } else {
                numberColor = CalendarColor.TEXT_COLOR;
            }
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(numberSize);
            paint.setColor(numberColor);
            fm = paint.getFontMetrics();
            // A baseline at cy - descent puts the number just above the center line, leaving the
            // lower half for the lunar text.
            canvas.drawText(String.valueOf(info.solarDay), cx, cy - fm.descent, paint);

            if (info.showStr != null) {
                paint.setTextSize(lunarSize);
                paint.setColor(selected ? Color.WHITE : (info.isHoliday && own ? CalendarColor.HOLIDAY_COLOR
                        : CalendarColor.SECONDARY_TEXT_COLOR));
                fm = paint.getFontMetrics();
                // Ascent is negative, so a baseline at cy - ascent puts the top of the lunar text
                // on the center line.
                canvas.drawText(info.showStr, cx, cy - fm.ascent, paint);
            }

            if (counts[i] > 0) {
                paint.setColor(selected ? Color.WHITE : CalendarColor.PRIMARY_COLOR);
                // The dot sits three dot radii above the circle's bottom edge, so it stays inside
                // the circle.
                canvas.drawCircle(cx, cy + radius - dotRadius * 3, dotRadius, paint);
            }

            // The badge is drawn only on own cells, centered badgeSize from the right edge, with
            // its top one stroke below the cell top.
            if (info.isHoliday && own) {
                paint.setTextSize(badgeSize);
                paint.setColor(CalendarColor.HOLIDAY_COLOR);
                fm = paint.getFontMetrics();
                canvas.drawText("休", cell.right - badgeSize, cell.top - fm.ascent + strokeWidth, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // taps are handled by the layer manager through onCellClick
        return false;
    }

    @Override
    public CalendarInfo getModeInfo() {
        return modeInfo;
    }

    @Override
    public void scrollBy(int dx, int dy) {
        // Moves only the rect; cells follow because cellRect reads it on each draw.
        rect.offset(dx, dy);
    }

    @Override
    public Rect getBorderRect() {
        return rect;
    }
}
