package com.pelvara.design.widget.calendar.layer;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.pelvara.design.widget.calendar.common.CalendarInfo;

/**
 * Something the calendar view draws in a rectangle of its own: a page (month, week, year, day
 * list), a bar, or an item of a day list. Moving the layer moves its border rectangle and
 * everything drawn from it.
 */
public interface CalendarLayer {
    void onDraw(Canvas canvas);

    /**
     * Returns true when the layer used the event.
     */
    boolean onTouchEvent(MotionEvent event);

    /**
     * The date and mode the layer shows; item layers return null.
     */
    CalendarInfo getModeInfo();

    void scrollBy(int dx, int dy);

    Rect getBorderRect();
}
