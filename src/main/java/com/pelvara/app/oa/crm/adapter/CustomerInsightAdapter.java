/*
 * Shows customers in a RecyclerView using one row layout. Each row shows the name, the
 * short-formatted update time followed by a fixed suffix, and the score cut down to a whole
 * number. The list is kept by reference, so the caller changes it and then notifies the adapter.
 * Row taps go to an optional RecyclerViewOnItemClickListener, along with the position captured
 * when the row was bound.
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
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.DateUtils;

import java.util.List;

public class CustomerInsightAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Assigned by reference, not copied. A null list makes getItemCount report zero rows.
     */
    private List<CustomerModel> customers;
    /**
     * Optional. While null, row taps are ignored.
     */
    private RecyclerViewOnItemClickListener listener;

    public CustomerInsightAdapter(Context context, List<CustomerModel> customers) {
        this.context = context;
        this.customers = customers;
    }

    public void setOnItemClickListener(RecyclerViewOnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_customer_insight, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        MyViewHolder myholder = (MyViewHolder) holder;
        // The position is read once, at bind time, and the click handler below captures it. A tap
        // therefore reports this value until the row is bound again.
        final int adapterPosition = holder.getAdapterPosition();
        CustomerModel customerModel = customers.get(adapterPosition);
        myholder.nameView.setText(customerModel.getName());
        myholder.timeView.setText(DateUtils.formatShortDate(String.valueOf(customerModel.updatedAt)) + "  更新");
        // The int cast drops the fraction without rounding, e.g. a score of 87.9 shows as 87.
        myholder.indexView.setText(String.valueOf((int) customerModel.customerScore));
        // A new handler is set on every bind. It replaces the one left by the row this recycled
        // holder showed before.
        myholder.itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, adapterPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return customers == null ? 0 : customers.size();
    }

    private static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView timeView;
        TextView indexView;

        public MyViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_customer_name);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            indexView = (TextView) itemView.findViewById(R.id.tv_index);
        }
    }
}
