/*
 * Shows sales opportunities in a RecyclerView, one card per OpportunityModel, with name, customer,
 * owner, a stage label and a progress bar. The list given to the constructor is stored as passed,
 * not copied. Each bind looks up the stage in the OpportunityDictsManager singleton to get both
 * its name and its percentage. Each bind also attaches click and long-click handlers that forward
 * to listeners set through the two setters. Those handlers read the listener fields when the event
 * fires, so listeners may be set before or after binding.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.db.OpportunityDictsManager;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemLongClickListener;
import com.pelvara.app.oa.crm.model.DictItem;
import com.pelvara.app.oa.crm.model.OpportunityModel;
import com.pelvara.app.oa.crm.view.CrmProgressView;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.List;

public class CrmOpportunityAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Stored as passed in; a null list is tolerated by getItemCount, which then reports zero rows.
     */
    private List<OpportunityModel> opportunities;
    private RecyclerViewOnItemClickListener clickListener;
    private RecyclerViewOnItemLongClickListener longClickListener;

    public CrmOpportunityAdapter(Context context, List<OpportunityModel> opportunities) {
        this.opportunities = opportunities;
        this.context = context;
    }

    public void setOnItemClickListener(RecyclerViewOnItemClickListener onItemClickListener) {
        this.clickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(RecyclerViewOnItemLongClickListener onItemLongClickListener) {
        this.longClickListener = onItemLongClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.crm_opportunity_item_list, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The model is taken from the holder's current adapter position rather than the position
        // argument, while the margin below uses the argument.
        final OpportunityModel model = opportunities.get(holder.getAdapterPosition());
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();

        // Only the first row gets a 5dp top margin and every other row resets it to 0, which is
        // needed because a recycled view keeps the margin from an earlier bind.
        if (position == 0) {
            params.topMargin = Utils.dpToPx(5.0F);
        } else {
            params.topMargin = 0;
        }

        MyViewHolder viewHolder = (MyViewHolder) holder;
        viewHolder.nameView.setText(model.getName());
        viewHolder.customerNameView.setText(model.getCustomerName());
        // The customer owner takes precedence over the opportunity owner. If neither is set, the
        // owner text is cleared on this bind.
        if (model.getCustomerOwnerIdInfo() != null) {
            viewHolder.ownerNameView.setText(model.getCustomerOwnerIdInfo().fullname);
        } else if (model.getOwnerInfo() != null) {
            viewHolder.ownerNameView.setText(model.getOwnerInfo().fullname);
        } else {
            viewHolder.ownerNameView.setText("");
        }

        // The stage dictionary supplies both the label and the percentage; the bar's maximum is
        // fixed at 100, so a stage percentage of 40 fills 40% of it.
        DictItem stageItem = OpportunityDictsManager.getInstance().getItemById(model.getStageId());
        viewHolder.stageView.setText(stageItem.getName());
        viewHolder.progressView.setMaxCount(100.0F);
        viewHolder.progressView.setCurrentCount(stageItem.getPercentage());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not captured at bind, so it reflects any
                // moves since the row was bound.
                if (clickListener != null) {
                    clickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // With no listener set the long press returns false and so is not consumed.
                return longClickListener != null && longClickListener.onItemLongClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return opportunities == null ? 0 : opportunities.size();
    }

    /**
     * Caches the five views of crm_opportunity_item_list so each bind does not search the layout
     * again.
     */
    private class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView customerNameView;
        public TextView ownerNameView;
        public TextView stageView;
        public CrmProgressView progressView;

        public MyViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.tv_opportunity_name);
            customerNameView = (TextView) view.findViewById(R.id.tv_customer_name);
            ownerNameView = (TextView) view.findViewById(R.id.tv_owner_name);
            stageView = (TextView) view.findViewById(R.id.tv_chanceProgress);
            progressView = (CrmProgressView) view.findViewById(R.id.opportunityProgressView);
        }
    }
}
