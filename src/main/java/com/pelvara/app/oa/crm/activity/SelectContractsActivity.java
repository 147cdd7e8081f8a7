/*
 * Lets the user pick one or several contracts from a paged, searchable list and returns the picks
 * by posting an AssociateEvent on EventBus. A caller starts it through runActivity, which passes
 * preselected contracts through App's object stash and passes options as Intent extras. onCreate
 * reads these, sets up either a fixed title or a category selector, binds the adapter and triggers
 * reloadContracts. reloadContracts clears the list and calls loadContracts, which picks a
 * customer, status or subordinate feed; each callback appends one page, sets the refresh view
 * state and updates the empty view. The contracts and selectedContracts lists are shared with the
 * adapter, which reads them directly.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.event.AssociateEvent;
import com.pelvara.app.oa.associate.model.ContractAssociateType;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.SelectContractAdapter;
import com.pelvara.app.oa.crm.controller.ContractApiController;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.ContractModel;
import com.pelvara.app.oa.crm.model.CrmFilterCondition;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.crm.utils.FilterUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.view.CategorySelector;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.utils.App;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SelectContractsActivity extends RootActivity {

    /**
     * Category ids, used both as the FIX_TYPE extra and as CategorySelector ids; loadContracts
     * sends 1 as the "ALL" status, 2 as "OWNED" and 3 as "JOINT", and sends 4 to the subordinate
     * feed.
     */
    public final static int TYPE_MY_CONTRACT = 1;
    public final static int TYPE_ME_RESPONSE_CONTRACT = 2;
    public final static int TYPE_ME_JOINT_CONTRACT = 3;
    public final static int TYPE_SUB_CONTRACT = 4;
    /**
     * TYPE_ALL has no list of its own: passed as fixType, it makes onCreate show the category
     * selector instead of fixing one list.
     */
    public final static int TYPE_ALL = 5;
    /**
     * Page size. Every load asks for LIMIT items starting at contracts.size(), so after two full
     * pages the next request starts at offset 40.
     */
    public final static int LIMIT = 20;
    /**
     * Extra keys read in onCreate; a missing MODE defaults to MULTIPLY_MODE and a missing FIX_TYPE
     * defaults to TYPE_ALL.
     */
    public final static String MODE = "mode";
    public final static String FIX_TYPE = "fix_type";
    public final static int SINGLE_MODE = 0;
    public final static int MULTIPLY_MODE = 1;
    /**
     * A nonzero customer id limits the list to that customer's feed, fixes the title and hides
     * search; 0 means no customer was given.
     */
    public final static String CUSTOMER_ID = "customer_id";

    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mRefreshView;
    @BindView(R.id.recyclerView_contract_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.empty_view_contract)
    View mEmptyView;
    @BindView(R.id.tv_contract_count)
    TextView mContractCount;
    @BindView(R.id.view_show_selected_contracts)
    View mShowSelectedContracts;

    TextView titleText;

    private SelectContractAdapter adapter;
    /**
     * Starts as TYPE_MY_CONTRACT, so the first load under the category selector uses the "ALL"
     * status.
     */
    private int contractType = TYPE_MY_CONTRACT;
    /**
     * Current search text. Each request captures it and drops its own response if it has changed
     * in the meantime.
     */
    private String keyword = "";
    /**
     * Rows on screen, read directly by the adapter; its size doubles as the paging offset, so it
     * must be cleared before a fresh load.
     */
    private List<ContractModel> contracts = new ArrayList<>();
    private int selectMode;
    private long customerId;
    /**
     * Selections are matched by id, not by object identity; the adapter reads this list and the
     * confirm callback of ShowSelectedContractsActivity replaces its contents.
     */
    private List<ContractModel> selectedContracts = new ArrayList<>();

    /**
     * Passes no extras, so the screen opens with customerId 0, multiple mode and the category
     * selector; the preselection is converted from the associate data.
     */
    public static void runActivity(Context context, ContractAssociateType contract) {
        Intent intent = new Intent(context, SelectContractsActivity.class);
        App.stashObject(SelectContractsActivity.class, ContractModel.convertAssociate2(contract.data));
        context.startActivity(intent);
    }

    public static void runActivity(Context context, List<ContractModel> contracts, long customerId, int mode, int fixType) {
        Intent intent = new Intent(context, SelectContractsActivity.class);
        // The list goes through the stash rather than the Intent; onCreate takes it back under the
        // same class key.
        App.stashObject(SelectContractsActivity.class, contracts);
        intent.putExtra(CUSTOMER_ID, customerId);
        intent.putExtra(MODE, mode);
        intent.putExtra(FIX_TYPE, fixType);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_contracts);
        initToolbar();
        ButterKnife.bind(this);
        // Retrieves whatever runActivity stashed; a null or empty result leaves the selection
        // empty.
        List<ContractModel> contractModels = (List<ContractModel>) App.takeObject(SelectContractsActivity.class);
        Intent intent = getIntent();
        customerId = intent.getLongExtra(CUSTOMER_ID, 0);
        // The search item's visibility depends on customerId, so the menu is rebuilt once
        // customerId has been read.
        invalidateOptionsMenu();
        selectMode = intent.getIntExtra(MODE, MULTIPLY_MODE);
        if (contractModels != null && !contractModels.isEmpty()) {
            selectedContracts.addAll(contractModels);
        }
        mEmptyView.setVisibility(View.GONE);
        // Single mode hides the summary bar of selected contracts.
        if (selectMode == SINGLE_MODE) {
            mShowSelectedContracts.setVisibility(View.GONE);
        } else {
            mShowSelectedContracts.setVisibility(View.VISIBLE);
        }
        invalidateOptionsMenu();
        int fixType = intent.getIntExtra(FIX_TYPE, TYPE_ALL);
        mContractCount.setText("已选择" + selectedContracts.size() + "个合同");
        // In the customer branch contractType is not set, because loadContracts ignores it
        // whenever customerId is nonzero.
        if (customerId != 0) {
            setTitle("选择合同");
        } else {
            if (fixType == TYPE_ALL) {
                titleText = (TextView) findViewById(R.id.tv_text_with_icon);
                titleText.setVisibility(View.VISIBLE);
                titleText.setText("我的合同");
                mContractCount.setText("已选择" + selectedContracts.size() + "个合同");
                List<CategorySelector.CategoryItem> items = new ArrayList<>();
                items.add(new CategorySelector.CategoryItem(TYPE_MY_CONTRACT, "我的合同"));
                items.add(new CategorySelector.CategoryItem(TYPE_ME_RESPONSE_CONTRACT, "我负责的合同"));
                items.add(new CategorySelector.CategoryItem(TYPE_ME_JOINT_CONTRACT, "我联合跟进的合同"));
                items.add(new CategorySelector.CategoryItem(TYPE_SUB_CONTRACT, "我下属的合同"));
                // Choosing a category resets the search text and reloads from offset 0. The
                // selector is not kept in a field; it works through titleText.
                new CategorySelector(this, titleText, items, new CategorySelector.OnTypeChangedListener() {
                    @Override
                    public void onTypeChanged(int typeId, String typeName) {
                        titleText.setText(typeName);
                        contractType = typeId;
                        keyword = "";
                        reloadContracts();
                    }
                });
            } else {
                // A fixType outside 1 to 4 leaves the default title, and loadContracts then
                // matches no branch and loads nothing.
                contractType = fixType;
                switch (contractType) {
                    case TYPE_MY_CONTRACT:
                        setTitle("我的合同");
                        break;
                    case TYPE_ME_RESPONSE_CONTRACT:
                        setTitle("我负责的合同");
                        break;
                    case TYPE_ME_JOINT_CONTRACT:
                        setTitle("我联合跟进的合同");
                        break;
                    case TYPE_SUB_CONTRACT:
                        setTitle("我下属的合同");
                        break;
                }
            }
        }

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SelectContractAdapter(this, contracts, selectedContracts);
        adapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ContractModel model = contracts.get(position);
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_contract_select);
                // True means a contract with this id was already selected, so the tap toggles it
                // off. Otherwise the contract is added, and in single mode the earlier pick is
                // dropped first. Example: selected ids {5, 7}, tap 7 gives {5}; in single mode
                // with {5}, tap 9 gives {9}.
                boolean replaced = replaceSelected(model);
                if (replaced) {
                    checkBox.setChecked(false);
                    removeSelected(model);
                } else {
                    checkBox.setChecked(true);
                    if (selectMode == SINGLE_MODE) {
                        selectedContracts.clear();
                    }
                    selectedContracts.add(model);
                }
                // Refreshes every row, because in single mode a different row may have just lost
                // its check.
                adapter.notifyDataSetChanged();
                mContractCount.setText("已选择" + selectedContracts.size() + "个合同");
            }
        });
        // The header/footer wrapper goes to the RecyclerView, while click positions index
        // contracts through the inner adapter.
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        // The load listener appends the next page without clearing; the refresh listener below
        // clears first and starts at offset 0.
        mRefreshView.setOnLoadListener(new CustomSwipeRefreshView.OnLoadListener() {
            @Override
            public void onLoad() {
                loadContracts();
            }
        });
        mRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadContracts();
            }
        });
        mShowSelectedContracts.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Passes the current selection. On confirm the selection is replaced by the
                // returned items, and a null or empty result clears it.
                ShowSelectedContractsActivity.runActivity(SelectContractsActivity.this, selectedContracts, true, new ShowSelectedContractsActivity.OnConfirmCallback() {
                    @Override
                    public void onConfirm(List<ContractModel> selectedItems) {
                        selectedContracts.clear();
                        if (ArrayUtils.isNotEmpty(selectedItems)) {
                            selectedContracts.addAll(selectedItems);
                        }
                        adapter.notifyDataSetChanged();
                        mContractCount.setText("已选择" + selectedContracts.size() + "个合同");
                    }
                });
            }
        });
        // The loading indicator shown here is dismissed by the load callbacks.
        showLoading();
        reloadContracts();

    }

    // Replaces a selected contract with the same id; returns whether it was already selected
    private boolean replaceSelected(ContractModel model) {
        // Only the first entry with a matching id is replaced, and the scan stops there.
        int size = selectedContracts.size();
        for (int i = 0; i < size; i++) {
            if (selectedContracts.get(i).id == model.id) {
                selectedContracts.set(i, model);
                return true;
            }
        }
        return false;

    }

    /**
     * Removes the first entry with the same id. The loop breaks right after the list changes, so
     * the iterator is never advanced over a modified list.
     */
    private void removeSelected(ContractModel model) {
        Iterator<ContractModel> iterator = selectedContracts.iterator();
        while (iterator.hasNext()) {
            ContractModel contractModel = iterator.next();
            if (contractModel.id == model.id) {
                selectedContracts.remove(contractModel);
                break;
            }
        }
    }

    /**
     * Clearing the list resets the paging offset to 0. State 1 and the spinner are set before the
     * request goes out.
     */
    private void reloadContracts() {
        contracts.clear();
        mRefreshView.setState(1);
        mRefreshView.setRefreshing(true);
        loadContracts();
    }

    /**
     * A customer id takes precedence over the chosen category.
     */
    private void loadContracts() {
        if (customerId != 0) {
            loadCustomerContracts();
            return;
        }
        if (contractType == TYPE_MY_CONTRACT) {
            loadAllContracts();
        } else if (contractType == TYPE_ME_RESPONSE_CONTRACT) {
            loadOwnedContracts();
        } else if (contractType == TYPE_ME_JOINT_CONTRACT) {
            loadJointContracts();
        } else if (contractType == TYPE_SUB_CONTRACT) {
            loadSubContracts();
        }

    }

    private void loadCustomerContracts() {
        // Captured so the callback can tell whether the search text changed while the request was
        // in flight.
        final String currentKeyword = keyword;
        ContractApiController.getCustomerContractFeed(this, customerId, contracts.size(), LIMIT, new ContractApiController.ContractApiCallback() {
            @Override
            public void onSuccess(Object result) {
                HashMap<String, Object> contractExtra = (HashMap<String, Object>) result;
                ArrayList<ContractModel> customerContracts = (ArrayList<ContractModel>) contractExtra.get("contracts");
                // Drop results of a search that has since changed
                if (!TextUtils.equals(currentKeyword, keyword)) {
                    return;
                }
                // A non-empty page is appended and sets state 1. An empty page with rows already
                // loaded sets state 2. An empty first page changes no state, and updateEmptyView
                // then shows the empty view.
                if (ArrayUtils.isNotEmpty(customerContracts)) {
                    contracts.addAll(customerContracts);
                    mRefreshView.setState(1);
                }
                if (!ArrayUtils.isNotEmpty(customerContracts) && !contracts.isEmpty()) {
                    mRefreshView.setState(2);
                }
                // Here loading is dismissed only after the keyword check, so a dropped response
                // leaves the indicator to the newer request.
                dismissLoading();
                mRefreshView.setRefreshing(false);
                updateEmptyView();
            }

            @Override
            public void onFail(String msg) {
                Toast.makeText(SelectContractsActivity.this, msg, Toast.LENGTH_SHORT).show();
                mRefreshView.setRefreshing(false);
                // A failure keeps the rows already loaded and returns to state 1.
                mRefreshView.setState(1);
                dismissLoading();
            }
        });
    }

    /**
     * The "my contracts" category asks the server for the "ALL" status.
     */
    private void loadAllContracts() {
        loadContractsByStatus("ALL");
    }

    private void loadOwnedContracts() {
        loadContractsByStatus("OWNED");
    }

    private void loadJointContracts() {
        loadContractsByStatus("JOINT");
    }

    private void loadContractsByStatus(String type) {
        final String currentKeyword = keyword;
        // The search text travels to the server as the item field of the default filter condition.
        CrmFilterCondition condition = FilterUtils.defaultCondition();
        condition.item = currentKeyword;
        ContractApiController.listMyContracts(this, type, contracts.size(), LIMIT, condition, new ContractApiController.ContractApiCallback() {
            @Override
            public void onSuccess(Object result) {
                // Loading is dismissed before the keyword check, so even a stale response hides
                // the indicator.
                dismissLoading();
                if (!TextUtils.equals(currentKeyword, keyword)) {
                    return;
                }
                List<ContractModel> allContracts = (List<ContractModel>) result;
                if (ArrayUtils.isNotEmpty(allContracts)) {
                    contracts.addAll(allContracts);
                    mRefreshView.setState(1);
                }
                if (!ArrayUtils.isNotEmpty(allContracts) && !contracts.isEmpty()) {
                    mRefreshView.setState(2);
                }
                mRefreshView.setRefreshing(false);
                updateEmptyView();
            }

            @Override
            public void onFail(String msg) {
                // A failure keeps the loaded rows and leaves the refresh view state unchanged.
                App.showToast(msg);
                mRefreshView.setRefreshing(false);
                dismissLoading();
            }
        });
    }

    /**
     * Uses the same paging and keyword filter as the status lists, but a separate controller call
     * that takes no status.
     */
    private void loadSubContracts() {
        final String currentKeyword = keyword;
        CrmFilterCondition condition = FilterUtils.defaultCondition();
        condition.item = currentKeyword;
        ContractApiController.listSubContracts(this, contracts.size(), LIMIT, condition, new ContractApiController.ContractApiCallback() {
            @Override
            public void onSuccess(Object result) {
                dismissLoading();
                if (!TextUtils.equals(currentKeyword, keyword)) {
                    return;
                }
                List<ContractModel> allContracts = (List<ContractModel>) result;
                if (ArrayUtils.isNotEmpty(allContracts)) {
                    contracts.addAll(allContracts);
                    mRefreshView.setState(1);
                }
                if (!ArrayUtils.isNotEmpty(allContracts) && !contracts.isEmpty()) {
                    mRefreshView.setState(2);
                }
                mRefreshView.setRefreshing(false);
                updateEmptyView();
            }

            @Override
            public void onFail(String msg) {
                App.showToast(msg);
                mRefreshView.setRefreshing(false);
                dismissLoading();
            }
        });
    }

    /**
     * An empty list shows the empty view, with image and title chosen by whether a search is
     * active; a non-empty list hides it.
     */
    private void updateEmptyView() {
        if (contracts.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
            ImageView emptyImage = (ImageView) mEmptyView.findViewById(R.id.empty_image);
            TextView emptyTitle = (TextView) mEmptyView.findViewById(R.id.tv_empty_title);
            if (TextUtils.isEmpty(keyword)) {
                emptyImage.setImageResource(R.drawable.crm_empty_contract);
                emptyTitle.setText("暂无合同");
            } else {
                emptyImage.setImageResource(R.drawable.crm_empty_search);
                emptyTitle.setText("没有相关搜索结果");
            }
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crm_associate_menu, menu);
        MenuItem item = menu.findItem(R.id.search);
        item.setTitle("搜索合同");
        // Search is offered only without a customer id, because the customer feed request does not
        // send the keyword.
        item.setVisible(customerId == 0);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Unchanged text is ignored. New text becomes the keyword and reloads from offset
                // 0; returning false leaves the SearchView's default handling in place.
                if (TextUtils.equals(keyword, String.valueOf(newText))) {
                    return false;
                }
                keyword = String.valueOf(newText);
                reloadContracts();
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Converts the selection to associate data, posts it on the default EventBus and closes
        // the screen; every item also goes on to the superclass handler.
        if (item.getItemId() == R.id.ok) {
            ContractAssociateType associateType = new ContractAssociateType();
            associateType.setDataList(ContractModel.convertAssociate(selectedContracts));
            AssociateEvent event = new AssociateEvent(associateType);
            EventBus.getDefault().post(event);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
