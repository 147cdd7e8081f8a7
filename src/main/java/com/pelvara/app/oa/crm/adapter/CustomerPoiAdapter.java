/*
 * Shows places in one row layout with an address title and a detailed address. The list is held by
 * reference, and a null list shows nothing. Row taps go to an optional listener together with the
 * position captured at bind time. Taps use a plain View.OnClickListener, so every tap reaches the
 * listener.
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
import com.pelvara.app.oa.outdoor.model.PoiData;

import java.util.List;

public class CustomerPoiAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Assigned by reference in the constructor. The caller owns changes to it and must notify the
     * adapter.
     */
    private List<PoiData> pois;
    private RecyclerViewOnItemClickListener listener;

    public CustomerPoiAdapter(Context context, List<PoiData> pois) {
        this.pois = pois;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_customer_poi, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The position is taken once, here. The click handler below reports this bind-time value,
        // not a position looked up at tap time.
        final int adapterPosition = holder.getAdapterPosition();
        PoiData poiData = pois.get(adapterPosition);
        MyViewHolder viewHolder = (MyViewHolder) holder;
        viewHolder.titleView.setText(poiData.addressTitle);
        viewHolder.addressView.setText(poiData.addressDetail);

        // Rebinding a recycled holder replaces the handler from its previous row. A tap therefore
        // always reports the row most recently bound to this view.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, adapterPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return pois == null ? 0 : pois.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView addressView;

        public MyViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_address_title);
            addressView = (TextView) itemView.findViewById(R.id.tv_address);
        }
    }

    public void setOnItemClickListener(RecyclerViewOnItemClickListener listener) {
        this.listener = listener;
    }
}
