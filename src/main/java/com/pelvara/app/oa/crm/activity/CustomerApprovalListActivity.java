/*
 * Shows a customer's deal records or contract refunds as a paged list, picked by the "type" extra
 * ("DEAL" or "REFUND"). onCreate binds the views, registers with EventBus and calls refresh(),
 * which empties the list and calls loadData to send the feed request that matches the type. The
 * request uses approvals.size() as its offset and 20 as its page size. Both feed callbacks lead
 * into onApprovalsLoaded, which appends the page, sets the load state, replaces the permission
 * list and shows or hides the create button and the empty view. Pull-to-refresh and two event
 * types reload from the start, and scrolling to the end appends the next page through onLoad.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.CrmApprovalAdapter;
import com.pelvara.app.oa.crm.controller.CrmApprovalApiController;
import com.pelvara.app.oa.crm.event.DealCrmApprovalEvent;
import com.pelvara.app.oa.crm.event.OnCreateEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.CrmApproval;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * @desp 客户成交记录或合同退款
 */

public class CustomerApprovalListActivity extends RootActivity implements
        SwipeRefreshLayout.OnRefreshListener,
        RecyclerViewOnItemClickListener, CustomSwipeRefreshView.OnLoadListener {
    @BindView(R.id.pull_refresh_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mRefreshView;
    @BindView(R.id.empty_view)
    View emptyView;
    @BindView(R.id.fab)
    FloatingActionButton mFloatBtn;

    /**
     * Wraps the same approvals list instance that this activity changes in place, so
     * notifyDataSetChanged is enough to show additions and clears.
     */
    CrmApprovalAdapter adapter;

    private CustomerModel customer;
    private String type;
    /**
     * Pages gathered so far; its size is the offset sent with each feed request.
     */
    private List<CrmApproval> approvals = new ArrayList<>();
    /**
     * Replaced, not merged, with the permissions returned by the latest page; "APPROVAL_CREATE"
     * decides whether the button is shown and whether a click opens creation.
     */
    private List<String> permissions = new ArrayList<>();
    /**
     * When true, the loading dialog is neither shown before a request nor dismissed after success;
     * refresh() sets it.
     */
    private boolean refreshing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_approval);
        ButterKnife.bind(this);
        // Needed for the two onEvent methods to be called; the matching unregister is in
        // onDestroy.
        EventBus.getDefault().register(this);

        initToolbar();
        initViews();

        // Runs after initViews because it needs the adapter, the type and the customer set up
        // there.
        refresh();
    }

    /**
     * Stores the keys "customer" and "type", which initViews reads back. Both must be
     * present.
     */
    public static Intent buildIntent(final Context context, final CustomerModel customer, final String type) {
        final Intent intent = new Intent(context, CustomerApprovalListActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putSerializable("customer", customer);
        bundle.putString("type", type);
        intent.putExtras(bundle);
        return intent;
    }

    private void initViews() {
        // Reads the extras written by buildIntent. A type other than "DEAL" or "REFUND" keeps the
        // default title and empty texts, and loadData then sends no request.
        this.customer = (CustomerModel) getIntent().getSerializableExtra("customer");
        this.type = getIntent().getStringExtra("type");

        if (TextUtils.equals(this.type, "DEAL")) {
            setTitle("成交记录");
        } else if (TextUtils.equals(this.type, "REFUND")) {
            setTitle("合同退款");
        }
        adapter = new CrmApprovalAdapter(this, approvals);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        adapter.setOnItemClickListener(this);
        mRefreshView.setOnRefreshListener(this);
        mRefreshView.setOnLoadListener(this);
        // Opens creation with the same customer and type only when "APPROVAL_CREATE" is held;
        // otherwise a toast matching the type explains that permission is missing.
        mFloatBtn.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (permissions.contains("APPROVAL_CREATE")) {
                    startActivity(CreateCrmApprovalActivity.buildIntent(CustomerApprovalListActivity.this, customer, type));
                } else {
                    if (TextUtils.equals(type, "DEAL")) {
                        Toast.makeText(CustomerApprovalListActivity.this, R.string.crm_no_permission_create_crm_approval, Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.equals(type, "REFUND")) {
                        Toast.makeText(CustomerApprovalListActivity.this, R.string.crm_no_permission_create_contract_refund, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // 空占位图
        setupEmptyView();
    }

    /**
     * Fills the shared placeholder layout with an image and with texts that match the type.
     */
    private void setupEmptyView() {
        ((ImageView) emptyView.findViewById(R.id.empty_image)).setImageResource(R.drawable.crm_empty_customer_approval);
        TextView emptyTitle = (TextView) emptyView.findViewById(R.id.tv_empty_title);
        TextView emptyHint = (TextView) emptyView.findViewById(R.id.tv_empty_hint);

        if (TextUtils.equals(this.type, "DEAL")) {
            emptyTitle.setText("暂无成交记录");
            emptyHint.setText("这里还没有成交记录哦~");

        } else if (TextUtils.equals(this.type, "REFUND")) {
            emptyTitle.setText("暂无合同退款");
            emptyHint.setText("这里还没有合同退款哦~");
        }
    }

    private void loadData() {
        if (TextUtils.equals(this.type, "DEAL")) {
            loadDeals();
        } else if (TextUtils.equals(this.type, "REFUND")) {
            loadRefunds();
        }
    }

    private void loadDeals() {
        if (!refreshing) {
            showLoading();
        }

        // customer must be non-null. Example: after two full pages the list holds 40 items, so the
        // next request asks for 20 starting at offset 40.
        CrmApprovalApiController.getApprovalFeed(this, customer.getId(), approvals.size(), 20,
                new CrmApiCallback() {
                    @Override
                    public void onSuccess(Object... result) {
                        // The feed returns the page in result[0] and the permission list in
                        // result[1]; both are unchecked casts.
                        List<CrmApproval> approvals = (List<CrmApproval>) result[0];
                        List<String> permissions = (List<String>) result[1];

                        onApprovalsLoaded(approvals, permissions);
                    }

                    @Override
                    public void onFailure(String message) {
                        dismissLoading();
                        // On failure the list is left as it was, and the spinner and load state
                        // are reset so the user can retry.
                        mRefreshView.setState(1);
                        mRefreshView.setRefreshing(false);
                        Toast.makeText(CustomerApprovalListActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void loadRefunds() {
        if (!refreshing) {
            showLoading();
        }

        CrmApprovalApiController.getRefundApprovalFeed(this, customer.getId(), approvals.size(), 20,
                new CrmApiCallback() {
                    @Override
                    public void onSuccess(Object... result) {
                        List<CrmApproval> approvals = (List<CrmApproval>) result[0];
                        List<String> permissions = (List<String>) result[1];

                        onApprovalsLoaded(approvals, permissions);
                    }

                    @Override
                    public void onFailure(String message) {
                        dismissLoading();
                        mRefreshView.setState(1);
                        mRefreshView.setRefreshing(false);
                        Toast.makeText(CustomerApprovalListActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void onApprovalsLoaded(List<CrmApproval> approvals, List<String> permissions) {
        if (!refreshing) {
            dismissLoading();
        }

        // A non-empty page is appended with state 1. An empty page on top of existing items sets
        // state 2. An empty page on an empty list keeps the state and leads to the empty view
        // below.
        if (!approvals.isEmpty()) {
            this.approvals.addAll(approvals);
            mRefreshView.setState(1);
        } else if (approvals.isEmpty() && !this.approvals.isEmpty()) {
            mRefreshView.setState(2);
        }

        adapter.notifyDataSetChanged();

        this.permissions.clear();
        this.permissions.addAll(permissions);

        // Hides the create button entirely when the latest permissions lack creation rights.
        mFloatBtn.setVisibility(this.permissions.contains("APPROVAL_CREATE")
                ? View.VISIBLE : View.GONE);

        mRefreshView.setRefreshing(false);

        // Decided by the whole gathered list, not just this page, so an empty later page keeps
        // earlier rows visible.
        emptyView.setVisibility(this.approvals.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Clearing before loadData makes the offset 0. Notifying at once stops the adapter from
     * drawing rows that were just removed.
     */
    private void refresh() {
        refreshing = true;
        approvals.clear();
        adapter.notifyDataSetChanged();
        mRefreshView.setState(1);
        loadData();
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    @Override
    public void onItemClick(View view, int position) {
        // Ignores a position outside the current list, e.g. a click after a refresh has cleared
        // it.
        if (!CollectionUtils.isIndexInRange(approvals, position)) {
            return;
        }

        startActivity(CrmApprovalDetailActivity.buildIntent(this, approvals.get(position).id));
    }

    @Override
    public void onLoad() {
        // Appends the next page; the offset follows from the current list size.
        loadData();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEvent(OnCreateEvent event) {
        // Only these two creation event type values cause a reload; others are ignored.
        if (event.type == 8 || event.type == 9) {
            refresh();
        }
    }

    /**
     * Any deal approval event reloads the list from the start.
     */
    public void onEvent(DealCrmApprovalEvent event) {
        refresh();
    }
}
