/*
 * Lists insight reasons in two row styles, chosen per item by the model's type. Type 0 gets a
 * title-only layout, and any other type gets a layout with title, content and an optional
 * operation line. getItemViewType picks the style, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills it by checking the holder's class. Only rows in the second
 * style forward taps to the listener, using the position captured at bind time.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.CustomerInsightReasonModel;
import com.pelvara.design.OnSingleClickListener;

import java.util.List;

public class CustomerInsightReasonAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Kept by reference. A null list gives zero rows, though getItemViewType still reads it
     * directly for each position.
     */
    private List<CustomerInsightReasonModel> reasons;
    private RecyclerViewOnItemClickListener listener;

    public CustomerInsightReasonAdapter(Context context, List<CustomerInsightReasonModel> reasons) {
        this.context = context;
        this.reasons = reasons;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // View type 0 comes from getItemViewType only for a reason whose type is exactly 0. Every
        // other value takes the layout with content and operation.
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_customer_insight_up_reason, parent, false);
            return new UpReasonViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_customer_insight_down_reason, parent, false);
            return new DownReasonViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Read at bind time and captured by the click handler below, so a tap reports the position
        // the row had when it was last bound.
        final int adapterPosition = holder.getAdapterPosition();
        CustomerInsightReasonModel model = reasons.get(adapterPosition);
        if (holder instanceof UpReasonViewHolder) {
            UpReasonViewHolder upReasonViewHolder = (UpReasonViewHolder) holder;
            upReasonViewHolder.titleView.setText(model.title);
        } else if (holder instanceof DownReasonViewHolder) {
            DownReasonViewHolder downReasonViewHolder = (DownReasonViewHolder) holder;
            downReasonViewHolder.titleView.setText(model.title);
            downReasonViewHolder.contentView.setText(model.content);
            // TextUtils.isEmpty treats null and "" alike, so a reason without an operation hides
            // the whole operation layout. The VISIBLE branch is needed because a recycled holder
            // may have been hidden by an earlier row.
            if (TextUtils.isEmpty(model.operation)) {
                downReasonViewHolder.operationLayout.setVisibility(View.GONE);
            } else {
                downReasonViewHolder.operationLayout.setVisibility(View.VISIBLE);
                downReasonViewHolder.operationView.setText(model.operation);
            }
            // Only this style gets a click handler. Title-only rows never call the listener from
            // this adapter.
            downReasonViewHolder.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, adapterPosition);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return reasons == null ? 0 : reasons.size();
    }

    @Override
    public int getItemViewType(int position) {
        CustomerInsightReasonModel model = reasons.get(position);
        // Any type other than 0, e.g. 1 or -1, maps to view type 1. onCreateViewHolder and
        // onBindViewHolder rely on these two values only.
        if (model.type == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    public static class UpReasonViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public UpReasonViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }

    public static class DownReasonViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView contentView;
        public TextView operationView;
        public LinearLayout operationLayout;

        public DownReasonViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            operationView = (TextView) itemView.findViewById(R.id.tv_operation);
            operationLayout = (LinearLayout) itemView.findViewById(R.id.ll_operation);
        }
    }

    public void setOnItemClickListener(RecyclerViewOnItemClickListener listener) {
        this.listener = listener;
    }
}
