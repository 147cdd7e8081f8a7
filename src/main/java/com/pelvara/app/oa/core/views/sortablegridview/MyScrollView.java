/*
 * Serves as the scrolling parent for DragGridView, listening for its drag state and scroll steps.
 * While childOnScroll is true it stops intercepting touches, so the grid keeps the drag, and
 * onScroll scrolls by the steps the grid reports.
 */
package com.pelvara.app.oa.core.views.sortablegridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 *可以只在本控件中控制的ScrollView
 */
public class MyScrollView extends ScrollView implements DragGridView.DragStateChangeListener, DragGridView.OnImageScrollListener {

    public MyScrollView(Context context) {
        super(context, null);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 子控件是否在拖动
     * */
    private boolean childOnScroll = false;

    private boolean scrollable = true;



    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if( childOnScroll ) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With scrollable false, touches are consumed without scrolling; scrolls from onScroll
        // still run.
        return !scrollable || super.onTouchEvent(ev);
    }

    @Override
    public void notifyDragStateChanged(boolean childOnScroll) {
        this.childOnScroll = childOnScroll;
    }

    @Override
    public void onScroll(int scrollY) {
        smoothScrollBy( 0 , scrollY );
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

}
