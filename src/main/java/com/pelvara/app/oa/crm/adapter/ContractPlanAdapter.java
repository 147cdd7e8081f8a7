/*
 * Binds contract payment plans into RecyclerView rows showing contract name, stage, planned
 * receivable, paid amount and a date line. The caller passes the list in the constructor. It may
 * then set a click listener, a flag that colours the date orange, and a visible count that decides
 * whether the last row gets the closing-row look. Large amounts are shortened into 万 or 亿 units
 * with two decimals.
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
import com.pelvara.app.oa.crm.model.ContractPlan;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.DateUtils;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Function: 合同回款计划adapter
 */
public class ContractPlanAdapter extends RecyclerView.Adapter {
    /**
     * Kept by reference, so the caller's later edits show once the adapter is notified; null
     * yields zero rows through getItemCount.
     */
    private List<ContractPlan> plans;
    private Context context;
    private RecyclerViewOnItemClickListener itemClickListener;
    private boolean highlightPaidDate;
    /**
     * Always prints two decimals and at least one integer digit, so 0.5 becomes "0.50" and 1234
     * becomes "1234.00".
     */
    private DecimalFormat amountFormat = new DecimalFormat("##0.00");
    /**
     * Read only when binding the last row: below 4 that row drops its divider and takes the
     * closing background; at 4 or more it looks like any other row. Defaults to 0.
     */
    private int visibleCount;

    public ContractPlanAdapter(Context context, List<ContractPlan> plans) {
        this.context = context;
        this.plans = plans;
    }

    public void setOnItemClickListener(RecyclerViewOnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setHighlightPaidDate(boolean highlightPaidDate) {
        this.highlightPaidDate = highlightPaidDate;
    }

    public void setVisibleCount(int visibleCount) {
        this.visibleCount = visibleCount;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_contract_plan, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (!(holder instanceof MyViewHolder)) {
            return;
        }

        final MyViewHolder myHolder = (MyViewHolder) holder;
        ContractPlan plan = plans.get(position);
        // Both branches set divider and background, so a recycled holder never keeps the last-row
        // look at a middle position.
        if (position == plans.size() - 1 && visibleCount < 4) {
            myHolder.dividerView.setVisibility(View.GONE);
            holder.itemView.setBackgroundResource(R.drawable.crm_platform_more_selector);
        } else {
            myHolder.dividerView.setVisibility(View.VISIBLE);
            holder.itemView.setBackgroundResource(R.drawable.crm_approval_create_selector);
        }
        myHolder.contractNameView.setText(plan.contractName);
        myHolder.stageView.setText(String.valueOf(plan.stage));
        if (highlightPaidDate) {
            myHolder.paidDateView.setTextColor(context.getResources().getColor(R.color.crm_color_orange));
        } else {
            myHolder.paidDateView.setTextColor(context.getResources().getColor(R.color.color_666666));
        }

        myHolder.paidDateView.setText(DateUtils.formatDate(String.valueOf(plan.paidDate)) + " 回款");

        // Below 10000 the amount is shown as-is, up to 100000000 in 万, and beyond that in 亿.
        if (plan.receivable < 10000) {
            myHolder.receivableView.setText(amountFormat.format(plan.receivable));
        } else if (plan.receivable < 100000000) {
            // Dividing by 100, truncating to int, then multiplying by 0.01 keeps two 万 decimals by
            // truncation rather than rounding: 123456 gives 1234, shown as 12.34万, and 12999 gives
            // 1.29万.
            int temp = (int) (plan.receivable / 100);
            myHolder.receivableView.setText(amountFormat.format(temp * 0.01) + "万");
        } else {
            // Same truncation one scale up: 250000000 / 1000000 gives 250, shown as 2.50亿.
            int temp = (int) (plan.receivable / 1000000);
            myHolder.receivableView.setText(amountFormat.format(temp * 0.01) + "亿");
        }

        // Paid amount uses the same three bands as the receivable.
        if (plan.paidAmount < 10000) {
            myHolder.paidAmountView.setText(amountFormat.format(plan.paidAmount));
        } else if (plan.paidAmount < 100000000) {
            int temp = (int) (plan.paidAmount / 100);
            myHolder.paidAmountView.setText(amountFormat.format(temp * 0.01) + "万");
        } else {
            int temp = (int) (plan.paidAmount / 1000000);
            myHolder.paidAmountView.setText(amountFormat.format(temp * 0.01) + "亿");
        }

        // The holder's current adapter position at click time is what the listener receives.
        myHolder.itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                int currentPosition = myHolder.getAdapterPosition();
                // The click is dropped when no listener is set or the holder has no adapter
                // position, as while its item is being removed.
                if (itemClickListener != null && currentPosition != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick(v, currentPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if (plans == null) {
            return 0;
        }
        return plans.size();
    }

    private static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView contractNameView;
        TextView stageView;
        TextView receivableView;
        TextView paidAmountView;
        TextView paidDateView;
        View dividerView;

        public MyViewHolder(View itemView) {
            super(itemView);
            contractNameView = (TextView) itemView.findViewById(R.id.tv_contract_name);
            stageView = (TextView) itemView.findViewById(R.id.tv_contract_plan_stage);
            paidAmountView = (TextView) itemView.findViewById(R.id.tv_paid_amount);
            receivableView = (TextView) itemView.findViewById(R.id.tv_receivable);
            paidDateView = (TextView) itemView.findViewById(R.id.tv_paid_date);
            dividerView = itemView.findViewById(R.id.divider);
        }
    }
}
