/*
 * Shows customers in one of two row layouts, with or without a five-star rating, chosen for the
 * whole list by showStar rather than per item. Each row shows the name and, depending on mode,
 * either the update time or the creation time. The action button hands its customer to the
 * Callback, and taps elsewhere on the row go to the optional item listener. setShowStar and
 * setMode only change fields, so rows already on screen keep their look until the adapter is
 * notified.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class CustomerResourceListAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<CustomerModel> customers;
    private RecyclerViewOnItemClickListener listener;
    /**
     * Selects the timestamp: modes 2, 3 and 5 show updatedAt, and mode 1 shows createdAt. Any
     * other value leaves the time text as the layout or an earlier bind set it.
     */
    private int mode;
    /**
     * Both star drawables are loaded once in the constructor and reused for every star view of
     * every row.
     */
    private Drawable hollowStar;
    private Drawable solidStar;
    /**
     * Defaults to false, so rows use the layout without stars until setShowStar(true) is called.
     */
    private boolean showStar;
    private Callback callback;

    public CustomerResourceListAdapter(Context context, List<CustomerModel> customers, int mode) {
        super();
        this.context = context;
        this.customers = customers;
        this.mode = mode;
        hollowStar = this.context.getResources().getDrawable(R.drawable.icon_star_hollow);
        solidStar = this.context.getResources().getDrawable(R.drawable.icon_star_solid);
    }

    public void setShowStar(boolean showStar) {
        this.showStar = showStar;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position returns the same type. Changing showStar affects only rows created after
        // the change.
        return this.showStar ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_opensea_customer_with_star, parent, false);
            return new StarViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_opensea_customer_without_star, parent, false);
            return new WithoutStarViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // Declared final so the button handlers can capture it. The row handler further down
        // instead looks up the position again when tapped.
        final CustomerModel customerModel = customers.get(holder.getAdapterPosition());
        if (holder instanceof StarViewHolder) {
            StarViewHolder myHolder = (StarViewHolder) holder;
            myHolder.nameView.setText(customerModel.getName());
            if (mode == 2 || mode == 3 || mode == 5) {
                myHolder.timeView.setText("更新时间：" + DateUtils.formatShortDate(String.valueOf(customerModel.updatedAt)));
            } else if (mode == 1) {
                myHolder.timeView.setText("录入时间：" + DateUtils.formatShortDate(String.valueOf(customerModel.createdAt)));
            }

            // Adding 0.5 before the int cast rounds to the nearest whole star for non-negative
            // ratings, e.g. 3.4 gives 3 and 3.5 gives 4.
            int star = (int) (customerModel.getOpenSeaStar() + 0.5);
            // Star i is solid when i is below the rounded count, so a rating of 0 gives five
            // hollow stars. Any rating of 4.5 or more fills all five.
            for (int i = 0; i < 5; i++) {
                ImageView imageView = myHolder.stars.get(i);
                if (i < star) {
                    imageView.setImageDrawable(solidStar);
                } else {
                    imageView.setImageDrawable(hollowStar);
                }
            }
            myHolder.actionButton.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // The callback field is read at tap time, so setCallback must be called before
                    // the user can press the button.
                    callback.onGetCustomer(customerModel);
                }
            });
        } else if (holder instanceof WithoutStarViewHolder) {
            WithoutStarViewHolder myHolder = (WithoutStarViewHolder) holder;
            myHolder.nameView.setText(customerModel.getName());
            if (mode == 2 || mode == 3 || mode == 5) {
                myHolder.timeView.setText("更新时间：" + DateUtils.formatShortDate(String.valueOf(customerModel.updatedAt)));
            } else if (mode == 1) {
                myHolder.timeView.setText("录入时间：" + DateUtils.formatShortDate(String.valueOf(customerModel.createdAt)));
            }

            myHolder.actionButton.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    callback.onGetCustomer(customerModel);
                }
            });
        }
        // getAdapterPosition is called when the row is tapped, so the listener gets the row's
        // current position rather than its bind-time one. The result can be
        // RecyclerView.NO_POSITION for an item that is being removed.
        holder.itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return customers == null ? 0 : customers.size();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setOnItemClickListener(RecyclerViewOnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The star views are added in order iv_star1 to iv_star5. The binding loop indexes them 0 to 4
     * and expects exactly five.
     */
    private class StarViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView timeView;
        public TextView actionButton;
        public List<ImageView> stars = new ArrayList<>();

        public StarViewHolder(View itemView) {
            super(itemView);
            this.nameView = (TextView) itemView.findViewById(R.id.customer_name);
            this.timeView = (TextView) itemView.findViewById(R.id.customer_update_time);
            this.actionButton = (TextView) itemView.findViewById(R.id.get_customer_btn);
            this.stars.add((ImageView) itemView.findViewById(R.id.iv_star1));
            this.stars.add((ImageView) itemView.findViewById(R.id.iv_star2));
            this.stars.add((ImageView) itemView.findViewById(R.id.iv_star3));
            this.stars.add((ImageView) itemView.findViewById(R.id.iv_star4));
            this.stars.add((ImageView) itemView.findViewById(R.id.iv_star5));
        }
    }

    private class WithoutStarViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView timeView;
        public TextView actionButton;

        public WithoutStarViewHolder(View itemView) {
            super(itemView);
            this.nameView = (TextView) itemView.findViewById(R.id.customer_name);
            this.timeView = (TextView) itemView.findViewById(R.id.customer_update_time);
            this.actionButton = (TextView) itemView.findViewById(R.id.get_customer_btn);
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Receives the customer whose action button was tapped.
     */
    public interface Callback {
        void onGetCustomer(CustomerModel customer);
    }
}
