/*
 * Shows a paged list of contracts chosen by a ContractRequestFilterModel. Each loadPage writes
 * offset, limit and viewType into that model, requests the page through ContractsNetController
 * and, in parallel, posts the same model to a total endpoint whose result is sent on EventBus
 * rather than shown here. When a projectId argument is present, a bottom bar shows the receivable
 * and payable amounts fetched once in setupData. Filter changes, pull-to-refresh and some contract
 * events reload from offset 0, while scroll loading appends starting at the current item count.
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
import com.pelvara.app.oa.projects.contract.model.ContractRequestFilterModel;
import com.pelvara.app.oa.projects.contract.model.ContractStat;
import com.pelvara.app.oa.projects.contract.model.ContractTotal;
import com.pelvara.app.oa.projects.contract.net.ContractsNetController;
import com.pelvara.app.oa.projects.contract.net.IResponseData;
import com.pelvara.app.oa.projects.contract.utils.ContractConstant;
import com.pelvara.app.oa.projects.contract.utils.ContractUtils;
import com.pelvara.app.oa.projects.contract.utils.OnContractEvent;
import com.pelvara.app.oa.projects.event.OnContractTotalEvent;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 全部合同的Fragment
 */

public class ContractListCustomFragment extends ContractBaseListFragment {
  @Override
  protected void bindItem(RecyclerView.ViewHolder holder, Object data) {
    // Every item in this list must be a ContractModel, or the cast fails.
    bindContract((ContractListViewHolder) holder, (ContractModel) data);
  }

  @Override
  protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
    return newViewHolder(parent);
  }

  @Override
  protected void setupData() {
    swipeLayout.setEnabled(true);

    // Only fetches the project statistics for the bottom bar; the list itself is loaded elsewhere
    // through loadPage.
    initRecyclerView();
  }

  @Override
  public void onRefresh() {
    loadPage(0);
  }

  @Override
  public void onLoad() {
    // A first page shorter than 50 means there are no more rows, so state 2 is set and nothing is
    // requested.
    if (items.size() < 50) {
      swipeLayout.setState(2);
      return;
    }

    loadPage(items.size());
  }

  @Override
  public void refreshByFilter(int action, ContractRequestFilterModel filterModel) {
    // The search background is hidden at once, and again in onFinish once the request ends.
    hideSearchBg();
    // A null filterModel keeps the previous one; the reload still happens.
    if (filterModel != null) {
      this.filterModel = filterModel;
    }

    loadPage(0);
  }

  private void initRecyclerView() {
    // Without arguments or a projectId, no statistics are requested and the bottom bar is never
    // made visible here.
    if (getArguments() == null) {
      return;
    }
    final String projectId = getArguments().getString("projectId");
    if (TextUtils.isEmpty(projectId)) {
      return;
    }

    ContractsNetController.getProjectStat(projectId, new IResponseData<ContractStat>() {
      @Override
      public void onSuccess(ContractStat stat) {
        // The bar and its divider are made visible only after a non-null stat arrives.
        if (stat != null) {
          bottomBar.setVisibility(View.VISIBLE);
          commentLayoutLine.setVisibility(View.VISIBLE);

          reAmount.setText(String.valueOf(stat.toReceive));
          pyAmount.setText(String.valueOf(stat.toPay));
        }
      }
    });
  }

  @Override
  protected void setupEmptyView() {
    emptyView.setTitle(getString(R.string.contract_empty_content));
    emptyView.setImage(R.drawable.project_empty_contract);

    emptyView.setVisibility(View.GONE);
  }

  public void onEventMainThread(OnContractEvent event) {
    if (event == null) {
      return;
    }

    // Event types 1 to 5 and 20 reload from offset 0; every other type is ignored.
    boolean refresh = event.type == 2
        || event.type == 5
        || event.type == 3
        || event.type == 4
        || event.type == 1
        || event.type == 20;
    if (refresh) {
      loadPage(0);
    }
  }

  @Override
  protected void loadPage(final int pageIndex) {
    // Must run before both requests below, since both send the same filterModel object.
    fillRequestParams(pageIndex);
    ContractsNetController.filterContracts(filterModel, pageIndex, new IResponseData<List<ContractModel>>() {
      @Override
      public void onSuccess(List<ContractModel> contracts) {
        if (contracts != null) {
          // Offset 0 replaces the list; a later page appends, and an empty later page sets state
          // 2.
          if (pageIndex == 0) {
            items.clear();
            swipeLayout.setState(1);
          } else {
            swipeLayout.setState(contracts.size() == 0 ? 2 : 1);
          }
          items.addAll(contracts);
          adapter.notifyDataSetChanged();
        }

        emptyView.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
      }

      @Override
      public void onFinish() {
        swipeLayout.setRefreshing(false);
        hideSearchBg();
        hideLoading();
      }
    });

    // The total uses the same filterModel as the list, offset and limit included, and is posted on the
    // bus instead of shown here. The tag ties the request to this fragment.
    PelvaraRestClient.postRequest("api/project/contract/search/total")
        .setTag(this)
        .setJsonBody(Convert.toJson(filterModel))
        .enqueue(new WbgResponseCallback<WbgResponse<ContractTotal>>() {
            @Override
            public void onSuccess(final WbgResponse<ContractTotal> response) {
                // Only a successful response posts an event, carrying response.data unchanged.
                EventBus.getDefault().post(new OnContractTotalEvent(response.data));
            }
        });
  }

  /**
   * Creates the filterModel on first use. offset is the item count, not a page number, e.g. the second
   * request sends offset "50" with limit "50".
   */
  private void fillRequestParams(int pageIndex) {
    if (filterModel == null) {
      filterModel = new ContractRequestFilterModel();
    }

    filterModel.offset = String.valueOf(pageIndex);
    filterModel.limit = String.valueOf(50);
    // viewType defaults to "1" when ContractConstant.count is 0 and to "2" otherwise; for example,
    // a count of 3 gives "2".
    filterModel.viewType = String.valueOf(ContractConstant.count == 0 ? 1 : 2);

    if (getArguments() != null) {
      Bundle bundle = getArguments();
      String projectId = bundle.getString("projectId");
      String customId = bundle.getString("customId");

      String viewType = bundle.getString("viewType");
      // A non-empty viewType argument overrides that default in both filterParams and the model
      // sent with the request.
      if (!TextUtils.isEmpty(viewType)) {
        setFilterParam("viewType", viewType);
        filterModel.viewType = viewType;
      }
    }
  }

  /**
   * Rows are recycled, so each view's visibility is reset here and then at most one status marker
   * is switched back on.
   */
  protected void bindContract(ContractListViewHolder holder, final ContractModel contractModel) {
    holder.titleView.setText(contractModel.name);

    // Type 1 shows the payment label unselected; every other type shows the receive label
    // selected.
    if (contractModel.type == 1) {
      holder.typeView.setSelected(false);
      holder.typeView.setText(getString(R.string.contract_payment_title));
    } else {
      holder.typeView.setSelected(true);
      holder.typeView.setText(getString(R.string.contract_receive_title));
    }
    holder.typeView.setVisibility(View.VISIBLE);


    holder.line3LabelView.setVisibility(View.VISIBLE);
    holder.line3ValueView.setVisibility(View.VISIBLE);

    holder.line1LabelView.setText(getString(R.string.contract_amount));
    holder.line2LabelView.setText(getString(R.string.contract_signing_time));
    holder.line3LabelView.setText(getString(R.string.approval_status_title));

    holder.line1ValueView.setText(ContractUtils.formatPercent(contractModel.amount));
    holder.line2ValueView.setText(ContractUtils.formatDate(contractModel.signDate));

    String statusText = ContractUtils.getStatusText(contractModel.status);
    holder.line3ValueView.setText(statusText);
    holder.line3ValueView.setTextColor(getResources().getColor(ContractUtils.getStatusColor(contractModel.status)));

    holder.completeDegreeView.setVisibility(View.GONE);
    holder.countView.setVisibility(View.GONE);
    holder.completedView.setVisibility(View.GONE);
    holder.obsoletedView.setVisibility(View.GONE);
    // Status 3 shows the completion rate and possibly the delay note, status 4 shows the completed
    // marker and hides the approval status line, status 6 shows the obsoleted marker, and any
    // other status shows none of these.
    if (contractModel.status == 3) {
      holder.completeDegreeView.setVisibility(View.VISIBLE);
      // The completion rate needs a non-empty amount other than the exact string "0" and a
      // non-null payReceive; otherwise the view is shown empty, not with a recycled row's rate.
      holder.completeDegreeView.setText("");
      if (!TextUtils.isEmpty(contractModel.amount) && !TextUtils.equals(contractModel.amount, "0")) {
        if (contractModel.payReceive != null) {
          ContractUtils.setRateText(getResources(), holder.completeDegreeView, contractModel.amount, contractModel.payReceive.received, contractModel.dueDate);
        }
      }

      // The delay note, in red text at 12sp, is shown only when ContractUtils.isAfterMonth is true
      // for the current time and the due date.
      if (ContractUtils.isAfterMonth(System.currentTimeMillis(), contractModel.dueDate)) {
        holder.countView.setVisibility(View.VISIBLE);
        holder.countView.setTextColor(getResources().getColor(R.color.color_FF5757));
        holder.countView.setText(getString(R.string.contract_delay));
        holder.countView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
      } else {
        holder.countView.setVisibility(View.GONE);
      }
    } else if (contractModel.status == 4) {
      holder.completedView.setVisibility(View.VISIBLE);

      holder.line3LabelView.setVisibility(View.GONE);
      holder.line3ValueView.setVisibility(View.GONE);
    } else if (contractModel.status == 6) {
      holder.obsoletedView.setVisibility(View.VISIBLE);
    }

    holder.itemView.setOnClickListener(new OnSingleClickListener() {
      @Override
      public void onSingleClick(View v) {
        // The contract kind passed to the detail screen is derived from the status, together with
        // the contract's id and type.
        ContractDetailActivity.startAction(activity, contractModel.id, contractModel.type, ContractUtils.getContractKind(contractModel.status));
      }
    });
  }

  /**
   * Uses the shared list row holder from the base class, so rows expose the title, type and three
   * label/value lines bound above.
   */
  protected ContractListViewHolder newViewHolder(ViewGroup parent) {
    return createListViewHolder(parent);
  }
}
