/*
 * Lists contract terms (ContractSpec rows) and supports both browsing and picking one. onAttach
 * copies the fragment arguments into fields. setupData then picks one data source: a list stored
 * in App under a key, the ContractModel of a hosting ContractDetailActivity, or a network load
 * with optional date filters. loadPage requests one page through ContractsNetController. Page 0
 * replaces the items; later pages append, using the current item count as the offset. An
 * OnContractEvent whose label matches entranceType and whose type is 11 swaps in a new contract
 * and its terms. In mode 2, a row click records the selection, posts the spec on EventBus and
 * closes the activity.
 */
package com.pelvara.app.oa.projects.contract.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.ContractDetailActivity;
import com.pelvara.app.oa.projects.contract.ContractTermsDetailActivity;
import com.pelvara.app.oa.projects.contract.model.ContractModel;
import com.pelvara.app.oa.projects.contract.model.ContractSpec;
import com.pelvara.app.oa.projects.contract.net.ContractsNetController;
import com.pelvara.app.oa.projects.contract.net.IResponseData;
import com.pelvara.app.oa.projects.contract.utils.ContractUtils;
import com.pelvara.app.oa.projects.contract.utils.OnContractEvent;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.App;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

public class ContractTermsListFragment extends ContractBaseListFragment {

    /**
     * Comes from the "type" argument, defaulting to 2. It picks the empty-view texts and row
     * labels and is sent as the "type" filter on every request. A matching event replaces it with
     * contractModel.type.
     */
    private int termsType;

    /**
     * The initial 1 holds only when there are no arguments. With arguments but no mode key,
     * Bundle.getInt returns 0.
     */
    private int mode = 1;
    /**
     * Id of the checked row in mode 2; a row click replaces it before the activity closes.
     */
    private String selectedId;

    /**
     * Non-null when the list belongs to one contract. It supplies the contract id for requests,
     * hides the contract-name line and feeds the click handler.
     */
    private ContractModel contractModel;

    /**
     * Only a non-empty value adds the three date filters in setupData. A missing start or finish
     * long reads as 0 and is sent as "0".
     */
    private String dueDateAreaType;
    private long executeDateStart;
    private long executeDateFinish;
    /**
     * Compared with OnContractEvent.label. onAttach falls back to this same value when the
     * argument is absent.
     */
    private String entranceType = "ContrantPlanList";

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, Object item) {
        // The adapter holds only ContractSpec items, so the cast matches every row this fragment
        // binds.
        ContractSpec spec = (ContractSpec) item;
        bindSpecHolder((ContractBaseListFragment.ContractListViewHolder)holder,spec);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return createListHolder(parent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        if (bundle != null){
            termsType = bundle.getInt("type",2);
            mode = bundle.getInt("CONTRACT_TERMS_MODE_KEY");
            selectedId = bundle.getString("CONTRACT_TERMS_SELECTED_ID");
            dueDateAreaType = bundle.getString("dueDateAreaType");
            executeDateStart = bundle.getLong("executeDateStart");
            executeDateFinish = bundle.getLong("executeDateFinish");
            entranceType = bundle.getString("type_entrance", "ContrantPlanList");
        }
    }

    @Override
    protected void setupData() {
        // A list stored under this key takes priority over the host activity's contract and over a
        // network load.
        List<ContractSpec> contractSpecs  = (List<ContractSpec>)App.takeObject("CONTRACT_TERMS_MODEL_LIST");
        if (contractSpecs != null){
            setItems(contractSpecs);
        } else if (activity instanceof ContractDetailActivity){
            contractModel = ((ContractDetailActivity)activity).getContractModel();
            if (contractModel != null){
                setItems(contractModel.spec);
            }else{
                // The host has no contract yet, so a first page is requested with an empty
                // contract id. A later matching event can still fill the list.
                swipeLayout.setEnabled(true);
                swipeLayout.setRefreshing(true);
                loadPage(0);
            }

        } else{
            if(!TextUtils.isEmpty(dueDateAreaType)){
                setFilterParam("dueDateAreaType", String.valueOf(dueDateAreaType));
                setFilterParam("executeDateStart", String.valueOf(executeDateStart));
                setFilterParam("executeDateFinish", String.valueOf(executeDateFinish));
            }
            // Enabling the swipe layout and showing the spinner before loadPage lets onFinish
            // clear the spinner when the request completes.
            swipeLayout.setEnabled(true);
            swipeLayout.setRefreshing(true);
            loadPage(0);
        }
    }

    @Override
    public void onRefresh() {
        // Offset 0 makes onSuccess clear the old items before adding the new ones.
        loadPage(0);
    }

    @Override
    public void onLoad() {
        if (items.size() < 50){
            // fewer than a full page: nothing more to load
            swipeLayout.setState(2);
            return;
        }
        // The item count is the next offset: with 100 rows loaded, loadPage(100) asks for the rows
        // after those.
        loadPage(items.size());
    }

    @Override
    protected void setupEmptyView() {
        // termsType 2 selects the plan texts and image; any other value selects the pay-plan ones.
        // The view stays hidden until a load finishes with no items.
        emptyView.setTitle(getString(termsType == 2 ? R.string.contract_empty_plan : R.string.contract_empty_pay_plan));
        emptyView.setImage(termsType == 2 ? R.drawable.project_empty_rec_plan : R.drawable.project_empty_pay_plan);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    protected boolean autoLoad() {
        // Returning false leaves the first load to setupData, which may not need the network at
        // all.
        return false;
    }

    protected void bindSpecHolder(ContractBaseListFragment.ContractListViewHolder vh, final ContractSpec spec){
        // A null spec leaves the holder's views unchanged.
        if (spec == null) return;

        // In mode 2 the checkbox only displays state; all its input is disabled so the row click
        // handles selection. TextUtils.equals treats two nulls as equal.
        if (mode == 2){
            vh.checkBoxView.setVisibility(View.VISIBLE);
            vh.checkBoxView.setEnabled(false);
            vh.checkBoxView.setClickable(false);
            vh.checkBoxView.setLongClickable(false);
            vh.checkBoxView.setFocusable(false);
            vh.checkBoxView.setFocusableInTouchMode(false);
            vh.checkBoxView.setChecked(TextUtils.equals(selectedId, spec.id));
        } else{
            vh.checkBoxView.setVisibility(View.GONE);
        }

        vh.numberView.setText(getString(R.string.contract_period,spec.order));
        vh.numberView.setVisibility(View.VISIBLE);
        vh.titleView.setText(spec.getDateStr(activity,termsType));
        vh.line1ValueView.setText(ContractUtils.formatPercent(spec.amount));
        vh.line1LabelView.setText(ContractUtils.getAmountName(activity,termsType));
        vh.line2LabelView.setText(ContractUtils.getWayLabel(activity,termsType,3));
        vh.line2ValueView.setText(spec.payType);

        // Without a contract, rows may come from many contracts. The period number is hidden and a
        // contract-name line is shown instead.
        if (contractModel == null){
            vh.numberView.setVisibility(View.GONE);
            vh.line3LabelView.setText(getString(R.string.contract_to11));
            vh.line3ValueView.setText(spec.getContractNameAndPro());
            vh.line3LabelView.setVisibility(View.VISIBLE);
            vh.line3ValueView.setVisibility(View.VISIBLE);
        }

        ContractUtils.setRateText(activity.getResources(),vh.completeDegreeView,spec.amount,spec.received,spec.executeDate);

        // Only the exact string "0" counts as nothing left to receive; a null value keeps the rate
        // view.
        if (TextUtils.equals(spec.receivables, "0")){
            vh.completeDegreeView.setVisibility(View.GONE);
            vh.completedView.setVisibility(View.VISIBLE);
        } else{
            vh.completeDegreeView.setVisibility(View.VISIBLE);
            vh.completedView.setVisibility(View.GONE);
        }

        vh.itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Posting the spec and finishing hands the choice back through EventBus.
                // notifyDataSetChanged moves the check mark before the screen closes.
                if (mode == 2){
                    selectedId = spec.id;
                    adapter.notifyDataSetChanged();
                    EventBus.getDefault().post(OnContractEvent.ofSpec(spec));
                    finishActivity();
                } else {
                    // isAdmin is true only with a contract whose status is not 4, whose type is
                    // set, and whose type admin is the current user. The contract id and name are
                    // copied onto the spec so the detail screen receives them. Without a contract,
                    // permission 0 is passed.
                    boolean isAdmin = false;
                    int pmsn = 0;
                    if (contractModel != null){
                        spec.contractId = contractModel.id;
                        spec.contractName = contractModel.name;
                        isAdmin = contractModel.status != 4 && contractModel.contractType != null
                                && Account.getInstance().isCurrentUserId(contractModel.contractType.getTypeAdmin());
                    }
                    ContractTermsDetailActivity.startAction(activity,spec,termsType,contractModel != null ? contractModel.permission : pmsn,isAdmin);
                }
            }
        });
    }

    protected ContractBaseListFragment.ContractListViewHolder createListHolder(ViewGroup parent){
        return createListViewHolder(parent);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(OnContractEvent event) {
        if (event == null){
            return;
        }
        // Events are handled only when the label equals entranceType, the type is 11 and a model
        // is present; a null model leaves the list as it is.
        if (entranceType.equals(event.label)) {
            if (event.type == 11) {
                if (event.model != null) {
                    this.contractModel = event.model;
                    this.termsType = contractModel.type;
                    setItems(contractModel.spec);
                }
            }
        }
    }

    @Override
    public void refreshByParams(int type, Map params) {
        super.refreshByParams(type, params);
        if (params != null) {
            if (type == 1) {
                filterParams.putAll(params);
            }else{
                setFilterParam("status",(String) params.get("status"));
                setFilterParam("executeDateStart",(String) params.get("signTimeStart"));
                setFilterParam("executeDateFinish",(String) params.get("signTimeFinish"));
                if(!TextUtils.equals((CharSequence) params.get("type"), "0"))
                    setFilterParam("payTypeId",(String) params.get("type"));
            }
        }
        loadPage(0);
    }

    @Override
    protected void loadPage(final int page) {
        // Set on each request, so a "type" key merged by refreshByParams is overwritten by
        // termsType.
        setFilterParam("type", String.valueOf(termsType));
        ContractsNetController.getContractSpecList(filterParams, contractModel != null ? contractModel.id : "", page, new IResponseData<List<ContractSpec>>() {
            @Override
            public void onSuccess(List<ContractSpec> result) {
                if (result != null) {

                    // A first page replaces the list. A later page sets swipe state 2 only when it
                    // comes back empty.
                    if (page == 0){
                        items.clear();
                        swipeLayout.setState(1);
                    } else{
                        swipeLayout.setState(result.size() == 0 ? 2 : 1);
                    }
                    items.addAll(result);
                    adapter.notifyDataSetChanged();

                }
                // This runs even for a null result, so an empty list after any successful response
                // shows the empty view.
                emptyView.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFinish() {
                swipeLayout.setRefreshing(false);
                hideSearchBg();
                hideLoading();
            }
        });

    }
}
