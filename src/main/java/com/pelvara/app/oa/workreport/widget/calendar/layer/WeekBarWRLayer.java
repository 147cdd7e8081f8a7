/*
 * Draws the calendar's header row of seven weekday labels. The constructor rotates label order
 * from CalendarReportView.FIRST_DAY, splits the info rectangle into seven cells separated by gap
 * pixels, and caches label widths. onDraw paints background, cells and centred labels; scrollBy
 * shifts every rectangle.
 */
package com.pelvara.app.oa.workreport.widget.calendar.layer;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.pelvara.app.oa.workreport.widget.calendar.CalendarReportView;
import com.pelvara.design.widget.calendar.common.CalendarInfo;
import com.pelvara.design.widget.calendar.layer.CalendarLayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 日历顶部显示 一～日 的区域
 */

@SuppressWarnings("all")
public class WeekBarWRLayer implements CalendarLayer {

    private static final String[] WEEK_CHARS = new String[]{"一", "二", "三", "四", "五", "六", "日"};

    /**
     * Static, so every instance shares it and each constructor overwrites it with its own
     * rotation.
     */
    private static String[] orderedWeekDays = new String[7];

    private CalendarInfo calendarInfo;

    /**
     * Defaults to false, so onDraw draws nothing until setVisible(true) is called.
     */
    private boolean visible;

    private Paint paint;
    private HashMap<String, Float> textWidths;

    private List<Rect> cellRects = new ArrayList<>();

    private int gap = 1;
    private float textSize = 12;
    private int backgroundColor = 0xFFD8D8D8;
    private int cellColor = 0xFFFAFAFA;
    private int textColor = 0xFF666666;

    private Rect contentRect;
    private Rect borderRect;

    private float textHeight;
    private float ascent;
    private int cellWidth;

    public WeekBarWRLayer(CalendarInfo calendarInfo, Resources res) {

        this.calendarInfo = calendarInfo;
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textSize, res.getDisplayMetrics());
        // 设置星期从周一或周日开始
        int dayFirst = (CalendarReportView.FIRST_DAY + 7 - 2) % 7;
        // WEEK_CHARS starts on Monday; dayFirst is (FIRST_DAY + 5) % 7, so FIRST_DAY 2 gives 0
        // (starts with 一) and FIRST_DAY 1 gives 6 (starts with 日).
        for (int i = 0; i < 7; i++) {
            int s = (i + dayFirst) % 7;
            orderedWeekDays[i] = WEEK_CHARS[s];
        }

        contentRect = calendarInfo.getRect();
        // Six gaps separate seven cells; integer division drops the remainder, e.g. width 706 with
        // gap 1 gives (706 - 6) / 7 = 100.
        cellWidth = (contentRect.width() - 6 * gap) / 7;
        borderRect = calendarInfo.getBorderRect();

        for (int i = 0; i < 7; i++) {
            Rect rect = new Rect();
            rect.left = contentRect.left + i * (cellWidth + gap);
            rect.top = contentRect.top;
            rect.right = rect.left + cellWidth;
            // Stopping one gap above the bottom lets the background show as a line under the
            // cells.
            rect.bottom = contentRect.bottom - gap;
            cellRects.add(rect);
        }

        paint = new Paint();
        paint.setAntiAlias(true);

        paint.setTextSize(textSize);
        textWidths = new HashMap<>();

        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        textHeight = fontMetrics.descent - fontMetrics.ascent;
        ascent = fontMetrics.ascent;
        for (int i = 0; i < 7; i++) {
            float w = paint.measureText(orderedWeekDays[i]);
            textWidths.put(orderedWeekDays[i], w);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if(!isVisible()){
            return;
        }
        // Filling the whole area first makes the gaps between cells appear in the background
        // colour as dividers.
        paint.setColor(backgroundColor);
        canvas.drawRect(contentRect, paint);

        paint.setTextSize(textSize);
        for (int i = 0; i < cellRects.size(); i++) {
            Rect rect = cellRects.get(i);
            String task = orderedWeekDays[i];
            float left = (float) (rect.left + (rect.width() - textWidths.get(task)) / 2);
            // Ascent is negative, so subtracting it moves the baseline down; the label's box is
            // centred vertically in the cell.
            float top = (float) (rect.top + (rect.height() - textHeight) / 2 - ascent);

            paint.setColor(cellColor);
            canvas.drawRect(rect, paint);

            paint.setColor(textColor);
            canvas.drawText(task, left, top, paint);
        }
    }

    @Override
    public void scrollBy(int dx, int dy) {

        // Offsets the rectangles in place, so later onDraw calls paint at the shifted positions.
        contentRect.offset(dx, dy);
        borderRect.offset(dx, dy);

        for (int i = 0; i < cellRects.size(); i++) {
            cellRects.get(i).offset(dx, dy);
        }
    }

    @Override
    public Rect getBorderRect() {
        return contentRect;
    }

    @Override
    public CalendarInfo getModeInfo() {
        return calendarInfo;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reports every touch as handled without acting on it.
        return true;
    }
}
