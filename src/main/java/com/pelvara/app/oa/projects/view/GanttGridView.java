/*
 * Paints the vertical lines of the Gantt body on a white background, spaced like the calendar
 * header's bottom row. Depending on mType, there is one line per day, one per seven-column week
 * starting at a day-of-week value of 2, or one per month. Callers set startTime, days and dayWidth
 * before drawing, and onDraw advances d by a fixed 86,400,000 ms per column. drawCurrentTimeLine
 * is not called from onDraw. It draws a today marker on whatever canvas it is given.
 */
package com.pelvara.app.oa.projects.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.pelvara.app.oa.crm.utils.TimeUtils;

public class GanttGridView extends View {
    private long startTime;
    private long endTime;
    private int days;
    private int dayWidth;
    // 0: day scale, 1: week scale, 2: month scale
    private int mType = 1;
    private Paint mLinePaint;

    public GanttGridView(Context context) {
        this(context, null);
    }

    public GanttGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GanttGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLinePaint = new Paint();
    }

    public void setRange(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public void setDayWidth(int dayWidth) {
        this.dayWidth = dayWidth;
    }

    public void setType(int type) {
        this.mType = type;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(255, 255, 255));
        // Set on every draw because drawCurrentTimeLine switches the shared paint to red.
        mLinePaint.setColor(Color.parseColor("#dbdbdb"));
        int h = canvas.getHeight();
        boolean flag = false;
        long d = startTime;
        for (int i = 1; i <= days; i++) {
            if (mType == 0) {
                if (!flag) {
                    canvas.drawLine(dayWidth * (i - 1), 0, dayWidth * (i - 1), h, mLinePaint);
                    flag = true;
                }
                canvas.drawLine(dayWidth * (i), 0, dayWidth * (i), h, mLinePaint);
            } else if (mType == 1) {
                int dayOfWeek = TimeUtils.getDayOfWeek(d);
                if (dayOfWeek == 2) {
                    if (!flag) {
                        canvas.drawLine(dayWidth * (i - 1), 0, dayWidth * (i - 1), h, mLinePaint);
                        flag = true;
                    }
                    // Marks the right edge of the seven-column week that begins at column i.
                    canvas.drawLine(dayWidth * (i + 6), 0, dayWidth * (i + 6), h, mLinePaint);
                }
            } else if (mType == 2) {
                int dayOfMonth = TimeUtils.getDayOfMonth(d);
                if (dayOfMonth == 1) {
                    if (!flag) {
                        canvas.drawLine(dayWidth * (i - 1), 0, dayWidth * (i - 1), h, mLinePaint);
                        flag = true;
                    }
                    int daysOfMonth = TimeUtils.getDaysInMonth(d);
                    // Marks the right edge of the month that starts at column i.
                    canvas.drawLine(dayWidth * (i - 1 + daysOfMonth), 0, dayWidth * (i - 1 + daysOfMonth), h, mLinePaint);
                }
            }
            d += 86400000L;
        }
    }

    // Draws a red vertical line at the current time if it lies within the range
    public void drawCurrentTimeLine(Canvas canvas) {
        long d = System.currentTimeMillis();
        if (d > startTime && d < endTime) {
            // Converts the elapsed time to fractional days times dayWidth; 2.5 days after
            // startTime with dayWidth 40 gives x 100. The strict bounds skip the marker exactly at
            // either end.
            float x = ((d - startTime) / 1000.0f / 60.0f / 60.0f / 24.0f) * dayWidth;
            // The paint stays red until the next onDraw resets it.
            mLinePaint.setColor(Color.rgb(255, 0, 0));
            canvas.drawLine(x, 0, x, canvas.getHeight(), mLinePaint);
        }
    }
}
