/*
 * Shows sales opportunities as rows, each with a name, a customer, an expiry counter and an
 * expected closing date. The caller passes the list at construction and may set a display count
 * and an item-click listener. onBindViewHolder reads both when each row is bound, so changes made
 * later need a refresh. Holder fields are filled by ButterKnife, and row taps pass through a
 * single-click wrapper to the listener with the row's position.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.OpportunityModel;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.List;

public class CrmPlatformOpportunityAdapter extends RecyclerView.Adapter<CrmPlatformOpportunityAdapter.ViewHolder> {
    private Context context;
    private List<OpportunityModel> opportunities;
    private RecyclerViewOnItemClickListener itemClickListener;
    /**
     * Compared with 4 only when the last row is bound. It defaults to 0, which counts as below 4.
     */
    private int displayCount;

    public CrmPlatformOpportunityAdapter(Context context, List<OpportunityModel> items) {
        this.context = context;
        // The list is kept by reference, so changes the caller makes to it show after the adapter
        // is notified.
        this.opportunities = items;
    }

    public void setDisplayCount(int displayCount) {
        this.displayCount = displayCount;
    }

    public void setOnItemClickListener(RecyclerViewOnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_crm_platform_opportunity, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final OpportunityModel model = opportunities.get(position);
        holder.tvOpportunityName.setText(model.getName());
        holder.tvCustomerName.setText(model.getCustomerName());
        // The last row takes the closing style only when fewer than four are displayed. For
        // example, displayCount 3 with 3 items gives row 2 the more-selector background and a
        // hidden divider. INVISIBLE keeps the divider's space in the layout.
        if (position == opportunities.size() - 1 && displayCount < 4) {
            holder.itemView.setBackgroundResource(R.drawable.crm_platform_more_selector);
            holder.divider.setVisibility(View.INVISIBLE);
        } else {
            // Holders are recycled, so the background and the divider are reset on every bind
            // rather than left over from an earlier row.
            holder.itemView.setBackgroundResource(R.drawable.crm_platform_button_selector);
            holder.divider.setVisibility(View.VISIBLE);
        }
        // Zero or more days reads "<days>天后到期", with the number larger than the rest. For days 12,
        // start is 2, so characters 0–1 get 20sp and the remaining text gets 10sp.
        if (model.days >= 0) {
            String expireDayCount = model.days + "天后到期";
            int start = String.valueOf(model.days).length();
            holder.tvExpireDayCount.setTextColor(context.getResources().getColor(R.color.color_666666));
            SpannableString spannableString = new SpannableString(expireDayCount);
            spannableString.setSpan(new AbsoluteSizeSpan(Utils.spToPx(20.0F)), 0, start, Spannable
                    .SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(Utils.spToPx(10.0F)), start, spannableString.length(), Spannable
                    .SPAN_INCLUSIVE_EXCLUSIVE);
            holder.tvExpireDayCount.setText(spannableString);
            holder.tvExpireDate.setTextColor(context.getResources().getColor(R.color.color_999999));
        } else {
            // Negative days means expired: the counter shows "已到期" as plain text, and both lines
            // turn orange.
            holder.tvExpireDayCount.setTextColor(context.getResources().getColor(R.color.crm_color_orange));
            holder.tvExpireDayCount.setText("已到期");
            holder.tvExpireDate.setTextColor(context.getResources().getColor(R.color.crm_color_orange));
        }
        // expectedTime is passed to DateUtils.formatDate as a string, and the result is wrapped
        // between 预计 and 成交.
        holder.tvExpireDate.setText("预计" + DateUtils.formatDate(String.valueOf(model.expectedTime)) + "成交");
        holder.itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (itemClickListener != null) {
                    // Reports the position captured when the row was bound, not the holder's
                    // current adapter position.
                    itemClickListener.onItemClick(v, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.sizeOf(opportunities);
    }

    /**
     * The fields are package-private so the binding class in this package can assign them.
     * ButterKnife.bind in the constructor fills them from itemView.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_opportunity_name)
        TextView tvOpportunityName;
        @BindView(R.id.tv_customer_name)
        TextView tvCustomerName;
        @BindView(R.id.tv_expire_day_count)
        TextView tvExpireDayCount;
        @BindView(R.id.tv_expire_date)
        TextView tvExpireDate;
        @BindView(R.id.divider)
        View divider;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
