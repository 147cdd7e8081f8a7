/*
 * Grid that lays out all its rows instead of scrolling. onMeasure asks for as much height as the
 * content needs, and dispatchTouchEvent consumes every move event before the grid sees it. Touches
 * that miss every item go to an optional listener.
 */
package com.pelvara.design.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class MyGridView extends GridView {

    public interface OnTouchBlankPositionListener {
        //This method will be called when the GridView has been touched at blank area.
        //返回true拦截 滚动
        public boolean onBlankAreaTouch();
    }

    OnTouchBlankPositionListener mTouchBlankPosListener;

    public MyGridView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps its mode in the top two bits, so the size must fit in the remaining
        // 30. Shifting MAX_VALUE right by two keeps the value below that limit.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    public void setOnTouchBlankPositionListener(OnTouchBlankPositionListener listener) {
        mTouchBlankPosListener = listener;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Returning true reports the move as handled without passing it to the grid or its
            // children.
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // pointToPosition gives INVALID_POSITION when the point is on no item, such as spacing or
        // the empty cells after the last item.
        if (pointToPosition((int) ev.getX(), (int) ev.getY()) == INVALID_POSITION) {
            if (mTouchBlankPosListener != null) {
                return mTouchBlankPosListener.onBlankAreaTouch();
            }
            // Without a listener, a touch on a blank area is not consumed.
            return false;
        } else {
            return super.onTouchEvent(ev);
        }
    }

}
