/*
 * Shows opportunities as rows with single-choice check boxes, and holds at most one selected
 * opportunity, which starts as the value given to the constructor. Binding fills in the name and
 * customer name and checks the row whose id equals the selected one. Tapping a row either selects
 * it, or clears the selection if it was already selected, and then redraws all rows. No callback
 * is fired, so callers read the result through getSelectedOpportunity.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.OpportunityModel;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.List;

public class SelectOpportunityAdapter extends RecyclerView.Adapter {
    private List<OpportunityModel> opportunities;
    /**
     * Null means nothing is selected. It is compared to rows by id, not by reference.
     */
    private OpportunityModel selectedOpportunity;
    /**
     * Used only to supply a customer name when an opportunity has none of its own.
     */
    private CustomerModel customer;
    private Context context;

    public SelectOpportunityAdapter(Context context, List<OpportunityModel> opportunities, OpportunityModel selectedOpportunity, CustomerModel customer) {
        this.context = context;
        this.opportunities = opportunities;
        this.selectedOpportunity = selectedOpportunity;
        this.customer = customer;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.select_opportunity_list_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Both branches set the margins, because a recycled view may still carry the 5dp top
        // margin of the first row.
        if (position == 0) {
            RecyclerView.LayoutParams lp = ((RecyclerView.LayoutParams) holder.itemView.getLayoutParams());
            lp.setMargins(0, Utils.dpToPx(5f), 0, 0);
            holder.itemView.setLayoutParams(lp);
        } else {
            RecyclerView.LayoutParams lp = ((RecyclerView.LayoutParams) holder.itemView.getLayoutParams());
            lp.setMargins(0, 0, 0, 0);
            holder.itemView.setLayoutParams(lp);
        }
        final OpportunityModel opportunity = opportunities.get(position);
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        myViewHolder.nameText.setText(opportunity.getName());
        // The opportunity's own customer name is used unless it is empty. The adapter's customer
        // name is used only when it is empty and a customer was given.
        if (TextUtils.isEmpty(opportunity.getCustomerName()) && customer != null) {
            myViewHolder.customerText.setText(customer.getName());
        } else {
            myViewHolder.customerText.setText(opportunity.getCustomerName());
        }
        if (selectedOpportunity != null && selectedOpportunity.getId() == opportunity.getId()) {
            myViewHolder.checkBox.setChecked(true);
        } else {
            myViewHolder.checkBox.setChecked(false);
        }
        myViewHolder.itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // A second tap on the selected row clears it, so the selection can go back to
                // null.
                if (selectedOpportunity != null && selectedOpportunity.getId() == opportunity.getId()) {
                    selectedOpportunity = null;
                } else {
                    selectedOpportunity = opportunity;
                }
                // Redraws every row so that the previously checked row, wherever it is, becomes
                // unchecked.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return opportunities == null ? 0 : opportunities.size();
    }

    /**
     * Returns null when no row is selected, including after the user deselects the initial choice.
     */
    public OpportunityModel getSelectedOpportunity() {
        return selectedOpportunity;
    }

    private static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView customerText;
        public CheckBox checkBox;

        public MyViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.tv_opportunity_name);
            customerText = (TextView) view.findViewById(R.id.tv_customer_name);
            checkBox = (CheckBox) view.findViewById(R.id.cb_select_opportunity);
        }
    }
}
