/*
 * Draws the header bar and turns taps on its parts into dates for four separate click listeners.
 * setInfo copies year, month and day into the bar's own modeInfo, builds the title for the current
 * mode and decides whether the today button shows. layout then places the title rect around the
 * measured title, the two arrow rects beside it, and the today rect in the rightmost seventh of
 * the bar. layout runs again on each draw and each scrollBy, so the hit rects follow the bar. A
 * gesture counts as a tap only if it never moves more than 8 pixels from the down point.
 */
package com.pelvara.design.widget.calendar.layer;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.pelvara.design.widget.calendar.common.CalendarColor;
import com.pelvara.design.widget.calendar.common.CalendarInfo;
import com.pelvara.design.widget.calendar.common.CalendarMode;
import com.pelvara.design.widget.calendar.common.CalendarUtil;
import com.pelvara.design.widget.calendar.impl.OnLayerClickListener;

import java.util.Calendar;
import java.util.Locale;

/**
 * The header of the calendar: the shown month ("2026年12月", or "2026年" in year mode) between a
 * previous and a next arrow, and a "今" button at the right while the selection is not today.
 * Taps are reported to the click listeners with the date they stand for.
 */
public class YearBarLayer implements CalendarLayer {

    /**
     * The shown date and mode. setInfo writes into this same object, and getModeInfo returns it.
     */
    private final CalendarInfo modeInfo;
    private final Rect rect;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path arrow = new Path();
    private final float titleSize;
    private final float todaySize;
    private final float gap;
    private final float arrowSize;
    private final float strokeWidth;
    /**
     * Starts as MONTH; setInfo with a null mode keeps the last mode.
     */
    private CalendarMode mode = CalendarMode.MONTH;
    private String title = "";
    /**
     * True while the shown date is not today's date. When false, the button is not drawn and its
     * rect takes no taps.
     */
    private boolean todayVisible;
    /**
     * These rects are set by layout; they both place what is drawn and decide which part a tap
     * hits.
     */
    private final Rect titleRect = new Rect();
    private final Rect prevRect = new Rect();
    private final Rect nextRect = new Rect();
    private final Rect todayRect = new Rect();
    private OnLayerClickListener prevClickListener;
    private OnLayerClickListener nextClickListener;
    private OnLayerClickListener titleClickListener;
    private OnLayerClickListener todayClickListener;
    private int downX;
    private int downY;
    /**
     * Set once the gesture moves too far, which cancels the tap; cleared on the next down.
     */
    private boolean moved;

    /**
     * Starts in MONTH mode, showing the info's own date.
     */
    public YearBarLayer(CalendarInfo info, Resources res) {
        modeInfo = info;
        rect = info.getRect();
        titleSize = dp(res, 16);
        todaySize = dp(res, 14);
        gap = dp(res, 12);
        arrowSize = dp(res, 8);
        strokeWidth = dp(res, 1.5f);
        setInfo(info, CalendarMode.MONTH);
    }

    private static float dp(Resources res, float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, res.getDisplayMetrics());
    }

    /**
     * Shows the year and month of the info in the given mode.
     */
    public void setInfo(CalendarInfo info, CalendarMode mode) {
        if (mode != null) {
            this.mode = mode;
        }
        modeInfo.setYear(info.getYear());
        modeInfo.setMonth(info.getMonth());
        modeInfo.setDay(info.getDay());
        modeInfo.setMode(this.mode);
        if (this.mode == CalendarMode.YEAR) {
            title = info.getYear() + "年";
        } else {
            // Months are zero-based here, so the title shows month + 1 with two digits; for
            // example, month 0 shows as 01.
            title = String.format(Locale.getDefault(), "%d年%02d月", info.getYear(), info.getMonth() + 1);
        }
        // Compares the full date, so in year mode the button also shows unless the stored day is
        // today.
        todayVisible = !CalendarUtil.isToday(info.getYear(), info.getMonth(), info.getDay());
        // The title width may have changed, so the rects are placed again.
        layout();
    }

    public CalendarMode getMode() {
        return mode;
    }

    public String getTitle() {
        return title;
    }

    private void layout() {
        paint.setTextSize(titleSize);
        float w = paint.measureText(title);
        // The title rect is as wide as the measured text, centered, and as tall as the bar.
        titleRect.set((int) (rect.exactCenterX() - w / 2), rect.top, (int) (rect.exactCenterX() + w / 2), rect.bottom);
        int cy = rect.centerY();
        // half is 1.5 arrow sizes. Each arrow box is 2 * half wide and 4 * half tall, placed gap
        // away from the title. For example, arrowSize 16 px gives half 24 and a 48x96 box.
        int half = (int) (arrowSize * 1.5f);
        prevRect.set((int) (titleRect.left - gap - 2 * half), cy - half * 2, (int) (titleRect.left - gap), cy + half * 2);
        nextRect.set((int) (titleRect.right + gap), cy - half * 2, (int) (titleRect.right + gap + 2 * half), cy + half * 2);
        // The today rect is the rightmost seventh of the bar, at full height.
        todayRect.set(rect.right - rect.width() / 7, rect.top, rect.right, rect.bottom);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Placed again on each draw, so the rects follow any change to the rect since the last
        // setInfo.
        layout();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawRect(rect, paint);

        paint.setColor(CalendarColor.TEXT_COLOR);
        paint.setTextSize(titleSize);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = paint.getFontMetrics();
        canvas.drawText(title, titleRect.exactCenterX(), rect.exactCenterY() - (fm.ascent + fm.descent) / 2, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(0xFF999999);
        arrow.reset();
        // The previous arrow is a chevron pointing left: its tip is arrowSize / 2 left of the box
        // center, and its arms end arrowSize above and below.
        arrow.moveTo(prevRect.exactCenterX() + arrowSize / 2, prevRect.exactCenterY() - arrowSize);
        arrow.lineTo(prevRect.exactCenterX() - arrowSize / 2, prevRect.exactCenterY());
        arrow.lineTo(prevRect.exactCenterX() + arrowSize / 2, prevRect.exactCenterY() + arrowSize);
        canvas.drawPath(arrow, paint);
        arrow.reset();
        // The next arrow mirrors it, pointing right.
        arrow.moveTo(nextRect.exactCenterX() - arrowSize / 2, nextRect.exactCenterY() - arrowSize);
        arrow.lineTo(nextRect.exactCenterX() + arrowSize / 2, nextRect.exactCenterY());
        arrow.lineTo(nextRect.exactCenterX() - arrowSize / 2, nextRect.exactCenterY() + arrowSize);
        canvas.drawPath(arrow, paint);

        if (todayVisible) {
            paint.setColor(CalendarColor.PRIMARY_COLOR);
            // A stroked ring of radius todaySize, with the button text filled in the same color.
            canvas.drawCircle(todayRect.exactCenterX(), todayRect.exactCenterY(), todaySize, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(todaySize);
            fm = paint.getFontMetrics();
            canvas.drawText("今", todayRect.exactCenterX(), todayRect.exactCenterY() - (fm.ascent + fm.descent) / 2, paint);
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFE6E6E6);
        // A divider half a stroke tall along the bar's lower edge.
        canvas.drawRect(rect.left, rect.bottom - strokeWidth / 2, rect.right, rect.bottom, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                moved = false;
                // Only a down inside the bar claims the gesture, and the down point is the
                // position later used for the tap.
                return rect.contains(x, y);
            case MotionEvent.ACTION_MOVE:
                // A squared distance over 64 means more than 8 pixels from the down point; once
                // moved is set, it stays set until the next down.
                if ((x - downX) * (x - downX) + (y - downY) * (y - downY) > 64) {
                    moved = true;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    // Hit testing uses the down point, not the up point.
                    handleClick(downX, downY);
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * Today: today's date; title: the shown month in month mode (year mode when the bar shows a
     * month, month mode when it shows a year); arrows: one month (one year in year mode) back or
     * forward, on the 1st.
     */
    private void handleClick(int x, int y) {
        // Checked in the order today, title, previous, next, and the first rect that contains the
        // point wins.
        if (todayVisible && todayRect.contains(x, y)) {
            if (todayClickListener != null) {
                // Today comes from the device clock, with Calendar's zero-based month.
                Calendar c = Calendar.getInstance();
                todayClickListener.onClick(new CalendarInfo(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                        c.get(Calendar.DAY_OF_MONTH), CalendarMode.MONTH));
            }
        } else if (titleRect.contains(x, y)) {
            if (titleClickListener != null) {
                titleClickListener.onClick(new CalendarInfo(modeInfo.getYear(), modeInfo.getMonth(), modeInfo.getDay(),
                        mode == CalendarMode.YEAR ? CalendarMode.MONTH : CalendarMode.YEAR));
            }
        } else if (prevRect.contains(x, y)) {
            if (prevClickListener != null) {
                prevClickListener.onClick(offsetInfo(-1));
            }
        } else if (nextRect.contains(x, y)) {
            if (nextClickListener != null) {
                nextClickListener.onClick(offsetInfo(1));
            }
        }
    }

    /**
     * In year mode the month stays and the year moves. In month mode CalendarUtil.addMonths moves
     * the month. Both results land on day 1.
     */
    private CalendarInfo offsetInfo(int offset) {
        if (mode == CalendarMode.YEAR) {
            return new CalendarInfo(modeInfo.getYear() + offset, modeInfo.getMonth(), 1, mode);
        }
        int[] ym = CalendarUtil.addMonths(modeInfo.getYear(), modeInfo.getMonth(), offset);
        return new CalendarInfo(ym[0], ym[1], 1, mode);
    }

    public void setPrevClickListener(OnLayerClickListener l) {
        prevClickListener = l;
    }

    public void setNextClickListener(OnLayerClickListener l) {
        nextClickListener = l;
    }

    public void setTitleClickListener(OnLayerClickListener l) {
        titleClickListener = l;
    }

    public void setTodayClickListener(OnLayerClickListener l) {
        todayClickListener = l;
    }

    @Override
    public CalendarInfo getModeInfo() {
        return modeInfo;
    }

    @Override
    public void scrollBy(int dx, int dy) {
        rect.offset(dx, dy);
        // Placed again so the hit rects move with the bar.
        layout();
    }

    @Override
    public Rect getBorderRect() {
        return rect;
    }
}
