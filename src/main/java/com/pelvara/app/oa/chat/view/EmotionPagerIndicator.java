/*
 * Draws page dots for a ViewPager: one outlined circle per page, evenly spaced and centred
 * horizontally, plus a filled circle that slides between them as the pager scrolls. initData sets
 * the page count and attaches a scroll listener. pageOffset is subtracted from the pager position,
 * so pages before it are not counted. onMeasure derives the left-most dot's x from the measured
 * width, and onCountChange reuses that width to recentre the row after the count changes.
 */
package com.pelvara.app.oa.chat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.pelvara.lib.sdk.utils.Utils;

public class EmotionPagerIndicator extends View {
    private int bgColor = Color.parseColor("#CCCCCC");
    private int circleColor = Color.parseColor("#CCCCCC");
    private int divWidth = Utils.dpToPx(15.0f);
    private int bgR = Utils.dpToPx(3.0f);
    private int circleR = Utils.dpToPx(4.0f);
    private int pageCount;
    private int currentPosition = 0;
    private int pageOffset;
    private float positionOffset;
    private Paint paint;
    private int beginCircle;
    private int width;

    public EmotionPagerIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
    }

    public void initData(ViewPager viewPager, int pageCount, int pageOffset){
        this.pageCount = pageCount;
        this.pageOffset = pageOffset;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                invalidateValue(positionOffset,position);
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        invalidate();
    }

    private void invalidateValue(float positionOffset, int position){
        this.positionOffset = positionOffset;
        currentPosition = position - pageOffset;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        // The dots span (pageCount - 1) * divWidth, so half the remaining width is left on each
        // side; e.g. a width of 300 with 3 pages and divWidth 45 gives 105, with dots at 105, 150
        // and 195.
        beginCircle = (width - (pageCount - 1) * divWidth)/2 ;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(bgColor);
        paint.setStrokeWidth(Utils.dpToPx(1.0f));
        paint.setStyle(Paint.Style.STROKE);
        for (int i = 0; i < pageCount; i++) {
            canvas.drawCircle(beginCircle + divWidth * (0 + i), getHeight()/2, bgR, paint);
        }

        paint.setColor(circleColor);
        paint.setStrokeWidth(Utils.dpToPx(1.0f));
        paint.setStyle(Paint.Style.FILL);
        // positionOffset runs from 0 toward 1 during a scroll and moves the filled circle
        // proportionally toward the next dot; e.g. halfway from dot 0 in the example above gives
        // 105 + 22.5.
        canvas.drawCircle(beginCircle + divWidth * (currentPosition ) + divWidth * positionOffset, getHeight()/2, circleR, paint);
    }

    public void onCountChange(int count,int offset){
        pageCount = count;
        pageOffset = offset;
        beginCircle = (width - (pageCount - 1) * divWidth)/2 ;

        // Returns the filled circle to the first dot, since the old position may not exist under
        // the new count.
        currentPosition = 0;
        positionOffset = 0;

        invalidate();
    }
}
