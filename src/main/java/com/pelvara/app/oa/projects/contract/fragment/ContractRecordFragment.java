/*
 * Shows two fixed summary rows for one contract: receipt or payment record totals, then invoice
 * totals. The contract comes from the hosting ContractDetailActivity at attach time or from a type
 * 11 event. initRecyclerView wraps its payReceive and invoice parts in two placeholder
 * ContractModels, so bindRecordItem can tell the rows apart by which part is non-null. Nothing is
 * fetched from the network, and tapping a row opens ContractRecordListActivity for that record
 * kind.
 */
package com.pelvara.app.oa.projects.contract.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.ContractDetailActivity;
import com.pelvara.app.oa.projects.contract.ContractRecordListActivity;
import com.pelvara.app.oa.projects.contract.model.ContractModel;
import com.pelvara.app.oa.projects.contract.utils.ContractUtils;
import com.pelvara.app.oa.projects.contract.utils.OnContractEvent;
import com.pelvara.design.OnSingleClickListener;

import java.util.ArrayList;
import java.util.List;

public class ContractRecordFragment extends ContractBaseListFragment {

    /**
     * This is the contract whose totals are shown. While it is null, each row shows only its
     * title.
     */
    private ContractModel contractModel;
    /**
     * A value of 2 selects the receivable wording and any other value the payable wording. It
     * stays 0 when the fragment has no arguments.
     */
    private int recordType;

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, Object obj) {
        bindRecordItem((ContractListViewHolder) holder, (ContractModel) obj);

    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return createItemHolder(parent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle args = getArguments();
        if (args != null) {
            // Defaults to 2 when the bundle has no "type" entry.
            recordType = args.getInt("type", 2);
            // The contract is taken only when the host is ContractDetailActivity; otherwise it
            // waits for a type 11 event.
            if (activity instanceof ContractDetailActivity) {
                contractModel = ((ContractDetailActivity) activity).getContractModel();
            }
        }
    }

    @Override
    protected void setupData() {
        initRecyclerView();
    }

    protected void bindRecordItem(final ContractListViewHolder holder, final ContractModel model) {
        if (model == null) {
            return;
        }
        holder.countView.setVisibility(View.VISIBLE);
        holder.arrowView.setVisibility(View.VISIBLE);

        holder.titleView.setText(model.name);
        if (model.payReceive != null) {
            // A row carrying payReceive shows received and receivable amounts plus the record
            // count, with labels chosen by recordType.
            holder.line1LabelView.setText(getString(recordType == 2 ? R.string.contract_amount_ys : R.string.contract_amount_yf));
            holder.line2LabelView.setText(getString(recordType == 2 ?
                    R.string.contract_amount_ds : R.string.contract_amount_df));
            holder.line1ValueView.setText(ContractUtils.formatAmount(com.pelvara.lib.sdk.utils.StringUtils.toDouble(model.payReceive.received)));
            holder.line2ValueView.setText(ContractUtils.formatAmount(com.pelvara.lib.sdk.utils.StringUtils.toDouble(model.payReceive.receivables)));
            holder.countView.setText(String.valueOf(model.payReceive.count));
        } else if (model.invoice != null) {
            holder.line1LabelView.setText(getString(recordType == 2 ?
                    R.string.contract_invoice_yk : R.string.contract_invoice_ys));
            holder.line2LabelView.setText(getString(recordType == 2 ?
                    R.string.contract_invoice_dk : R.string.contract_invoice_ds));
            holder.line1ValueView.setText(ContractUtils.formatAmount(com.pelvara.lib.sdk.utils.StringUtils.toDouble(model.invoice.received)));
            holder.line2ValueView.setText(ContractUtils.formatAmount(com.pelvara.lib.sdk.utils.StringUtils.toDouble(model.invoice.receivables)));
            holder.countView.setText(String.valueOf(model.invoice.count));
        }

        //点击跳转,收款0，发票1
        holder.itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The position is read at click time. Position 0 is the payReceive row because
                // initRecyclerView adds it first, so that row opens list kind 3 and the invoice
                // row opens kind 4.
                if (holder.getAdapterPosition() == 0) {
                    ContractRecordListActivity.startAction(activity, recordType, 3, contractModel);
                } else {
                    ContractRecordListActivity.startAction(activity, recordType, 4, contractModel);
                }
            }
        });
    }

    public void onEventMainThread(OnContractEvent event) {
        if (event == null) {
            return;
        }
        if (event.type == 11) {
            // The new contract replaces the old one and both rows are rebuilt from it.
            contractModel = event.model;
            initRecyclerView();
        }
    }

    private void initRecyclerView() {
        //收款，发票
        List<ContractModel> data = new ArrayList<>();
        ContractModel pr = new ContractModel();
        pr.name = ContractUtils.getRecordTitle(getResources(), recordType);
        // With no contract, both parts stay null, so bindRecordItem sets neither labels nor
        // amounts for this row.
        if (contractModel != null) {
            pr.payReceive = contractModel.payReceive;
        }
        data.add(pr);
        ContractModel invoice = new ContractModel();
        invoice.name = getString(recordType == 2 ? R.string.contract_invoice_record : R.string.contract_debit_record);
        if (contractModel != null) {
            invoice.invoice = contractModel.invoice;
        }
        data.add(invoice);
        // Insertion order fixes the positions that the click handler relies on.
        setItems(data);
    }

    protected ContractListViewHolder createItemHolder(ViewGroup parent) {
        return createListViewHolder(parent);
    }

    @Override
    protected boolean autoLoad() {
        return false;
    }
}
