/*
 * Shows a paged list of payment or receipt records, either across all contracts or for one
 * contract when a CONTRACT_ID argument is present. loadPage always writes the record type into
 * filterParams, picks load type 1 or 2 from contractId, and fills items the same way as the
 * contract list. After each successful response it calls loadContractDetail. Filter screens and
 * the optional sort tab bar both route through refreshByParams, and record events reload the first
 * page. Records of type 3 are refunds, which get their own labels and detail screen.
 */
package com.pelvara.app.oa.projects.contract.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.ContractRefundDetailActivity;
import com.pelvara.app.oa.projects.contract.RecordDetailActivity;
import com.pelvara.app.oa.projects.contract.model.ContractModel;
import com.pelvara.app.oa.projects.contract.model.RecordModel;
import com.pelvara.app.oa.projects.contract.net.ContractsNetController;
import com.pelvara.app.oa.projects.contract.net.IResponseData;
import com.pelvara.app.oa.projects.contract.utils.ContractUtils;
import com.pelvara.app.oa.projects.contract.utils.OnContractEvent;
import com.pelvara.app.oa.projects.contract.view.ContractTabOptionView;
import com.pelvara.design.OnSingleClickListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContractRecordListFragment extends ContractBaseListFragment {

    /**
     * A value of 2 selects receivable wording and the matching empty state; onAttach sets it from
     * the "type" argument with a default of 2.
     */
    private int recordType = 0;
    /**
     * An empty value means records across all contracts, which changes both the row layout and the
     * load type.
     */
    private String contractId;

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, Object obj) {
        bindRecordItem((ContractListViewHolder) holder, (RecordModel) obj);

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
            recordType = args.getInt("type", 2);
            contractId = getArguments().getString("CONTRACT_ID");
        }
    }

    protected void bindRecordItem(ContractListViewHolder holder, final RecordModel model) {
        if (model == null) {
            return;
        }

        // Refunds (type 3) get a fixed refund-amount title; other records get the amount label for
        // recordType.
        holder.titleView.setText(model.type == 3 ? "退款金额"
                : ContractUtils.getAmountLabel(activity, recordType, 3));
        holder.countView.setText(ContractUtils.formatAmount(com.pelvara.lib.sdk.utils.StringUtils.toDouble(model.amount)));
        holder.countView.setVisibility(View.VISIBLE);
        //审批状态
        holder.statusView.setVisibility(View.VISIBLE);
        String label = ContractUtils.getStatusText(model.status);
        holder.statusView.setText(label);
        holder.statusView.setTextColor(activity.getResources().getColor(ContractUtils.getStatusColor(model.status)));

        // This is the default payment-way label; the refund branch below overwrites it.
        holder.line2LabelView.setText(ContractUtils.getWayLabel(activity, recordType, 3));
        if (model.type == 3) {
            holder.line1LabelView.setText("退款日期");
            holder.line1ValueView.setText(ContractUtils.formatDate(model.payDate));
            holder.line2LabelView.setText("退款方式");
            holder.line3LabelView.setText("退款原因");
            holder.line3ValueView.setText(model.remark);
        } else if (TextUtils.isEmpty(contractId)) {
            holder.line3LabelView.setText(getString(R.string.contract_to11));
            holder.line3ValueView.setText(model.contractSpec != null ? model.getContractNameAndPro() : "");

            holder.line1LabelView.setText(ContractUtils.getDateLabel(activity, recordType, 3));
            holder.line1ValueView.setText(ContractUtils.formatDate(model.payDate));

        } else {
            holder.line3LabelView.setText(ContractUtils.getDateLabel(activity, recordType, 3));
            holder.line3ValueView.setText(ContractUtils.formatDate(model.payDate));


            holder.line1LabelView.setText(ContractUtils.getTimeLabel(activity, recordType, 3));
            if (model.contractSpec != null) {
                holder.line1ValueView.setText(model.contractSpec.order + "期  " + ContractUtils.formatDate(model.contractSpec.executeDate));
            } else {
                holder.line1ValueView.setText("");
            }
        }
        holder.line2ValueView.setText(model.payType);
        holder.line3LabelView.setVisibility(View.VISIBLE);
        holder.line3ValueView.setVisibility(View.VISIBLE);

        holder.itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Refunds open the refund detail with the record and contract ids; all other
                // records open the record detail with recordType.
                if (model.type == 3) {
                    ContractRefundDetailActivity.start(activity, model.id, model.contractId);
                } else {
                    RecordDetailActivity.startAction(activity, model.id, recordType);
                }
            }
        });
    }

    @Override
    protected void setupData() {
        swipeLayout.setEnabled(true);
        // This expects arguments to be set. The sort tab bar is built only when
        // contract_display_tab_bar is true.
        if (getArguments().getBoolean("contract_display_tab_bar", false)) {
            initRecyclerView();
        }
    }

    private void initRecyclerView() {
        mContractTabOptionView.setVisibility(View.VISIBLE);
        mContractTabOptionView.setLeftTabTitle(ContractUtils.getTimeLabel(getActivity(), recordType, 3));
        mContractTabOptionView.setMidTabTitle(ContractUtils.getAmountLabel(getActivity(), recordType, 3));
        // The right tab is hidden, and the matching onSearchClick below does nothing.
        mContractTabOptionView.isHideRightTab(true);
        mContractTabOptionView.setOnTabItemListener(new ContractTabOptionView.OnTabItemListener() {
            @Override
            public void onSignDateSort(int type) {
                Map<String, String> params = new HashMap<>();
                // The sort direction is sent as text. Type 1 makes refreshByParams copy this
                // one-key map into filterParams unchanged.
                params.put("payDateSort", String.valueOf(type));
                refreshByParams(1, params);
            }

            @Override
            public void onAmountSort(int type) {
                Map<String, String> params = new HashMap<>();
                params.put("amountSort", String.valueOf(type));
                refreshByParams(1, params);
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
        // fewer items than a full page means there is nothing more to load
        if (items.size() < 50) {
            // A short list means the first page already held everything, so state 2 ends loading
            // without another request.
            swipeLayout.setState(2);
        } else {
            // The current item count becomes the offset for the next request.
            loadPage(items.size());
        }
    }

    @Override
    protected void setupEmptyView() {
        // A recordType of 2 shows the receivable empty text and image; any other value shows the
        // payable ones.
        emptyView.setTitle(getString(recordType == 2
                ? R.string.contract_empty_record : R.string.contract_empty_pay_record));
        emptyView.setImage(recordType == 2
                ? R.drawable.project_empty_rec_record : R.drawable.project_empty_pay_record);
        emptyView.setVisibility(View.GONE);
    }

    public void onEventMainThread(OnContractEvent event) {
        if (event == null) {
            return;
        }

        // Event types 7 to 10 and 12 reload from the first page; other types are ignored.
        if (event.type == 7
                || event.type == 8
                || event.type == 9
                || event.type == 10
                || event.type == 12) {
            loadPage(0);

        }
    }


    @Override
    public void refreshByParams(int type, Map params) {
        // The base implementation runs first. For filter screens, only these four keys are copied
        // here, and signTimeStart and signTimeFinish are renamed to payDateStart and
        // payDateFinish.
        super.refreshByParams(type, params);
        if (params != null) {
            if (type == 1) {
                filterParams.putAll(params);
            } else {
                setFilterParam("status", (String) params.get("status"));
                setFilterParam("payDateStart", (String) params.get("signTimeStart"));
                setFilterParam("payDateFinish", (String) params.get("signTimeFinish"));
                setFilterParam("payPsn", (String) params.get("payPsn"));
            }
        }
        loadPage(0);

    }

    @Override
    protected void loadPage(final int page) {
        // Load type 2 fetches one contract's records; load type 1 fetches records across all
        // contracts.
        int loadType = 2;
        if (TextUtils.isEmpty(contractId)) {
            loadType = 1;
        }

        // The type filter is written on every load, so it is present whatever refreshByParams left
        // in the map.
        setFilterParam("type", String.valueOf(recordType));
        ContractsNetController.getPayRecordList(filterParams, page, contractId, loadType, new IResponseData<List<RecordModel>>() {
            @Override
            public void onSuccess(List<RecordModel> datas) {
                if (datas != null) {
                    if (page == 0) {
                        items.clear();
                        swipeLayout.setState(1);
                    } else {
                        swipeLayout.setState(datas.size() == 0 ? 2 : 1);
                    }
                    items.addAll(datas);
                    adapter.notifyDataSetChanged();

                }
                emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                // This runs after every successful response, including one whose list is null.
                loadContractDetail();
            }

            @Override
            public void onFinish() {
                swipeLayout.setRefreshing(false);
                hideLoading();
                hideSearchBg();
            }

        });
    }

    private void loadContractDetail() {
        // The detail is fetched only for receipt records of a single contract.
        if (recordType != 2 || TextUtils.isEmpty(contractId)) {
            return;
        }
        ContractsNetController.getContract(contractId, new IResponseData<ContractModel>() {
            @Override
            public void onSuccess(ContractModel obj) {
                // In both cases the comment line, bottom bar and refund view end up hidden.
                if (obj != null && obj.payReceive != null) {
                    commentLayoutLine.setVisibility(View.GONE);
                    bottomBar.setVisibility(View.GONE);
                    refundView.setVisibility(View.GONE);
                } else {
                    commentLayoutLine.setVisibility(View.GONE);
                    bottomBar.setVisibility(View.GONE);
                    refundView.setVisibility(View.GONE);
                }
            }
        });
    }


    protected ContractListViewHolder createItemHolder(ViewGroup parent) {
        return createListViewHolder(parent);
    }
}
