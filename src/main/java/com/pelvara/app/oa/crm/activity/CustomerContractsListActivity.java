/*
 * Shows the contracts of the customer passed in the intent, with a selector that switches between
 * a paged CRM contract list in a RecyclerView and a project contract fragment. CRM pages come from
 * ContractApiController, and each successful response replaces the shared permission list that
 * decides whether the create button shows, what the empty view says, and whether creating is
 * allowed. Pull to refresh clears the list and fetches from the start, while load-more appends the
 * next page. Contract create, update and delete events, plus contract plan and receivable record
 * changes, arrive through EventBus and each one triggers a full reload. The EventBus registration
 * made in onCreate is removed in onDestroy.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.ContractListAdapter;
import com.pelvara.app.oa.crm.controller.ContractApiController;
import com.pelvara.app.oa.crm.event.OnContractPlanChangedEvent;
import com.pelvara.app.oa.crm.event.OnCreateEvent;
import com.pelvara.app.oa.crm.event.OnDeleteEvent;
import com.pelvara.app.oa.crm.event.OnReceivableRecordListChangedEvent;
import com.pelvara.app.oa.crm.event.OnUpdateEvent;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemLongClickListener;
import com.pelvara.app.oa.crm.model.ContractModel;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.crm.utils.CrmPageUtils;
import com.pelvara.app.oa.crm.view.CreateContractPopupWindow;
import com.pelvara.app.oa.projects.contract.ContractTypeActivity;
import com.pelvara.app.oa.projects.contract.fragment.ContractListFragment;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.view.CategorySelector;
import com.pelvara.design.widget.guide.UserGuideWindow;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.account.utils.SafeWaterMarkUtils;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.statistic.PelvaraAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as its own refresh, load-more and item click listener, so swipe gestures and list taps
 * all come back into this activity's shared state.
 */
public class CustomerContractsListActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener, RecyclerViewOnItemClickListener, RecyclerViewOnItemLongClickListener, CustomSwipeRefreshView.OnLoadListener {

    private int contractType;//(项目合同列表：1)(crm合同列表:0)
    private FloatingActionButton fab;
    private CustomSwipeRefreshView swipeRefreshView;
    private RecyclerView recyclerView;
    private ContractListAdapter adapter;
    private TextView selectLayout;
    private View emptyView, anchorView;
    /**
     * Holds every page loaded so far; the adapter shows this same list, so changing it and then
     * calling notifyDataSetChanged is how the UI is updated.
     */
    private List<ContractModel> contracts = new ArrayList<>();
    /**
     * Operation codes from the latest successful load, such as CONTRACT_CREATE and
     * CONTRACT_ACCESS; emptied and refilled on every successful response.
     */
    private List<String> permissions = new ArrayList<>();
    private CustomerModel customer;
    private CreateContractPopupWindow createPopupWindow;
    /**
     * True while a load was started by a swipe gesture, so the loading dialog is not shown on top
     * of the swipe indicator; both API callbacks set it back to false.
     */
    private boolean isRefreshing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_contracts_list);
        // Registration happens before the customer check, so an early finish still reaches
        // onDestroy, which unregisters.
        EventBus.getDefault().register(this);
        customer = (CustomerModel) getIntent().getSerializableExtra("customer");
        if(customer == null){
            finish();
            return;
        }
        initViews();
        setupAdapter();
        // contractType is still its default of 0 here, so the first load is the CRM list.
        startRefresh(contractType);
        // Posted so the toolbar has been laid out and getHeight returns its measured height rather
        // than 0.
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                SafeWaterMarkUtils.addWatermark(CustomerContractsListActivity.this, toolbar.getHeight(), 0);
            }
        });
    }

    private void initViews(){
        initToolbar();
        selectLayout = (TextView) findViewById(R.id.tv_text_with_icon);
        anchorView = findViewById(R.id.anchor_for_contract);
        emptyView = findViewById(R.id.empty_view);
        swipeRefreshView = (CustomSwipeRefreshView) findViewById(R.id.swipe_layout);
        recyclerView = (RecyclerView) findViewById(R.id.pull_refresh_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Checks the permission again on click, since the button's visibility is only
                // updated after a load succeeds.
                if (!permissions.contains("CONTRACT_CREATE")) {
                    Toast.makeText(CustomerContractsListActivity.this, R.string.crm_no_permission_create_contract, Toast.LENGTH_SHORT).show();
                    return;
                }
                createContract();
            }
        });
        List<CategorySelector.CategoryItem> list = new ArrayList<>();
        list.add(new CategorySelector.CategoryItem(0, "CRM合同"));
        list.add(new CategorySelector.CategoryItem(1, "项目合同"));
        // Position 0 maps to the CRM list and 1 to the project list; any other position leaves
        // contractType unchanged but still switches the view.
        CategorySelector selector = new CategorySelector(this, selectLayout, list, new CategorySelector.OnTypeChangedListener() {
            @Override
            public void onTypeChanged(int pos, String str) {
                selectLayout.setText(str);
                if (pos == 0) {
                    contractType = 0;
                } else if (pos == 1) {
                    contractType = 1;
                }
                switchContentView();
            }
        });
        selectLayout.setVisibility(View.VISIBLE);
        selectLayout.setText(selector.getSelectedName());
        setupEmptyView();
        // The project fragment is added once at startup and afterwards only shown or hidden, so
        // switching types never recreates it.
        addContractListFragment();
    }

    private void addContractListFragment(){
        ContractListFragment contractListFragment = new ContractListFragment();
        Bundle args = new Bundle();
        // The fragment receives the customer id as a string argument.
        args.putString("customId", String.valueOf(customer.getId()));
        contractListFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.project_content, contractListFragment).commit();
    }

    private void switchContentView(){
        if(contractType == 1){
            //project contract list
            findViewById(R.id.crm_content).setVisibility(View.GONE);
            findViewById(R.id.project_content).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.crm_content).setVisibility(View.VISIBLE);
            findViewById(R.id.project_content).setVisibility(View.GONE);
            // Only the CRM branch refetches; the project branch just reveals the fragment that is
            // already there.
            startRefresh(contractType);
        }
    }

    private void setupEmptyView(){
        ImageView emptyImage = (ImageView) emptyView.findViewById(R.id.empty_image);
        emptyImage.setImageResource(R.drawable.crm_empty_contract);
        TextView emptyTitle = (TextView) emptyView.findViewById(R.id.tv_empty_title);
        emptyTitle.setText("暂无合同");
        TextView emptyHint = (TextView) emptyView.findViewById(R.id.tv_empty_hint);
        emptyHint.setText("暂时没有合同哦~");
    }

    private void setupAdapter(){
        adapter = new ContractListAdapter(this, contracts);
        // The contract adapter is wrapped so the list can carry header and footer views;
        // reloadContracts relies on this wrapper type when it inspects the current adapter.
        recyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        swipeRefreshView.setOnRefreshListener(this);
        swipeRefreshView.setOnLoadListener(this);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
        // create contract popup window
        createPopupWindow = new CreateContractPopupWindow(this, new CreateContractPopupWindow.OnSelectCallback() {
            @Override
            public void onCreateCrmContract() {
                CrmPageUtils.openContractFromCustomer(CustomerContractsListActivity.this, customer);
                App.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissal is delayed 100 ms so the new screen has started opening before
                        // the popup closes.
                        createPopupWindow.dismiss();
                    }
                }, 100L);
            }
            @Override
            public void onCreateProjectContract() {
                ContractTypeActivity.toContractTypeFromCustomer(CustomerContractsListActivity.this, String.valueOf(customer.getId()), customer.getName());
                // Passing 0 and 0 turns off the transition animation for the project contract type
                // screen.
                CustomerContractsListActivity.this.overridePendingTransition(0, 0);
                App.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        createPopupWindow.dismiss();
                    }
                }, 100L);
            }
        });
    }

    /**
     * For type 1 this only turns on the refresh indicator, because the project list is loaded by
     * its own fragment.
     */
    private void startRefresh(int contractType) {
        swipeRefreshView.setState(1);
        swipeRefreshView.setRefreshing(true);
        if(contractType == 0){
            reloadContracts();
        }
    }

    private void reloadContracts() {
        // Puts the contract adapter back if the RecyclerView was given a different inner adapter,
        // so the reload always fills the CRM list.
        if (!(((HeaderAndFooterRecyclerViewAdapter) recyclerView.getAdapter()).getInnerAdapter() instanceof ContractListAdapter)) {
            recyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        }
        // Clearing the list first makes contracts.size() zero, so the following load starts again
        // from the first page.
        contracts.clear();
        adapter.notifyDataSetChanged();
        swipeRefreshView.setState(1);
        loadContracts();
    }

    private void loadContracts() {
        if (!isRefreshing) {
            showLoading();
        }
        // The current list size is passed along with 20, so each call continues from the items
        // already held; after two full pages, for example, the request is made with 40.
        ContractApiController.getCustomerContractFeed(this, customer.getId(), contracts.size(), 20, new ContractApiController.ContractApiCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object object) {
                if (!isRefreshing) {
                    dismissLoading();
                }
                HashMap<String, Object> result = (HashMap<String, Object>) object;
                // The response map carries the permission codes under "operations" and the page of
                // models under "contracts"; a missing key yields null, which the isNotEmpty checks
                // skip.
                ArrayList<String> operations = (ArrayList<String>) result.get("operations");
                ArrayList<ContractModel> contractArray = (ArrayList<ContractModel>) result.get("contracts");
                permissions.clear();
                if (ArrayUtils.isNotEmpty(operations)) {
                    permissions.addAll(operations);
                }
                if (ArrayUtils.isNotEmpty(contractArray)) {
                    contracts.addAll(contractArray);
                    adapter.notifyDataSetChanged();
                    swipeRefreshView.setState(1);
                    // Asked for on every non-empty page; the builder's key is the same each time.
                    showContractGuide();
                } else {
                    // State 2 is set only when an empty page arrives after earlier pages were
                    // loaded; an empty first page leaves the state unchanged and relies on the
                    // empty view instead.
                    if (!contracts.isEmpty()) {
                        swipeRefreshView.setState(2);
                    }
                }
                // The button follows the freshly loaded permissions, so losing CONTRACT_CREATE on
                // the server hides it after the next load.
                fab.setVisibility(permissions.contains("CONTRACT_CREATE") ? View.VISIBLE : View.GONE);
                isRefreshing = false;
                // Runs after permissions are refreshed, because the empty-view text depends on
                // them.
                updateEmptyState();
                swipeRefreshView.setRefreshing(false);
            }

            @Override
            public void onFail(String error) {
                dismissLoading();
                Toast.makeText(CustomerContractsListActivity.this, error, Toast.LENGTH_SHORT).show();
                isRefreshing = false;
                swipeRefreshView.setRefreshing(false);
            }
        });
    }

    private void createContract() {
        showLoading();
        ContractApiController.getContractConfig(this, new ContractApiController.ContractApiCallback() {
            @Override
            public void onSuccess(Object response) {
                dismissLoading();
                // The config response is read as a Boolean: true opens the popup to choose between
                // a CRM and a project contract, and false goes straight to creating a CRM
                // contract.
                boolean hasExtraContractMeta = (Boolean) response;
                if(hasExtraContractMeta){
                    createPopupWindow.showAtLocation((View) CustomerContractsListActivity.this.findViewById(R.id.parent_view), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }else {
                    CrmPageUtils.openContractFromCustomer(CustomerContractsListActivity.this, customer);
                }
            }

            @Override
            public void onFail(String error) {
                dismissLoading();
                // A failed config request still lets the user create, falling back to the CRM
                // contract page.
                CrmPageUtils.openContractFromCustomer(CustomerContractsListActivity.this, customer);
            }
        });
    }

    private void updateEmptyState() {
        // The empty view appears only for the CRM list with no items; the project fragment handles
        // its own empty state.
        if (contractType == 0 && contracts.isEmpty()) {
            TextView emptyTitle = (TextView) emptyView.findViewById(R.id.tv_empty_title);
            TextView emptyHint = (TextView) emptyView.findViewById(R.id.tv_empty_hint);
            emptyView.setVisibility(View.VISIBLE);
            // There are three messages: no access asks the user to contact the owner, access with
            // create points to the add button, and access alone gives a plain notice.
            if (permissions.contains("CONTRACT_ACCESS")) {
                if (permissions.contains("CONTRACT_CREATE")) {
                    emptyTitle.setText("暂无合同");
                    emptyHint.setText("还没有合同,快去右下角添加吧~");
                } else {
                    emptyTitle.setText("暂无合同");
                    emptyHint.setText("暂时没有合同哦~");
                }
            } else {
                emptyTitle.setText("您无权查看和编辑这个客户的合同信息");
                // If the customer or the owner info is missing, the name is left blank so the
                // message still formats.
                emptyHint.setText(String.format("请联系客户的负责人%s授权", (customer != null) && (customer.getOwnerInfo() != null) ? customer.getOwnerInfo().fullname : ""));
            }
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(View v, int pos) {
        // Permission is checked per contract against that model's own operations, not against the
        // list-level permissions.
        if (contracts.get(pos).operations.contains("CONTRACT_ACCESS")) {
            Intent intent = ContractDetailActivity.buildIntent(this);
            // The model is stashed under the detail activity's class before the start, so the
            // detail screen can find it as it opens.
            App.stashObject(ContractDetailActivity.class, contracts.get(pos));
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.crm_no_permission_view_contract, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onItemLongClick(View v, int pos) {
        final ContractModel contract = contracts.get(pos);
        // Deletion is offered only when the contract's own operations include CONTRACT_DELETE.
        if (contracts.get(pos).operations.contains("CONTRACT_DELETE")) {
            PelvaraAgent.trackTimedEvent("M10262");
            new MaterialDialog.Builder(this)
                    .title(contract == null ? "" : contract.name)
                    .items(new CharSequence[]{"确定删除该合同"})
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog materialDialog, View view, int which, CharSequence charSequence) {
                            // The dialog has a single item, so index 0 is the only choice that
                            // confirms deletion.
                            if (which == 0) {
                                deleteContract(contract);
                            }
                        }
                    }).build().show();
        } else {
            Toast.makeText(this, "您没有删除该合同的权限", Toast.LENGTH_SHORT).show();
        }
        // Returning true consumes the long press whether or not the dialog was shown, so no
        // regular click follows it.
        return true;
    }

    private void deleteContract(final ContractModel contract) {
        showLoading();
        ContractApiController.deleteContract(this, contract.id, new ContractApiController.ContractApiCallback() {
            @Override
            public void onSuccess(Object response) {
                // The response is read as an Integer, and only 0 counts as success; any other
                // value shows the failure toast.
                if ((Integer) response == 0) {
                    dismissLoading();
                    Toast.makeText(CustomerContractsListActivity.this, "删除合同成功", Toast.LENGTH_SHORT).show();
                    App.runAfterShortDelay(new Runnable() {
                        @Override
                        public void run() {
                            // This activity is subscribed to this event type, so posting it ends
                            // up in reloadContracts and refreshes the list without the deleted
                            // contract.
                            OnDeleteEvent<ContractModel> event = new OnDeleteEvent<ContractModel>(4);
                            EventBus.getDefault().post(event);
                        }
                    });
                } else {
                    dismissLoading();
                    Toast.makeText(CustomerContractsListActivity.this, "删除合同失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(String error) {
                dismissLoading();
                Toast.makeText(CustomerContractsListActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onLoad() {
        // Marks the load as swipe-driven so loadContracts skips the loading dialog and appends the
        // next page rather than clearing the list.
        isRefreshing = true;
        if (contractType == 0) {
            loadContracts();
        } else if (contractType == 1) {
            // There is nothing to page for project contracts here, so only the swipe view state is
            // reset.
            swipeRefreshView.setState(1);
        }
    }

    @Override
    public void onRefresh() {
        isRefreshing = true;
        // Goes through startRefresh, which for the CRM list clears and reloads from the first
        // page.
        startRefresh(contractType);
    }

    /**
     * In this EventBus, onEvent runs on the thread that posted the event, while the
     * onEventMainThread handlers below run on the main thread.
     */
    public void onEvent(OnUpdateEvent<ContractModel> event) {
        reloadContracts();
    }

    public void onEvent(OnCreateEvent<ContractModel> event) {
        reloadContracts();
    }

    public void onEvent(OnDeleteEvent<ContractModel> event) {
        reloadContracts();
    }

    public void onEventMainThread(OnContractPlanChangedEvent event) {
        reloadContracts();
    }

    public void onEventMainThread(OnReceivableRecordListChangedEvent event) {
        reloadContracts();
    }

    private void showContractGuide() {
        new UserGuideWindow.Builder(this, "guide_for_contract_list")
                .add(anchorView, 1, getString(R.string.guide_for_contract_list))
                .build()
                .show();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super keeps the destroyed activity from receiving any later reload
        // events.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
