/*
 * Lists customer and contact phone numbers, each row showing an optional owner name above the
 * number. Rows bind straight from the list at the given position, and a row click goes through
 * OnSingleClickListener to the listener set with setOnItemClickListener.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.CustomerAndContactPhone;
import com.pelvara.design.OnSingleClickListener;

import java.util.List;

public class CrmPhoneAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<CustomerAndContactPhone> phones;

    private RecyclerViewOnItemClickListener clickListener;


    public CrmPhoneAdapter(Context context, List<CustomerAndContactPhone> phones) {
        this.context = context;
        this.phones = phones;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.call_phone_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final MyViewHolder myHolder = (MyViewHolder) holder;
        CustomerAndContactPhone phone = phones.get(position);

        // An empty or null name hides the name view rather than leaving a blank line; the VISIBLE
        // branch is needed because a recycled row may have been hidden earlier.
        if (TextUtils.isEmpty(phone.getName())) {
            myHolder.ownerNameView.setVisibility(View.GONE);
        } else {
            myHolder.ownerNameView.setVisibility(View.VISIBLE);
            myHolder.ownerNameView.setText(phone.getName());
        }
        myHolder.phoneView.setText(phone.getPhone());

        // The handler is attached only if a listener is already set when the row binds, so
        // setOnItemClickListener must be called before rows bind; the position passed on click is
        // the one captured at bind time.
        if (clickListener != null) {
            myHolder.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    clickListener.onItemClick(myHolder.itemView, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return phones == null ? 0 : phones.size();
    }

    public void setOnItemClickListener(RecyclerViewOnItemClickListener onItemClickListener) {
        this.clickListener = onItemClickListener;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView ownerNameView;
        public TextView phoneView;

        public MyViewHolder(View view) {
            super(view);
            ownerNameView = (TextView) view.findViewById(R.id.phone_owner_name);
            phoneView = (TextView) view.findViewById(R.id.phone_number);
        }
    }

}
