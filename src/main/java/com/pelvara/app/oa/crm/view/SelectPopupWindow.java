/*
 * Shows a single-choice list of strings in a popup, marking the current position with a highlight
 * color and a check icon. The constructor builds the RecyclerView, measures the content and caps
 * the window height at 370dp. showAsDropDown scrolls to the current position before showing.
 * Tapping a row makes it current, dismisses the popup and passes the position and its string to
 * OnSelectListener.
 */
package com.pelvara.app.oa.crm.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.List;

public class SelectPopupWindow extends PopupWindow {

    private Context mContext;
    private RecyclerView mRecyclerView;
    private List<String> mData;
    private OnSelectListener mListener;
    /**
     * Index of the highlighted row. It is updated on each tap, so a later showing of this window
     * scrolls to and marks the last choice.
     */
    private int mCurrentSelectPosition;

    public SelectPopupWindow(Context context, List<String> data, int position, OnSelectListener listener) {
        super(context);
        mContext = context;
        mData = data;
        mListener = listener;
        mCurrentSelectPosition = position;

        View view = LayoutInflater.from(mContext).inflate(R.layout.view_one_linkage, null);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_one_linkage);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(new TextAdapter());

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Measured before showing so the height can be chosen: content taller than 370dp gets a
        // fixed 370dp window and scrolls, while shorter content wraps.
        Utils.measureView(view);
        if (Utils.pxToDp(view.getMeasuredHeight()) > 370) {
            setHeight(Utils.dpToPx(370));
        } else {
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        setFocusable(true);
        // Color 0 is fully transparent, so only the inflated layout is visible.
        setBackgroundDrawable(new ColorDrawable(0));
    }

    @Override
    public void showAsDropDown(View anchor) {
        // Scrolls before super so the list opens at the selected row.
        mRecyclerView.scrollToPosition(mCurrentSelectPosition);
        super.showAsDropDown(anchor);
    }

    private class TextAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_select_single, parent, false);
            MyViewHolder viewHolder = new MyViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            MyViewHolder myHolder = (MyViewHolder) holder;
            myHolder.tvText.setText(mData.get(position));
            if (position == mCurrentSelectPosition) {
                myHolder.tvText.setTextColor(mContext.getResources().getColor(R.color.crm_color_orange));
                myHolder.ivSelected.setVisibility(View.VISIBLE);
            } else {
                myHolder.tvText.setTextColor(mContext.getResources().getColor(R.color.color_666666));
                myHolder.ivSelected.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // position is the value captured at bind time. The listener runs after dismiss
                    // and is called without a null check, so a listener has to be supplied.
                    mCurrentSelectPosition = position;
                    notifyDataSetChanged();
                    SelectPopupWindow.this.dismiss();
                    mListener.onSelect(position, mData.get(position));
                }
            });
        }

        @Override
        public int getItemCount() {
            // Null data gives an empty list instead of failing.
            return mData == null ? 0 : mData.size();
        }

        private class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tvText;
            ImageView ivSelected;

            public MyViewHolder(View itemView) {
                super(itemView);
                tvText = (TextView) itemView.findViewById(R.id.tv_text);
                ivSelected = (ImageView) itemView.findViewById(R.id.iv_selected);
            }
        }
    }

    public interface OnSelectListener {
        void onSelect(int positon, String value);
    }
}
