/*
 * Shows a paged list of customers for the user to pick, in single or multiple mode, and posts the
 * picked set on the EventBus as an AssociateEvent. Callers start it through runActivity, which
 * puts the mode, a bitmask of customer categories and an optional location in the intent, and
 * stashes the preselected list in App. onCreate reads these back, builds the category selector
 * from the bitmask and loads the first page. Each fresh load goes through reloadCustomers, which
 * clears the shared list and bumps loadGeneration so that results from older requests are dropped.
 * Paging appends results, using the current list size as the offset.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.event.AssociateEvent;
import com.pelvara.app.oa.associate.model.CustomerAssociateType;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.SelectCustomerAdapter;
import com.pelvara.app.oa.crm.controller.CustomerApiController;
import com.pelvara.app.oa.crm.event.OnCreateEvent;
import com.pelvara.app.oa.crm.model.CrmFilterCondition;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.crm.utils.CrmPageUtils;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.view.CategorySelector;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.SimplePrefences;
import com.pelvara.lib.sdk.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SelectCustomerActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {
    /**
     * Intent extra keys written by runActivity and read back in onCreate.
     */
    public static final String SELECT_MODE = "customer_select_mode";
    public static final String CUSTOMER_TYPE = "customer_type";
    public static final String NEED_CONTACTS = "need_contacts";
    public static final String POIDATA = "poidata";

    /**
     * Values for selectMode, which is passed as-is to SelectCustomerAdapter.
     */
    public static final int MULTIPLY_SELECT_CUSTOMER = 1001;
    public static final int SINGLE_SELECT_CUSTOMER = 1002;

    /**
     * Bit flags that customerType combines. For example, 15 = 1|2|4|8 offers all four categories,
     * and 6 = 2|4 offers the responsible and joint categories only.
     */
    public static final int CUSTOMER_NONE = 0;
    public static final int CUSTOMER_MY = 1;
    public static final int CUSTOMER_ME_RESPONSIBLE = 2;
    public static final int CUSTOMER_MY_JOINT = 4;
    public static final int CUSTOMER_MY_SUB = 8;

    /**
     * Page size for every list request; the offset is the number of customers already loaded.
     */
    public static final int LIMIT = 20;

    @BindView(R.id.fab)
    FloatingActionButton fab;

    @BindView(R.id.tv_text_with_icon)
    TextView mTitle;
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwipeRefreshView;
    @BindView(R.id.pull_refresh_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    View mEmptyView;

    @BindView(R.id.layout_selection)
    View mLayoutSelection;
    @BindView(R.id.tv_select_count)
    TextView mTvMultiSelectCount;

    /**
     * Same value as SINGLE_SELECT_CUSTOMER; onCreate overwrites it from the intent.
     */
    private int selectMode = 1002;

    /**
     * customerType is the bitmask from the caller; selectedType is the one category currently
     * listed.
     */
    private int customerType;
    private int selectedType;
    private SelectCustomerAdapter adapter;
    /**
     * Both lists are handed to the adapter in initView, so they are cleared and refilled in place
     * and never reassigned.
     */
    private List<CustomerModel> customers = new ArrayList<>();
    private List<CustomerModel> selectedCustomers = new ArrayList<>();

    /**
     * Current search text, where empty means no filter. onCustomersLoaded compares it to the
     * keyword a request was made with.
     */
    private String keyword = "";
    private PoiData poiData;
    /**
     * Set in onCreate. When true, loads use the nearby-customer calls and the adapter shows
     * distances.
     */
    private boolean hasLocation;
    private boolean needContacts;
    /**
     * Incremented by each reloadCustomers. Each request captures it, and its result is applied
     * only if the value is unchanged. For example, a page requested at generation 3 is ignored if
     * a category switch has moved it to 4.
     */
    private int loadGeneration;

    /**
     * The preselected list goes through App.stashObject, keyed by this class rather than the
     * intent, and onCreate takes it back with App.takeObject.
     */
    public static void runActivity(Context context, int selectMode, int customerType, List<CustomerModel> selectedCustomers, @Nullable PoiData poiData) {
        Intent intent = new Intent(context, SelectCustomerActivity.class);
        intent.putExtra(SELECT_MODE, selectMode);
        intent.putExtra(CUSTOMER_TYPE, customerType);
        intent.putExtra(POIDATA, poiData);

        App.stashObject(SelectCustomerActivity.class, selectedCustomers);

        context.startActivity(intent);
    }

    /**
     * Association entry point: always multiple select, with all four category bits (15). Whether
     * contacts must be filled before confirming comes from the association type.
     */
    public static void runActivity(Context context, CustomerAssociateType type) {
        Intent intent = new Intent(context, SelectCustomerActivity.class);
        intent.putExtra(SELECT_MODE, MULTIPLY_SELECT_CUSTOMER);
        intent.putExtra(CUSTOMER_TYPE, 15);
        intent.putExtra(NEED_CONTACTS, type.isNeedContact());
        intent.putExtra(POIDATA, type.poiData);

        App.stashObject(SelectCustomerActivity.class, CustomerModel.convertAssociate2(type.data));

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_customer);
        ButterKnife.bind(this);

        EventBus.getDefault().register(this);

        Intent intent = getIntent();
        selectMode = intent.getIntExtra(SELECT_MODE, SINGLE_SELECT_CUSTOMER);
        customerType = intent.getIntExtra(CUSTOMER_TYPE, 0);
        poiData = (PoiData) intent.getSerializableExtra(POIDATA);
        needContacts = intent.getBooleanExtra(NEED_CONTACTS, false);
        // A location at exactly 0,0 counts as no location, so it falls back to the plain category
        // lists.
        hasLocation = poiData != null && (poiData.latitude != 0 || poiData.longitude != 0);

        // Unchecked cast of whatever runActivity stashed. A null or empty result leaves the
        // selection empty.
        List<CustomerModel> oldSelected = (List<CustomerModel>) App.takeObject(SelectCustomerActivity.class);
        if (oldSelected != null && oldSelected.size() > 0)
            selectedCustomers.addAll(oldSelected);

        initView();
        reloadCustomers();
    }

    /**
     * With one category or none, the selector and selection bar are hidden and selectedType takes
     * customerType directly. Otherwise the title becomes a category dropdown and the bar shows the
     * selected count.
     */
    public void initView() {
        initToolbar();

        // buildCategoryItems also sets selectedType to the first offered category as a side
        // effect.
        List<CategorySelector.CategoryItem> items = buildCategoryItems();

        if (items.size() <= 1) {
            setTitle("选择客户");

            mLayoutSelection.setVisibility(View.GONE);
            // For example, customerType 2 gives selectedType 2, while customerType 0 gives 0,
            // which fetchCustomersByType sends to its final branch.
            selectedType = customerType;
        } else {
            mTitle.setVisibility(View.VISIBLE);

            mLayoutSelection.setVisibility(View.VISIBLE);
            mLayoutSelection.setOnClickListener(clickListener);
            mTvMultiSelectCount.setText("已选择" + selectedCustomers.size() + "个客户");

            CategorySelector selector = new CategorySelector(this, mTitle, items, new CategorySelector.OnTypeChangedListener() {
                @Override
                public void onTypeChanged(int type, String title) {
                    // Picking the category already shown does nothing. A real switch clears the
                    // keyword and reloads from offset 0.
                    if (selectedType == type) return;

                    selectedType = type;
                    keyword = "";

                    mTitle.setText(title);
                    reloadCustomers();
                }
            });
            mTitle.setText(selector.getSelectedName());
        }

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter shares selectedCustomers and calls onSelected after a change, so the count
        // text is rebuilt from the list size.
        adapter = new SelectCustomerAdapter(customers, this, selectedCustomers, selectMode, new SelectCustomerAdapter.OnSelectCallback() {
            @Override
            public void onSelected() {
                mTvMultiSelectCount.setText("已选择" + selectedCustomers.size() + "个客户");
            }
        });
        adapter.setShowDistance(hasLocation);
        // The adapter is wrapped for header/footer support, while notifyDataSetChanged calls
        // elsewhere go to the inner adapter.
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));

        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);

        // Lift the floating button above the selection bar when that bar is shown
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
        // The bottom margin is 60dp when the selection bar is visible and 16dp otherwise, so the
        // bar does not cover the button.
        layoutParams.setMargins(0, 0, Utils.dpToPx(16.0F), Utils.dpToPx(mLayoutSelection.getVisibility() == View.VISIBLE ? 60.0F : 16.0F));
        fab.setLayoutParams(layoutParams);
        fab.setOnClickListener(clickListener);

        // The button is hidden when the stored "fabVisible" preference holds the string
        // "fabVisible".
        if ((SimplePrefences.getPreference("fabVisible")).equals("fabVisible")) {
            fab.setVisibility(View.GONE);
        }
    }

    @NonNull
    private List<CategorySelector.CategoryItem> buildCategoryItems() {
        List<CategorySelector.CategoryItem> items = new ArrayList<>();

        if ((customerType & CUSTOMER_MY) == CUSTOMER_MY) {
            items.add(new CategorySelector.CategoryItem(CUSTOMER_MY, "我的客户"));
            selectedType = CUSTOMER_MY;
        }

        if ((customerType & CUSTOMER_ME_RESPONSIBLE) == CUSTOMER_ME_RESPONSIBLE) {
            items.add(new CategorySelector.CategoryItem(CUSTOMER_ME_RESPONSIBLE, "我负责的客户"));
            if (selectedType == CUSTOMER_NONE) {
                selectedType = CUSTOMER_ME_RESPONSIBLE;
            }
        }

        if ((customerType & CUSTOMER_MY_JOINT) == CUSTOMER_MY_JOINT) {
            items.add(new CategorySelector.CategoryItem(CUSTOMER_MY_JOINT, "我联合跟进的客户"));
            if (selectedType == CUSTOMER_NONE) {
                selectedType = CUSTOMER_MY_JOINT;
            }
        }

        if ((customerType & CUSTOMER_MY_SUB) == CUSTOMER_MY_SUB) {
            items.add(new CategorySelector.CategoryItem(CUSTOMER_MY_SUB, "我下属的客户"));
            if (selectedType == CUSTOMER_NONE) {
                selectedType = CUSTOMER_MY_SUB;
            }
        }

        return items;
    }

    /**
     * Clearing the list first makes the next fetch use offset 0. The generation bump invalidates
     * any page still in flight.
     */
    private void reloadCustomers() {
        customers.clear();
        adapter.notifyDataSetChanged();
        loadGeneration++;

        // State 1 is also set after a non-empty page, and state 2 after an empty page that follows
        // loaded data.
        mSwipeRefreshView.setState(1);
        mSwipeRefreshView.showLoading();
        fetchCustomers(keyword);
    }

    /**
     * Location decides the API family; selectedType then picks the call within it.
     */
    private void fetchCustomers(final String keyword) {
        if (hasLocation) {
            fetchPoiCustomers(keyword);
        } else {
            fetchCustomersByType(keyword);
        }
    }

    /**
     * Results are ordered by updatedAt, newest first, and filtered by keyword. The offset is
     * customers.size(), so onLoad fetches the next page: with 40 loaded, it asks for 20 starting
     * at 40.
     */
    private void fetchCustomersByType(final String keyword) {
        CrmFilterCondition filter = new CrmFilterCondition();
        filter.orderField = "updatedAt";
        filter.orderDirection = "DESC";
        filter.item = keyword;
        // Captured before the call so the callback can tell whether a reload happened meanwhile.
        final int generation = loadGeneration;

        // The final else branch handles CUSTOMER_MY_SUB and any other selectedType, including 0.
        if (selectedType == CUSTOMER_MY) {
            CustomerApiController.listAllCustomers(this, filter, customers.size(), LIMIT, new CustomerApiController.CustomerApiCallback() {
                @Override
                public void onSuccess(Object... params) {
                    // This local list shadows the field; here the list arrives in params[0].
                    List<CustomerModel> customers = (List<CustomerModel>) params[0];
                    if (generation == loadGeneration) onCustomersLoaded(keyword, customers);
                }

                // Errors are not generation-checked. They toast and stop the spinner, and keep
                // whatever is already listed.
                @Override
                public void onError(String error) {
                    App.showToast(error);
                    mSwipeRefreshView.setRefreshing(false);
                }
            });
        } else if (selectedType == CUSTOMER_ME_RESPONSIBLE) {
            CustomerApiController.listOwnedCustomers(this, filter, customers.size(), LIMIT, new CustomerApiController.CustomerApiCallback() {
                @Override
                public void onSuccess(Object... params) {
                    List<CustomerModel> customers = (List<CustomerModel>) params[0];
                    if (generation == loadGeneration) onCustomersLoaded(keyword, customers);
                }

                @Override
                public void onError(String error) {
                    App.showToast(error);
                    mSwipeRefreshView.setRefreshing(false);
                }
            });
        } else if (selectedType == CUSTOMER_MY_JOINT) {
            CustomerApiController.listJointCustomers(this, filter, customers.size(), LIMIT, new CustomerApiController.CustomerApiCallback() {
                @Override
                public void onSuccess(Object... params) {
                    List<CustomerModel> customers = (List<CustomerModel>) params[0];
                    if (generation == loadGeneration) onCustomersLoaded(keyword, customers);
                }

                @Override
                public void onError(String error) {
                    App.showToast(error);
                    mSwipeRefreshView.setRefreshing(false);
                }
            });
        } else {
            CustomerApiController.listSubordinateCustomers(this, filter, customers.size(), LIMIT, new CustomerApiController.CustomerApiCallback() {
                @Override
                public void onSuccess(Object... params) {
                    List<CustomerModel> customers = (List<CustomerModel>) params[0];
                    if (generation == loadGeneration) onCustomersLoaded(keyword, customers);
                }

                @Override
                public void onError(String error) {
                    App.showToast(error);
                    mSwipeRefreshView.setRefreshing(false);
                }
            });
        }
    }

    /**
     * Subordinates use their own nearby call. The other categories map to a relationship string:
     * MY to ALL, ME_RESPONSIBLE to OWNED, MY_JOINT to JOINT, and any other value to an empty
     * string.
     */
    private void fetchPoiCustomers(final String keyword) {
        final int generation = loadGeneration;
        if (selectedType == CUSTOMER_MY_SUB) {
            CustomerApiController.getNearbySubordinateCustomers(this, poiData, 0.0, keyword, customers.size(), LIMIT, new CustomerApiController.CustomerApiCallback() {
                @Override
                public void onSuccess(Object... params) {
                    // The nearby calls return the list in params[1], not params[0].
                    List<CustomerModel> customers = (List<CustomerModel>) params[1];
                    if (generation == loadGeneration) onCustomersLoaded(keyword, customers);
                }

                @Override
                public void onError(String error) {
                    App.showToast(error);
                    mSwipeRefreshView.setRefreshing(false);
                }
            });
        } else {
            String relationship = "";
            if (selectedType == CUSTOMER_MY) {
                relationship = "ALL";
            } else if (selectedType == CUSTOMER_ME_RESPONSIBLE) {
                relationship = "OWNED";
            } else if (selectedType == CUSTOMER_MY_JOINT) {
                relationship = "JOINT";
            }
            CustomerApiController.getNearbyCustomers(this, poiData, 0.0, keyword, relationship, customers.size(), LIMIT, new CustomerApiController.CustomerApiCallback() {
                @Override
                public void onSuccess(Object... params) {
                    List<CustomerModel> customers = (List<CustomerModel>) params[1];
                    if (generation == loadGeneration) onCustomersLoaded(keyword, customers);
                }

                @Override
                public void onError(String error) {
                    App.showToast(error);
                    mSwipeRefreshView.setRefreshing(false);
                }
            });
        }
    }

    /**
     * Drops results whose keyword no longer matches, on top of the caller's generation check. A
     * non-empty page is appended. An empty page after existing data sets state 2. An empty first
     * page leaves only the empty view.
     */
    private void onCustomersLoaded(String keyword, List<CustomerModel> list) {
        // Ignore results that belong to an outdated search keyword
        if (!TextUtils.equals(SelectCustomerActivity.this.keyword, keyword)) return;

        if (!list.isEmpty()) {
            customers.addAll(list);
            adapter.notifyDataSetChanged();

            mSwipeRefreshView.setState(1);
        }
        if (list.isEmpty() && !customers.isEmpty()) {
            mSwipeRefreshView.setState(2);
        }
        updateEmptyView();

        mSwipeRefreshView.setRefreshing(false);
    }

    /**
     * Reached only when needContacts is true. With a non-empty selection, the selected customers
     * are first sent to fillCustomerAddressAndContacts, and the event is posted only on success;
     * on error the message is toasted and the screen closes without posting. An empty selection
     * posts straight away.
     */
    private void confirmSelection() {
        if (needContacts && ArrayUtils.isNotEmpty(selectedCustomers)) {
            showLoading();
            CustomerApiController.fillCustomerAddressAndContacts(this, selectedCustomers, new CustomerApiController.CustomerApiCallback() {
                @Override
                public void onSuccess(Object... params) {
                    postAssociateEvent();
                    finish();
                }

                @Override
                public void onError(String error) {
                    Toast.makeText(SelectCustomerActivity.this, error, Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        } else {
            postAssociateEvent();
            finish();
        }
    }

    /**
     * An empty list shows either the no-customers image and text or the no-search-results image
     * and text, depending on whether a keyword is set.
     */
    private void updateEmptyView() {
        if (customers.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);

            ImageView ivEmpty = (ImageView) mEmptyView.findViewById(R.id.empty_image);
            TextView tvEmptyTitle = (TextView) mEmptyView.findViewById(R.id.tv_empty_title);

            if (TextUtils.isEmpty(keyword)) {
                ivEmpty.setImageResource(R.drawable.crm_empty_customer);
                tvEmptyTitle.setText("暂无客户");
            } else {
                ivEmpty.setImageResource(R.drawable.crm_empty_search);
                tvEmptyTitle.setText("没有相关搜索结果");
            }
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * A field initializer, so it exists before onCreate passes it to views. The selection bar
     * opens the review screen, and its confirmed list replaces the selection, then the check marks
     * and count are refreshed.
     */
    private View.OnClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.fab:
                    CrmPageUtils.openCustomer(SelectCustomerActivity.this);
                    break;
                case R.id.layout_selection:
                    ShowSelectedCustomersActivity.runActivity(SelectCustomerActivity.this, selectedCustomers, true, new ShowSelectedCustomersActivity.OnConfirmCallback() {
                        @Override
                        public void onConfirm(List<CustomerModel> models) {
                            selectedCustomers.clear();
                            if (!models.isEmpty()) {
                                selectedCustomers.addAll(models);
                            }

                            adapter.notifyDataSetChanged();
                            mTvMultiSelectCount.setText("已选择" + selectedCustomers.size() + "个客户");
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Searching runs on every text change rather than on submit. Each change resets paging through
     * reloadCustomers.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crm_associate_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        searchItem.setTitle("搜索客户");

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Text equal to the current keyword is ignored, which avoids a redundant reload.
                if (TextUtils.equals(keyword, String.valueOf(newText))) return false;

                keyword = String.valueOf(newText);
                reloadCustomers();
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.ok:
                if (needContacts) {
                    confirmSelection();
                } else {
                    postAssociateEvent();
                    finish();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the event from the current selectedCustomers, so every selection change made here or
     * on the review screen is included.
     */
    private void postAssociateEvent() {
        CustomerAssociateType customerAssociateType = new CustomerAssociateType();
        customerAssociateType.setDataList(CustomerModel.convertAssociate(selectedCustomers));

        AssociateEvent event = new AssociateEvent(customerAssociateType);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onLoad() {
        fetchCustomers(keyword);
    }

    @Override
    public void onRefresh() {
        reloadCustomers();
    }

    /**
     * Reloads after an OnCreateEvent of type 1, but only while the MY or ME_RESPONSIBLE category
     * is shown.
     */
    public void onEvent(OnCreateEvent<CustomerModel> event) {
        if (event.type == 1 && (selectedType == CUSTOMER_MY || selectedType == CUSTOMER_ME_RESPONSIBLE)) {
            reloadCustomers();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
