/*
 * Draws one extra view, never added as a child, over the top of a RecyclerView as a section header
 * that stays pinned while rows scroll under it. Layout measures and places the header, then
 * configureHeaderView asks the PinnedHeaderAdapter, found directly or inside a
 * HeaderAndFooterRecyclerViewAdapter, for the state at the first shown row. That call fills the
 * header, places it at a top offset and sets the visible flag that dispatchDraw reads. The
 * header's measured size and that flag are shared between measure, layout, configure and draw.
 */
package com.pelvara.design.widget.refreshRecyclerView;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * RecyclerView that keeps a section header pinned at its top. The adapter (or the inner adapter
 * of a {@link HeaderAndFooterRecyclerViewAdapter}) implements {@link PinnedHeaderAdapter}; the
 * list's scroll listener calls {@link #configureHeaderView(int)} with
 * {@link #getFirstVisiblePosition()}.
 */
public class PinnedHeaderRecyclerView extends RecyclerView {

    /** The header is not shown. */
    public static final int PINNED_HEADER_GONE = 0;
    /** The header is shown at the top. */
    public static final int PINNED_HEADER_VISIBLE = 1;
    /** The next section's first row pushes the header up. */
    public static final int PINNED_HEADER_PUSHED_UP = 2;

    private static final int MAX_ALPHA = 255;

    private View mHeaderView;
    /**
     * Set by configureHeaderView and read by dispatchDraw; false until a configure call finds a
     * showing state.
     */
    private boolean mHeaderViewVisible;
    /**
     * Last measured header size, from onMeasure or layoutHeader, used as the bounds when the
     * header is placed.
     */
    private int mHeaderViewWidth;
    private int mHeaderViewHeight;

    public PinnedHeaderRecyclerView(Context context) {
        super(context);
    }

    public PinnedHeaderRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface PinnedHeaderAdapter {
        /**
         * @return {@link #PINNED_HEADER_GONE}, {@link #PINNED_HEADER_VISIBLE} or
         * {@link #PINNED_HEADER_PUSHED_UP} for the header over this position
         */
        int getHeaderState(int position);

        /**
         * Shows in the header the section of this position; index is the header's alpha (0-255).
         */
        void updateHeaderView(View headerView, int position, int index);
    }

    public void setPinnedHeaderView(View view) {
        mHeaderView = view;
        // The header gets match-parent by wrap-content params when it has none, because
        // measureHeader reads them; the layout request gets it measured and placed. With null,
        // dispatchDraw draws nothing extra.
        if (mHeaderView != null) {
            setFadingEdgeLength(0);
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

    /**
     * Looks through a HeaderAndFooterRecyclerViewAdapter to its inner adapter; null when neither
     * implements PinnedHeaderAdapter, which makes configureHeaderView do nothing.
     */
    private PinnedHeaderAdapter pinnedAdapter() {
        Adapter adapter = getAdapter();
        if (adapter instanceof HeaderAndFooterRecyclerViewAdapter) {
            adapter = ((HeaderAndFooterRecyclerViewAdapter) adapter).getInnerAdapter();
        }
        return adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
    }

    /**
     * Header rows the wrapping adapter puts before the inner adapter's rows; 0 without a wrapper.
     */
    private int headerCount() {
        Adapter adapter = getAdapter();
        return adapter instanceof HeaderAndFooterRecyclerViewAdapter
                ? ((HeaderAndFooterRecyclerViewAdapter) adapter).getHeaderViewsCount() : 0;
    }

    /**
     * @return the position, in the pinned-header adapter, of the first row shown; -1 with none
     */
    public int getFirstVisiblePosition() {
        // Takes the first shown adapter position from the layout manager (the first span's for a
        // staggered grid, the first child's otherwise), then subtracts the wrapper's header count.
        // Example: with 2 header rows and position 5 first the result is 3; while a header row is
        // first it is negative, e.g. 0 - 2 = -2, which configureHeaderView treats as no row.
        LayoutManager layoutManager = getLayoutManager();
        int position = -1;
        if (layoutManager instanceof LinearLayoutManager) {
            position = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] positions = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
            position = positions.length > 0 ? positions[0] : -1;
        } else if (getChildCount() > 0) {
            position = getChildAdapterPosition(getChildAt(0));
        }
        return position < 0 ? -1 : position - headerCount();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        if (mHeaderView != null) {
            measureHeader(mHeaderView, widthSpec, heightSpec);
            mHeaderViewWidth = mHeaderView.getMeasuredWidth();
            mHeaderViewHeight = mHeaderView.getMeasuredHeight();
        }
    }

    /**
     * Width comes from the list's width spec less its horizontal padding; height is exact only for
     * a positive fixed height, otherwise unspecified, so wrap-content and match-parent headers
     * both take their natural height. The header must already have layout params.
     */
    private void measureHeader(View child, int widthSpec, int heightSpec) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        int childWidthSpec = getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(), lp.width);
        int childHeightSpec = lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(childWidthSpec, childHeightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHeaderView != null) {
            // The header is first put at the top; configureHeaderView may then move it up or hide
            // it for the current scroll position.
            mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    /**
     * Shows, hides or pushes up the pinned header for the first row shown.
     */
    public void configureHeaderView(int position) {
        PinnedHeaderAdapter adapter = pinnedAdapter();
        if (mHeaderView == null || adapter == null) {
            return;
        }
        // A negative position, such as a wrapper header row being first, hides the header.
        if (position < 0) {
            mHeaderViewVisible = false;
            invalidate();
            return;
        }
        int state = adapter.getHeaderState(position);
        switch (state) {
            case PINNED_HEADER_GONE:
                mHeaderViewVisible = false;
                break;
            case PINNED_HEADER_VISIBLE:
                adapter.updateHeaderView(mHeaderView, position, MAX_ALPHA);
                layoutHeader(0);
                mHeaderViewVisible = true;
                break;
            case PINNED_HEADER_PUSHED_UP:
                // The first shown child is the row that pushes: while its bottom is above the
                // header's height, the header moves up by the difference and fades in proportion.
                // Example: header height 100 and row bottom 40 give y = -60 and alpha = 255 * 40 /
                // 100 = 102; a header of height 0 keeps full alpha, avoiding a division by zero.
                View firstView = getChildAt(0);
                int y = 0;
                int alpha = MAX_ALPHA;
                if (firstView != null) {
                    int bottom = firstView.getBottom();
                    int headerHeight = mHeaderView.getHeight();
                    if (bottom < headerHeight) {
                        y = bottom - headerHeight;
                        alpha = headerHeight == 0 ? MAX_ALPHA : MAX_ALPHA * (headerHeight + y) / headerHeight;
                    }
                }
                adapter.updateHeaderView(mHeaderView, position, alpha);
                layoutHeader(y);
                mHeaderViewVisible = true;
                break;
            // An unknown state leaves the flag and placement as they were.
            default:
                break;
        }
        invalidate();
    }

    /**
     * Re-measures the header to exactly the list's width once the list has a width, then lays it
     * out at top offset y only when its top or height differs, so an unchanged header is not laid
     * out again.
     */
    private void layoutHeader(int y) {
        // The header's content may have changed: measure it again before placing it.
        if (getWidth() > 0) {
            measureHeader(mHeaderView, MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
            mHeaderViewWidth = mHeaderView.getMeasuredWidth();
            mHeaderViewHeight = mHeaderView.getMeasuredHeight();
        }
        if (mHeaderView.getTop() != y || mHeaderView.getHeight() != mHeaderViewHeight) {
            mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
        }
    }

    public boolean isHeaderViewVisible() {
        return mHeaderViewVisible;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the rows, so the header sits over them.
        if (mHeaderViewVisible && mHeaderView != null) {
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }
}
