/*
 * Shows a paged, filterable list of contracts. When the fragment is opened for a project, it also
 * shows a bottom bar with that project's amounts to receive and to pay. Every reload goes through
 * loadPage, which first merges the fragment arguments into the shared filterParams map and then
 * asks ContractsNetController for the list; a response for offset 0 replaces items, and any other
 * response appends to them. Filters arrive through refreshByParams, which rebuilds filterParams
 * before reloading, and contract events reaching onEventMainThread trigger the same first-page
 * reload. bindContractItem turns each ContractModel into a row whose badges depend on the contract
 * status.
 */
package com.pelvara.app.oa.projects.contract.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.ContractDetailActivity;
import com.pelvara.app.oa.projects.contract.model.ContractModel;
import com.pelvara.app.oa.projects.contract.model.ContractStat;
import com.pelvara.app.oa.projects.contract.net.ContractsNetController;
import com.pelvara.app.oa.projects.contract.net.IResponseData;
import com.pelvara.app.oa.projects.contract.utils.ContractUtils;
import com.pelvara.app.oa.projects.contract.utils.OnContractEvent;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.List;
import java.util.Map;

public class ContractListFragment extends ContractBaseListFragment {

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, Object obj) {
        bindContractItem((ContractListViewHolder) holder, (ContractModel) obj);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return createItemHolder(parent);
    }

    @Override
    protected void setupData() {
        swipeLayout.setEnabled(true);
        initRecyclerView();

    }

    @Override
    public void onRefresh() {
        // The loadPage argument is an item offset, not a page number, because onLoad passes
        // items.size(). Passing 0 restarts from the top and replaces the whole list.
        loadPage(0);
    }

    @Override
    public void onLoad() {
        // fewer items than a full page means there is nothing more to load
        if (items.size() < 50) {
            // State 2 is the value loadPage sets when a later page comes back empty, so here it
            // ends loading early. For example, 37 items after the first load means no further
            // request is made.
            swipeLayout.setState(2);
        } else {
            // Passes the current count as the offset, so 50 items asks for records from 50 onward.
            // A list of exactly 100 items fetches once more and reaches state 2 from the empty
            // result.
            loadPage(items.size());
        }
    }

    @Override
    public void refreshByParams(int type, Map params) {
        showLoading();
        // Clearing drops every earlier filter, including any argument-based ones; applyArguments
        // puts those back at the start of the next loadPage.
        filterParams.clear();
        if (params != null) {
            // Type 1 copies the map unchanged. Any other type copies only the seven keys below, so
            // other entries in params are ignored.
            if (type == 1) {
                filterParams.putAll(params);
            } else {
                setFilterParam("type", (String) params.get("type"));
                setFilterParam("status", (String) params.get("status"));
                setFilterParam("signTimeStart", (String) params.get("signTimeStart"));
                setFilterParam("signTimeFinish", (String) params.get("signTimeFinish"));
                setFilterParam("name", (String) params.get("name"));
                setFilterParam("projectId", (String) params.get("projectId"));
                setFilterParam("subs", (String) params.get("subs"));
            }
        }
        loadPage(0);
    }

    private void initRecyclerView() {
        if (getArguments() != null) {
            String projectId = getArguments().getString("projectId");
            // Without a projectId argument no stats are requested and the bottom bar is left as it
            // is.
            if (TextUtils.isEmpty(projectId)) {
                return;
            }
            ContractsNetController.getProjectStat(projectId, new IResponseData<ContractStat>() {
                @Override
                public void onSuccess(ContractStat stat) {
                    if (stat != null) {
                        bottomBar.setVisibility(View.VISIBLE);
                        commentLayoutLine.setVisibility(View.VISIBLE);
                        // toReceive and toPay are converted with String.valueOf first, because
                        // formatPrice takes text.
                        reAmount.setText(StringUtils.formatPrice(String.valueOf(stat.toReceive)));
                        pyAmount.setText(StringUtils.formatPrice(String.valueOf(stat.toPay)));
                    }
                }
            });
        }
    }

    public void onEventMainThread(OnContractEvent event) {
        if (event == null) {
            return;
        }
        // Event types 1 to 5 and 20 reload from the first page; any other type is ignored.
        if (event.type == 2
                || event.type == 5
                || event.type == 3
                || event.type == 4
                || event.type == 1
                || event.type == 20) {
            loadPage(0);
        }
    }

    @Override
    protected void loadPage(final int page) {
        // Arguments are re-applied on every load because refreshByParams may have cleared
        // filterParams since the last one.
        applyArguments();
        ContractsNetController.getContractList(filterParams, page, new IResponseData<List<ContractModel>>() {
            @Override
            public void onSuccess(List<ContractModel> datas) {
                if (datas != null) {
                    if (page == 0) {
                        // Items are cleared only when the response arrives, so the old rows stay
                        // on screen while the first page loads. State 1 allows loading more again.
                        items.clear();
                        swipeLayout.setState(1);
                    } else {
                        // A later page that returns nothing sets state 2, the same end state
                        // onLoad uses for a short list.
                        swipeLayout.setState(datas.size() == 0 ? 2 : 1);
                    }
                    items.addAll(datas);
                    adapter.notifyDataSetChanged();
                }
                // This runs even when datas is null; in that case items are left as they were, and
                // the empty view shows only if there were none.
                emptyView.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFinish() {
                // Stops the pull spinner and hides the search background and loading indicator
                // that refreshByParams showed via showLoading.
                swipeLayout.setRefreshing(false);
                hideSearchBg();
                hideLoading();
            }
        });
    }

    private void applyArguments() {
        if (getArguments() == null) {
            return;
        }
        Bundle args = getArguments();
        String projectId = args.getString("projectId");
        String customerId = args.getString("customId");
        String viewType = args.getString("viewType");
        // The argument projectId is used only when no filter has set one, so a project picked in
        // the filter takes precedence. customerId and viewType overwrite their keys on every load.
        if (!filterParams.containsKey("projectId") && !TextUtils.isEmpty(projectId)) {
            setFilterParam("projectId", projectId);
        }
        if (!TextUtils.isEmpty(customerId)) {
            setFilterParam("customerId", customerId);
        }
        if (!TextUtils.isEmpty(viewType)) {
            setFilterParam("viewType", viewType);
        }
    }

    protected void bindContractItem(ContractListViewHolder holder, final ContractModel model) {
        holder.titleView.setText(model.name);
        // Type 1 is tagged as a payment contract with typeView unselected. Every other type is
        // tagged as a receivable with typeView selected, so the selected state drives the tag's
        // styling.
        if (model.type == 1) {
            holder.typeView.setSelected(false);
            holder.typeView.setText(getString(R.string.contract_payment_title));
        } else {
            holder.typeView.setSelected(true);
            holder.typeView.setText(getString(R.string.contract_receive_title));
        }
        // These views are made visible again because the status 4 branch hides them and holders
        // are reused across rows.
        holder.typeView.setVisibility(View.VISIBLE);
        holder.line3LabelView.setVisibility(View.VISIBLE);
        holder.line3ValueView.setVisibility(View.VISIBLE);

        holder.line1LabelView.setText(getString(R.string.contract_amount));
        holder.line2LabelView.setText(getString(R.string.contract_signing_time));
        holder.line3LabelView.setText(getString(R.string.approval_status_title));

        holder.line1ValueView.setText(ContractUtils.formatAmount(com.pelvara.lib.sdk.utils.StringUtils.toDouble(model.amount)));
        holder.line2ValueView.setText(ContractUtils.formatDate(model.signDate));
        String label = ContractUtils.getStatusText(model.status);
        holder.line3ValueView.setText(label);
        holder.line3ValueView.setTextColor(getResources().getColor(ContractUtils.getStatusColor(model.status)));

        // All four badges start hidden so that only the branch for the current status shows one.
        // Statuses other than 3, 4 and 6 show no badge.
        holder.completeDegreeView.setVisibility(View.GONE);
        holder.countView.setVisibility(View.GONE);
        holder.completedView.setVisibility(View.GONE);
        holder.obsoletedView.setVisibility(View.GONE);
        // Status 3 rows show the completion rate. They also show a delay marker when
        // ContractUtils.isAfterMonth is true for the current time and the due date.
        if (model.status == 3) {
            holder.completeDegreeView.setVisibility(View.VISIBLE);
            // A recycled row may still hold another contract's rate, so the text is cleared first.
            // Only an empty amount or the exact string "0" skips the rate. "0.00" still reaches
            // setRateText.
            holder.completeDegreeView.setText("");
            if (!TextUtils.isEmpty(model.amount) && !TextUtils.equals(model.amount, "0")) {
                if (model.payReceive != null) {
                    ContractUtils.setRateText(getResources(), holder.completeDegreeView, model.amount,
                            model.payReceive.received, model.dueDate);
                }
            }
            //超期
            boolean isDelay = ContractUtils.isAfterMonth(System.currentTimeMillis(), model.dueDate);
            if (isDelay) {
                holder.countView.setVisibility(View.VISIBLE);
                holder.countView.setTextColor(getResources().getColor(R.color.color_FF5757));
                holder.countView.setText(getString(R.string.contract_delay));
                holder.countView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
            } else {
                holder.countView.setVisibility(View.GONE);
            }
        } else if (model.status == 4) {
            holder.completedView.setVisibility(View.VISIBLE);
            holder.line3LabelView.setVisibility(View.GONE);
            holder.line3ValueView.setVisibility(View.GONE);
        } else if (model.status == 6) {
            holder.obsoletedView.setVisibility(View.VISIBLE);
        }

        holder.itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The detail screen receives a kind derived from the status, along with the
                // contract id and type.
                ContractDetailActivity.startAction(activity, model.id, model.type, ContractUtils.getContractKind(model.status));
            }
        });
    }

    @Override
    protected void setupEmptyView() {
        emptyView.setTitle(getString(R.string.contract_empty_content));
        emptyView.setImage(R.drawable.project_empty_contract);
        // Starts hidden; loadPage shows it when a response leaves items empty.
        emptyView.setVisibility(View.GONE);
    }


    protected ContractListViewHolder createItemHolder(ViewGroup parent) {
        return createListViewHolder(parent);
    }
}
