/*
 * Draws the header bar of a calendar and turns taps on it into listener calls. The bar shows a
 * title, which is the year alone in YEAR mode and year plus month otherwise, with a previous arrow
 * and a next arrow beside it. It also shows an optional circled "今" marker in its rightmost
 * seventh and a border line along its bottom edge. The constructor converts the dp defaults to
 * pixels, and updateInfo then lays out every hit and draw rect relative to borderRect, so setInfo
 * must run whenever the year, month or mode changes. onTouchEvent tracks whether a gesture is
 * still a tap, and handleClick maps the tap point to a listener.
 */
package com.pelvara.app.oa.workreport.widget.calendar.layer;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.calendar.common.CalendarColor;
import com.pelvara.design.widget.calendar.common.CalendarInfo;
import com.pelvara.design.widget.calendar.common.CalendarMode;
import com.pelvara.design.widget.calendar.impl.OnLayerClickListener;
import com.pelvara.design.widget.calendar.layer.CalendarLayer;

import java.util.Calendar;
import java.util.Locale;

public class YearBarWRLayer implements CalendarLayer {
    private int year;
    private int month;
    /**
     * Starts false, so nothing is drawn and every touch is swallowed until setLayerEnabled(true)
     * is called.
     */
    private boolean enabled;    // view is visible or invisible
    private String title;
    private CalendarMode mode;
    // measure and draw
    private boolean moved = true;
    private int textGap = 10;   // gap between title text and arrows
    private int backgroundColor = 0xFFFFFFFF;
    private int textColor = 0xFF666666;   // calendar type title text
    private int borderColor = 0xFFE6E6E6;   // horizontal border
    private float todayTextSize = 14.0f;
    private int todayTextColor = CalendarColor.PRIMARY_COLOR;
    private int todayCircleColor = CalendarColor.PRIMARY_COLOR;
    private int todayCircleStrokeWidth = 1;
    private int todayCircleRadius = 12;
    private float titleTextSize = 16.0f;
    private float borderWidth = 0.5f;
    private int arrowSize = 20;
    // move and click
    private int touchDownX;
    private int touchDownY;
    private float titleTextWidth;
    private float todayTextWidth;
    private float textHeight;
    private float textAscent;
    private boolean todayVisible;

    private CalendarInfo modeInfo; // layer base info, like calendarInfo, borderRect, calendarRect
    private Bitmap leftArrowBitmap;
    private Bitmap rightArrowBitmap;
    private Rect borderRect;    // year bar rect
    /**
     * Kept only so that scrollBy shifts it together with borderRect.
     */
    private Rect borderRectCopy;
    private Paint paint;
    private Rect titleRect;
    private Rect prevArrowRect;
    private Rect nextArrowRect;
    private Rect todayRect;
    private Rect leftArrowSrcRect;
    private Rect rightArrowSrcRect;
    private OnLayerClickListener todayClickListener;
    private OnLayerClickListener titleClickListener;
    private OnLayerClickListener prevClickListener;
    private OnLayerClickListener nextClickListener;

    public YearBarWRLayer(CalendarInfo info, Resources resources) {
        modeInfo = info;

        DisplayMetrics dm = resources.getDisplayMetrics();
        // The numeric defaults above are dp values and are scaled here once. For example, a
        // textGap of 10 dp on a 3x density screen becomes 30 px, and the int casts truncate any
        // fraction.
        textGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textGap, dm);
        todayCircleRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, todayCircleRadius, dm);
        todayCircleStrokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, todayCircleStrokeWidth, dm);
        arrowSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, arrowSize, dm);
        borderWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, borderWidth, dm);
        titleTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, titleTextSize, dm);
        todayTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, todayTextSize, dm);
        leftArrowBitmap = BitmapFactory.decodeResource(resources, R.drawable.calendar_left_arrow);
        rightArrowBitmap = BitmapFactory.decodeResource(resources, R.drawable.calendar_right_arrow);
        borderRect = info.getRect();
        borderRectCopy = info.getBorderRect();
        paint = new Paint();
        titleRect = new Rect();
        prevArrowRect = new Rect();
        nextArrowRect = new Rect();
        todayRect = new Rect();

        // mode is still null at this point, so the first title takes the year-month form.
        updateInfo(info);

    }

    /**
     * Recomputes the title, the text metrics and all child rects from borderRect. A null info
     * leaves every field unchanged.
     */
    private void updateInfo(CalendarInfo info) {
        if (info == null) {
            return;
        }
        year = info.getYear();
        month = info.getMonth();

        // Writes the values back into modeInfo, so getModeInfo reports the period that is
        // currently shown.
        modeInfo.setYear(year);
        modeInfo.setMonth(month);

        if (mode == CalendarMode.YEAR) {
            int y = year;
            title = y + "年";
        } else {
            int m = month + 1;
            // Month is 0-based, so month 8 becomes "09" and the title is the year followed by
            // 年09月.
            String strM = String.format(Locale.getDefault(), "%02d", m);
            title = year + "年" + strM + "月";
        }

        paint.setAntiAlias(true);
        paint.setTextSize(titleTextSize);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // These metrics come from the title size but are also used by drawToday to center the "今"
        // text, which is drawn at a different size.
        textHeight = fontMetrics.descent - fontMetrics.ascent;
        textAscent = fontMetrics.ascent;
        titleTextWidth = paint.measureText(title);

        paint.setTextSize(todayTextSize);
        todayTextWidth = paint.measureText("今");

        // The title rect is exactly as wide as the text and centered on the bar. For a center x of
        // 540 and a text width of 100 it spans 490 to 590.
        titleRect.left = (int) (borderRect.centerX() - titleTextWidth / 2);
        titleRect.right = (int) (borderRect.centerX() + titleTextWidth / 2);
        titleRect.top = borderRect.top;
        titleRect.bottom = borderRect.bottom;

        // Each arrow square sits textGap away from the title and is centered vertically. With a
        // title left of 490, a gap of 30 and arrowSize 60, the previous arrow spans 400 to 460.
        prevArrowRect.left = titleRect.left - textGap - arrowSize;
        prevArrowRect.right = titleRect.left - textGap;
        prevArrowRect.top = (borderRect.top + borderRect.bottom) / 2 - arrowSize / 2;
        prevArrowRect.bottom = (borderRect.top + borderRect.bottom) / 2 + arrowSize / 2;

        nextArrowRect.left = titleRect.right + textGap;
        nextArrowRect.right = titleRect.right + textGap + arrowSize;
        nextArrowRect.top = (borderRect.top + borderRect.bottom) / 2 - arrowSize / 2;
        nextArrowRect.bottom = (borderRect.top + borderRect.bottom) / 2 + arrowSize / 2;

        // Uses the whole bitmap as the source, so drawBitmap scales it to the arrowSize square.
        leftArrowSrcRect = new Rect(0, 0, leftArrowBitmap.getWidth(), leftArrowBitmap.getHeight());
        rightArrowSrcRect = new Rect(0, 0, rightArrowBitmap.getWidth(), rightArrowBitmap.getHeight());

        // Covers the last seventh of the bar. For a left of 0 and a width of 700 it spans 600 to
        // 700.
        todayRect.left = borderRect.left + borderRect.width() * 6 / 7;
        todayRect.right = borderRect.right;
        todayRect.top = borderRect.top;
        todayRect.bottom = borderRect.bottom;

    }

    /**
     * Calendar info to set.
     *
     * @param info calendar info
     * @param mode view mode
     */
    public void setInfo(CalendarInfo info, CalendarMode mode) {
        // mode has to be set before updateInfo because the title format depends on it.
        this.mode = mode;
        updateInfo(info);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (!isLayerEnabled()) {
            return;
        }
        Paint paint = this.paint;

        // set calendar background color
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);
        canvas.drawRect(borderRect, paint);

        paint.setColor(textColor);

        float titleTextLeft = titleRect.left + (titleRect.width() - titleTextWidth) / 2;
        // The ascent is negative, so subtracting it moves the baseline down. A height of 100,
        // textHeight of 40 and ascent of -30 give a baseline at top + 60.
        float titleTextBase = titleRect.top + (titleRect.height() - textHeight) / 2 - textAscent;

        paint.setTextSize(titleTextSize);
        canvas.drawText(title, titleTextLeft, titleTextBase, paint);

        canvas.drawBitmap(leftArrowBitmap, leftArrowSrcRect, prevArrowRect, paint);
        canvas.drawBitmap(rightArrowBitmap, rightArrowSrcRect, nextArrowRect, paint);

        // The marker is drawn after the arrows and before the border, and it changes the paint
        // style and size for the calls that follow.
        drawToday(canvas, paint);

        paint.setColor(borderColor);
        paint.setStrokeWidth(borderWidth);
        // The line is raised by half the stroke width so the full stroke stays inside borderRect.
        canvas.drawLine(borderRect.left, borderRect.bottom - borderWidth / 2,
                borderRect.right, borderRect.bottom - borderWidth / 2, paint);
    }

    private void drawToday(Canvas canvas, Paint paint) {
        // Controlled only by setTodayVisible. When it is false, taps on todayRect can still reach
        // handleClick.
        if (!todayVisible) {
            return;
        }
        float todayTextLeft = todayRect.left + (todayRect.width() - todayTextWidth) / 2;
        float todayTextBase = todayRect.top + (todayRect.height() - textHeight) / 2 - textAscent;

        // draw today's circle
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(todayCircleColor);
        paint.setStrokeWidth(todayCircleStrokeWidth);
        canvas.drawCircle(todayRect.centerX(), todayRect.centerY(), todayCircleRadius, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(todayTextColor);
        paint.setTextSize(todayTextSize);
        canvas.drawText("今", todayTextLeft, todayTextBase, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isLayerEnabled()) {
            // A disabled bar still consumes the event, so layers below it do not receive it.
            return true;
        }
        // A touch outside the bar resets the tap state and lets other layers handle the event.
        if (!borderRect.contains((int) event.getX(), (int) event.getY())) {
            moved = true;
            return false;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                touchDownX = (int) event.getX(0);
                touchDownY = (int) event.getY(0);
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                // Fires only when no MOVE step has exceeded the threshold since the last reset,
                // and then always re-arms for the next gesture.
                if (moved) {
                    handleClick(touchDownX, touchDownY);
                }
                moved = true;
                break;
            case MotionEvent.ACTION_CANCEL:
                moved = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // once the finger travels more than 8px the gesture no longer counts as a click
                int offsetX = (int) (event.getX(0) - touchDownX);
                // The down point is replaced on every MOVE, so the 64 (8 px squared) test is
                // applied to each step rather than to the total travel. For example, a step of dx
                // 6 and dy 6 gives 72 and cancels the tap.
                touchDownX = (int) event.getX(0);
                int offsetY = (int) (event.getY(0) - touchDownY);
                touchDownY = (int) event.getY(0);
                if (moved) {
                    if (offsetX * offsetX + offsetY * offsetY > 64) {
                        moved = false;
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * The checks run in a fixed order, so the first matching rect wins: today, then title, then
     * previous arrow, then next arrow.
     */
    private void handleClick(int x, int y) {
        if (todayRect.contains(x, y) && todayClickListener != null) {
            Calendar calendar = Calendar.getInstance();
            // Reports the device's current date, not the period shown in the bar.
            todayClickListener.onClick(new CalendarInfo(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)));
        } else if (titleRect.contains(x, y) && titleClickListener != null) {
            // A title tap asks for MONTH mode on the first day of the month currently shown.
            titleClickListener.onClick(new CalendarInfo(year, month, 1, CalendarMode.MONTH));
        } else if (prevArrowRect != null && prevArrowRect.contains(x, y)) {
            prevClickListener.onClick(createOffsetInfo(-1));
        } else if (nextArrowRect != null && nextArrowRect.contains(x, y)) {
            nextClickListener.onClick(createOffsetInfo(1));
        }
    }

    /**
     * Steps by a month in MONTH or WEEK mode and by a year otherwise, always from day 1 so no
     * day-of-month overflow can occur. Calendar rolls the year, so month 0 with offset -1 gives
     * month 11 of the previous year.
     */
    private CalendarInfo createOffsetInfo(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, 1);
        if (mode == CalendarMode.MONTH || mode == CalendarMode.WEEK) {
            calendar.add(Calendar.MONTH, offset);
        } else {
            calendar.add(Calendar.YEAR, offset);
        }
        return new CalendarInfo(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1, mode);
    }


    @Override
    public void scrollBy(int x, int y) {
        // Only the two border rects move. The title, arrow and today rects keep their positions
        // until updateInfo recomputes them.
        borderRect.offset(x, y);
        borderRectCopy.offset(x, y);
    }

    @Override
    public Rect getBorderRect() {
        return borderRect;
    }

    @Override
    public CalendarInfo getModeInfo() {
        return modeInfo;
    }

    public void setPrevClickListener(OnLayerClickListener prevClickListener) {
        this.prevClickListener = prevClickListener;
    }

    public void setNextClickListener(OnLayerClickListener nextClickListener) {
        this.nextClickListener = nextClickListener;
    }

    public void setLayerEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isLayerEnabled() {
        return enabled;
    }

    public void setTodayVisible(boolean todayVisible) {
        this.todayVisible = todayVisible;
    }
}
