/*
 * Searches customers by the typed keyword and shows the matches in a pull-to-refresh list that
 * loads more pages as the user scrolls. Typing, a swipe refresh, an OnMyCustomerChangedEvent and a
 * successful move into an open sea all go through reloadCustomers, which clears the list, bumps
 * loadGeneration and calls queryCustomers. Load-more calls queryCustomers directly, so the request
 * offset is the current list size. The launch mode chooses which CustomerApiController list call
 * is made, and each success passes through onResultsLoaded. The refreshing flag and the generation
 * counter are shared by all these paths and decide which spinner shows and which responses are
 * dropped.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.controller.CustomerApiController;
import com.pelvara.app.oa.crm.controller.OpenSeaApiController;
import com.pelvara.app.oa.crm.dialog.MoveCustomerDialog;
import com.pelvara.app.oa.crm.event.OnMyCustomerChangedEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemLongClickListener;
import com.pelvara.app.oa.crm.model.CrmFilterCondition;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.view.CustomerListView;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.text.ClearEditText;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.statistic.PelvaraAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户搜索
 */
public class CustomerSearchActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {

    /**
     * Page size for every list request. A page shorter than this does not end paging; only an
     * empty page sets the footer to state 2.
     */
    public static final int LIMIT = 200;

    /**
     * Centred spinner, turned by loadingAnimation. It shows for searches started by typing or
     * events, and while open-sea resources load.
     */
    private ImageView loadingView;

    private Animation loadingAnimation;
    private CustomerListView customerListView;
    private CustomSwipeRefreshView swipeRefreshView;
    /**
     * Shown when a non-empty keyword has produced no customers. hintView is shown instead when the
     * keyword is empty.
     */
    private View blankView;
    private View hintView;

    /**
     * Read from the intent extra "mode", defaulting to 1. Each of the values 1 to 4 picks a
     * different list request, and 4 also suppresses the no-permission toast on long click.
     */
    private int searchMode;
    /**
     * Latest text of the search box. Each request keeps its own copy so that onResultsLoaded can
     * compare the two.
     */
    private volatile String keyword;

    /**
     * True while the swipe header or the load-more footer shows progress. In that case the centred
     * spinner stays hidden. Every success and error path of a current request sets it back to false.
     */
    private boolean refreshing = false;

    /**
     * Bumped by every reload, so responses of an earlier load can be told apart.
     */
    private int loadGeneration;

    /**
     * The mode put here is read back in onCreate and decides which customer list is searched.
     */
    public static Intent buildIntent(Context fromContext, int mode) {
        Intent intent = new Intent(fromContext, CustomerSearchActivity.class);
        intent.putExtra("mode", mode);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_search);
        searchMode = getIntent().getIntExtra("mode", 1);
        initToolbar();
        initViews();
        swipeRefreshView.setOnRefreshListener(this);
        swipeRefreshView.setOnLoadListener(this);

        // Registered here and unregistered in onDestroy, so OnMyCustomerChangedEvent reloads the
        // results for as long as the screen exists.
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        loadingView = (ImageView) findViewById(R.id.img_search_loading);
        hintView = findViewById(R.id.view_hint);
        loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_crm_progressbar);
        loadingAnimation.setInterpolator(new LinearInterpolator());
        swipeRefreshView = (CustomSwipeRefreshView) findViewById(R.id.swipe_layout);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.pull_refresh_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        customerListView = new CustomerListView(this, recyclerView, "name");
        customerListView.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                PelvaraAgent.trackTimedEvent("M10242");
                CustomerDetailActivity.navToCustomerDetail(CustomerSearchActivity.this, customerListView.getCustomers().get(position).getId());
            }
        });

        customerListView.setOnItemLongClickListener(new RecyclerViewOnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View view, int position) {
                // Only a position inside the current list is handled. Returning true consumes the
                // long click whether or not anything happened.
                if (CollectionUtils.isIndexInRange(customerListView.getCustomers(), position)) {
                    CustomerModel model = customerListView.getCustomers().get(position);
                    List<String> operations = model.getOperations();
                    // Only customers whose operations include CUSTOMER_PUT_OPENSEA can be moved.
                    // For any other customer a toast is shown, except in mode 4, where nothing
                    // happens.
                    if (operations.contains("CUSTOMER_PUT_OPENSEA"))
                        putCustomerIntoOpenSea(model);
                    else if (searchMode != 4) {
                        Toast.makeText(CustomerSearchActivity.this, "您不是客户负责人,您无权限将此客户放入公海", Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            }
        });

        blankView = findViewById(R.id.layout_customers_blank);

        ClearEditText searchInput = (ClearEditText) findViewById(R.id.et_search);
        searchInput.setVisibility(View.VISIBLE);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including clearing the box, restarts the search from offset 0. There
                // is no delay between keystrokes, so rapid typing sends one request per change and
                // relies on the generation check to drop older answers.
                keyword = s.toString();
                reloadCustomers();
            }
        });
    }

    /**
     * Fetches the open seas available to the user. If there are none, a toast explains that;
     * otherwise MoveCustomerDialog opens with them, and after a successful move the list reloads
     * after a short delay.
     */
    private void putCustomerIntoOpenSea(final CustomerModel customerModel) {
        showLoadingView();
        OpenSeaApiController.getOpenSeaResources(this, new CrmApiCallback() {
            @Override
            public void onSuccess(Object... args) {
                hideLoading();
                PelvaraAgent.trackTimedEvent("M10239");
                // args[0] is taken as the list of open-sea resources. An empty list means there is
                // nowhere to move the customer.
                ArrayList results = (ArrayList) args[0];
                if (results.isEmpty()) {
                    Toast.makeText(CustomerSearchActivity.this, "您暂时没有可用的公海，所以您无法将自己的客户放到公海，请找公司的CRM管理员确认", Toast.LENGTH_SHORT).show();
                } else {
                    MoveCustomerDialog moveCustomerDialog = new MoveCustomerDialog(CustomerSearchActivity.this, customerModel, results);
                    moveCustomerDialog.show();
                    moveCustomerDialog.setCallback(new MoveCustomerDialog.MoveCustomerCallback() {
                        @Override
                        public void onSuccess() {
                            App.runAfterShortDelay(new Runnable() {
                                @Override
                                public void run() {
                                    reloadCustomers();
                                }
                            });
                        }

                        @Override
                        public void onFailure() {
                        }
                    });
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                hideLoading();
                Toast.makeText(CustomerSearchActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showLoadingView() {
        // Hides the blank view so that it never shows together with the spinner.
        blankView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startAnimation(loadingAnimation);
    }

    private void hideLoading() {
        loadingView.clearAnimation();
        loadingView.setVisibility(View.GONE);
    }

    @SuppressWarnings("unused")
    public void onEvent(OnMyCustomerChangedEvent event) {
        reloadCustomers();
    }

    /**
     * Starts a search from scratch. Clearing first makes queryCustomers request offset 0, and the
     * increment marks the responses of earlier requests as stale. State 1 re-enables load-more
     * after an earlier empty page set state 2.
     */
    private void reloadCustomers() {
        customerListView.clear();
        loadGeneration++;
        swipeRefreshView.setState(1);
        queryCustomers();
    }

    /**
     * Sends one page request for the current keyword, starting at the number of customers already
     * listed.
     */
    private void queryCustomers() {
        // An empty keyword sends no request and shows the hint instead. It also ends any swipe or
        // load-more progress, so refreshing is not left true.
        if (TextUtils.isEmpty(keyword)) {
            blankView.setVisibility(View.GONE);
            hintView.setVisibility(View.VISIBLE);
            swipeRefreshView.setRefreshing(false);
            refreshing = false;
            return;
        } else {
            hintView.setVisibility(View.GONE);
        }
        // The centred spinner is used only when no swipe or load-more progress is showing, so only
        // one indicator is visible.
        if (!refreshing) showLoadingView();
        // Both values are captured so that the callbacks compare against the keyword and
        // generation at request time, not the fields, which can change before the response
        // arrives.
        final String keyword = this.keyword;
        final int generation = loadGeneration;
        // Results are sorted by name in ascending order and filtered by the keyword passed in
        // item.
        CrmFilterCondition condition = new CrmFilterCondition();
        condition.orderField = "name";
        condition.orderDirection = "ASC";
        condition.item = keyword;
        if (searchMode == 1) {
            // The offset is the current list size: 0 after reloadCustomers, 200 after one full
            // page, and so on.
            CustomerApiController.listAllCustomers(this, condition, customerListView.getCustomers().size(), LIMIT, new CustomerApiController.CustomerApiCallback() {
                @Override
                public void onSuccess(Object... args) {
                    // Worked case: keyword "ab" is sent with generation 3, and typing "abc" bumps
                    // the generation to 4, so the reply for "ab" is dropped. If the box was
                    // cleared instead, the reply still reaches onResultsLoaded, which adds nothing
                    // because the keywords differ and then shows the hint.
                    List<CustomerModel> models = (List<CustomerModel>) args[0];
                    // A later reload has its own request pending.
                    if (generation != loadGeneration && !TextUtils.isEmpty(CustomerSearchActivity.this.keyword))
                        return;
                    onResultsLoaded(keyword, models);
                }

                @Override
                public void onError(String errorMsg) {
                    // Ends the progress indicators the same way onResultsLoaded does, but leaves
                    // the list and the hint and blank views as they were.
                    if (!refreshing)
                        hideLoading();
                    App.showToast(errorMsg);
                    swipeRefreshView.setRefreshing(false);
                    refreshing = false;
                }
            });
        } else if (searchMode == 2) {
            // Same handling as mode 1, except that the request is listOwnedCustomers.
            CustomerApiController.listOwnedCustomers(this, condition, customerListView.getCustomers().size(), LIMIT, new CustomerApiController.CustomerApiCallback() {
                @Override
                public void onSuccess(Object... args) {
                    List<CustomerModel> models = (List<CustomerModel>) args[0];
                    if (generation != loadGeneration && !TextUtils.isEmpty(CustomerSearchActivity.this.keyword))
                        return;
                    onResultsLoaded(keyword, models);
                }

                @Override
                public void onError(String errorMsg) {
                    if (!refreshing)
                        hideLoading();
                    App.showToast(errorMsg);
                    swipeRefreshView.setRefreshing(false);
                    refreshing = false;
                }
            });
        } else if (searchMode == 3) {
            // Same handling as mode 1, except that the request is listJointCustomers.
            CustomerApiController.listJointCustomers(this, condition, customerListView.getCustomers().size(), LIMIT, new CustomerApiController.CustomerApiCallback() {
                @Override
                public void onSuccess(Object... args) {
                    List<CustomerModel> models = (List<CustomerModel>) args[0];
                    if (generation != loadGeneration && !TextUtils.isEmpty(CustomerSearchActivity.this.keyword))
                        return;
                    onResultsLoaded(keyword, models);
                }

                @Override
                public void onError(String errorMsg) {
                    if (!refreshing)
                        hideLoading();
                    App.showToast(errorMsg);
                    swipeRefreshView.setRefreshing(false);
                    refreshing = false;
                }
            });
        } else if (searchMode == 4) {
            // Same handling as mode 1, except that the request is listSubordinateCustomers.
            CustomerApiController.listSubordinateCustomers(this, condition, customerListView.getCustomers().size(), LIMIT, new CustomerApiController.CustomerApiCallback() {
                @Override
                public void onSuccess(Object... args) {
                    List<CustomerModel> models = (List<CustomerModel>) args[0];
                    if (generation != loadGeneration && !TextUtils.isEmpty(CustomerSearchActivity.this.keyword))
                        return;
                    onResultsLoaded(keyword, models);
                }

                @Override
                public void onError(String errorMsg) {
                    if (!refreshing)
                        hideLoading();
                    App.showToast(errorMsg);
                    swipeRefreshView.setRefreshing(false);
                    refreshing = false;
                }
            });
        }
    }

    /**
     * Ends whichever progress indicator the request used and appends the page only if it still
     * belongs to the current keyword. It then chooses between the hint, the blank view and the
     * list.
     */
    private synchronized void onResultsLoaded(String keyword, List<CustomerModel> models) {
        if (!refreshing)
            hideLoading();
        swipeRefreshView.setRefreshing(false);
        refreshing = false;
        // ignore results of an outdated keyword
        if (TextUtils.equals(this.keyword, keyword)) {
            customerListView.addCustomers(models);
            if (models.isEmpty()) {
                // no more data to load
                swipeRefreshView.setState(2);
            } else {
                // A non-empty page keeps load-more enabled even when it holds fewer than LIMIT
                // customers, so paging stops only after one more request returns an empty page.
                swipeRefreshView.setState(1);
            }
        }
        // Runs even when the page was ignored, so clearing the box while a request is in flight
        // still ends with the hint visible.
        if (TextUtils.isEmpty(this.keyword)) {
            blankView.setVisibility(View.GONE);
            hintView.setVisibility(View.VISIBLE);
            swipeRefreshView.setRefreshing(false);
            return;
        }
        // The blank view shows only when a non-empty keyword has produced no customers across all
        // loaded pages.
        blankView.setVisibility(customerListView.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoad() {
        // Setting refreshing first keeps queryCustomers from showing the centred spinner. The list
        // is not cleared, so the next page is requested at an offset equal to the list size and
        // appended.
        refreshing = true;
        hideLoading();
        queryCustomers();
    }

    @Override
    public void onRefresh() {
        // Reruns the search from offset 0, with the swipe header as the only progress indicator.
        refreshing = true;
        hideLoading();
        reloadCustomers();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
