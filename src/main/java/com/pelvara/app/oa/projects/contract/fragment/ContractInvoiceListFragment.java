/*
 * Lists the invoices either of one contract or of all contracts, for paying or receiving contracts
 * depending on the type argument. onAttach reads contractType and contractId from the arguments.
 * loadPage adds the type to filterParams and fetches a page through ContractsNetController; page 0
 * replaces the items and later pages append to them. Sort tabs, filter changes, pull-to-refresh
 * and contract events all reload from page 0, while scroll loading passes the current item count
 * as the page.
 */
package com.pelvara.app.oa.projects.contract.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.InvoiceDetailActivity;
import com.pelvara.app.oa.projects.contract.model.InvoiceModel;
import com.pelvara.app.oa.projects.contract.net.ContractsNetController;
import com.pelvara.app.oa.projects.contract.net.IResponseData;
import com.pelvara.app.oa.projects.contract.utils.ContractUtils;
import com.pelvara.app.oa.projects.contract.utils.OnContractEvent;
import com.pelvara.app.oa.projects.contract.view.ContractTabOptionView;
import com.pelvara.design.OnSingleClickListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 开票和回款发票列表
 */

public class ContractInvoiceListFragment extends ContractBaseListFragment {
    /**
     * type: 1付款；2收款
     */
    private int contractType = 0;
    private String contractId;

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, Object data) {
        bindInvoice((ContractListViewHolder) holder, (InvoiceModel) data);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return newViewHolder(parent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key gives 2, but without any arguments contractType stays 0, which
            // setupEmptyView treats like any non-2 type.
            contractType = bundle.getInt("type", 2);
            contractId = bundle.getString("CONTRACT_ID");
        }
    }

    protected void bindInvoice(ContractListViewHolder holder, final InvoiceModel invoice) {
        if (invoice == null) {
            return;
        }

        // Title is the amount label for this contract type, two spaces, then the formatted amount.
        holder.titleView.setText(ContractUtils.getAmountHint(activity, contractType, 4) + "  " + ContractUtils.formatPercent(invoice.amount));

        holder.statusView.setVisibility(View.VISIBLE);
        String statusText = ContractUtils.getStatusText(invoice.status);
        holder.statusView.setText(statusText);
        holder.statusView.setTextColor(activity.getResources().getColor(ContractUtils.getStatusColor(invoice.status)));

        holder.line1LabelView.setText(ContractUtils.getTimeLabel(activity, contractType, 4));
        holder.line2LabelView.setText(ContractUtils.getWayLabel(activity, contractType, 4));

        holder.line1ValueView.setText(ContractUtils.formatDate(invoice.invoiceDate));
        holder.line2ValueView.setText(invoice.invoiceType);

        if (TextUtils.isEmpty(contractId)) {
            holder.line3LabelView.setText(getString(R.string.contract_to11));
            holder.line3LabelView.setVisibility(View.VISIBLE);
            holder.line3ValueView.setVisibility(View.VISIBLE);

            holder.line3ValueView.setText(invoice.getContractNameAndPro());
        } else {
            holder.line3LabelView.setVisibility(View.GONE);
            holder.line3ValueView.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The detail screen gets the invoice id plus this fragment's contractType, not a
                // type taken from the invoice.
                InvoiceDetailActivity.startAction(activity, invoice.id, contractType);
            }
        });
    }

    @Override
    protected void setupData() {
        swipeLayout.setEnabled(true);

        // The sort tab bar is set up only when this flag is true; it defaults to false.
        boolean display = getArguments().getBoolean("contract_display_tab_bar", false);
        if (display) {
            initRecyclerView();
        }
    }

    private void initRecyclerView() {
        mContractTabOptionView.setVisibility(View.VISIBLE);
        mContractTabOptionView.setLeftTabTitle(ContractUtils.getTimeLabel(getActivity(), contractType, 4));
        mContractTabOptionView.setMidTabTitle(ContractUtils.getAmountHint(getActivity(), contractType, 4));
        // Only the date and amount tabs are used; the right tab is hidden.
        mContractTabOptionView.isHideRightTab(true);

        mContractTabOptionView.setOnTabItemListener(new ContractTabOptionView.OnTabItemListener() {

            @Override
            public void onSignDateSort(int sortRule) {
                // Action 1 merges this map into filterParams with putAll, which adds this sort key
                // without removing an earlier amountSort.
                Map<String, String> map = new HashMap<>();
                map.put("invoiceDateSort", String.valueOf(sortRule));
                refreshByParams(1, map);
            }

            @Override
            public void onAmountSort(int sortRule) {
                Map<String, String> map = new HashMap<>();
                map.put("amountSort", String.valueOf(sortRule));
                refreshByParams(1, map);
            }

            @Override
            public void onSearchClick() {

            }
        });
    }

    @Override
    public void onRefresh() {
        loadPage(0);
    }

    @Override
    public void onLoad() {
        // With fewer than 50 items the first page was short, so nothing more is requested; state 2
        // is the same state set when a later page comes back empty.
        if (items.size() < 50) {
            swipeLayout.setState(2);
            return;
        }

        // The next request starts at the item count, e.g. 50 after one full page.
        loadPage(items.size());
    }

    @Override
    protected void setupEmptyView() {
        // Only type 2 selects the receive-invoice text and image; any other value, including the
        // default 0, selects the pay-invoice ones.
        emptyView.setTitle(getString(contractType == 2 ?
                R.string.contract_empty_invoice : R.string.contract_empty_pay_invoice));
        emptyView.setImage(contractType == 2 ?
                R.drawable.project_empty_rec_invoice : R.drawable.project_empty_pay_invoice);

        // Kept hidden until a load result decides whether the list is empty.
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Reloads from page 0 only for event types 21, 15, 16, 17 and 18; any other event is ignored.
     */
    public void onEventMainThread(OnContractEvent event) {
        if (event == null) {
            return;
        }

        boolean refresh = event.type == 21 ||
                event.type == 15 ||
                event.type == 16 ||
                event.type == 17 ||
                event.type == 18;
        if (refresh) {
            loadPage(0);
        }
    }

    @Override
    public void refreshByParams(int action, Map params) {
        super.refreshByParams(action, params);

        if (params != null) {
            if (action == 1) {
                filterParams.putAll(params);
            } else {
                setFilterParam("status", (String) params.get("status"));
                setFilterParam("invoiceDateStart", (String) params.get("signTimeStart"));
                setFilterParam("invoiceDateFinish", (String) params.get("signTimeFinish"));
            }
        }

        loadPage(0);
    }

    @Override
    protected void loadPage(final int page) {
        // Set before every request, so filterParams carries contractType even after other filters
        // were merged in.
        setFilterParam("type", String.valueOf(contractType));

        ContractsNetController.getInvoiceList(filterParams, contractId, page, new IResponseData<List<InvoiceModel>>() {
            @Override
            public void onSuccess(List<InvoiceModel> invoices) {
                // A null list leaves the items unchanged, yet the empty view is still recomputed
                // below from whatever items remain.
                if (invoices != null) {
                    if (page == 0) {
                        items.clear();
                        swipeLayout.setState(1);
                    } else {
                        swipeLayout.setState(invoices.size() == 0 ? 2 : 1);
                    }
                    items.addAll(invoices);
                    adapter.notifyDataSetChanged();
                }

                emptyView.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFinish() {
                // Stops the refresh indicator and hides loading in this callback, separately from
                // onSuccess.
                swipeLayout.setRefreshing(false);
                hideLoading();
            }
        });
    }

    protected ContractListViewHolder newViewHolder(ViewGroup parent) {
        return createListViewHolder(parent);
    }
}
