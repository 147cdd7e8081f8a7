/*
 * Shows an inner adapter's items between a list of header views and a list of footer views;
 * positions run headers first, then inner items, then footers. Each header or footer gets its own
 * view type, counted up from one of two base values. Its view is placed in a FrameLayout inside a
 * FixedViewHolder. All other types and positions go to the inner adapter with the header count
 * taken off. The observer registered on the inner adapter passes its change notices on with the
 * header count added. On a grid, headers and footers take a whole row.
 */
package com.pelvara.design.widget.refreshRecyclerView;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps an inner RecyclerView adapter and shows header views above and footer views below its
 * items. Changes the inner adapter notifies are passed on with the header count added, so the
 * inner adapter keeps working with its own positions.
 */
public class HeaderAndFooterRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** View types of headers and footers sit at the bottom of the int range, one per view. */
    private static final int TYPE_HEADER_VIEW = Integer.MIN_VALUE;
    /**
     * Footer types start 10000 above header types, so up to 10000 headers keep the two ranges
     * apart. onCreateViewHolder checks these ranges before handing a type to the inner adapter, so
     * inner view types must lie outside them.
     */
    private static final int TYPE_FOOTER_VIEW = Integer.MIN_VALUE + 10000;

    /**
     * This is set only through setAdapter, which rejects null; until then, innerCount treats it as
     * holding nothing.
     */
    private RecyclerView.Adapter mInnerAdapter;

    private final List<View> mHeaderViews = new ArrayList<>();
    private final List<View> mFooterViews = new ArrayList<>();

    /**
     * The lookup this adapter put on a grid is kept so that a later attach can tell it is already
     * in place.
     */
    private GridLayoutManager.SpanSizeLookup mSpanSizeLookup;

    private final RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver() {

        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            // Example: with 2 headers, a change to inner item 3 is reported as position 5.
            notifyItemRangeChanged(positionStart + getHeaderViewsCount(), itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyItemRangeChanged(positionStart + getHeaderViewsCount(), itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart + getHeaderViewsCount(), itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart + getHeaderViewsCount(), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            int headerViewsCountCount = getHeaderViewsCount();
            // RecyclerView moves one item at a time; a larger count is reported as a full change.
            if (itemCount == 1) {
                notifyItemMoved(fromPosition + headerViewsCountCount, toPosition + headerViewsCountCount);
            } else {
                notifyDataSetChanged();
            }
        }
    };

    public HeaderAndFooterRecyclerViewAdapter() {
    }

    public HeaderAndFooterRecyclerViewAdapter(RecyclerView.Adapter innerAdapter) {
        setAdapter(innerAdapter);
    }

    /**
     * Sets the adapter whose items are shown between the headers and the footers.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        if (adapter == null) {
            throw new IllegalArgumentException("the inner adapter must not be null");
        }
        if (mInnerAdapter != null) {
            // The old items are reported removed while mInnerAdapter still points at them, so the
            // count is theirs: with 1 header and 5 old items, positions 1 to 5 go. The observer is
            // then taken off so later changes in the old adapter no longer reach this one.
            notifyItemRangeRemoved(getHeaderViewsCount(), mInnerAdapter.getItemCount());
            mInnerAdapter.unregisterAdapterDataObserver(mDataObserver);
        }
        this.mInnerAdapter = adapter;
        mInnerAdapter.registerAdapterDataObserver(mDataObserver);
        // The new items are announced as inserted directly after the headers.
        notifyItemRangeInserted(getHeaderViewsCount(), mInnerAdapter.getItemCount());
    }

    public RecyclerView.Adapter getInnerAdapter() {
        return mInnerAdapter;
    }

    public void addHeaderView(View header) {
        if (header == null) {
            throw new IllegalArgumentException("header is null");
        }
        // Adding a view that is already present does nothing and sends no notice.
        if (mHeaderViews.contains(header)) {
            return;
        }
        mHeaderViews.add(header);
        // A new header moves every later position, so the whole list is reported changed.
        notifyDataSetChanged();
    }

    public void addFooterView(View footer) {
        if (footer == null) {
            throw new IllegalArgumentException("footer is null");
        }
        if (mFooterViews.contains(footer)) {
            return;
        }
        mFooterViews.add(footer);
        notifyDataSetChanged();
    }

    /**
     * @return the first footer view, or null when there is none
     */
    public View getFooterView() {
        return getFooterViewsCount() > 0 ? mFooterViews.get(0) : null;
    }

    /**
     * @return the first header view, or null when there is none
     */
    public View getHeaderView() {
        return getHeaderViewsCount() > 0 ? mHeaderViews.get(0) : null;
    }

    public void removeHeaderView(View view) {
        // remove returns false for a view not in the list, and then nothing is notified.
        if (mHeaderViews.remove(view)) {
            notifyDataSetChanged();
        }
    }

    public void removeFooterView(View view) {
        if (mFooterViews.remove(view)) {
            notifyDataSetChanged();
        }
    }

    public void removeAllHeaderViews() {
        if (!mHeaderViews.isEmpty()) {
            mHeaderViews.clear();
            notifyDataSetChanged();
        }
    }

    public void removeAllFooterViews() {
        if (!mFooterViews.isEmpty()) {
            mFooterViews.clear();
            notifyDataSetChanged();
        }
    }

    public int getHeaderViewsCount() {
        return mHeaderViews.size();
    }

    public int getFooterViewsCount() {
        return mFooterViews.size();
    }

    public boolean isHeader(int position) {
        return getHeaderViewsCount() > 0 && position < getHeaderViewsCount();
    }

    public boolean isFooter(int position) {
        int lastPosition = getItemCount() - 1;
        // Example: 2 headers, 5 inner items and 1 footer give 8 positions. lastPosition is 7, and
        // only position 7 is greater than 7 - 1, so it is the only footer.
        return getFooterViewsCount() > 0 && position > lastPosition - getFooterViewsCount();
    }

    /**
     * @return the position in the inner adapter of a position in this adapter, or -1 for a header
     * or footer
     */
    public int getInnerPosition(int position) {
        // Example: with 2 headers and 5 inner items, position 2 maps to 0 and 6 maps to 4, while 1
        // and 7 both give -1.
        int inner = position - getHeaderViewsCount();
        return inner >= 0 && inner < innerCount() ? inner : -1;
    }

    private int innerCount() {
        return mInnerAdapter == null ? 0 : mInnerAdapter.getItemCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int headerViewsCount = getHeaderViewsCount();
        // The type holds the view's index: type TYPE_HEADER_VIEW + 1 creates a holder for the
        // second header.
        if (viewType >= TYPE_HEADER_VIEW && viewType < TYPE_HEADER_VIEW + headerViewsCount) {
            return new FixedViewHolder(wrap(mHeaderViews.get(viewType - TYPE_HEADER_VIEW)));
        } else if (viewType >= TYPE_FOOTER_VIEW && viewType < TYPE_FOOTER_VIEW + getFooterViewsCount()) {
            return new FixedViewHolder(wrap(mFooterViews.get(viewType - TYPE_FOOTER_VIEW)));
        } else {
            // Any other type came from the inner adapter's getItemViewType, so the inner adapter
            // creates the holder.
            return mInnerAdapter.onCreateViewHolder(parent, viewType);
        }
    }

    /**
     * A header or footer view is shown inside a holder of its own; a view that a recycled holder
     * still carries is moved into the new one.
     */
    private static View wrap(View view) {
        // A view can have only one parent, so it is taken out of any frame it still sits in before
        // it goes into the new one.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        FrameLayout frame = new FrameLayout(view.getContext());
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // The frame fills the row's width and takes the view's own height; a view without layout
        // params fills the width and wraps its height.
        int height = lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT;
        frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        frame.addView(view, new FrameLayout.LayoutParams(
                lp != null ? lp.width : ViewGroup.LayoutParams.MATCH_PARENT, height));
        return frame;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int headerViewsCountCount = getHeaderViewsCount();
        // The inner adapter binds inner positions, using its own position numbering.
        if (position >= headerViewsCountCount && position < headerViewsCountCount + innerCount()) {
            mInnerAdapter.onBindViewHolder(holder, position - headerViewsCountCount);
        } else {
            // A header or footer: make sure the holder still shows the view of this position.
            View fixed = position < headerViewsCountCount ? mHeaderViews.get(position)
                    : mFooterViews.get(position - headerViewsCountCount - innerCount());
            ViewGroup frame = (ViewGroup) holder.itemView;
            // Types follow indexes, so after a header or footer is removed, a holder of a given
            // type can come back for a different view; the right view is swapped in here.
            if (frame.getChildCount() == 0 || frame.getChildAt(0) != fixed) {
                if (fixed.getParent() instanceof ViewGroup) {
                    ((ViewGroup) fixed.getParent()).removeView(fixed);
                }
                frame.removeAllViews();
                frame.addView(fixed);
            }
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            // On a staggered grid, the holder spans all columns.
            if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(true);
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        int headerViewsCountCount = getHeaderViewsCount();
        if (position >= headerViewsCountCount && position < headerViewsCountCount + innerCount()) {
            mInnerAdapter.onBindViewHolder(holder, position - headerViewsCountCount, payloads);
        } else {
            // Headers and footers have nothing to update from payloads, so they are bound in full.
            onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        // Example: 2 headers, 5 inner items and 1 footer count 8.
        return getHeaderViewsCount() + getFooterViewsCount() + innerCount();
    }

    @Override
    public int getItemViewType(int position) {
        int innerCount = innerCount();
        int headerViewsCountCount = getHeaderViewsCount();
        if (position < headerViewsCountCount) {
            return TYPE_HEADER_VIEW + position;
        } else if (position < headerViewsCountCount + innerCount) {
            return mInnerAdapter.getItemViewType(position - headerViewsCountCount);
        } else {
            // Example: with 2 headers and 5 inner items, position 7 is the first footer and gets
            // type TYPE_FOOTER_VIEW + 0.
            return TYPE_FOOTER_VIEW + position - headerViewsCountCount - innerCount;
        }
    }

    @Override
    public long getItemId(int position) {
        int inner = getInnerPosition(position);
        // Headers and footers have no stable id and report RecyclerView.NO_ID.
        return inner >= 0 ? mInnerAdapter.getItemId(inner) : RecyclerView.NO_ID;
    }

    private boolean isFixedType(int viewType) {
        // The range runs from the first header type up to 10000 past the first footer type,
        // covering both fixed ranges.
        return viewType >= TYPE_HEADER_VIEW && viewType < TYPE_FOOTER_VIEW + 10000;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // The inner adapter never made the fixed holders, so only its own holders are passed back
        // to it in these callbacks.
        if (!isFixedType(holder.getItemViewType())) {
            mInnerAdapter.onViewRecycled(holder);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (isFixedType(holder.getItemViewType())) {
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(true);
            }
        } else {
            mInnerAdapter.onViewAttachedToWindow(holder);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (!isFixedType(holder.getItemViewType())) {
            mInnerAdapter.onViewDetachedFromWindow(holder);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        if (mInnerAdapter != null) {
            mInnerAdapter.onAttachedToRecyclerView(recyclerView);
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // Headers and footers take a whole row of a grid.
            final GridLayoutManager gridManager = (GridLayoutManager) layoutManager;
            // The grid's current lookup is kept and asked about inner positions; by default that
            // lookup gives every position a span of 1.
            final GridLayoutManager.SpanSizeLookup inner = gridManager.getSpanSizeLookup();
            // On a later attach, the grid already holds this adapter's lookup, and it is left as
            // it is rather than wrapped a second time.
            if (mSpanSizeLookup != null && inner == mSpanSizeLookup) {
                return;
            }
            mSpanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int innerPosition = getInnerPosition(position);
                    if (innerPosition < 0) {
                        // Example: in a grid of 3 columns, a header or footer position gets span
                        // 3.
                        return gridManager.getSpanCount();
                    }
                    return inner != null ? inner.getSpanSize(innerPosition) : 1;
                }
            };
            gridManager.setSpanSizeLookup(mSpanSizeLookup);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        if (mInnerAdapter != null) {
            mInnerAdapter.onDetachedFromRecyclerView(recyclerView);
        }
    }

    /** Holder of a header or footer view. */
    static class FixedViewHolder extends RecyclerView.ViewHolder {
        FixedViewHolder(View itemView) {
            super(itemView);
        }
    }
}
