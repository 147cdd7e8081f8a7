/*
 * Lists customers with their company name and the number of shared entries attached to each. The
 * first row gets a 5dp top margin. Taps are passed with the row's position to an optional
 * RecyclerViewOnItemClickListener, which holds all click handling.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.SuccessExpCustomerModel;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.List;

public class SuccessExpCustomerAdapter extends RecyclerView.Adapter {
    /**
     * Optional. Taps do nothing while it is null.
     */
    private RecyclerViewOnItemClickListener listener;
    private List<SuccessExpCustomerModel> customers;
    private Context context;

    public SuccessExpCustomerAdapter(Context context, List<SuccessExpCustomerModel> customers) {
        this.context = context;
        this.customers = customers;
    }

    public void setOnItemClickListener(RecyclerViewOnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_success_exp_customer, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final int adapterPosition = holder.getAdapterPosition();
        SuccessExpCustomerModel item = customers.get(adapterPosition);
        // Both branches set the margin, because a recycled holder that was once at position 0
        // would otherwise keep the gap.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
        if (adapterPosition == 0) {
            layoutParams.topMargin = Utils.dpToPx(5f);
        } else {
            layoutParams.topMargin = 0;
        }
        if (holder instanceof MyViewHolder) {
            MyViewHolder myHolder = (MyViewHolder) holder;
            myHolder.customerName.setText(item.companyName);
            // The count is the size of the sharedInfo collection, found through
            // CollectionUtils.sizeOf and shown as plain digits.
            myHolder.expCount.setText(String.valueOf(CollectionUtils.sizeOf(item.sharedInfo)));
            // The position captured at bind time is the value passed to the listener.
            myHolder.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(view, adapterPosition);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return customers == null ? 0 : customers.size();
    }

    private static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView customerName;
        public TextView expCount;

        public MyViewHolder(View view) {
            super(view);
            customerName = (TextView) view.findViewById(R.id.tv_customer_name);
            expCount = (TextView) view.findViewById(R.id.tv_exp_count);
        }
    }
}
