/*
 * Searches existing customers by the typed text, 20 at a time, and lets the user take a listed
 * customer through OpenSeaApiController. Each non-empty edit stores the keyword, clears the list
 * and requests from offset 0. getCustomerList captures the keyword and drops any reply whose
 * keyword no longer equals searchKeyword, so replies to earlier edits are not merged. setEmptyView
 * picks between the guide layouts and the no-result layout from the keyword and the list. A
 * successful acquire reloads the list, and a vertical drag of more than 8 pixels hides the
 * keyboard.
 */
package com.pelvara.app.oa.crm.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.CustomerCheckListAdapter;
import com.pelvara.app.oa.crm.controller.CustomerApiController;
import com.pelvara.app.oa.crm.controller.OpenSeaApiController;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.model.CustomerCheckingModel;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.text.ClearEditText;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * @desp 客户重重复查询
 */
public class CustomerCheckingActivity extends RootActivity implements
        SwipeRefreshLayout.OnRefreshListener,
        CustomSwipeRefreshView.OnLoadListener {

    private LinearLayout blankLayout, checkLeadLayout;
    private FrameLayout coverLayout;
    private CustomSwipeRefreshView refreshView;
    public static final int LIMIT = 20;
    private List<CustomerCheckingModel> customers = new ArrayList<>();
    private CustomerCheckListAdapter adapter;

    /**
     * The latest text in the search box; replies are accepted only while their captured keyword
     * still equals it.
     */
    private volatile String searchKeyword = "";

    public static Intent buildIntent(Activity activity) {
        return new Intent(activity, CustomerCheckingActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_checking);
        initToolbar();

        initViews();
        // Set after initViews because refreshView is only assigned there.
        refreshView.setOnRefreshListener(this);
        refreshView.setOnLoadListener(this);
    }

    private void initViews() {
        setTitle("客户查重");

        coverLayout = (FrameLayout) findViewById(R.id.cover_layout);

        checkLeadLayout = (LinearLayout) findViewById(R.id.layout_check_customer_lead);
        blankLayout = (LinearLayout) findViewById(R.id.layout_customers_blank);

        refreshView = (CustomSwipeRefreshView) findViewById(R.id.swipe_layout);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.pull_refresh_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CustomerCheckListAdapter(customers, this);
        // Rows report the customer and open sea ids they are acquiring, which are forwarded to
        // acquireCustomer.
        adapter.setAcquireCallback(new CustomerCheckListAdapter.AcquireCustomerCallback() {
            @Override
            public void onAcquire(long customerId, long openSeaId) {
                acquireCustomer(customerId, openSeaId);
            }
        });
        recyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));

        ClearEditText searchEt = (ClearEditText) findViewById(R.id.et_search_customer);
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typed text starts a fresh search from offset 0. Cleared text stores the empty
                // keyword and shows the guide layouts, with no request and without clearing the
                // list.
                if (!TextUtils.isEmpty(s)) {
                    searchKeyword = s.toString();

                    // 清理数据，重新搜索
                    customers.clear();
                    refreshView.setState(1);
                    getCustomerList();
                } else {
                    searchKeyword = s.toString();
                    setEmptyView();
                }
            }
        });
    }

    public void getCustomerList() {
        // Captured so the reply can be checked against the keyword current when it arrives.
        final String keyword = searchKeyword;
        CustomerApiController.checkExistingCustomers(this, keyword,
                customers.size(), 20, new CustomerApiController.CustomerApiCallback() {
                    @Override
                    public void onSuccess(Object... result) {
                        // Ignore results for a keyword that is no longer current
                        if (TextUtils.equals(keyword, searchKeyword)) {
                            adapter.setKeyword(keyword);

                            List<CustomerCheckingModel> serverList = (List<CustomerCheckingModel>) result[0];

                            // A non-empty page is appended with state 1. An empty page after
                            // earlier results sets state 2. An empty first page leaves the list
                            // empty, so setEmptyView shows the blank layout.
                            if (!serverList.isEmpty()) {
                                customers.addAll(serverList);
                                refreshView.setState(1);
                            }

                            if (serverList.isEmpty() && !customers.isEmpty()) {
                                refreshView.setState(2);
                            }

                            setEmptyView();
                        }
                        // Runs for stale replies too, so the spinner stops even when the results
                        // are dropped.
                        refreshView.setRefreshing(false);
                    }

                    @Override
                    public void onError(String message) {
                        // The list and load state are left unchanged; only the spinner is stopped.
                        Toast.makeText(CustomerCheckingActivity.this, message, Toast.LENGTH_SHORT).show();
                        refreshView.setRefreshing(false);
                    }
                });
    }

    public void setEmptyView() {
        // With no keyword the cover and guide layouts show. With a keyword both are hidden, and
        // the blank layout shows only when no customers are loaded.
        if (TextUtils.isEmpty(searchKeyword)) {
            coverLayout.setVisibility(View.VISIBLE);
            checkLeadLayout.setVisibility(View.VISIBLE);
            blankLayout.setVisibility(View.GONE);
        } else {
            coverLayout.setVisibility(View.GONE);
            checkLeadLayout.setVisibility(View.GONE);
            blankLayout.setVisibility(customers.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    private void acquireCustomer(long customerId, long openSeaId) {
        showLoading();
        OpenSeaApiController.acquireCustomer(this, customerId, openSeaId, new CrmApiCallback() {
            @Override
            public void onSuccess(Object... result) {
                dismissLoading();
                Toast.makeText(CustomerCheckingActivity.this,
                        "你已成为该客户的负责人，请赶紧联系客户，祝你早日签单!", Toast.LENGTH_LONG).show();
                // Reloads the current keyword from offset 0 so the list reflects the acquisition.
                onRefresh();
            }

            @Override
            public void onFailure(String message) {
                dismissLoading();
                Toast.makeText(CustomerCheckingActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onLoad() {
        getCustomerList();
    }

    @Override
    public void onRefresh() {
        // With a keyword this searches again from offset 0. Without one it just stops the spinner,
        // leaving the list emptied.
        customers.clear();
        refreshView.setState(1);
        if (!TextUtils.isEmpty(searchKeyword)) {
            getCustomerList();
        } else {
            refreshView.setRefreshing(false);
        }
    }

    /**
     * Raw Y of the last down and of the latest move, used to detect a vertical drag.
     */
    private float touchDownY;
    private float touchY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                touchY = ev.getRawY();
                break;
        }

        // Example: down at 300 and a move to 310 gives 10, which is more than 8, so the keyboard
        // is hidden.
        float delta = Math.abs(touchDownY - touchY);
        if (delta > 8.0F) {
            Utils.hideKeyboard(this, toolbar);
        }

        // The event is always passed on, so the keyboard check never blocks scrolling or clicks.
        return super.dispatchTouchEvent(ev);
    }
}
