/*
 * Builds the seven weekday names once, in display order starting at CalendarUtil.FIRST_DAY. It
 * draws them centered in seven equal columns over a filled background, with the two weekend names
 * in their own color. It never uses touches, and it moves by offsetting its rect.
 */
package com.pelvara.design.widget.calendar.layer;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.pelvara.design.widget.calendar.common.CalendarInfo;
import com.pelvara.design.widget.calendar.common.CalendarUtil;

import java.util.Calendar;

/**
 * The row of weekday names over the day grid, starting at the calendar's first weekday.
 */
public class WeekBarLayer implements CalendarLayer {

    /**
     * Indexed by a Calendar weekday constant minus Calendar.SUNDAY, so index 0 is Sunday.
     */
    private static final String[] NAMES = {"日", "一", "二", "三", "四", "五", "六"};

    private final CalendarInfo modeInfo;
    private final Rect rect;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String[] ordered = new String[7];
    private final float textSize;

    public WeekBarLayer(CalendarInfo info, Resources res) {
        modeInfo = info;
        rect = info.getRect();
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, res.getDisplayMetrics());
        // Rotates the names so position 0 is FIRST_DAY. With FIRST_DAY equal to Calendar.MONDAY
        // (2), i = 0 takes NAMES[1] and i = 6 wraps to NAMES[0].
        for (int i = 0; i < 7; i++) {
            // Calendar.SUNDAY is 1
            ordered[i] = NAMES[(CalendarUtil.FIRST_DAY - Calendar.SUNDAY + i) % 7];
        }
    }

    public String[] getWeekNames() {
        // Returns a copy, so callers cannot change the bar's order.
        return ordered.clone();
    }

    @Override
    public void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFFAFAFA);
        canvas.drawRect(rect, paint);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // A float column width makes the seven columns fill the rect exactly, with no leftover
        // pixels.
        float cellWidth = rect.width() / 7f;
        // Centers the text vertically: the middle of the rect minus half of ascent plus descent.
        float baseline = rect.exactCenterY() - (fm.ascent + fm.descent) / 2;
        for (int i = 0; i < 7; i++) {
            // Weekend is decided by the name itself, so the color follows the name whatever its
            // position.
            boolean weekend = ordered[i].equals("六") || ordered[i].equals("日");
            paint.setColor(weekend ? 0xFF999999 : 0xFF666666);
            canvas.drawText(ordered[i], rect.left + cellWidth * (i + 0.5f), baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public CalendarInfo getModeInfo() {
        return modeInfo;
    }

    @Override
    public void scrollBy(int dx, int dy) {
        rect.offset(dx, dy);
    }

    @Override
    public Rect getBorderRect() {
        return rect;
    }
}
