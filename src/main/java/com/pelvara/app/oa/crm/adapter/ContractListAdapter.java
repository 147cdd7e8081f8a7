/*
 * Lists contracts one per row, showing the name, a shortened customer name, the owner, paid and
 * total amounts scaled to 万 or 亿, a colored payment percentage, a deal-status icon and an
 * edit-lock label. Tap and long-press events go to optional listeners with the row's adapter
 * position, read when the event happens. Each binding step that changes a view sets it in every
 * branch, since holders are reused across contracts.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemLongClickListener;
import com.pelvara.app.oa.crm.model.ContractModel;
import com.pelvara.lib.sdk.utils.Utils;

import java.text.DecimalFormat;
import java.util.List;

public class ContractListAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<ContractModel> contracts;
    /**
     * Used for every amount and for the percentage, so at least two decimals always show; for
     * example, 5 is written as '5.00' and 1234.5 as '1234.50'.
     */
    private DecimalFormat moneyFormat = new DecimalFormat("##0.00");
    private RecyclerViewOnItemClickListener itemClickListener;
    private RecyclerViewOnItemLongClickListener itemLongClickListener;

    public ContractListAdapter(Context context, List<ContractModel> contracts) {
        this.context = context;
        this.contracts = contracts;
        this.moneyFormat.setMinimumFractionDigits(2);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.crm_contract_list_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ContractModel contractFull = contracts.get(position);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
        // Only the first row gets a 5dp top margin. Other rows are reset to 0 because a reused
        // holder may previously have been the first row.
        if (position == 0) {
            marginLayoutParams.topMargin = Utils.dpToPx(5.0F);
        } else {
            marginLayoutParams.topMargin = 0;
        }
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        myViewHolder.nameView.setText(contractFull.name);
        // Customer names longer than 15 characters are cut to their first 15 characters plus
        // '...'.
        if (contractFull.customerName.length() > 15) {
            myViewHolder.customerNameView.setText(contractFull.customerName.substring(0, 15) + "...");
        } else {
            myViewHolder.customerNameView.setText(contractFull.customerName);
        }
        if (contractFull.customerOwnerIdInfo != null) {
            myViewHolder.ownerNameView.setText(contractFull.customerOwnerIdInfo.fullname);
        } else {
            myViewHolder.ownerNameView.setText("");
        }
        double progress = 0.0;
        String progressStr = "";
        // Progress stays 0 unless the total is positive, which also avoids dividing by zero.
        if (contractFull.totalAmount > 0) {
            progress = contractFull.paidAmount / contractFull.totalAmount * 100;
        }
        //实收进度 百分比数字 <33.33（红色） <66.66（黄色） 其余（绿色）
        if (progress < 33.33) {
            myViewHolder.paidProportionView.setTextColor(context.getResources().getColor(R.color.crm_color_red));
        } else if (progress < 66.66) {
            myViewHolder.paidProportionView.setTextColor(context.getResources().getColor(R.color.crm_color_yellow));
        } else {
            myViewHolder.paidProportionView.setTextColor(context.getResources().getColor(R.color.crm_color_green));
        }
        // Overpayment and a zero total both show the over-100% label in green, which overrides the
        // color chosen above.
        if (progress > 100 || contractFull.totalAmount == 0) {
            progressStr = "超100%";
            myViewHolder.paidProportionView.setTextColor(context.getResources().getColor(R.color.crm_color_green));
        } else {
            // Truncates rather than rounds to two decimals: 33.333 times 100 is cast to 3333, then
            // times 0.01 formats as '33.33%'.
            progressStr = moneyFormat.format((int) (progress * 100) * 0.01) + "%";
        }
        // Below 10,000 the raw amount is shown. Below 100,000,000 it is divided by 10,000 and gets
        // the 万 suffix, so 25000 gives '2.50万'. Anything larger is divided by 100,000,000 and gets
        // 亿, so 123456789 gives '1.23亿'. The total below follows the same rules.
        String paidStr = contractFull.paidAmount < 10000 ? moneyFormat.format(contractFull.paidAmount) :
                contractFull.paidAmount < 100000000 ? (moneyFormat.format(contractFull.paidAmount / 10000) + "万")
                        : (moneyFormat.format(
                        contractFull.paidAmount / 100000000) + "亿");
        String totalStr = contractFull.totalAmount < 10000 ? moneyFormat.format(contractFull.totalAmount) :
                contractFull.totalAmount < 100000000 ? (moneyFormat.format(contractFull.totalAmount / 10000) + "万")
                        : (moneyFormat.format(
                        contractFull.totalAmount / 100000000) + "亿");
        myViewHolder.amountView.setText(
                String.format("实收 %s/应收 %s", paidStr, totalStr));
        myViewHolder.paidProportionView.setText(progressStr);
        // Status 1 and status 2 each show their own icon; any other value hides the icon.
        if (contractFull.dealStatus == 1) {//已成交
            myViewHolder.dealStatusIcon.setVisibility(View.VISIBLE);
            myViewHolder.dealStatusIcon.setImageDrawable(
                    context.getResources().getDrawable(R.drawable.icon_deal_contract));
        } else if (contractFull.dealStatus == 2) {
            myViewHolder.dealStatusIcon.setVisibility(View.VISIBLE);
            myViewHolder.dealStatusIcon.setImageDrawable(
                    context.getResources().getDrawable(R.drawable.icon_contract_refund));
        } else {
            myViewHolder.dealStatusIcon.setVisibility(View.GONE);
        }
        // A locked contract shows the no-modify label and limits the name to 12 ems instead of 15.
        if (contractFull.lockEdit == 1) {
            myViewHolder.noModifyView.setVisibility(View.VISIBLE);
            myViewHolder.nameView.setMaxEms(12);
        } else {
            myViewHolder.noModifyView.setVisibility(View.GONE);
            myViewHolder.nameView.setMaxEms(15);
        }
        myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The position is read at click time, so it reflects any moves made since the
                    // row was bound.
                    itemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        myViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Without a listener this returns false, leaving the long press unconsumed.
                return itemLongClickListener != null && itemLongClickListener.onItemLongClick(v,
                        holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return contracts == null ? 0 : contracts.size();
    }

    public void setOnItemClickListener(RecyclerViewOnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnItemLongClickListener(RecyclerViewOnItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    private static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView, customerNameView, ownerNameView, paidProportionView, amountView, noModifyView;
        public ImageView dealStatusIcon;

        public MyViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_contract_name);
            customerNameView = (TextView) itemView.findViewById(R.id.tv_customer_name);
            ownerNameView = (TextView) itemView.findViewById(R.id.tv_contract_owner_name);
            paidProportionView = (TextView) itemView.findViewById(R.id.tv_paidProportion);
            amountView = (TextView) itemView.findViewById(R.id.tv_paid_total_amount);
            dealStatusIcon = (ImageView) itemView.findViewById(R.id.iv_deal_contract);
            noModifyView = (TextView) itemView.findViewById(R.id.tv_no_modify);
        }
    }
}
