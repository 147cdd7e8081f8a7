/*
 * Draws one plan as a fixed-height row in a calendar list: a white background, a coloured vertical
 * bar, the title, a time line, an optional owner label on the right and a bottom divider. The
 * constructor does all the setup: it converts dp sizes to pixels, formats the times, measures font
 * heights, builds the border rect and shortens the title to fit. onDraw shares one Paint across
 * its helpers, so each helper sets its own text size and colour before drawing. scrollBy moves the
 * border rect, and every draw call is placed relative to that rect.
 */
package com.pelvara.app.oa.outdoor.moudle.plan.canlendar;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.pelvara.app.oa.outdoor.model.ODPlanModel;
import com.pelvara.design.widget.calendar.common.CalendarColor;
import com.pelvara.design.widget.calendar.common.CalendarInfo;
import com.pelvara.design.widget.calendar.layer.CalendarLayer;
import com.lanritor.contact.Contact;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 日程条目图层
 */
public class CommonListItemLayer implements CalendarLayer {
    /**
     * These dp values become pixels only in the constructor, so they hold dp until it has run.
     */
    private int itemHeight = 60; // dp
    private int barMarginLeft = 16; // dp
    private int barMarginVertical = 15; // dp
    private float barStrokeWidth = 2; // dp
    private int textPaddingLeft = 26; // dp
    private int reservedRightWidth = 96; // dp
    private int verticalGap = 10; // dp
    private int ownerPaddingRight = 16; // dp
    private int gap = 10;
    private int dividerHeight = 1; // dp

    /**
     * Text sizes are converted with the dip unit, not sp, so they ignore the user's font scale.
     */
    private float timeTextSize = 12; // dp
    private float ownerTextSize = 12; // dp
    private float detailTextSize = 12; // dp
    private float titleTextSize = 14; // dp

    private int barColor = CalendarColor.PRIMARY_COLOR;
    private int timeColor = 0xFF666666;
    private int ownerColor = 0xFF999999;
    private int titleColor = 0xFF333333;
    private int warnColor = 0xFFF44336;
    private int overdueColor = 0xFFF44336;
    private int overdueTitleColor = 0xFF333333;
    private int finishedColor = 0xFFcccccc;
    private int dividerColor = 0xFFF5F5F5;
    private String title;
    private List<Long> ownerIds;

    private ODPlanModel plan;
    private String startTimeText;
    private String endTimeText;

    private Paint paint;
    /**
     * With a width of 1080 px at density 3, this is 1080 - 78 - 288 = 714 px.
     */
    private float maxTitleWidth;
    private Rect borderRect;
    private float titleTextHeight;
    private float timeTextHeight;
    private float timeTextDescent;

    public CommonListItemLayer(ODPlanModel plan, List<Long> ownerIds, int width, Resources resources) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // applyDimension multiplies by the screen density and the int cast truncates. For example,
        // 60 dp at density 2.75 gives 165.
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, itemHeight, metrics);
        barMarginLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, barMarginLeft, metrics);
        barMarginVertical = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, barMarginVertical, metrics);
        barStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, barStrokeWidth, metrics);
        dividerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerHeight, metrics);
        textPaddingLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textPaddingLeft, metrics);
        reservedRightWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, reservedRightWidth, metrics);
        ownerPaddingRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ownerPaddingRight, metrics);
        gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, gap, metrics);
        verticalGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, verticalGap, metrics);

        timeTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, timeTextSize, metrics);
        detailTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, detailTextSize, metrics);
        titleTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, titleTextSize, metrics);
        ownerTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ownerTextSize, metrics);

        paint = new Paint();
        paint.setAntiAlias(true);

        this.ownerIds = ownerIds;
        this.plan = plan;
        title = plan.getTitle();
        // Times use a 24-hour format in the default locale and time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        startTimeText = simpleDateFormat.format(new Date(plan.getStartAt()));
        endTimeText = simpleDateFormat.format(new Date(plan.getEndAt()));

        paint.setTextSize(titleTextSize);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Ascent is negative, so descent minus ascent is the full line height.
        titleTextHeight = fontMetrics.descent - fontMetrics.ascent;

        paint.setTextSize(timeTextSize);
        fontMetrics = paint.getFontMetrics();
        timeTextHeight = fontMetrics.descent - fontMetrics.ascent;
        timeTextDescent = fontMetrics.descent;

        // The row starts at the origin, and scrollBy later moves it into place.
        borderRect = new Rect(0, 0, width, itemHeight);
        // 文字区域的最大宽度
        maxTitleWidth = borderRect.width() - textPaddingLeft - reservedRightWidth;
        // This has to come after maxTitleWidth and the paint are set, because the shortening
        // measures against them.
        title = ellipsizeTitle();
    }

    /**
     * 标题超出最大宽度时截断并以省略号结尾
     */
    private String ellipsizeTitle() {
        paint.setTextSize(titleTextSize);
        // A null title would throw on length(). An empty title returns an empty string.
        String line = plan.getTitle();
        StringBuilder lineBuilder = new StringBuilder();
        String result = "";
        // Characters are added one at a time until the measured width first goes past
        // maxTitleWidth.
        for (int i = 0; i < line.length(); i++) {
            lineBuilder.append(line.charAt(i));
            if (paint.measureText(lineBuilder.toString()) > maxTitleWidth) {
                // For "ABCDEFG" overflowing at "ABCDE", the last three characters, including the
                // one that overflowed, are replaced: the result is "AB...". A prefix of three
                // characters or fewer is kept as it is, still overflowing.
                if (lineBuilder.length() <= 3) {
                    result = lineBuilder.toString();
                } else {
                    result = lineBuilder.substring(0, lineBuilder.length() - 3) + "...";
                }
                break;
            }
        }
        // The result is still empty only when the whole title fit, so the full text is used.
        if (TextUtils.isEmpty(result)) {
            result = lineBuilder.toString();
        }
        return result;
    }

    @Override
    public CalendarInfo getModeInfo() {
        // This layer supplies no calendar info.
        return null;
    }

    @Override
    public Rect getBorderRect() {
        return borderRect;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // 绘制白底
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(borderRect, paint);

        // 绘制左竖线
        int color = plan.isFinished() ? finishedColor : (plan.isOverdue() ? overdueColor : barColor);
        paint.setColor(color);
        paint.setStrokeWidth(barStrokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        canvas.drawLine(borderRect.left + barMarginLeft, borderRect.top + barMarginVertical,
                borderRect.left + barMarginLeft, borderRect.bottom - barMarginVertical, paint);

        // The owner label is drawn only when the ownerIds passed in is non-empty, but its text
        // comes from plan.getOwner().
        if (ownerIds != null && !ownerIds.isEmpty()) {
            drawOwner(canvas);
        }
        drawTitle(canvas);
        drawTime(canvas);

        // 绘制下滑线
        paint.setColor(this.dividerColor);
        paint.setStrokeWidth(dividerHeight);
        canvas.drawLine(borderRect.left, borderRect.bottom - dividerHeight,
                borderRect.right, borderRect.bottom - dividerHeight, paint);

    }

    private void drawTitle(Canvas canvas) {
        int titleColor = plan.isFinished() ? finishedColor : (plan.isOverdue() ? overdueTitleColor : this.titleColor);
        paint.setTextSize(titleTextSize);
        paint.setColor(titleColor);

        float x = borderRect.left + textPaddingLeft;
        // The title, the gap and the time line are centred as one block, and the title baseline
        // sits at the block's top plus the title height. For a height of 180, a title height of
        // 50, a time height of 42 and a gap of 30: (180 - 122) / 2 + 50 = 79.
        float y = (borderRect.height() - titleTextHeight - timeTextHeight - verticalGap) / 2 + titleTextHeight;
        y += borderRect.top;
        canvas.drawText(title, x, y, paint);
    }

    /**
     * 绘制日程负责人
     *
     * @param canvas
     */
    private void drawOwner(Canvas canvas) {
        paint.setTextSize(ownerTextSize);
        paint.setColor(ownerColor);
        String ownerStr = "负责人: " +Contact.buildIdsString(plan.getOwner());
        // The label is right-aligned by subtracting its measured width and the padding from the
        // right edge.
        float x = borderRect.right - paint.measureText(ownerStr) - ownerPaddingRight;
        // With the same numbers, (180 - 122) / 2 + 42 = 71, which puts the owner baseline on the
        // upper line beside the title.
        float y = (borderRect.height() - titleTextHeight - timeTextHeight - verticalGap) / 2 + timeTextHeight;
        y += borderRect.top;
        canvas.drawText(ownerStr, x, y, paint);
    }

    /**
     * 绘制日程时间范围
     *
     * @param canvas
     */
    private void drawTime(Canvas canvas) {
        // 时间文字
        int textColor = plan.isFinished() ? finishedColor : (plan.isOverdue() ? warnColor : timeColor);
        paint.setColor(textColor);
        paint.setTextSize(timeTextSize);
        String text = "";
        int dayType = plan.getDayType();
        // Type 3 is all day, 1 is start only, 2 is end only and 0 is the full range. Any other
        // value draws an empty string.
        if (dayType == 3) {
            text = "全天";
        } else if (dayType == 1) {
            text = startTimeText + " 开始";
        } else if (dayType == 2) {
            text = endTimeText + " 结束";
        } else if (dayType == 0) {
            text = startTimeText + " - " + endTimeText;
        }
        // The baseline is placed below the vertical centre by half the gap, plus the time height,
        // minus the descent. verticalGap / 2 is integer division.
        canvas.drawText(text, borderRect.left + textPaddingLeft, (borderRect.top + borderRect.bottom) / 2
                + verticalGap / 2 + timeTextHeight - timeTextDescent, paint);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are never consumed by this layer.
        return false;
    }

    @Override
    public void scrollBy(int dx, int dy) {
        // Moving only the rect is enough because every draw reads its coordinates from it.
        borderRect.offset(dx, dy);
    }

    public ODPlanModel getPlan() {
        return plan;
    }
}
