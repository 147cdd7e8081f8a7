/*
 * Shows custom-field entries in a RecyclerView, each as a name plus an optional description, and
 * reports row taps to a listener as the tapped view and the adapter position. The list is held by
 * reference, and setItems swaps it without notifying, so a separate notify call is needed before
 * the new entries are drawn.
 */
package com.pelvara.app.oa.projects.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.projects.contract.model.CustomFieldsBean;
import com.pelvara.design.OnSingleClickListener;

import java.util.List;

/**
 * filter adapter
 */
public class ContractFilterAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<CustomFieldsBean> items;
    private RecyclerViewOnItemClickListener itemClickListener;

    public ContractFilterAdapter(Context context, List<CustomFieldsBean> items) {
        this.context = context;
        this.items = items;
    }

    public void setItems(List<CustomFieldsBean> items) {
        this.items = items;
    }

    public void setItemClickListener(RecyclerViewOnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_customer_search, parent, false);
        return new ItemHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        CustomFieldsBean tag = items.get(position);
        ItemHolder itemHolder = (ItemHolder) holder;
        itemHolder.name.setText(tag.getName());
        // An empty or null description hides its line with GONE, so the row collapses to the name.
        // The VISIBLE branch is needed because a reused holder may have been hidden for an earlier
        // entry.
        if (TextUtils.isEmpty(tag.desc)) {
            itemHolder.desc.setVisibility(View.GONE);
        } else {
            itemHolder.desc.setVisibility(View.VISIBLE);
            itemHolder.desc.setText(tag.desc);
        }
        // A new listener is set on every bind and captures the position as it was at bind time.
        // The listener field is read at click time, so a listener set after binding still receives
        // taps.
        itemHolder.itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return ArrayUtils.sizeOf(items);
    }

    /**
     * Every row shares view type 0, so any holder can be reused for any position.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    private static class ItemHolder extends RecyclerView.ViewHolder {

        public TextView name;
        public TextView desc;

        public ItemHolder(View itemView) {
            super(itemView);
            this.name = (TextView) itemView.findViewById(R.id.tv_name);
            this.desc = (TextView) itemView.findViewById(R.id.tv_desc);
        }
    }
}
