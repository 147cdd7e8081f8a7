/*
 * Lists customers with their name, approval marker, last follow-up date and day count. The divider
 * and background of the last row depend on displayLimit. Taps are passed with the position to an
 * optional RecyclerViewOnItemClickListener, and the caller decides what a tap does.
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
import com.pelvara.app.oa.crm.model.UnfollowedCustomerModel;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.DateUtils;

import java.util.List;

public class UnFollowedCustomerAdapter extends RecyclerView.Adapter {

    private RecyclerViewOnItemClickListener listener;
    private List<UnfollowedCustomerModel> items;
    private Context context;
    /**
     * Starts as 0 unless setDisplayLimit is called. It is used only when choosing the style of the
     * last row.
     */
    private int displayLimit;

    public UnFollowedCustomerAdapter(Context context, List<UnfollowedCustomerModel> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(RecyclerViewOnItemClickListener listener) {
        this.listener = listener;
    }

    public void setDisplayLimit(int displayLimit){
        this.displayLimit = displayLimit;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_unfollow_customer, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder) {
            final int adapterPosition = holder.getAdapterPosition();
            MyViewHolder myHolder = (MyViewHolder) holder;
            UnfollowedCustomerModel bean = items.get(adapterPosition);
            // With 3 items and displayLimit 0, row 2 loses its divider and uses the "more"
            // selector background. With a displayLimit of 4 or more, every row keeps the divider
            // and the normal background.
            if (position == items.size() - 1 && displayLimit < 4){ // last row: no divider, closing background
                myHolder.divider.setVisibility(View.GONE);
                myHolder.itemView.setBackgroundResource(R.drawable.crm_platform_more_selector);
            }else{
                // Both branches set the divider and background, because recycled holders may still
                // carry the last-row style.
                myHolder.divider.setVisibility(View.VISIBLE);
                myHolder.itemView.setBackgroundResource(R.drawable.crm_platform_button_selector);
            }
            myHolder.customerName.setText(bean.name);
            // A dealStatus of 0 hides the marker, and any other value shows it.
            myHolder.approvalState.setVisibility(bean.dealStatus == 0 ? View.GONE : View.VISIBLE);
            // A followupAt of 0 shows "-". Any other value is turned into its decimal string and
            // passed to DateUtils.formatShortDate.
            myHolder.lastUpdateTime.setText(bean.followupAt == 0 ? "-" : DateUtils.formatShortDate(String.valueOf(bean.followupAt)));
            myHolder.unfollowDayCount.setText(String.valueOf(bean.days));
            myHolder.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    if (listener != null) {
                        // Reports the position captured when this row was bound.
                        listener.onItemClick(view, adapterPosition);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    private static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView customerName;
        TextView approvalState;
        TextView lastUpdateTime;
        TextView unfollowDayCount;
        View divider;

        public MyViewHolder(View itemView) {
            super(itemView);
            customerName = (TextView) itemView.findViewById(R.id.tv_customer_name);
            approvalState = (TextView) itemView.findViewById(R.id.tv_approval_state);
            lastUpdateTime = (TextView) itemView.findViewById(R.id.tv_last_update_time);
            unfollowDayCount = (TextView) itemView.findViewById(R.id.tv_unfollow_day_count);
            divider = itemView.findViewById(R.id.divider);
        }
    }
}
