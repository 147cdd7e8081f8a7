/*
 * Draws the two-row date header above the Gantt grid: the top half labels months or years, the
 * bottom half labels days, weeks or months, chosen by mType. Callers give startTime through
 * setRange and the column count and width through setXAxis. Each column is dayWidth pixels wide
 * and stands for one calendar day starting from startTime. onDraw walks the columns in order and
 * draws a label and dividers whenever a column starts or ends a unit, centring each label on the
 * unit's full span even where it extends past either end of the range.
 */
package com.pelvara.app.oa.projects.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.pelvara.app.oa.crm.utils.TimeUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.Utils;

import java.text.DecimalFormat;
import java.util.Calendar;

public class GanttCalendarView extends View {
    private long startTime;
    private long endTime;
    private int days;
    private int dayWidth;
    // 0: day scale, 1: week scale, 2: month scale
    private int mType = 1;
    private Paint mLinePaint;
    private Paint mTextPaint;
    private Rect topTextBounds, bottomTextBounds;
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus 1, so index 0 is Sunday.
     */
    private String[] weeks = {"日", "一", "二", "三", "四", "五", "六"};
    /**
     * Shared by onDraw's day stepping and getDayBottomText, which clears it; onDraw sets its time
     * again before each step, so the clear does not disturb the walk.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Pads to two digits: 5 becomes "05".
     */
    private DecimalFormat format = new DecimalFormat("00");

    public GanttCalendarView(Context context) {
        this(context, null);
    }

    public GanttCalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GanttCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLinePaint = new Paint();
        mLinePaint.setColor(Color.parseColor("#dbdbdb"));
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(Color.parseColor("#666666"));
        mTextPaint.setTextSize(Utils.spToPx(12));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        topTextBounds = new Rect();
        bottomTextBounds = new Rect();
    }

    public void setRange(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * days is the number of one-day columns to draw and dayWidth their width in pixels.
     */
    public void setXAxis(int days, int dayWidth) {
        this.days = days;
        this.dayWidth = dayWidth;
    }

    public void setType(int type) {
        this.mType = type;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(245, 245, 245));
        int h = canvas.getHeight();
        int w = canvas.getWidth();
        // One line splits the top and bottom rows; the other marks the bottom edge.
        canvas.drawLine(0, h / 2, w, h / 2, mLinePaint);
        canvas.drawLine(0, h - 1, w, h - 1, mLinePaint);
        // Set once the first bottom-row divider is drawn; after that each unit draws only its
        // right-hand divider, which is also the next unit's left edge.
        boolean flag = false;
        long d = startTime;
        // Column i (1-based) spans dayWidth·(i−1) to dayWidth·i. d moves forward by one calendar
        // day per column.
        for (int i = 1; i <= days; i++) {
            int dayOfMonth = TimeUtils.getDayOfMonth(d);
            int dayOfWeek = TimeUtils.getDayOfWeek(d);
            int dayOfYear = TimeUtils.getDayOfYear(d);
            int daysInYear = TimeUtils.getDaysInYear(d);
            int daysInMonth = TimeUtils.getDaysInMonth(d);
            int textY;

            if (mType == 0) {
                // On the 1st of a month, the label is centred over the whole month's span; with
                // dayWidth 40, a 30-day month starting at column 5 spans x 160 to 1360, even if
                // the range ends earlier.
                if (dayOfMonth == 1) {
                    canvas.drawLine(dayWidth * (i - 1), 0, dayWidth * (i - 1), h / 2, mLinePaint);
                    topTextBounds.set(dayWidth * (i - 1), 0, dayWidth * (i - 1 + TimeUtils.getDaysInMonth(d)), h / 2);
                    textY = (int) (topTextBounds.centerY() - mTextPaint.getFontMetrics().top / 2 - mTextPaint.getFontMetrics().bottom / 2);
                    canvas.drawText(DateUtils.formatWithPattern(d, "yyyy年M月"), topTextBounds.centerX(), textY, mTextPaint);
                }
                // Catches a month whose 1st lies before the range: i < daysInMonth only when the
                // month's first column would be at or before 0. If the range starts on the 29th of
                // a 31-day month, the 31st is i = 3 and the span is x −1120 to 120.
                if (dayOfMonth == daysInMonth && i < daysInMonth) {
                    topTextBounds.set(dayWidth * (i - daysInMonth), 0, dayWidth * i, h / 2);
                    textY = (int) (topTextBounds.centerY() - mTextPaint.getFontMetrics().top / 2 - mTextPaint.getFontMetrics().bottom / 2);
                    canvas.drawText(DateUtils.formatWithPattern(d, "yyyy年M月"), topTextBounds.centerX(), textY, mTextPaint);
                }
                // Values 1 and 7 are greyed. The colour stays on the paint, so the else branch
                // must restore it.
                if (dayOfWeek == 1 || dayOfWeek == 7) {
                    mTextPaint.setColor(Color.parseColor("#999999"));
                } else {
                    mTextPaint.setColor(Color.parseColor("#666666"));
                }
                bottomTextBounds.set(dayWidth * (i - 1), h / 2, dayWidth * i, h);
                textY = (int) (bottomTextBounds.centerY() - mTextPaint.getFontMetrics().top / 2 - mTextPaint.getFontMetrics().bottom / 2);
                canvas.drawText(getDayBottomText(d), bottomTextBounds.centerX(), textY, mTextPaint);

                // In day mode a divider follows every column, plus one leading divider before the
                // first.
                if (!flag) {
                    canvas.drawLine(dayWidth * (i - 1), h / 2, dayWidth * (i - 1), h, mLinePaint);
                    flag = true;
                }
                canvas.drawLine(dayWidth * (i), h / 2, dayWidth * (i), h, mLinePaint);
            } else if (mType == 1) {
                if (dayOfMonth == 1) {
                    canvas.drawLine(dayWidth * (i - 1), 0, dayWidth * (i - 1), h / 2, mLinePaint);
                    topTextBounds.set(dayWidth * (i - 1), 0, dayWidth * (i - 1 + daysInMonth), h / 2);
                    textY = (int) (topTextBounds.centerY() - mTextPaint.getFontMetrics().top / 2 - mTextPaint.getFontMetrics().bottom / 2);
                    canvas.drawText(DateUtils.formatWithPattern(d, "yyyy年M月"), topTextBounds.centerX(), textY, mTextPaint);
                }
                if (dayOfMonth == daysInMonth && i < daysInMonth) {
                    topTextBounds.set(dayWidth * (i - daysInMonth), 0, dayWidth * i, h / 2);
                    textY = (int) (topTextBounds.centerY() - mTextPaint.getFontMetrics().top / 2 - mTextPaint.getFontMetrics().bottom / 2);
                    canvas.drawText(DateUtils.formatWithPattern(d, "yyyy年M月"), topTextBounds.centerX(), textY, mTextPaint);
                }
                // A week label starts on a column whose day-of-week value is 2 and spans seven
                // columns. With dayWidth 40 and i = 3, the span is x 80 to 360. Days before the
                // first such column get no bottom label.
                if (dayOfWeek == 2) {
                    bottomTextBounds.set(dayWidth * (i - 1), h / 2, dayWidth * (i + 6), h);
                    textY = (int) (bottomTextBounds.centerY() - mTextPaint.getFontMetrics().top / 2 - mTextPaint.getFontMetrics().bottom / 2);
                    canvas.drawText("第" + TimeUtils.getWeekOfYear(d) + "周", bottomTextBounds.centerX(), textY, mTextPaint);

                    if (!flag) {
                        canvas.drawLine(dayWidth * (i - 1), h / 2, dayWidth * (i - 1), h, mLinePaint);
                        flag = true;
                    }
                    canvas.drawLine(dayWidth * (i + 6), h / 2, dayWidth * (i + 6), h, mLinePaint);
                }
            } else if (mType == 2) {
                // Year labels follow the same pattern as month labels above, with daysInYear in
                // place of daysInMonth.
                if (dayOfYear == 1) {
                    canvas.drawLine(dayWidth * (i - 1), 0, dayWidth * (i - 1), h / 2, mLinePaint);
                    topTextBounds.set(dayWidth * (i - 1), 0, dayWidth * (i - 1 + daysInYear), h / 2);
                    textY = (int) (topTextBounds.centerY() - mTextPaint.getFontMetrics().top / 2 - mTextPaint.getFontMetrics().bottom / 2);
                    canvas.drawText(DateUtils.formatWithPattern(d, "yyyy年"), topTextBounds.centerX(), textY, mTextPaint);
                }
                if (dayOfYear == daysInYear && i < daysInYear) {
                    topTextBounds.set(dayWidth * (i - daysInYear), 0, dayWidth * (i), h / 2);
                    textY = (int) (topTextBounds.centerY() - mTextPaint.getFontMetrics().top / 2 - mTextPaint.getFontMetrics().bottom / 2);
                    canvas.drawText(DateUtils.formatWithPattern(d, "yyyy年"), topTextBounds.centerX(), textY, mTextPaint);
                }
                // Each month's label spans all its days, and a divider is drawn at its right edge.
                if (dayOfMonth == 1) {
                    int daysOfMonth = TimeUtils.getDaysInMonth(d);
                    bottomTextBounds.set(dayWidth * (i - 1), h / 2, dayWidth * (i - 1 + daysOfMonth), h);
                    textY = (int) (bottomTextBounds.centerY() - mTextPaint.getFontMetrics().top / 2 - mTextPaint.getFontMetrics().bottom / 2);
                    canvas.drawText(DateUtils.formatWithPattern(d, "MM月"), bottomTextBounds.centerX(), textY, mTextPaint);

                    if (!flag) {
                        canvas.drawLine(dayWidth * (i - 1), h / 2, dayWidth * (i - 1), h, mLinePaint);
                        flag = true;
                    }
                    canvas.drawLine(dayWidth * (i - 1 + daysOfMonth), h / 2, dayWidth * (i - 1 + daysOfMonth), h, mLinePaint);
                }
            }
            // Calendar.add keeps the wall-clock time while moving to the next calendar day, so
            // days of a daylight-saving change still advance by exactly one date.
            calendar.setTimeInMillis(d);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            d = calendar.getTimeInMillis();
        }
    }

    /**
     * Returns the two-digit day of month, a space, then the weekday character from weeks; for
     * example, a Monday the 5th yields "05 " followed by weeks[1].
     */
    public String getDayBottomText(long time) {
        calendar.clear();
        calendar.setTimeInMillis(time);
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        int index = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (index < 0) {
            index = 0;
        }
        return format.format(calendar.get(Calendar.DAY_OF_MONTH)) + " " + weeks[index];
    }

}
