/*
 * Binds ContractModel rows showing the name, shortened customer and owner names, an optional
 * contract number, a deal-status icon, and a checkbox marked from a caller-supplied selected list.
 * The checkbox is display only, because this adapter never changes selectedContracts. A row tap is
 * passed with its position to the optional RecyclerViewOnItemClickListener. Selection is compared
 * by the id field rather than by object identity.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.ContractModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.UserMeta;

import java.util.List;

public class SelectContractAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<ContractModel> contracts;
    /**
     * Read only by isSelected to tick the checkbox.
     */
    private List<ContractModel> selectedContracts;
    private RecyclerViewOnItemClickListener itemClickListener;

    public SelectContractAdapter(Context context, List<ContractModel> contracts, List<ContractModel> selectedContracts) {
        this.context = context;
        this.contracts = contracts;
        this.selectedContracts = selectedContracts;
    }

    public void setOnItemClickListener(RecyclerViewOnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_select_contract, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyViewHolder myHolder = (MyViewHolder) holder;
        // This adapter position is used both to pick the contract and inside the click listener,
        // so the listener reports the position as it was at this bind.
        final int adapterPosition = holder.getAdapterPosition();
        // The first row gets a 5dp top margin. Every other row resets the margin to zero because a
        // recycled holder may still carry it.
        if (adapterPosition == 0) {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) myHolder.itemView.getLayoutParams();
            layoutParams.setMargins(0, Utils.dpToPx(5.0F), 0, 0);
            myHolder.itemView.setLayoutParams(layoutParams);
        } else {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) myHolder.itemView.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            myHolder.itemView.setLayoutParams(layoutParams);
        }

        final ContractModel contract = this.contracts.get(adapterPosition);
        myHolder.nameView.setText(contract.name);
        // Customer names longer than 15 characters are cut to 15 and followed by "...". A
        // 20-character name shows as 18 characters, while a 15-character name is shown whole.
        myHolder.customerView.setText(contract.customerName.length() <= 15 ? contract.customerName : (contract.customerName.substring(0, 15) + "..."));
        UserMeta userMeta = contract.customerOwnerIdInfo;
        if (userMeta != null) {
            // Owner names longer than 4 characters keep the first 4 followed by "...". Without
            // owner info the field is cleared so a recycled row does not keep an old name.
            myHolder.ownerView.setText(userMeta.fullname.length() <= 4 ? userMeta.fullname : (userMeta.fullname.substring(0, 4) + "..."));
        } else {
            myHolder.ownerView.setText("");
        }
        if (TextUtils.isEmpty(contract.contractNum)) { // 合同编号没有
            // Hiding the number view removes its space for contracts without a number. A contract
            // that has one makes it visible again, undoing an earlier hide on a reused row.
            myHolder.numView.setVisibility(View.GONE);
        } else {
            myHolder.numView.setVisibility(View.VISIBLE);
            myHolder.numView.setText(contract.contractNum);
        }

        if (isSelected(contract)) {
            myHolder.checkBox.setChecked(true);
        } else {
            myHolder.checkBox.setChecked(false);
        }

        // dealStatus 1 shows the approved icon and 2 shows the refund icon; any other value hides
        // the icon.
        if (contract.dealStatus == 1) {
            myHolder.statusIcon.setVisibility(View.VISIBLE);
            myHolder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_customer_list_approved));
        } else if (contract.dealStatus == 2) { // 退单
            myHolder.statusIcon.setVisibility(View.VISIBLE);
            myHolder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_contract_list_refund));
        } else {
            myHolder.statusIcon.setVisibility(View.GONE);
        }

        myHolder.itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, adapterPosition);
                }
            }
        });
    }

    /**
     * Returns false early for a null contract or when ArrayUtils.isNotEmpty is false for the
     * selection, and otherwise scans the selection for a matching id.
     */
    private boolean isSelected(ContractModel contract) {
        if (contract == null || !ArrayUtils.isNotEmpty(selectedContracts)) {
            return false;
        }
        for (ContractModel model : selectedContracts) {
            if (model.id == contract.id) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return contracts == null ? 0 : contracts.size();
    }

    private class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView, customerView, ownerView, numView;
        public CheckBox checkBox;
        public ImageView statusIcon;

        public MyViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_contract_name);
            customerView = (TextView) itemView.findViewById(R.id.tv_contract_customer);
            ownerView = (TextView) itemView.findViewById(R.id.tv_contract_owner_name);
            numView = (TextView) itemView.findViewById(R.id.tv_contract_num);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_contract_select);
            statusIcon = (ImageView) itemView.findViewById(R.id.iv_status);
        }
    }
}
