/*
 * A horizontal scroll view that turns a tap into a click on itself while still scrolling on drags.
 * onTouchEvent records the down position and pointer, and marks the gesture as a drag once the
 * active pointer moves farther than the system touch slop. On release it calls performClick only
 * if no drag was seen.
 */
package com.pelvara.app.oa.crm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.HorizontalScrollView;

public class CrmHorizontalScrollView extends HorizontalScrollView {
    private boolean mHasDragged = false;
    private int mLastMotionX;
    /**
     * The scaled distance in pixels a finger may move before the gesture counts as a drag.
     */
    private int mTouchSlop;

    public CrmHorizontalScrollView(Context context) {
        super(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        this.mTouchSlop = configuration.getScaledTouchSlop();
    }

    public CrmHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        this.mTouchSlop = configuration.getScaledTouchSlop();
    }

    /**
     * -1 means no pointer has been tracked yet.
     */
    private int mActivePointerId = -1;

    // A touch that never moves past the touch slop is reported as a click
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Masked action codes: 0 is down, 1 is up, 2 is move.
        switch (ev.getAction() & 255) {
            case 0:
                this.mHasDragged = false;
                this.mLastMotionX = (int) ev.getX();
                this.mActivePointerId = ev.getPointerId(0);
                break;
            case 1:
                if (!this.mHasDragged) {
                    // The up event is not passed to the superclass, so a tap skips its release
                    // handling.
                    return performClick();
                }
                break;
            case 2:
                int pointerIndex = ev.findPointerIndex(this.mActivePointerId);
                // The index is -1 when the tracked pointer is absent from this event; the
                // superclass then handles the move with no drag check.
                if (pointerIndex != -1) {
                    int x = (int) ev.getX(pointerIndex);
                    // Distance is measured from the down point, since mLastMotionX is not updated
                    // on moves: with a slop of 16, a finger 10 px away is still a tap and one 20
                    // px away makes a drag.
                    int delta = this.mLastMotionX - x;
                    if (!this.mHasDragged && Math.abs(delta) > this.mTouchSlop) {
                        this.mHasDragged = true;
                    }
                    return super.onTouchEvent(ev);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
