/*
 * Draws one schedule as a fixed-height row among calendar layers: a white background, a vertical
 * colour bar, the title, a time line followed by the creator's name, an invitation status on the
 * right, and a bottom divider. The constructor turns dp defaults into pixels, measures font
 * heights and shortens the title to fit, so onDraw only lays text out against the stored bounds.
 * The owning view moves the row through scrollBy and reads its place through getBorderRect. A
 * finished schedule is drawn in grey throughout.
 */
package com.pelvara.app.oa.calendar.view;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.pelvara.app.oa.calendar.model.ScheduleData;
import com.pelvara.design.widget.calendar.common.CalendarColor;
import com.pelvara.design.widget.calendar.common.CalendarInfo;
import com.pelvara.design.widget.calendar.layer.CalendarLayer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * sub layer, represent a schedule
 * include schedule content ,style color.
 *
 */
public class ListItemLayer implements CalendarLayer {
    /**
     * Invitation fields are copied from ScheduleData once, in the constructor; later changes to it
     * do not reach drawStatus.
     */
    private int inviteStatus = 0;
    private int invitedSum = 0;
    private int invitedAcceptSum = 0;
    /**
     * Sizes are in dp; the constructor replaces each with its pixel value before any drawing.
     */
    private int itemHeight = 60;
    private int barOffsetX = 16;
    private int barPaddingY = 15;
    private float barWidth = 2;
    private int textStartOffset = 26;
    private int rightReserve = 66;
    private int bottomGap = 10;
    private int rightPadding = 10;
    private int dividerHeight = 1;
    private int dateNameGap = 12;
    private float smallTextSize = 12;
    private float statusTextSize = 12;
    private float titleTextSize = 14;
    private int primaryColor = CalendarColor.PRIMARY_COLOR;
    private int timeColor = 0xff666666;
    private int titleColor = 0xff333333;
    private int pendingColor = 0xfff44336;
    private int finishedColor = 0xffCCCCCC;
    private int dividerColor = 0xfff5f5f5;
    /**
     * Heights are descent minus ascent from the Paint font metrics, measured at the converted text
     * sizes.
     */
    private float smallTextHeight;
    private float titleHeight;
    private float smallTextDescent;
    private Paint paint;
    private ScheduleData scheduleData;
    private Rect bounds;
    private String startTimeText;
    private String endTimeText;
    private String content;
    /**
     * Row width minus the left text offset and the space kept for the status on the right.
     */
    private float maxTextWidth;

    public ListItemLayer(ScheduleData scheduleData, int width, Resources resources) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, itemHeight, metrics);
        barOffsetX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, barOffsetX, metrics);
        barPaddingY = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, barPaddingY, metrics);
        barWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, barWidth, metrics);
        dividerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerHeight, metrics);
        textStartOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textStartOffset, metrics);
        rightReserve = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightReserve, metrics);
        rightPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightPadding, metrics);
        bottomGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bottomGap, metrics);
        dateNameGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dateNameGap, metrics);

        smallTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, smallTextSize, metrics);
        statusTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, statusTextSize, metrics);
        titleTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, titleTextSize, metrics);

        paint = new Paint();
        paint.setAntiAlias(true);
        this.scheduleData = scheduleData;
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        startTimeText = format.format(new Date(scheduleData.getStartAt()));
        endTimeText = format.format(new Date(scheduleData.getEndAt()));
        content = scheduleData.getContent();
        inviteStatus = scheduleData.getInviteStatus();
        invitedSum = scheduleData.getInvitedSum();
        invitedAcceptSum = scheduleData.getInvitedAcceptSum();
        // Text size is set before reading font metrics, since the metrics follow the paint's
        // current size.
        paint.setTextSize(titleTextSize);
        Paint.FontMetrics titleMetrics = paint.getFontMetrics();
        titleHeight = titleMetrics.descent - titleMetrics.ascent;
        paint.setTextSize(smallTextSize);
        Paint.FontMetrics metrics1 = paint.getFontMetrics();
        smallTextHeight = metrics1.descent - metrics1.ascent;
        smallTextDescent = metrics1.descent;

        bounds = new Rect(0, 0, width, itemHeight);
        // Example: a 1080 px row at density 3 leaves 1080 - 78 - 198 = 804 px for the title.
        maxTextWidth = bounds.width() - textStartOffset - rightReserve;

        // Runs after bounds and maxTextWidth are set, since the shortening measures against them.
        content = ellipsizeContent();
    }

    /**
     * Grows the text one character at a time and measures each prefix at title size. At the first
     * prefix wider than maxTextWidth, the last three characters, including the one that
     * overflowed, are replaced by three dots. A prefix of three or fewer characters is kept as it
     * is, and text that never overflows is returned whole.
     */
    private String ellipsizeContent() {
        paint.setTextSize(titleTextSize);
        String content = scheduleData.getContent();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < content.length(); i++) {
            builder.append(content.charAt(i));
            float width = paint.measureText(builder.toString());
            if (width > maxTextWidth) {
                if (builder.length() <= 3) {
                    content = builder.toString();
                } else {
                    content = builder.substring(0, builder.length() - 3) + "...";
                }
                break;
            }
        }

        return content;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The paint is shared by every draw step, so each step sets its own colour, size and
        // stroke before drawing.
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(bounds, paint);

        paint.setColor(scheduleData.isFinished() ? finishedColor : primaryColor);
        paint.setStrokeWidth(barWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Round caps extend each end of the bar by half its width beyond barPaddingY.
        canvas.drawLine(bounds.left + barOffsetX, bounds.top + barPaddingY, bounds.left + barOffsetX,
                bounds.bottom - barPaddingY, paint);

        drawTitle(canvas);
        drawTime(canvas);
        drawStatus(canvas);

        paint.setColor(dividerColor);
        paint.setStrokeWidth(dividerHeight);
        canvas.drawLine(bounds.left, bounds.bottom - dividerHeight, bounds.right, bounds.bottom - dividerHeight, paint);
    }

    private void drawTitle(Canvas canvas) {
        paint.setTextSize(titleTextSize);
        paint.setColor(scheduleData.isFinished() ? finishedColor : titleColor);
        float x, y;
        x = bounds.left + textStartOffset;
        // Centres the title, the time line and bottomGap as one block in the row; the title
        // baseline sits titleHeight below the block's top.
        y = bounds.top + (bounds.height() - titleHeight - smallTextHeight - bottomGap) / 2 + titleHeight;
        canvas.drawText(content, x, y, paint);
    }

    private void drawTime(Canvas canvas) {
        paint.setColor(scheduleData.isFinished() ? finishedColor : timeColor);
        paint.setTextSize(smallTextSize);
        int dayType = scheduleData.getDayType();
        String timeText = "";
        // dayType picks the label: 3 for all day, 1 for start time only, 2 for end time only, 0
        // for a start-end range; any other value draws an empty string.
        if (dayType == 3) {
            timeText = "全天";
        } else if (dayType == 1) {
            timeText = startTimeText + " 开始";
        } else if (dayType == 2) {
            timeText = endTimeText + " 结束";
        } else if (dayType == 0) {
            timeText = startTimeText + " - " + endTimeText;
        }
        float x, y;
        x = bounds.left + textStartOffset;
        // The time line's top sits bottomGap/2 below the row's centre, and its baseline is
        // smallTextHeight minus the descent below that; both halvings are integer divisions.
        y = (bounds.top + bounds.bottom) / 2 + bottomGap / 2 + smallTextHeight - smallTextDescent;
        canvas.drawText(timeText, x, y, paint);
        // The creator's name starts dateNameGap after the measured width of the time text, on the
        // same baseline.
        float nameX = paint.measureText(timeText);
        String name = scheduleData.getCreatedByIdInfo().fullname;
        if (TextUtils.isEmpty(name)) {
            name = "";
        }
        canvas.drawText(name, x + nameX + dateNameGap, y, paint);
    }

    private void drawStatus(Canvas canvas) {
        paint.setTextSize(statusTextSize);
        String status = "";
        // Invited with status 0 shows 未接受 in the pending colour. Invited otherwise shows
        // accepted/invited counts, or nothing when the invited count is 0. Not invited shows 知会.
        if (scheduleData.IsInvited() && inviteStatus == 0) {
            paint.setColor(scheduleData.isFinished() ? finishedColor : pendingColor);
            status = "未接受";
        } else {
            paint.setColor(scheduleData.isFinished() ? finishedColor : 0xff999999);
            if (scheduleData.IsInvited()) {
                if (invitedSum > 0) {
                    status = invitedAcceptSum + "/" + invitedSum;
                }
            } else {
                status = "知会";
            }
        }

        float x, y;
        // Right-aligned, measured after the status size is set: the text ends rightPadding from
        // the right edge and shares the title's baseline.
        x = bounds.right - paint.measureText(status) - rightPadding;
        y = bounds.top + (bounds.height() - titleHeight - smallTextHeight - bottomGap) / 2 + titleHeight;
        canvas.drawText(status, x, y, paint);
    }

    public ScheduleData getScheduleData() {
        return scheduleData;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false, so the row does not consume touch events.
        return false;
    }

    @Override
    public void scrollBy(int dx, int dy) {
        // Moves the stored bounds; every draw step reads positions from them, so the whole row
        // moves.
        bounds.offset(dx, dy);
    }

    @Override
    public Rect getBorderRect() {
        return bounds;
    }

    @Override
    public CalendarInfo getModeInfo() {
        return null;
    }
}
