package com.pelvara.design.view.pagerview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose page swipes can be switched off for a while (while a child handles a long
 * press, say) through {@link #shouldInterruptTouch}, and that moves a
 * {@link CirclePagerIndicator} along with its pages.
 */
public class MyViewPager extends ViewPager {

    /** While false the pager takes no touch: its pages get every gesture. */
    public static boolean shouldInterruptTouch = true;

    private CirclePagerIndicator indicator;

    private final OnPageChangeListener indicatorListener = new SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            if (indicator != null) {
                indicator.setCurrentItem(position);
            }
        }
    };

    public MyViewPager(Context context) {
        this(context, null);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(indicatorListener);
    }

    public void setIndicator(CirclePagerIndicator indicator) {
        this.indicator = indicator;
        if (indicator != null) {
            indicator.setCurrentItem(getCurrentItem());
        }
    }

    public CirclePagerIndicator getIndicator() {
        return indicator;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!shouldInterruptTouch) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // a zoomable page can hand on a pointer the pager no longer knows
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!shouldInterruptTouch) {
            return false;
        }
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
