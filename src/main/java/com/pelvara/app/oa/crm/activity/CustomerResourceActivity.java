/*
 * Lists customers from the shared pool page by page, lets the user pick a pool category and a sort
 * order, and claims a customer for the current user. Startup runs in a fixed chain: onCreate calls
 * checkTourcStatus, whose callback settles the default sort and calls loadCategories, which
 * rebuilds the category selector and calls loadCustomers only when at least one category exists.
 * Every reload goes through reloadCustomers, which empties the customers list and resets the
 * offset to 0, while onLoad and OnPreLoadCustomerEvent append the next page from offset
 * customers.size(). The customers list is passed to the adapter and to
 * CustomerRepository.setCustomers, and the code only ever clears and refills it, never reassigns
 * it. EventBus delivers refresh and paging requests to the onEvent methods between registration in
 * onCreate and unregistration in onDestroy.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.core.views.crm.DropDownPopWindow;
import com.pelvara.app.oa.crm.adapter.CustomerResourceListAdapter;
import com.pelvara.app.oa.crm.controller.OpenSeaApiController;
import com.pelvara.app.oa.crm.controller.TourcApiController;
import com.pelvara.app.oa.crm.data.CustomerRepository;
import com.pelvara.app.oa.crm.event.OnGetCustomerFromOpenseaEvent;
import com.pelvara.app.oa.crm.event.OnMyCustomerChangedEvent;
import com.pelvara.app.oa.crm.event.OnPreLoadCustomerEvent;
import com.pelvara.app.oa.crm.event.OnRefreshOpenSeaCustomerListEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.CustomerResourceModel;
import com.pelvara.app.oa.crm.model.GetCustomerResourceType;
import com.pelvara.design.view.CategorySelector;
import com.pelvara.design.widget.iconview.IconCompoundText;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.account.utils.SafeWaterMarkUtils;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 客户池
 */
public class CustomerResourceActivity extends RootActivity implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, CustomSwipeRefreshView.OnLoadListener{

    /**
     * Direction codes kept in sortDirection and sent through resourceQuery.setOrderDirection;
     * toggleSortDirection flips between exactly these two.
     */
    public static final int SORT_ASC = 1;
    public static final int SORT_DES = 2;

    /**
     * Order-type codes shared by the query (setOrderType) and the adapter (setMode); star sorting
     * uses 5, and no code 4 is used here.
     */
    public static final int CREATE_TIME_SORT = 1;
    public static final int UPDATE_TIME_SORT = 2;
    public static final int CUSTOMER_NAME_SORT = 3;
    public static final int STAR_SORT = 5;

    private IconCompoundText updateTimeSortButton;
    private IconCompoundText nameSortButton;
    private IconCompoundText createTimeSortButton;
    private IconCompoundText openseaStarSortButton;
    private TextView mTvTitle;
    private CustomSwipeRefreshView swipeLayout;
    private RecyclerView recyclerView;
    private View emptyView;

    private DropDownPopWindow dropDownPopWindow;
    private CustomerResourceListAdapter resourceListAdapter;

    /**
     * Entries for the category selector; updateCategories rebuilds it with the "all" entry (id -1)
     * always first.
     */
    private List<CategorySelector.CategoryItem> items = new ArrayList<>();
    /**
     * Rows shown by the list; onLoad uses its size as the next paging offset, so it must hold only
     * rows of the current query.
     */
    private List<CustomerModel> customers = new ArrayList<>();
    /**
     * Permission codes from the latest successful loadCustomers, replaced each time; a row tap
     * opens details only if "CUSTOMER_ACCESS" is here.
     */
    private List<String> permissions = new ArrayList<>();

    private int sortType = UPDATE_TIME_SORT;
    private int sortDirection = SORT_DES;

    /**
     * One mutable query reused by every load; the sort handlers, filterByCategory and the paging
     * methods edit it in place before calling loadCustomers. It starts as update-time, descending,
     * because field initializers run in order and sortType and sortDirection are already set.
     */
    private GetCustomerResourceType resourceQuery = new GetCustomerResourceType(
            -1L, sortType, sortDirection, 0, 20, "");

    /**
     * True while the swipe widget shows its own pull or load-more progress, so loadCustomers skips
     * the loading dialog; both load callbacks reset it.
     */
    private boolean isRefreshing = false;

    /**
     * Raw screen Y of the last ACTION_MOVE and the last ACTION_DOWN, compared in
     * dispatchTouchEvent.
     */
    private float moveRawY = 0f;
    private float downRawY = 0f;

    /**
     * Cleared by claimCustomer so rows can't be opened while a claim is pending; set back by a
     * failed claim or by any finished loadCustomers.
     */
    private boolean itemClickEnabled = true;

    /**
     * Shows the empty view with the pool texts and drops all rows; used when a load returns
     * nothing while no rows are shown, or when no category exists.
     */
    private void clearCustomers(){
        initEmptyView();
        emptyView.setVisibility(View.VISIBLE);
        customers.clear();
        resourceListAdapter.notifyDataSetChanged();
    }

    private void hideEmptyView(){
        emptyView.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_resource);
        initToolbar();
        initViews();
        // Registered before any request starts so the events posted by the claim flow reach the
        // onEvent methods; onDestroy undoes this.
        EventBus.getDefault().register(this);

        updateTimeSortButton.setOnClickListener(this);
        nameSortButton.setOnClickListener(this);
        createTimeSortButton.setOnClickListener(this);
        openseaStarSortButton.setOnClickListener(this);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadListener(this);

        // The adapter gets the initial sort type so it renders for update-time sorting until
        // setMode changes it.
        resourceListAdapter = new CustomerResourceListAdapter(this, customers, sortType);
        resourceListAdapter.setCallback(new CustomerResourceListAdapter.Callback() {
            @Override
            public void onGetCustomer(final CustomerModel model) {
                claimCustomer(model);
            }
        });
        resourceListAdapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (permissions.contains("CUSTOMER_ACCESS") && itemClickEnabled) {
                    // The position indexes the same customers list that loadCustomers hands to
                    // CustomerRepository.
                    Intent intent = CustomerDetailListActivity.buildIntent(CustomerResourceActivity.this, position, 1);
                    startActivity(intent);
                }
            }
        });

        HeaderAndFooterRecyclerViewAdapter headerAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(resourceListAdapter);
        recyclerView.setAdapter(headerAndFooterRecyclerViewAdapter);

        // Starts the startup chain; the first customer request is sent only after this call and
        // then loadCategories have returned.
        checkTourcStatus();

        // Posted so the toolbar has been laid out and getHeight returns its measured height when
        // passed to addWatermark.
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                SafeWaterMarkUtils.addWatermark(CustomerResourceActivity.this, toolbar.getHeight(), 0);
            }
        });
    }

    /**
     * Must run before onCreate attaches listeners, since it assigns the buttons, swipe layout and
     * list those calls use.
     */
    private void initViews(){
        dropDownPopWindow = new DropDownPopWindow(this);
        View contentView = getLayoutInflater().inflate(R.layout.pop_window_resource_order, null);
        dropDownPopWindow.setContentView(contentView);

        // The sort buttons live in the popup's layout
        updateTimeSortButton = (IconCompoundText) contentView.findViewById(R.id.updateTime_sort_btn);
        nameSortButton = (IconCompoundText) contentView.findViewById(R.id.name_sort_btn);
        createTimeSortButton = (IconCompoundText) contentView.findViewById(R.id.createTime_sort_btn);
        openseaStarSortButton = (IconCompoundText) contentView.findViewById(R.id.opensea_star_sort_btn);
        mTvTitle = (TextView) findViewById(R.id.tv_text_with_icon);
        mTvTitle.setText("公海");
        mTvTitle.setVisibility(View.VISIBLE);

        // Seeds the selector with only the "all" entry; with an empty list setupCategorySelector
        // sends no request, so nothing loads before the adapter exists.
        updateCategories(new ArrayList<CustomerResourceModel>());

        swipeLayout = (CustomSwipeRefreshView) findViewById(R.id.swipe_layout);
        recyclerView = (RecyclerView) findViewById(R.id.pull_refresh_list);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);

        emptyView = findViewById(R.id.empty_view);
        initEmptyView();
    }

    /**
     * Only the target class is set; the screen needs no extras because it loads everything itself.
     */
    public static Intent buildIntent(Context context) {
        Intent intent = new Intent(context, CustomerResourceActivity.class);
        return intent;
    }

    private void claimCustomer(final CustomerModel model){
        // Clicks stay disabled from here until the claim fails or a loadCustomers call finishes,
        // whether it succeeds or fails. On success the claim posts OnGetCustomerFromOpenseaEvent(true), which reloads
        // the list here.
        showLoading();
        itemClickEnabled = false;
        OpenSeaApiController.acquireCustomer(this, model.getId(), model.getOpenseaId(), new CrmApiCallback(){
            @Override
            public void onSuccess(Object... response) {
                dismissLoading();
                Toast.makeText(CustomerResourceActivity.this, "你已成为[" + model.getName() + "]的负责人，请赶紧联系客户，祝你早日签单!", Toast.LENGTH_LONG).show();
                App.runAfterShortDelay(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new OnMyCustomerChangedEvent());
                        EventBus.getDefault().post(new OnGetCustomerFromOpenseaEvent(true));
                    }
                });
            }

            @Override
            public void onFailure(String errorMsg) {
                dismissLoading();
                itemClickEnabled = true;
                App.showToast(errorMsg);
            }
        });
    }

    /**
     * For each sort button, a tap on the active sort flips its direction, while a tap on another
     * sort switches to it with that sort's default direction; the popup is dismissed first in
     * every case.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.updateTime_sort_btn:
                dropDownPopWindow.dismiss();
                if (sortType == UPDATE_TIME_SORT) {
                    toggleSortDirection(updateTimeSortButton);
                } else {
                    setSortOrder(UPDATE_TIME_SORT);
                }
                break;
            case R.id.name_sort_btn:
                dropDownPopWindow.dismiss();
                if (sortType == CUSTOMER_NAME_SORT) {
                    toggleSortDirection(nameSortButton);
                } else {
                    setSortOrder(CUSTOMER_NAME_SORT);
                }
                break;
            case R.id.createTime_sort_btn:
                dropDownPopWindow.dismiss();
                if (sortType == CREATE_TIME_SORT) {
                    toggleSortDirection(createTimeSortButton);
                } else {
                    setSortOrder(CREATE_TIME_SORT);
                }
                break;
            case R.id.opensea_star_sort_btn:
                dropDownPopWindow.dismiss();
                if (sortType == STAR_SORT) {
                    toggleSortDirection(openseaStarSortButton);
                } else {
                    setSortOrder(STAR_SORT);
                }
                break;
            case R.id.nav_button_left:
                finish();
                break;
        }
    }

    /**
     * Name sorting starts ascending and every other sort descending, matching the icons
     * updateSortButtons draws. Example: from update-time descending, choosing name gives sortType
     * 3 and sortDirection 1, the name button gets the ascending icon, and the list reloads from
     * offset 0.
     */
    private void setSortOrder(final int order) {
        sortType = order;
        resourceListAdapter.setMode(sortType);
        if (order == CUSTOMER_NAME_SORT) {
            sortDirection = SORT_ASC;
        } else {
            sortDirection = SORT_DES;
        }
        updateSortButtons(order);
        resourceQuery.setOrderType(order);
        resourceQuery.setOrderDirection(sortDirection);
        reloadCustomers();
    }

    /**
     * Highlights only the button for sortType, in orange with its default-direction icon, and
     * resets the other three to the neutral icon and black text; an unknown code changes nothing.
     */
    private void updateSortButtons(int sortType){
        if (sortType == UPDATE_TIME_SORT) {
            updateTimeSortButton.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.crm_order_desc), null);
            updateTimeSortButton.setTextColor(getResources().getColor(R.color.crm_color_orange));

            nameSortButton.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.crm_order_null), null);
            nameSortButton.setTextColor(getResources().getColor(R.color.crm_opensea_black_color));

            createTimeSortButton.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.crm_order_null), null);
            createTimeSortButton.setTextColor(getResources().getColor(R.color.crm_opensea_black_color));

            openseaStarSortButton.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.crm_order_null), null);
            openseaStarSortButton.setTextColor(getResources().getColor(R.color.crm_opensea_black_color));

        } else if (sortType == CUSTOMER_NAME_SORT) {
            updateTimeSortButton.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.crm_order_null), null);
            updateTimeSortButton.setTextColor(getResources().getColor(R.color.crm_opensea_black_color));

            nameSortButton.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.crm_order_asc), null);
            nameSortButton.setTextColor(getResources().getColor(R.color.crm_color_orange));

            createTimeSortButton.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.crm_order_null), null);
            createTimeSortButton.setTextColor(getResources().getColor(R.color.crm_opensea_black_color));

            openseaStarSortButton.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.crm_order_null), null);
            openseaStarSortButton.setTextColor(getResources().getColor(R.color.crm_opensea_black_color));


        } else if (sortType == CREATE_TIME_SORT) {
            updateTimeSortButton.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.crm_order_null), null);
            updateTimeSortButton.setTextColor(getResources().getColor(R.color.crm_opensea_black_color));

            nameSortButton.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.crm_order_null), null);
            nameSortButton.setTextColor(getResources().getColor(R.color.crm_opensea_black_color));

            createTimeSortButton.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.crm_order_desc), null);
            createTimeSortButton.setTextColor(getResources().getColor(R.color.crm_color_orange));

            openseaStarSortButton.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.crm_order_null), null);
            openseaStarSortButton.setTextColor(getResources().getColor(R.color.crm_opensea_black_color));

        } else if (sortType == STAR_SORT){
            updateTimeSortButton.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.crm_order_null), null);
            updateTimeSortButton.setTextColor(getResources().getColor(R.color.crm_opensea_black_color));

            nameSortButton.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.crm_order_null), null);
            nameSortButton.setTextColor(getResources().getColor(R.color.crm_opensea_black_color));

            createTimeSortButton.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.crm_order_null), null);
            createTimeSortButton.setTextColor(getResources().getColor(R.color.crm_opensea_black_color));

            openseaStarSortButton.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.crm_order_desc), null);
            openseaStarSortButton.setTextColor(getResources().getColor(R.color.crm_color_orange));
        }
    }

    /**
     * Only the given button's icon changes, since the highlight already sits on it. Example: name
     * sort ascending (1) becomes descending (2), a second tap returns to 1, and each tap reloads
     * from offset 0.
     */
    private void toggleSortDirection(IconCompoundText button) {
        if(sortDirection == SORT_ASC) {
            sortDirection = SORT_DES;
            button.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.crm_order_desc), null);
        } else {
            sortDirection= SORT_ASC;
            button.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.crm_order_asc), null);
        }
        resourceQuery.setOrderDirection(sortDirection);
        reloadCustomers();
    }

    /**
     * Called only from the checkTourcStatus callbacks. With no categories the empty view is shown
     * and no customer request follows; a failure leaves the list as it was.
     */
    private void loadCategories() {
        showLoading();
        OpenSeaApiController.getOpenSeaResources(this, new CrmApiCallback() {
            @Override
            public void onSuccess(Object... response) {
                ArrayList<CustomerResourceModel> list = (ArrayList<CustomerResourceModel>) response[0];
                if (list.isEmpty()) {
                    clearCustomers();
                }
                updateCategories(list);
                dismissLoading();
            }

            @Override
            public void onFailure(String errorMsg) {
                dismissLoading();
                Toast.makeText(CustomerResourceActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Names longer than seven characters are cut to their first seven plus "...", so "ABCDEFGHIJ"
     * becomes "ABCDEFG..."; ids are cast from long to int for the selector.
     */
    private void updateCategories(ArrayList<CustomerResourceModel> list){
        items.clear();
        CategorySelector.CategoryItem allCategory = new CategorySelector.CategoryItem(-1, "所有公海");
        items.add(allCategory);
        for (CustomerResourceModel customer : list) {
            CategorySelector.CategoryItem item = new CategorySelector.CategoryItem((int)customer.getId(), customer.getName().length() <= 7 ?
                    customer.getName() : customer.getName().substring(0, 7) + "...");
            items.add(item);
        }
        // Customers load only when at least one real category exists.
        setupCategorySelector(!list.isEmpty());
    }

    /**
     * Switching category restarts paging at offset 0 with the new id; -1 is the id of the "all"
     * entry.
     */
    private void filterByCategory(long id) {
        resourceQuery.setId(id);
        reloadCustomers();
    }

    /**
     * A new selector is built from the current items on every call, and the title then shows its
     * selected name.
     */
    private void setupCategorySelector(boolean shouldLoadCustomers) {
        CategorySelector selector =  new CategorySelector(this, mTvTitle, items, new CategorySelector.OnTypeChangedListener() {
            @Override
            public void onTypeChanged(int id, String name) {
                mTvTitle.setText(name);
                filterByCategory(id);
            }
        });
        mTvTitle.setText(selector.getSelectedName());
        if (shouldLoadCustomers) {
            loadCustomers(resourceQuery);
        }
    }

    /**
     * Results are appended to customers, never replacing them, so a caller wanting a fresh list
     * must clear it first, as reloadCustomers does. An empty page while rows are shown only sets
     * swipe state 2; an empty page with no rows shows the empty view. Success and failure both
     * stop the refresh indicator, close the dialog, clear isRefreshing and re-enable row taps.
     */
    private void loadCustomers(GetCustomerResourceType query) {
        if (!isRefreshing) {
            showLoading();
        }
        OpenSeaApiController.getCustomerGroupList(this, query, new CrmApiCallback() {
            @Override
            public void onSuccess(Object... response) {
                // response[0] is the permission list and response[1] the page of customers; both
                // are cast without checks.
                List<String> _permissions = (List<String>) response[0];
                List<CustomerModel> resultList = (List<CustomerModel>) response[1];

                permissions.clear();
                permissions.addAll(_permissions);

                if (resultList.isEmpty()) {
                    if (customers.isEmpty()) {
                        clearCustomers();
                    } else {
                        swipeLayout.setState(2);
                    }
                } else {
                    // Runs only when rows arrive, before they are appended.
                    CustomerRepository.getInstance().clearSlotFlags();
                    customers.addAll(resultList);
                    resourceListAdapter.notifyDataSetChanged();
                    hideEmptyView();
                    swipeLayout.setState(1);
                }

                // Stored after every success, empty or not, so the repository holds the same rows
                // the list shows.
                CustomerRepository.getInstance().setCustomers(customers);
                swipeLayout.setRefreshing(false);
                dismissLoading();
                isRefreshing = false;
                itemClickEnabled = true;
            }

            @Override
            public void onFailure(String errorMsg) {
                swipeLayout.setRefreshing(false);
                dismissLoading();
                isRefreshing = false;
                itemClickEnabled = true;
                Toast.makeText(CustomerResourceActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Status 1 shows star sorting and makes it the default, descending; any other status or a
     * failure hides the star button. Every path then calls loadCategories, so the query's sort is
     * settled before the first customer request.
     */
    private void checkTourcStatus(){
        TourcApiController.getTourcPackage(this, new CrmApiCallback() {
            @Override
            public void onSuccess(Object... response) {
                int tourcStatus = (Integer) response[0];
                if (tourcStatus == 1) {
                    openseaStarSortButton.setVisibility(View.VISIBLE);
                    resourceListAdapter.setShowStar(true);
                    sortType = STAR_SORT;
                    resourceListAdapter.setMode(sortType);
                    sortDirection = SORT_DES;
                    resourceQuery.setOrderType(sortType);
                    resourceQuery.setOrderDirection(sortDirection);
                    updateSortButtons(sortType);
                } else {
                    openseaStarSortButton.setVisibility(View.GONE);
                    resourceListAdapter.setShowStar(false);
                }
                loadCategories();
            }

            @Override
            public void onFailure(String errorMsg) {
                openseaStarSortButton.setVisibility(View.GONE);
                resourceListAdapter.setShowStar(false);
                loadCategories();
            }
        });
    }

    /**
     * Called again by clearCustomers, so the empty view shows the pool image and texts each time
     * it becomes visible.
     */
    private void initEmptyView(){
        ImageView emptyImage = (ImageView) emptyView.findViewById(R.id.empty_image);
        TextView emptyTitle = (TextView) emptyView.findViewById(R.id.tv_empty_title);
        TextView emptyHint = (TextView) emptyView.findViewById(R.id.tv_empty_hint);
        emptyImage.setImageResource(R.drawable.crm_empty_opensea);
        emptyTitle.setText("暂无客户");
        emptyHint.setText("这里还没有内容哦~");
    }

    private void showOrderPopup(View view) {
        // The horizontal offset is the screen width minus 200 dp, placing the popup toward the
        // right edge, and it is raised by 15 dp against the anchor.
        int orderX = (int) Utils.getScreenWidth((Context) this);
        dropDownPopWindow.showAsDropDown(view, orderX - Utils.dpToPx(200.0F), -Utils.dpToPx(15.0F));
    }

    /**
     * Load-more: the next page starts after the rows already shown, so 20 loaded rows give offset
     * 20.
     */
    @Override
    public void onLoad() {
        isRefreshing = true;
        resourceQuery.setOffset(customers.size());
        loadCustomers(resourceQuery);
    }

    /**
     * Pull-to-refresh: isRefreshing is set first so the loading dialog stays hidden while the
     * swipe indicator spins.
     */
    @Override
    public void onRefresh() {
        isRefreshing = true;
        reloadCustomers();
    }

    /**
     * Rows are cleared and the offset set to 0 before the request, so the new result is not
     * appended to old rows.
     */
    private void reloadCustomers(){
        customers.clear();
        resourceListAdapter.notifyDataSetChanged();
        swipeLayout.setState(1);
        resourceQuery.setOffset(0);
        loadCustomers(resourceQuery);
    }

    /**
     * Appends the next page like onLoad but leaves isRefreshing unchanged, so the loading dialog
     * shows unless a swipe load is running.
     */
    public void onEvent(OnPreLoadCustomerEvent event) {
        resourceQuery.setOffset(customers.size());
        loadCustomers(resourceQuery);
    }

    /**
     * Replaces the rows with the repository's list and shows or hides the empty view to match; no
     * request is sent.
     */
    public void onEvent(OnRefreshOpenSeaCustomerListEvent event){
        customers.clear();
        customers.addAll(CustomerRepository.getInstance().getCustomers());
        resourceListAdapter.notifyDataSetChanged();
        if (customers.isEmpty()) {
            clearCustomers();
        } else {
            hideEmptyView();
        }
    }

    /**
     * Posted by claimCustomer after a successful claim; only a true flag reloads from offset 0.
     */
    public void onEvent(OnGetCustomerFromOpenseaEvent event){
        if (event.shouldRefresh) {
            reloadCustomers();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crm_acquire_customer_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Search opens with the current category id; the order item opens the sort popup under the
        // toolbar.
        if(item.getItemId() == R.id.iv_search){
            startActivity(OpenseaCustomerSearchActivity.buildIntent(this, resourceQuery.getId()));
        }else if(item.getItemId() == R.id.iv_order){
            showOrderPopup(toolbar);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the down and move positions are recorded; up and cancel change nothing, the
        // distance check runs on every event, and the event is always passed on to the superclass.
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                downRawY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                moveRawY = ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
        }
        // Hide the soft keyboard once the finger has moved far enough
        if (Math.abs(downRawY - moveRawY) > 8.0f) {
            Utils.hideKeyboard(this, toolbar);
        }
        return super.dispatchTouchEvent(ev);
    }
}
