/*
 * Reports a finger lift that lands on empty space rather than on a child row. The check runs
 * before normal dispatch, and the event is always passed on, so children and scrolling behave as
 * usual.
 */
package com.pelvara.app.oa.comment;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CommentReferenceRecyclerView extends RecyclerView {

    private OnTapNonItemListener mOnTapNonItemListener;

    public CommentReferenceRecyclerView(Context context) {
        super(context);
    }

    public CommentReferenceRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentReferenceRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnTapNonItemListener(OnTapNonItemListener onTapNonItemListener) {
        mOnTapNonItemListener = onTapNonItemListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // findChildViewUnder returns null when no child view covers the lift point.
        if (e.getAction() == MotionEvent.ACTION_UP && findChildViewUnder(e.getX(), e.getY()) == null
                && mOnTapNonItemListener != null) {
            mOnTapNonItemListener.onTapNonItem();
        }
        return super.dispatchTouchEvent(e);
    }

    public interface OnTapNonItemListener {
        void onTapNonItem();
    }
}
