/*
 * Lists customers with a colored day count and a fall time, taken from one of two sets of fields
 * picked by mode. Mode 1 uses the comment fields and the last follow-up time, and mode 0 uses the
 * deal fields and the bind time. getDayColor tints the day count. The last row gets a different
 * background while setLoadedCount holds a value under 4. Row taps go to the optional listener with
 * the position captured at bind time.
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

public class FallCustomerAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<CustomerModel> customers;
    private RecyclerViewOnItemClickListener listener;
    /**
     * Only 0 and 1 fill the day count and time texts. Other values leave them as the layout or an
     * earlier bind set them.
     */
    private int mode;
    /**
     * Starts at 0 and changes only through setLoadedCount. Its only use is the comparison with 4
     * when choosing the last row's background.
     */
    private int loadedCount;

    public FallCustomerAdapter(Context context, List<CustomerModel> customers, int mode) {
        this.context = context;
        this.customers = customers;
        this.mode = mode;
    }

    public void setOnItemClickListener(RecyclerViewOnItemClickListener listener) {
        this.listener = listener;
    }

    public void setLoadedCount(int count) {
        this.loadedCount = count;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_fall_customer, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder) {
            final int adapterPosition = holder.getAdapterPosition();
            CustomerModel customerModel = customers.get(adapterPosition);
            MyViewHolder myViewHolder = (MyViewHolder) holder;
            myViewHolder.nameView.setText(customerModel.getName());

            // Only the final row gets the "more" background, and only while loadedCount is below
            // 4. With 10 customers and loadedCount 3, row 9 gets it, but with loadedCount 4 every
            // row uses the button background. Both branches set a background because recycled
            // holders keep their previous one.
            if (position == customers.size() - 1 && loadedCount < 4) {
                myViewHolder.itemView.setBackgroundResource(R.drawable.crm_platform_more_selector);
            } else {
                myViewHolder.itemView.setBackgroundResource(R.drawable.crm_platform_button_selector);
            }

            if (mode == 1) {
                myViewHolder.dayCountView.setTextColor(getDayColor(customerModel.fallAtCommentDays));
                myViewHolder.dayCountView.setText(String.valueOf(customerModel.fallAtCommentDays));
                // A zero timestamp counts as absent: the fall time shows empty and the follow-up
                // time shows a dash instead of a date.
                myViewHolder.fallTimeView.setText(customerModel.fallAtComment == 0 ? "" : DateUtils.formatDate(String.valueOf(customerModel.fallAtComment)));
                myViewHolder.timeView.setText("上次跟进时间  " + (customerModel.followupAt == 0 ? "-" : DateUtils.formatShortDate(String.valueOf(customerModel.followupAt))));
            } else if (mode == 0) {
                myViewHolder.dayCountView.setTextColor(getDayColor(customerModel.fallAtDealDays));
                myViewHolder.dayCountView.setText(String.valueOf(customerModel.fallAtDealDays));
                myViewHolder.fallTimeView.setText(customerModel.fallAtDeal == 0 ? "" : DateUtils.formatDate(String.valueOf(customerModel.fallAtDeal)));
                // The same zero rule applies to bindAt, which shows a dash when unset.
                myViewHolder.timeView.setText("绑定时间  " + (customerModel.bindAt == 0 ? "-" : DateUtils.formatShortDate(String.valueOf(customerModel.bindAt))));
            }

            myViewHolder.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, adapterPosition);
                    }
                }
            });
        }
    }

    /**
     * Maps a day count to a color: 1 to 7 gives crm_color_red, 8 to 15 crm_color_yellow, and above
     * 15 crm_color_green. Zero or a negative count gets color_666666. For example, 7 is red, 8
     * yellow and 16 green.
     */
    private int getDayColor(int days) {
        if (days > 0 && days <= 7) {
            return context.getResources().getColor(R.color.crm_color_red);
        } else if (days > 7 && days <= 15) {
            return context.getResources().getColor(R.color.crm_color_yellow);
        } else if (days > 15) {
            return context.getResources().getColor(R.color.crm_color_green);
        } else {
            return context.getResources().getColor(R.color.color_666666);
        }
    }

    @Override
    public int getItemCount() {
        return customers == null ? 0 : customers.size();
    }

    private static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView, dayCountView, fallTimeView;
        public TextView timeView;

        public MyViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_customer_name);
            dayCountView = (TextView) itemView.findViewById(R.id.tv_fall_day_count);
            fallTimeView = (TextView) itemView.findViewById(R.id.tv_fall_time);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }
}
