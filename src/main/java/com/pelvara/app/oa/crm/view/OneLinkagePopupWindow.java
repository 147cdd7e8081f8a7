/*
 * Shows a list of strings in a full-width drop-down popup where exactly one row is highlighted as
 * the current choice, and reports taps to a listener. The constructor resolves the initial
 * selection, inflates the list and sizes the popup, and the inner adapter draws rows against the
 * shared mCurrentSelectPosition. Both setCurrentSelection and a tap change that index and redraw
 * every row.
 */
package com.pelvara.app.oa.crm.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.List;

public class OneLinkagePopupWindow extends PopupWindow {

    private List<String> mData;
    private OnSelectListener mListener;
    private TextAdapter mAdapter;
    private Context mContext;
    private int mCurrentSelectPosition;
    private RecyclerView mRecyclerView;

    /**
     * data must be non-null because getCurrentSelection iterates it. An unmatched or null
     * currentSelection leaves the selection at 0.
     */
    public OneLinkagePopupWindow(Context context, List<String> data, String currentSelection, OnSelectListener listener) {
        super(context);
        mContext = context;
        mData = data;
        mListener = listener;
        // Must run after mData is assigned, since the lookup reads it.
        mCurrentSelectPosition = getCurrentSelection(currentSelection);
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_one_linkage, null);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_one_linkage);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new TextAdapter();
        mRecyclerView.setAdapter(mAdapter);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Measures the view before it is shown, so getMeasuredHeight below returns a real value
        // instead of 0.
        Utils.measureView(view);
        // Cap the popup height at 370dp, otherwise wrap the content
        if (Utils.pxToDp(view.getMeasuredHeight()) > 370) {
            setHeight(Utils.dpToPx(370.0F));
        } else {
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        setFocusable(true);
        // A non-null background together with focusability lets the popup close on an outside
        // touch or back press.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }


    /**
     * Scans the whole list, so with duplicates the last match wins, e.g. ["A","B","A"] with "A"
     * gives 2. With no match, the previous index is returned unchanged.
     */
    private int getCurrentSelection(String selection) {
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).equals(selection)) {
                mCurrentSelectPosition = i;
            }
        }
        return mCurrentSelectPosition;
    }

    public void setCurrentSelection(String selection) {
        mCurrentSelectPosition = getCurrentSelection(selection);
        // Scrolls first so the newly highlighted row is on screen, then rebinds all rows to move
        // the highlight.
        mRecyclerView.scrollToPosition(mCurrentSelectPosition);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showAsDropDown(View anchor) {
        // Brings the selected row into view before each display, since the list may have scrolled
        // while hidden.
        mRecyclerView.scrollToPosition(mCurrentSelectPosition);
        super.showAsDropDown(anchor);
    }

    private class TextAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_one_link_popup, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final MyViewHolder myHolder = (MyViewHolder) holder;
            // The position is captured here so the click handler below reports the row that was
            // bound.
            final int index = holder.getAdapterPosition();
            myHolder.tvText.setText(mData.get(index));
            if (index == mCurrentSelectPosition) {
                myHolder.tvText.setBackgroundColor(mContext.getResources().getColor(R.color.color_f5f5f5));
                myHolder.tvText.setTextColor(mContext.getResources().getColor(R.color.crm_color_orange));
            } else {
                myHolder.tvText.setBackgroundColor(Color.WHITE);
                myHolder.tvText.setTextColor(mContext.getResources().getColor(R.color.coloe_3A414A));
            }

            holder.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    mCurrentSelectPosition = index;
                    // Rebinding everything clears the old row's highlight. The popup is not
                    // dismissed here, so closing it is left to the listener.
                    notifyDataSetChanged();
                    mListener.onSelect(index, mData.get(index));
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list shows as empty rather than failing.
            return mData == null ? 0 : mData.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tvText;

            public MyViewHolder(View itemView) {
                super(itemView);
                tvText = (TextView) itemView.findViewById(R.id.tv_text);
            }
        }
    }

    public interface OnSelectListener {
        /**
         * position is the index in the list passed to the constructor, and text is the string at
         * that index.
         */
        void onSelect(int position, String text);
    }
}
