/*
 * Draws one task row of a calendar list onto a canvas: a white background, a priority bar at the
 * left edge, the title clipped with "...", and a line of due date, child-task count and file
 * count, with a divider at the bottom. The constructor converts every dp field to pixels, measures
 * the fonts and truncates the title once. onDraw then only paints from those cached values. Every
 * draw step shares the single mPaint, so each step sets its own color, size and stroke first.
 * scrollBy moves mItemRect, and all coordinates are taken from it.
 */
package com.pelvara.design.widget.calendar.layer;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.pelvara.design.widget.calendar.common.CalendarInfo;
import com.pelvara.design.widget.calendar.model.TaskModel;
import com.pelvara.lib.design.R;
import com.pelvara.lib.sdk.utils.DateUtils;

public class TaskItemLayer implements CalendarLayer {

	private Paint mPaint;
	private Rect mItemRect;
	private TaskModel taskModel;

	// 任务item的高度，单位dp
	private int mItemHeight = 68;
	
	private int mLabelPaddingLeft = 0; //单位为dp

	private int mLabelPaddingTopBottom = 2; //单位为dp
	
	private float mPriorityWidth = 6.0f; //单位为dp
	
	private int mContentPaddingLeft = 16; //单位为dp
	
	private int mContentPaddingRight = 16; //单位为dp
	
	private int mContentTextPadding = 10; //单位为dp
	
	private int mStatusPaddingRight = 10; //单位为dp
	
	private int mDividerHeight = 1; //单位为dp
	
	private float mTimeTextSize = 12; //单位为dp
	
	private float mContentTextSize = 14; //单位为dp
	
	private int mPriorityColor = Color.WHITE;
	
	private int mTitleColor = 0xFF333333;
	
	private int mDateTimeColor = 0xFF999999;
	
	private int mDividerColor = 0xFFF5F5F5;
	
	private float mTimeTextHeight;
	
	private float mContentTextHeight;
	
	private float mTimeTextDescent;
	
	private String mDueDateStr;
	
	private boolean isHiddenDate;
	
	private Bitmap childTaskRes;
	
	private Bitmap fileRes;
	
	private String mContent;
	
	/**
	 * Pixel width the title may use: row width minus the left and right content padding, fixed at
	 * construction.
	 */
	private float maxStringWidth;
	
	public TaskItemLayer(TaskModel taskModel, int viewWidth, Resources resources) {
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// These fields start in dp and are overwritten with pixels, so the conversion must run
		// only once per instance.
		mItemHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mItemHeight, metrics);
		mLabelPaddingLeft = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mLabelPaddingLeft, metrics);
		mLabelPaddingTopBottom = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mLabelPaddingTopBottom, metrics);
		mPriorityWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mPriorityWidth, metrics);
		mDividerHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mDividerHeight, metrics);
		mContentPaddingLeft = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mContentPaddingLeft, metrics);
		mContentPaddingRight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mContentPaddingRight, metrics);
		mStatusPaddingRight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mStatusPaddingRight, metrics);
		mContentTextPadding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mContentTextPadding, metrics);
		mTimeTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mTimeTextSize, metrics);
		mContentTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mContentTextSize, metrics);
		childTaskRes = BitmapFactory.decodeResource(resources, R.drawable.task_list_item_child_icon);
		fileRes = BitmapFactory.decodeResource(resources, R.drawable.task_list_item_file_icon);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		this.taskModel = taskModel;
		// dueDate is read as epoch milliseconds; a non-numeric string makes Long.valueOf throw
		// NumberFormatException.
		initDueData(this.taskModel.dueDate);
		if (this.taskModel.priority == 2){
			mPriorityColor = 0xFFFE7F7F;
		} else if (this.taskModel.priority == 1){
			mPriorityColor = 0xFFFEDA89;
		} else{
			mPriorityColor = Color.WHITE;
		}
		mPaint.setTextSize(mContentTextSize);
		Paint.FontMetrics tmpContentmetrics = mPaint.getFontMetrics();
		mContentTextHeight = tmpContentmetrics.descent - tmpContentmetrics.ascent;
		mPaint.setTextSize(mTimeTextSize);
		Paint.FontMetrics tmpTimemetrics = mPaint.getFontMetrics();
		mTimeTextHeight = tmpTimemetrics.descent - tmpTimemetrics.ascent;
		mTimeTextDescent = tmpTimemetrics.descent;
		// mItemRect and maxStringWidth must be set before resetContentStr, which reads
		// maxStringWidth.
		mItemRect = new Rect(0, 0, viewWidth, mItemHeight);
		maxStringWidth = mItemRect.width() - mContentPaddingLeft - mContentPaddingRight;
		mContent = resetContentStr();
	}
	
	private void initDueData(String taskDueDate){
		if (TextUtils.isEmpty(taskDueDate)){
			isHiddenDate = true;
		} else {
			// A due time already in the past switches the date text to the overdue color.
			if (System.currentTimeMillis() > Long.valueOf(taskDueDate)){
				mDateTimeColor = 0xFFFA4F4F;
			} else {
				mDateTimeColor = 0xFF999999;
			}
			mDueDateStr = DateUtils.formatChineseDate(Long.valueOf(taskDueDate)) + "截止";
			isHiddenDate = false;
		}
	}
	
	/**
	 * Grows the title one character at a time and re-measures it, so title must be non-null.
	 */
	private String resetContentStr(){
		mPaint.setTextSize(mContentTextSize);
		String originStr = taskModel.title;
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < originStr.length(); i++){
			builder.append(originStr.charAt(i));
			// At the first overflowing character, three characters are dropped and "..." is added.
			// For example, if "abcde" fits and "abcdef" does not, the result is "abc...". A
			// builder of three or fewer characters is returned as is, including the overflowing
			// one.
			if (mPaint.measureText(builder.toString()) > maxStringWidth){
				if (builder.length() <= 3){
					return builder.toString();
				} else {
					return builder.substring(0, builder.length() - 3) + "...";
				}
			}
		}
		return builder.toString();
	}

	@Override
	public void onDraw(Canvas canvas) {
		mPaint.setColor(Color.WHITE);
		mPaint.setStyle(Paint.Style.FILL);
		// Order matters: background first, then bar and text, and the divider last so it lies on
		// top.
		canvas.drawRect(mItemRect, mPaint);
		mPaint.setColor(mPriorityColor);
		mPaint.setStrokeWidth(mPriorityWidth);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		// With the left padding at 0, the bar is centered on the left edge, so half its stroke
		// falls outside the rect.
		canvas.drawLine(mItemRect.left + mLabelPaddingLeft, mItemRect.top + mLabelPaddingTopBottom, mItemRect.left + mLabelPaddingLeft, mItemRect.bottom - mLabelPaddingTopBottom, mPaint);
		drawContent(canvas);
		drawTime(canvas);
		mPaint.setColor(mDividerColor);
		mPaint.setStrokeWidth(mDividerHeight);
		// mDividerHeight / 2 is integer division: a 1 px divider gives 0, so the line is centered
		// on the bottom edge itself.
		canvas.drawLine(mItemRect.left, mItemRect.bottom - mDividerHeight / 2, mItemRect.right, mItemRect.bottom - mDividerHeight / 2, mPaint);
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Never consumes touch events.
		return false;
	}
	
	private void drawContent(Canvas canvas){
		mPaint.setTextSize(mContentTextSize);
		mPaint.setColor(mTitleColor);
		float left = mItemRect.left + mContentPaddingLeft;
		// Centers the block of title, padding and time line vertically. For example, with height
		// 200, title 40, time 30 and padding 30: (200 - 100) / 2 + 40 = 90.
		float baseLine = mItemRect.top + (mItemRect.height() - mContentTextHeight - mTimeTextHeight - mContentTextPadding)/2 + mContentTextHeight;
		canvas.drawText(mContent, left, baseLine, mPaint);
	}
	
	private void drawTime(Canvas canvas){
		mPaint.setColor(mDateTimeColor);
		mPaint.setTextSize(mTimeTextSize);
		float left = mItemRect.left + mContentPaddingLeft;
		// Places the top of the time line's font box padding/2 below the row middle, then moves
		// down to the baseline by subtracting the descent.
		float baseLine = (mItemRect.top + mItemRect.bottom)/2 + mContentTextPadding/2 + mTimeTextHeight - mTimeTextDescent;
		if (!isHiddenDate) {
			// a task with no due date draws no time text
			canvas.drawText(mDueDateStr, left, baseLine, mPaint);
			left = left + mPaint.measureText(mDueDateStr) + mContentPaddingLeft;
		}
		// Counts use a fixed color regardless of whether the task is overdue.
		mPaint.setColor(0xFF999999);
		String tmpStr = String.valueOf(taskModel.completedChildTask) + "/" + String.valueOf(taskModel.childTask);
		if (taskModel.childTask != 0){
			// Lifts the icon so that four fifths of its height sits above the text baseline.
			canvas.drawBitmap(childTaskRes, left, baseLine - childTaskRes.getHeight() * 4 / 5, null);
			canvas.drawText(tmpStr, left + childTaskRes.getWidth() + mContentPaddingLeft / 2, baseLine, mPaint);
		}
		if (taskModel.fileAmount != 0){
			if (taskModel.childTask != 0){
				// place the file icon after the child task count
				left = left + childTaskRes.getWidth() + mContentPaddingLeft / 2 + mPaint.measureText(tmpStr) + mContentPaddingLeft;
			}
			canvas.drawBitmap(fileRes, left, baseLine - childTaskRes.getHeight() * 4 / 5, null);
			left = left + fileRes.getWidth() + mContentPaddingLeft / 2;
			canvas.drawText(String.valueOf(taskModel.fileAmount), left, baseLine, mPaint);
		}
	}

	@Override
	public CalendarInfo getModeInfo() {
		// Supplies no calendar info.
		return null;
	}

	@Override
	public void scrollBy(int offsetX, int offsetY) {
		mItemRect.offset(offsetX, offsetY);
	}

	@Override
	public Rect getBorderRect() {
		// Returns the live rect, so a caller that changes it also moves where the row draws.
		return mItemRect;
	}

	public TaskModel getData() {
		return taskModel;
	}

}
