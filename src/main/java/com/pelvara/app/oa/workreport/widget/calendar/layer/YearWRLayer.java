/*
 * Draws a 12-month grid for one year, laid out as 6 columns by 2 rows, and records month
 * selections in the shared SelectTime state. onDraw colors each month by whether it falls in the
 * selectable window, which is the monthSelectCount months up to selectedIndex or a tail of months
 * ending the year before the current one. It then paints the months already selected for this year
 * in green with a check icon. onCellClick applies the same window test to a tap, saving a
 * MonthInfo or reporting an out-of-range message through clickListener.
 */
package com.pelvara.app.oa.workreport.widget.calendar.layer;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.workreport.widget.calendar.impl.OnClickListener;
import com.pelvara.app.oa.workreport.widget.calendar.selecttime.MonthInfo;
import com.pelvara.app.oa.workreport.widget.calendar.selecttime.SelectTime;
import com.pelvara.design.widget.calendar.common.CalendarInfo;
import com.pelvara.design.widget.calendar.common.CalendarMode;
import com.pelvara.design.widget.calendar.layer.CalendarLayer;

import java.util.ArrayList;
import java.util.List;

public class YearWRLayer implements CalendarLayer {
    private int year;
    private int cellGap = 1;
    private int textSize = 14;
    private int textColor = 0xFF333333;
    /**
     * The last selectable month, 0-based. The default of -1 means no window is anchored in this
     * year, and getFutureStartIndex then supplies the window instead.
     */
    private int selectedIndex = -1;

    private CalendarInfo modeInfo;
    private Paint paint;
    private Rect bounds;
    private Rect borderRect;
    private OnClickListener clickListener;
    private List<String> monthLabels = new ArrayList<>();
    /**
     * Position i holds month i, 0-based, and is parallel to monthLabels.
     */
    private List<RectF> cellRects = new ArrayList<>();


    private Bitmap checkIcon;
    /**
     * A raw pixel margin between the check icon and the cell's bottom-right corner.
     */
    private int iconMargin = 6;

    public YearWRLayer(CalendarInfo info, Resources resources) {
        modeInfo = info;
        bounds = modeInfo.getRect();
        year = modeInfo.getYear();
        borderRect = info.getBorderRect();
        textSize = resources.getDimensionPixelSize(R.dimen.text_14);
        checkIcon = BitmapFactory.decodeResource(resources, R.drawable.ic_sure_white);

        initCells();
    }

    private void initCells() {
        paint = new Paint();
        paint.setAntiAlias(true);

        // Integer division drops any remainder. A width of 600 with a gap of 1 gives a cell width
        // of (600 - 5) / 6 = 99, so the columns start at left + 0, 100, 200 and so on.
        int cellWidth = (bounds.width() - (6 - 1) * cellGap) / 6;
        int cellHeight = (bounds.height() - (2 - 1) * cellGap) / 2;

        RectF cellRect;
        for (int index = 0; index < 12; index++) {
            cellRect = new RectF();
            // col
            cellRect.left = bounds.left + (index % 6) * (cellGap + cellWidth);
            // row
            cellRect.top = bounds.top + (index / 6) * (cellGap + cellHeight);
            cellRect.right = cellRect.left + cellWidth;
            cellRect.bottom = cellRect.top + cellHeight;
            cellRects.add(cellRect);
            monthLabels.add((index + 1) + "月");
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The gray fill of the whole area shows through the 1 px gaps between the white cells and
        // acts as the grid lines.
        paint.setColor(0xffd8d8d8);
        paint.setTextSize(textSize);
        canvas.drawRect(bounds, paint);

        float textBase, textLeft;
        float textWidth, textHeight;

        int monthSelectCount = SelectTime.getInstance().getSelectCount();
        int futureStartIndex = getFutureStartIndex(monthSelectCount);

        // months outside the selectable range are drawn gray
        for (int i = 0; i < cellRects.size(); i++) {
            // Cells lying wholly outside borderRect are skipped, which also leaves their gray
            // backdrop unpainted.
            if (isOutOfBounds(cellRects.get(i))) {
                continue;
            }
            RectF cellRect = cellRects.get(i);
            paint.setColor(0xffffffff);
            canvas.drawRect(cellRect, paint);

            // The anchor month is drawn green, months in either selectable window dark gray, and
            // every other month light gray. This branch only tests selectedIndex > 0, so an anchor
            // at index 0 gets no dark window.
            if (i == selectedIndex) {
                textColor = 0xFF1AB394;
            } else if (selectedIndex > 0 &&
                    (selectedIndex - monthSelectCount) <= i && i < selectedIndex) {
                textColor = 0xFF333333;
            } else if (futureStartIndex > 0 && i >= futureStartIndex) {
                textColor = 0xFF333333;
            } else {
                textColor = 0xFFB3B3B3;
            }

            paint.setColor(textColor);

            String monthText = monthLabels.get(i);
            textWidth = paint.measureText(monthText);
            textHeight = paint.descent() - paint.ascent();
            textLeft = cellRect.left + (cellRect.width() - textWidth) / 2;
            // The baseline centers the text vertically. Starting from the cell bottom, it moves up
            // by half the spare height and then by the descent.
            textBase = cellRect.bottom - (cellRect.height() - textHeight) / 2 - paint.descent();
            canvas.drawText(monthText, textLeft, textBase, paint);
        }
        // Months already saved for this year are painted over their cells, after the base pass, so
        // they cover whatever color that pass used.
        Object obj = SelectTime.getInstance().getTimeSelector().getSelectionAt(year, 0);
        if (obj == null) {
            return;
        }
        List<MonthInfo> list = (List<MonthInfo>) obj;
        for (int i = 0; i < list.size(); i++) {
            MonthInfo monthInfo = list.get(i);
            int index = monthInfo.getIndex();
            RectF cellRect = cellRects.get(index);
            paint.setColor(0xFF1AB394);
            canvas.drawRect(cellRect, paint);

            textColor = 0xFFFFFFFF;
            paint.setColor(textColor);
            String monthText = monthLabels.get(index);
            textWidth = paint.measureText(monthText);
            textHeight = paint.descent() - paint.ascent();
            textLeft = cellRect.left + (cellRect.width() - textWidth) / 2;
            textBase = cellRect.bottom - (cellRect.height() - textHeight) / 2 - paint.descent();
            canvas.drawText(monthText, textLeft, textBase, paint);

            // Draws with a null paint, placing the icon inside the cell's bottom-right corner,
            // inset by iconMargin on both axes.
            canvas.drawBitmap(checkIcon,
                    cellRect.right - checkIcon.getWidth() - iconMargin,
                    cellRect.bottom - checkIcon.getHeight() - iconMargin,
                    null);
        }
    }

    /**
     * Applies only when no anchor is set and this grid shows the year just before SelectTime's
     * year. If the window reaches back past January, it continues at the end of this year. For
     * example, month 1 with a count of 3 gives 1 - 3 + 12 = 10, which opens indices 10 and 11.
     */
    private int getFutureStartIndex(int monthSelectCount) {
        int futureStartIndex = -1;
        if (selectedIndex < 0) {
            CalendarInfo calendarInfo = SelectTime.getInstance().getCalendarInfo();
            if ((year + 1) == calendarInfo.getYear()) {
                //刚好到年底的边界时
                if ((calendarInfo.getMonth() - monthSelectCount) < 0) {
                    futureStartIndex = calendarInfo.getMonth() - monthSelectCount + 11 + 1;
                }
            }
        }
        return futureStartIndex;
    }

    @Override
    public void scrollBy(int x, int y) {
        // Moves the grid and every cell together, so indexAt keeps matching the positions that are
        // drawn.
        bounds.offset(x, y);
        for (int i = 0; i < cellRects.size(); i++) {
            RectF rectF = cellRects.get(i);
            rectF.offset(x, y);
        }
    }

    @Override
    public Rect getBorderRect() {
        return bounds;
    }

    @Override
    public CalendarInfo getModeInfo() {
        return modeInfo;
    }

    private boolean isOutOfBounds(RectF rect) {
        // True only when the rect lies entirely outside borderRect. A partly visible cell is still
        // drawn.
        return borderRect != null && (rect.left > borderRect.right || rect.right < borderRect.left
                || rect.top > borderRect.bottom || rect.bottom < borderRect.top);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes no touches. Selection goes through onCellClick instead.
        return false;
    }

    /**
     * Returns the first cell containing the point, or -1 when the point falls in a gap or outside
     * the grid.
     */
    public int indexAt(int x, int y) {
        for (int i = 0; i < cellRects.size(); i++) {
            if (cellRects.get(i).contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Accepts a tap inside the anchor window or the year-end window. For example, selectedIndex 5
     * with a count of 3 allows indices 2 to 5. An index of -1 always fails both tests and reports
     * the range message.
     */
    public void onCellClick(int x, int y) {
        int index = indexAt(x, y);

        int monthSelectCount = SelectTime.getInstance().getSelectCount();
        int futureStartIndex = getFutureStartIndex(monthSelectCount);

        if ((selectedIndex >= 0 && index >= 0 && (selectedIndex - monthSelectCount) <= index && index <= selectedIndex) ||
                (futureStartIndex > 0 && index >= futureStartIndex)) {
            // Saves the first day of the tapped month in MONTH mode. The MonthInfo index is what
            // the overlay in onDraw later uses to find the cell.
            CalendarInfo info = new CalendarInfo(this.year, index, 1, CalendarMode.MONTH);
            MonthInfo monthInfo = new MonthInfo(info,"",index);
            SelectTime.getInstance().getTimeSelector().setSelection(monthInfo);
        } else {
            if (clickListener != null) {
                clickListener.onValueSelected("超出选择范围");
            }
        }
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

}
