/*
 * Lays out every adapter item as a direct child of a LinearLayout, with no scrolling and no
 * recycling. notifyDataSetChanged makes the child count match the adapter count and lets the
 * adapter rebind each position. The adapter keeps one ViewHolder per position, creates it on first
 * use and reuses it on every later refresh. Subclasses supply createViewHolder and override
 * getView(holder, position) to bind data.
 */
package com.pelvara.app.oa.approval.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NestedListView extends LinearLayout {
    private Adapter mAdapter;

    public NestedListView(Context context) {
        super(context);
    }

    public NestedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Children are dropped only when the adapter object changes. Passing the same adapter again
     * just refreshes the existing children in place.
     */
    public void setAdapter(Adapter adapter) {
        if (mAdapter != adapter) {
            removeAllViews();
        }
        mAdapter = adapter;
        notifyDataSetChanged();
    }

    /**
     * Example with 5 children and 3 items: children 3 and 4 are removed, positions 0 to 2 are
     * rebound and nothing is added. With 3 children and 5 items, positions 0 to 2 are rebound and
     * 3 and 4 are appended. A null adapter or zero items clears all children.
     */
    public void notifyDataSetChanged() {
        if (mAdapter != null) {
            if (mAdapter.getCount() > 0) {
                if (mAdapter.getCount() < getChildCount()) {
                    removeViews(mAdapter.getCount(), getChildCount() - mAdapter.getCount());
                }

                for (int i = 0; i < mAdapter.getCount(); i++) {
                    if (i < getChildCount()) {
                        // The returned view is ignored because the cached holder for this position
                        // already owns the child at this index, so this call only rebinds it.
                        mAdapter.getView(i);
                    } else {
                        addView(mAdapter.getView(i));
                    }
                }
            } else {
                removeAllViews();
            }
        } else {
            removeAllViews();
        }
    }

    public static abstract class Adapter<T, VH extends ViewHolder> {
        protected Context mContext;
        protected List<T> mData;
        protected LayoutInflater mInflater;

        /**
         * Holders are keyed by position and entries are never removed. A shrinking list therefore
         * keeps holders for positions past its end and reuses them if it grows again.
         */
        private Map<Integer, VH> mHolders;

        public Adapter(Context context, List<T> data) {
            mContext = context;
            mData = data;
            mInflater = LayoutInflater.from(mContext);
            mHolders = new LinkedHashMap<>();
        }

        public void setData(List<T> data) {
            mData = data;
        }

        public int getCount() {
            return mData == null ? 0 : mData.size();
        }

        /**
         * This method is private, but NestedListView can still call it because a nested class
         * shares access with its enclosing class.
         */
        private View getView(int position) {
            if (mHolders.get(position) == null) {
                mHolders.put(position, createViewHolder());
            }

            return getView(mHolders.get(position), position);
        }

        public abstract VH createViewHolder();

        public View getView(VH holder, int position) {
            return holder.getView();
        }
    }

    public static abstract class ViewHolder {
        private View view;

        public ViewHolder(View view) {
            this.view = view;
        }

        public View getView() {
            return view;
        }
    }
}
