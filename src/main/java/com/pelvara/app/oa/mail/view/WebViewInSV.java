/*
 * A WebView from the com.tencent.smtt SDK that shares touches with a scrolling parent. A down
 * touch stops the parent from intercepting, so the page gets the gesture. Lifting the finger gives
 * control back to the parent. So does a single-finger scroll that reaches the vertical edge, so
 * the parent scrolls on. A second finger sets isMultiPointer, and while it is set the edge
 * hand-back is skipped.
 */
package com.pelvara.app.oa.mail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.tencent.smtt.sdk.WebView;

public class WebViewInSV extends WebView {

    /**
     * True from a second finger going down until any pointer lifts, the gesture ends or it is
     * cancelled.
     */
    private boolean isMultiPointer = false; // 多点触摸

    public WebViewInSV(Context context) {
        super(context);
    }

    public WebViewInSV(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebViewInSV(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking drops the pointer index, so pointer down and up events match their cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                break;

            case MotionEvent.ACTION_UP:
                //需等到该事件序列结束，返回父布局
                isMultiPointer = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                break;

            case MotionEvent.ACTION_CANCEL:
                isMultiPointer = false;
                break;

            case 4:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                isMultiPointer = true;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                isMultiPointer = false;
                break;

            default:
                break;

        }

        return super.onTouchEvent(event);
    }


    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        //单指纵向滚动到边界时，交还父布局拦截事件
        if (!isMultiPointer && clampedY){
            getParent().requestDisallowInterceptTouchEvent(false);
        }
    }


}
