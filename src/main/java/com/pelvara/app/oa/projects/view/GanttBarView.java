/*
 * Draws one task's horizontal bar on a day-scaled timeline and reports taps on it. Callers set the
 * project range with setRange and the pixel sizes with setDimen before calling setTask. setTask
 * converts the task's start and due millisecond values into x offsets from projectStartTime at
 * dayWidth pixels per day, and builds barRect plus, when a date is 0, a dashed stub rectangle.
 * onDraw picks colours from task.status, then draws the bar, the clipped title and the stub.
 * onTouchEvent hit-tests against the same startX/endX/startY/endY box, so both need setTask to
 * have run first.
 */
package com.pelvara.app.oa.projects.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.adapter.GanttTableAdapter;
import com.pelvara.app.oa.projects.model.TaskDetail;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;

public class GanttBarView extends View {

    private static final String TAG = "GanttBarView";
    /**
     * Millisecond timestamps; a task time of 0 is treated as a missing date by setTask and onDraw.
     */
    private long projectStartTime;
    private long projectEndTime;
    private long taskStartTime;
    private long taskEndTime;
    /**
     * Pixels per day; every x coordinate is a day count multiplied by this.
     */
    private int dayWidth;
    private float barHeight;
    private Paint mRectPaint;
    private RectF barRect;
    private RectF dashRect;

    public GanttBarView(Context context) {
        this(context, null);
    }

    public GanttBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GanttBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        mRectPaint = new Paint();
        // Initial colour only; onDraw sets both paints' colours again on every draw.
        mRectPaint.setColor(getResources().getColor(R.color.color_48C2A9));
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(getResources().getColor(R.color.color_white));
        mTextPaint.setTextSize(Utils.spToPx(14));
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mDashPaint = new Paint();
        mDashPaint.setAntiAlias(true);
        mDashPaint.setColor(getResources().getColor(R.color.color_48C2A9));
        mDashPaint.setStyle(Paint.Style.STROKE);
        mDashPaint.setStrokeWidth(Utils.dpToPx(3));
        // Dashes 3dp long with 3dp gaps, drawn with a 3dp stroke, so the stub reads as an outline
        // rather than a filled bar.
        mDashPaint.setPathEffect(new DashPathEffect(new float[]{Utils.dpToPx(3), Utils.dpToPx(3)}, 0));
    }

    public void setRange(long projectStartTime, long projectEndTime) {
        this.projectStartTime = projectStartTime;
        this.projectEndTime = projectEndTime;
    }

    /**
     * barHeight is copied into endY by setTask, so this must be called before setTask or the bar
     * gets the old height.
     */
    public void setDimen(int dayWidth, int barHeight) {
        this.dayWidth = dayWidth;
        this.barHeight = barHeight;
    }

    private TaskDetail task;
    private float barLength;
    private float startX;
    private float startY;
    private float endX;
    private float endY;
    private float dashRectStartX;
    private float dashRectEndX;
    private Paint mTextPaint;
    private Paint mDashPaint;

    /**
     * The three branches cover: due date only, no due date, and both dates; barRect is rebuilt
     * every time, and dashRect only in the first two.
     */
    public void setTask(TaskDetail task) {
        this.task = task;
        taskStartTime = StringUtils.toLong(task.startDate);
        taskEndTime = StringUtils.toLong(task.dueDate);

        startY = 0;
        endY = barHeight;
        // With only a due date, the bar gets a fixed length of three quarters of a cell and ends
        // at the due date; the dashed stub sits to its left.
        if (taskStartTime == 0 && taskEndTime != 0) {
            barLength = GanttTableAdapter.cellWidth * 3.0f / 4;
            // 1000·60·60·24 = 86,400,000 ms per day, divided in float so fractional days keep
            // their share; a due time 1.5 days after the project start with dayWidth 40 gives endX
            // 60.
            endX = (taskEndTime - projectStartTime) / (1000.0f * 60 * 60 * 24) * dayWidth;
            startX = endX - barLength;
            // The stub's inner edge is pushed half a stroke into the bar so the dashed outline
            // overlaps the bar edge instead of leaving a gap.
            dashRectEndX = startX + mDashPaint.getStrokeWidth() / 2;
            dashRectStartX = dashRectEndX - GanttTableAdapter.cellWidth / 4;
            dashRect = new RectF(dashRectStartX, startY, dashRectEndX, endY);
        } else if (taskEndTime == 0) {
            barLength = GanttTableAdapter.cellWidth * 3.0f / 4;
            startX = taskStartTime == 0 ? 0 : (taskStartTime - projectStartTime) / (1000.0f * 60 * 60 * 24) * dayWidth;
            endX = startX + barLength;
            dashRectStartX = endX - mDashPaint.getStrokeWidth() / 2;
            dashRectEndX = dashRectStartX + GanttTableAdapter.cellWidth / 4;
            dashRect = new RectF(dashRectStartX, startY, dashRectEndX, endY);
        } else {
            // With both dates the length is proportional to the duration, floored at 2dp so a zero
            // or negative duration still shows a sliver.
            barLength = (taskEndTime - taskStartTime) / (1000.0f * 60 * 60 * 24) * dayWidth;
            barLength = Math.max(Utils.dpToPx(2), barLength);
            startX = (taskStartTime - projectStartTime) / (1000.0f * 60 * 60 * 24) * dayWidth;
            endX = startX + barLength;
        }

        PelvaraLog.info(TAG, "barLength:" + barLength + " startX: " + startX + " endX: " + endX + " startY: " + startY + " endY:" + endY);
        // barRect is shared by onDraw and, through startX/endX/startY/endY, by the touch hit test.
        barRect = new RectF(startX, startY, endX, endY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Status colours: "0" is red once a set due time has passed and green before it, "1" is
        // red, "2", "3" and "8" are grey, and any other value is green.
        switch (task.status) {
            case "0":
                if (System.currentTimeMillis() > taskEndTime && taskEndTime != 0) {
                    mRectPaint.setColor(getResources().getColor(R.color.color_FF7979));
                    mDashPaint.setColor(getResources().getColor(R.color.color_FF7979));
                } else {
                    mRectPaint.setColor(getResources().getColor(R.color.color_48C2A9));
                    mDashPaint.setColor(getResources().getColor(R.color.color_48C2A9));
                }
                break;
            case "1":
                mRectPaint.setColor(getResources().getColor(R.color.color_FF7979));
                mDashPaint.setColor(getResources().getColor(R.color.color_FF7979));
                break;
            case "2":
            case "3":
            case "8":
                mRectPaint.setColor(getResources().getColor(R.color.color_CCCCCC));
                mDashPaint.setColor(getResources().getColor(R.color.color_CCCCCC));
                break;
            default:
                mRectPaint.setColor(getResources().getColor(R.color.color_48C2A9));
                mDashPaint.setColor(getResources().getColor(R.color.color_48C2A9));
                break;
        }
        canvas.drawRect(barRect, mRectPaint);

        // breakText counts how many title characters fit in the bar minus 8dp of left padding, so
        // long titles are cut off, not ellipsized.
        int textCount = mTextPaint.breakText(task.title, true, barRect.width() - Utils.dpToPx(8), null);
        // The baseline is shifted by half of (top + bottom) from the bar's centre; top is
        // negative, so this centres the glyphs vertically.
        int textY = (int) (barRect.centerY() - mTextPaint.getFontMetrics().top / 2 - mTextPaint.getFontMetrics().bottom / 2);
        canvas.drawText(task.title, 0, textCount, barRect.left + Utils.dpToPx(8), textY, mTextPaint);

        // This test covers exactly the two setTask branches that create dashRect, so dashRect is
        // never drawn while unset for the current task.
        if (taskStartTime == 0 || taskEndTime == 0) {
            canvas.drawRect(dashRect, mDashPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes whatever size each spec carries, regardless of its mode, so the parent decides the
        // view's size.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    public void setOnClickBarListener(OnClickBarListener onClickBarListener) {
        this.mListener = onClickBarListener;
    }

    private OnClickBarListener mListener;

    public interface OnClickBarListener {
        /**
         * x and y are view-local coordinates from the ACTION_UP event.
         */
        void onBarClick(TaskDetail task, float x, float y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        int rawX = (int) event.getRawX();
        PelvaraLog.info(TAG, "onTouchEvent: x :" + x + " y" + y);
        switch (action) {
            case MotionEvent.ACTION_UP:
                // Strict comparisons against the bar bounds: taps on the bar's edge or on the
                // dashed stub do not count as a click.
                if (x > startX && x < endX && y > startY && y < endY) {
                    PelvaraLog.info(TAG, "click" + task.title);
                    if (mListener != null) {
                        mListener.onBarClick(task, event.getX(), event.getY());
                    }
                }
                break;

        }
        // Returning true for every event claims the whole gesture, which is what lets this view
        // receive the ACTION_UP checked above.
        return true;
    }
}
