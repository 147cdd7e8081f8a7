/*
 * Extends a ListView with up to three extra views that it measures, lays out and paints through
 * drawChild after its rows: a pinned section header, an index bar at the right edge and a centred
 * preview. Each run of configureHeaderView, including the one after every layout, sets the header
 * from the adapter's state for the given row. Touches that start on the index bar are shifted into
 * the bar's coordinates and forwarded to it. The bar reports back through filterList, which fills
 * and re-lays out the preview and jumps the list to the section's row.
 */
package com.pelvara.design.widget.listviewfilter.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvara.design.widget.listviewfilter.IIndexBarFilter;
import com.pelvara.design.widget.listviewfilter.IPinnedHeader;

/**
 * ListView that keeps the title of the section on top pinned at its top (its adapter is an
 * {@link IPinnedHeader}; the list's scroll listener calls {@link #configureHeaderView(int)}),
 * with an optional {@link IndexBarView} of section letters at its right side and a preview
 * showing the letter touched.
 */
public class PinnedHeaderListView extends ListView implements IIndexBarFilter {

    /**
     * mHeaderVisibility decides whether dispatchDraw paints the header, and only
     * configureHeaderView sets it.
     */
    private View mHeaderView;
    private boolean mHeaderVisibility = false;
    /**
     * These sizes are cached in onMeasure (for the header, also in measureHeader) and then used in
     * layout and drawing.
     */
    private int mHeaderViewWidth;
    private int mHeaderViewHeight;

    private View mIndexBarView;
    /**
     * This defaults to true, but isIndexBarVisible also requires a bar to have been set.
     */
    private boolean mIndexBarVisibility = true;
    private int mIndexBarViewWidth;
    private int mIndexBarViewHeight;
    /**
     * setIndexBarView sets this to 4dp (12 px at density 3). It is kept above, below and to the
     * right of the bar.
     */
    private int mIndexBarViewMargin;

    private View mPreviewTextView;
    /**
     * This stays false until filterList receives a non-empty letter.
     */
    private boolean mPreviewVisibility = false;
    private int mPreviewViewWidth;
    private int mPreviewViewHeight;

    /**
     * Whether the current gesture began on the index bar. It is decided at ACTION_DOWN, and every
     * later event of that gesture goes to the bar.
     */
    private boolean touchOnIndexBar;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private IPinnedHeader pinnedAdapter() {
        // ListView wraps its adapter in a HeaderViewListAdapter once header or footer views are
        // added, so the wrapper is removed before the IPinnedHeader check. A null result means no
        // pinned header is handled.
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof IPinnedHeader ? (IPinnedHeader) adapter : null;
    }

    public void setPinnedHeaderView(View headerView) {
        this.mHeaderView = headerView;
        if (mHeaderView != null) {
            setFadingEdgeLength(0);
            // Layout params that are missing are set to full width and wrapped height, which
            // measureFixed then applies.
            if (mHeaderView.getLayoutParams() == null) {
                mHeaderView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        requestLayout();
    }

    public View getPinnedHeaderView() {
        return mHeaderView;
    }

    public boolean isPinnedHeaderVisible() {
        return mHeaderVisibility;
    }

    public void setIndexBarView(View indexBarView) {
        // The margin is recomputed from the current density on each call.
        mIndexBarViewMargin = (int) (4 * getResources().getDisplayMetrics().density);
        this.mIndexBarView = indexBarView;
        ensureLayoutParams(indexBarView);
        requestLayout();
    }

    public View getIndexBarView() {
        return mIndexBarView;
    }

    public void setPreviewView(View previewTextView) {
        this.mPreviewTextView = previewTextView;
        ensureLayoutParams(previewTextView);
        requestLayout();
    }

    private static void ensureLayoutParams(View view) {
        if (view != null && view.getLayoutParams() == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void setIndexBarVisibility(boolean isVisible) {
        mIndexBarVisibility = isVisible;
        invalidate();
    }

    public boolean isIndexBarVisible() {
        return mIndexBarVisibility && mIndexBarView != null;
    }

    /**
     * Shows, hides or pushes up the pinned header over the row at position.
     */
    public void configureHeaderView(int position) {
        IPinnedHeader adapter = pinnedAdapter();
        // With no header or no IPinnedHeader adapter nothing is changed, and mHeaderVisibility
        // keeps its last value.
        if (mHeaderView == null || adapter == null) {
            return;
        }
        int state = adapter.getPinnedHeaderState(position);
        switch (state) {
            case IPinnedHeader.PINNED_HEADER_GONE:
                mHeaderVisibility = false;
                break;
            case IPinnedHeader.PINNED_HEADER_VISIBLE:
                adapter.configurePinnedHeader(mHeaderView, position);
                measureHeader();
                mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
                mHeaderVisibility = true;
                break;
            case IPinnedHeader.PINNED_HEADER_PUSHED_UP:
                // The header is shifted up by however much the first row's bottom falls short of
                // the header's height. For a 40 px header and a row bottom at 25, y is -15, so the
                // header spans -15 to 25 and its bottom meets the row's bottom.
                View firstView = getChildAt(0);
                int y = 0;
                if (firstView != null) {
                    int bottom = firstView.getBottom();
                    int headerHeight = mHeaderView.getHeight();
                    if (bottom < headerHeight) {
                        y = bottom - headerHeight;
                    }
                }
                adapter.configurePinnedHeader(mHeaderView, position);
                measureHeader();
                mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
                mHeaderVisibility = true;
                break;
            default:
                break;
        }
        // The invalidate makes dispatchDraw paint or drop the header to match the new state.
        invalidate();
    }

    private void measureHeader() {
        // Before the first layout the width is 0, so measuring is skipped and the sizes cached in
        // onMeasure stay in use.
        if (getWidth() > 0) {
            measureFixed(mHeaderView, MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
            mHeaderViewWidth = mHeaderView.getMeasuredWidth();
            mHeaderViewHeight = mHeaderView.getMeasuredHeight();
        }
    }

    /**
     * Works like measuring a child with no padding, using the child's own layout params. Missing
     * params count as full width and wrapped height.
     */
    private void measureFixed(View child, int widthSpec, int heightSpec) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        int lpWidth = lp != null ? lp.width : ViewGroup.LayoutParams.MATCH_PARENT;
        int lpHeight = lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT;
        int childWidthSpec = getChildMeasureSpec(widthSpec, 0, lpWidth);
        int childHeightSpec = getChildMeasureSpec(heightSpec, 0, lpHeight);
        child.measure(childWidthSpec, childHeightSpec);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        // With an AT_MOST height, the header and the preview are never measured taller than the
        // list.
        int heightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST);
        if (mHeaderView != null) {
            measureFixed(mHeaderView, widthSpec, heightSpec);
            mHeaderViewWidth = mHeaderView.getMeasuredWidth();
            mHeaderViewHeight = mHeaderView.getMeasuredHeight();
        }
        if (mIndexBarView != null) {
            // The bar is at most the list's width and exactly the list's height minus the top and
            // bottom margins: a 1000 px list with a 12 px margin gives 976.
            measureFixed(mIndexBarView, MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredHeight() - 2 * mIndexBarViewMargin),
                            MeasureSpec.EXACTLY));
            mIndexBarViewWidth = mIndexBarView.getMeasuredWidth();
            mIndexBarViewHeight = mIndexBarView.getMeasuredHeight();
        }
        if (mPreviewTextView != null) {
            measureFixed(mPreviewTextView, MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST), heightSpec);
            mPreviewViewWidth = mPreviewTextView.getMeasuredWidth();
            mPreviewViewHeight = mPreviewTextView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The rows are laid out first, so getFirstVisiblePosition and getChildAt(0) in
        // configureHeaderView see this layout.
        super.onLayout(changed, l, t, r, b);
        if (mHeaderView != null) {
            // The header is reset to the top before configureHeaderView may push it up.
            mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
            configureHeaderView(getFirstVisiblePosition());
        }
        if (mIndexBarView != null) {
            // The bar is aligned to the right edge, inside the margin.
            int left = getMeasuredWidth() - mIndexBarViewMargin - mIndexBarViewWidth;
            mIndexBarView.layout(left, mIndexBarViewMargin, left + mIndexBarViewWidth,
                    mIndexBarViewMargin + mIndexBarViewHeight);
        }
        if (mPreviewTextView != null) {
            // The preview is centred: a 1080 px list with a 200 px preview puts its left edge at
            // 440.
            int left = (getMeasuredWidth() - mPreviewViewWidth) / 2;
            int top = (getMeasuredHeight() - mPreviewViewHeight) / 2;
            mPreviewTextView.layout(left, top, left + mPreviewViewWidth, top + mPreviewViewHeight);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The extra views are painted after the rows, in this order, so the index bar covers the
        // header and the preview covers both.
        super.dispatchDraw(canvas);
        if (mHeaderView != null && mHeaderVisibility) {
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
        if (isIndexBarVisible()) {
            drawChild(canvas, mIndexBarView, getDrawingTime());
        }
        if (mPreviewTextView != null && mPreviewVisibility) {
            drawChild(canvas, mPreviewTextView, getDrawingTime());
        }
    }

    private boolean onIndexBar(MotionEvent ev) {
        if (!isIndexBarVisible()) {
            return false;
        }
        // The bounds are in list coordinates, as laid out in onLayout.
        RectF bounds = new RectF(mIndexBarView.getLeft(), mIndexBarView.getTop(),
                mIndexBarView.getRight(), mIndexBarView.getBottom());
        return bounds.contains(ev.getX(), ev.getY());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting a DOWN that lands on the bar sends the gesture to this list's onTouchEvent
        // rather than to the row underneath.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && onIndexBar(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN decides where the rest of the gesture goes.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchOnIndexBar = onIndexBar(ev);
        }
        if (touchOnIndexBar) {
            // A copy is offset so ev stays unchanged for the list's own handling. A touch at x
            // 1050 with the bar's left edge at 1020 reaches the bar at x 30.
            MotionEvent local = MotionEvent.obtain(ev);
            local.offsetLocation(-mIndexBarView.getLeft(), -mIndexBarView.getTop());
            boolean handled = mIndexBarView.dispatchTouchEvent(local);
            local.recycle();
            // The flag is cleared at the end of the gesture, so the next DOWN decides afresh.
            if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                touchOnIndexBar = false;
            }
            // If the bar does not handle the event, the event falls through to the list's normal
            // touch handling.
            if (handled) {
                invalidate();
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void filterList(float sideIndexY, int position, String previewText) {
        // A null or empty letter hides the preview; IndexBarView sends null when the finger lifts.
        if (TextUtils.isEmpty(previewText)) {
            mPreviewVisibility = false;
        } else {
            // The preview is shown only when a preview view exists, and its first TextView
            // receives the letter.
            mPreviewVisibility = mPreviewTextView != null;
            TextView text = findTextView(mPreviewTextView);
            if (text != null) {
                text.setText(previewText);
                if (mPreviewTextView != null) {
                    // The preview is re-measured and re-laid out at once, since the new letter can
                    // change its size and no layout pass is requested here.
                    measureFixed(mPreviewTextView, MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                            MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
                    mPreviewViewWidth = mPreviewTextView.getMeasuredWidth();
                    mPreviewViewHeight = mPreviewTextView.getMeasuredHeight();
                    int left = (getWidth() - mPreviewViewWidth) / 2;
                    int top = (getHeight() - mPreviewViewHeight) / 2;
                    mPreviewTextView.layout(left, top, left + mPreviewViewWidth, top + mPreviewViewHeight);
                }
            }
        }
        // A position of -1 leaves the list where it is. Otherwise the list's header view count is
        // added to the adapter row, since setSelection counts header views.
        if (position >= 0) {
            setSelection(position + getHeaderViewsCount());
        }
        invalidate();
    }

    public boolean isPreviewVisible() {
        return mPreviewVisibility;
    }

    /**
     * Searches depth-first and returns the view itself or the first TextView in child order, or
     * null.
     */
    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
