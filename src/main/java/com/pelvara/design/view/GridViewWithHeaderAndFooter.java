/*
 * Wraps the adapter passed to setAdapter in an inner adapter that lays out whole rows. Each header
 * takes a row of columns() cells. The wrapped items come next, padded with invisible blanks to
 * fill their last row, and then one row per footer. The header and footer lists live in the grid
 * and are read on every adapter call, so adding or removing one, or changing the column count,
 * only needs a change notification. The first cell of a fixed row returns a full-width holder, and
 * the rest of that row returns invisible blanks of the same height.
 */
package com.pelvara.design.view;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * GridView with header views above its items and footer views below them, each a whole row wide.
 * Positions the grid reports count the header rows' cells (one a column per header) first.
 */
public class GridViewWithHeaderAndFooter extends GridView {

    private final List<View> headerViews = new ArrayList<>();
    private final List<View> footerViews = new ArrayList<>();
    private ListAdapter originalAdapter;
    private HeaderViewGridAdapter wrapperAdapter;
    /**
     * Holds one holder per header or footer view and is kept across adapter swaps, so each fixed
     * view is wrapped only once.
     */
    private final Map<View, ViewGroup> holders = new HashMap<>();

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        if (wrapperAdapter != null) {
            wrapperAdapter.notifyDataSetChanged();
        }
    }

    public void addFooterView(View view) {
        footerViews.add(view);
        if (wrapperAdapter != null) {
            wrapperAdapter.notifyDataSetChanged();
        }
    }

    public boolean removeHeaderView(View view) {
        boolean removed = headerViews.remove(view);
        if (removed && wrapperAdapter != null) {
            wrapperAdapter.notifyDataSetChanged();
        }
        return removed;
    }

    public boolean removeFooterView(View view) {
        boolean removed = footerViews.remove(view);
        if (removed && wrapperAdapter != null) {
            wrapperAdapter.notifyDataSetChanged();
        }
        return removed;
    }

    public int getHeaderViewCount() {
        return headerViews.size();
    }

    public int getFooterViewCount() {
        return footerViews.size();
    }

    /** @return the number of cells the header rows take */
    public int getHeaderCellCount() {
        return headerViews.size() * columns();
    }

    public ListAdapter getOriginalAdapter() {
        return originalAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregisters the old wrapper from its adapter first, so changes to a replaced adapter
        // stop reaching this grid.
        if (wrapperAdapter != null) {
            wrapperAdapter.release();
        }
        originalAdapter = adapter;
        // A null adapter leaves no wrapper, so the add and remove methods then only edit the
        // lists.
        wrapperAdapter = adapter == null ? null : new HeaderViewGridAdapter(adapter);
        super.setAdapter(wrapperAdapter);
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        if (wrapperAdapter != null) {
            wrapperAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Falls back to 1 when the grid reports no positive column count, which keeps every division
     * and modulo below away from zero.
     */
    private int columns() {
        int columns = getNumColumns();
        return columns > 0 ? columns : 1;
    }

    /** A header or footer laid out across the whole grid width from its first cell. */
    private class FullWidthFixedViewLayout extends FrameLayout {
        FullWidthFixedViewLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Ignores the cell width the grid offers and measures at the grid's inner width, so
            // the view spans the whole row from its first cell. Until the grid has a measured
            // width, the offered spec is kept.
            int targetWidth = GridViewWithHeaderAndFooter.this.getMeasuredWidth()
                    - GridViewWithHeaderAndFooter.this.getPaddingLeft()
                    - GridViewWithHeaderAndFooter.this.getPaddingRight();
            if (targetWidth > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(targetWidth, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * The grid's adapter: a row per header (its view in the first cell, blanks as tall after it),
     * the items, blanks to end their last row, a row per footer.
     */
    private class HeaderViewGridAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;
        private final DataSetObservable dataSetObservable = new DataSetObservable();

        /**
         * Passes the wrapped adapter's changes on to this wrapper's own observers, among them the
         * grid, which registered through setAdapter.
         */
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                dataSetObservable.notifyInvalidated();
            }
        };

        HeaderViewGridAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(observer);
        }

        void release() {
            adapter.unregisterDataSetObserver(observer);
        }

        void notifyDataSetChanged() {
            dataSetObservable.notifyChanged();
        }

        /**
         * Rounds the item count up to whole rows: 7 items in 3 columns take 9 cells, the last two
         * of them blanks. No items take no cells at all, not one empty row.
         */
        private int itemCellCount() {
            int count = adapter.getCount();
            int columns = columns();
            return count == 0 ? 0 : ((count + columns - 1) / columns) * columns;
        }

        @Override
        public int getCount() {
            // Example with 3 columns, 1 header, 7 items and 1 footer: (1 + 1) * 3 + 9 = 15 cells.
            // The header is at 0–2, items at 3–9, blanks at 10–11 and the footer at 12–14.
            return (headerViews.size() + footerViews.size()) * columns() + itemCellCount();
        }

        /** @return the header or footer of a fixed row, or null for an item cell */
        private View fixedViewAt(int position) {
            // Dividing by columns maps every cell of a row to the same view: in the example above,
            // positions 12, 13 and 14 all give footer 0.
            int columns = columns();
            int headerCells = headerViews.size() * columns;
            if (position < headerCells) {
                return headerViews.get(position / columns);
            }
            int footerStart = headerCells + itemCellCount();
            if (position >= footerStart) {
                return footerViews.get((position - footerStart) / columns);
            }
            return null;
        }

        /**
         * Only meaningful past the header rows. Callers first rule out fixed rows, then compare
         * the result with the wrapped count to catch padding blanks.
         */
        private int itemPosition(int position) {
            return position - headerViews.size() * columns();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // Fixed rows and padding blanks report disabled, so the grid neither selects nor
            // clicks them; this is also why areAllItemsEnabled answers false.
            if (fixedViewAt(position) != null) {
                return false;
            }
            int item = itemPosition(position);
            return item < adapter.getCount() && adapter.isEnabled(item);
        }

        @Override
        public Object getItem(int position) {
            int item = itemPosition(position);
            if (fixedViewAt(position) != null || item >= adapter.getCount()) {
                return null;
            }
            return adapter.getItem(item);
        }

        @Override
        public long getItemId(int position) {
            int item = itemPosition(position);
            if (fixedViewAt(position) != null || item >= adapter.getCount()) {
                return -1;
            }
            return adapter.getItemId(item);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View fixed = fixedViewAt(position);
            int columns = columns();
            if (fixed != null) {
                // Only the first cell of a fixed row shows the view itself, and that holder is
                // returned whatever convertView holds.
                if (position % columns == 0) {
                    // a header or footer keeps one holder, returned each time
                    ViewGroup holder = holders.get(fixed);
                    if (holder == null) {
                        holder = new FullWidthFixedViewLayout(parent.getContext());
                        // A view can have only one parent, so it is detached from any earlier one
                        // before it goes into the holder.
                        if (fixed.getParent() instanceof ViewGroup) {
                            ((ViewGroup) fixed.getParent()).removeView(fixed);
                        }
                        holder.addView(fixed);
                        holders.put(fixed, holder);
                    }
                    return holder;
                }
                // a blank as tall as the row's view, so the row keeps its height
                View blank = convertView != null && !(convertView instanceof FullWidthFixedViewLayout)
                        && convertView.getClass() == View.class ? convertView : new View(parent.getContext());
                blank.setVisibility(INVISIBLE);
                // Falls back to the laid-out height when no measure has run yet.
                blank.setMinimumHeight(fixed.getMeasuredHeight() > 0 ? fixed.getMeasuredHeight()
                        : fixed.getHeight());
                return blank;
            }
            int item = itemPosition(position);
            // Cells past the last item pad the final item row, and they get plain Views left
            // invisible.
            if (item >= adapter.getCount()) {
                View blank = convertView != null && convertView.getClass() == View.class
                        ? convertView : new View(parent.getContext());
                blank.setVisibility(INVISIBLE);
                return blank;
            }
            return adapter.getView(item, convertView, parent);
        }

        @Override
        public int getItemViewType(int position) {
            if (fixedViewAt(position) != null) {
                // Views typed ITEM_VIEW_TYPE_HEADER_OR_FOOTER are kept out of the grid's
                // recycling. Blanks of fixed rows and of the item row share the last of the two
                // extra types.
                return position % columns() == 0 ? ITEM_VIEW_TYPE_HEADER_OR_FOOTER : adapter.getViewTypeCount() + 1;
            }
            int item = itemPosition(position);
            if (item >= adapter.getCount()) {
                return adapter.getViewTypeCount() + 1;
            }
            return adapter.getItemViewType(item);
        }

        @Override
        public int getViewTypeCount() {
            // Adds two types beyond the wrapped adapter's, so the blank type, the wrapped count +
            // 1, stays inside the range the grid expects.
            return adapter.getViewTypeCount() + 2;
        }

        @Override
        public boolean isEmpty() {
            // A header or footer alone keeps the grid from counting as empty.
            return adapter.isEmpty() && headerViews.isEmpty() && footerViews.isEmpty();
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            dataSetObservable.registerObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            dataSetObservable.unregisterObserver(observer);
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }
    }
}
