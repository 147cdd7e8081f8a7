/*
 * Shows a paged list of unpaid contract plans for a set of contacts and a day window, and opens a
 * plan's detail when a row is tapped. The caller builds the intent with getIntent, which passes
 * the day count and overdue flag as extras and hands the contacts over through the App stash.
 * onCreate binds the views, restores contacts, then calls initViews, initAdapter and reload in
 * that order. Swipe-to-refresh, pull-up loading and an OnContractPlanChangedEvent all go through
 * reload or loadData, and these append pages to the shared contractPlans list.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.ContractPlanAdapter;
import com.pelvara.app.oa.crm.event.OnContractPlanChangedEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.ContractPlan;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.utils.App;
import com.lanritor.contact.Contact;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ContractPlanListActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener, RecyclerViewOnItemClickListener,
        CustomSwipeRefreshView.OnLoadListener {

    /**
     * The list the adapter renders. It is mutated in place and never replaced, because the adapter
     * was built around this instance.
     */
    private List<ContractPlan> contractPlans = new ArrayList<>();
    /**
     * Sent with every fetch. It is filled from saved state and from the stash.
     */
    private List<Contact> contacts = new ArrayList<>();
    private int days;
    private static final String KEY_DAYS = "days";
    private static final String KEY_IS_OVERDUE = "overdue";
    private static final String KEY_CONTACTS = "contacts";
    /**
     * True while a swipe refresh or pull-up load is running, so loadData skips the loading dialog
     * that the swipe view's own indicator stands in for.
     */
    private boolean refreshing = false;

    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwipeRefreshView;
    @BindView(R.id.pull_refresh_list)
    RecyclerView mRecyclerView;
    private View emptyView;

    public static Intent getIntent(Context context, int days, boolean isOverdue, List<Contact> contacts) {
        Intent intent = new Intent(context, ContractPlanListActivity.class);
        intent.putExtra(KEY_DAYS, days);
        intent.putExtra(KEY_IS_OVERDUE, isOverdue);
        // The contacts are put in the App stash under this class rather than in the intent.
        // initAdapter takes them out again.
        App.stashObject(ContractPlanListActivity.class, contacts);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_plan_list);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        // A recreated screen gets back the contacts its first instance took from the stash.
        if (savedInstanceState != null) {
            // The key is present whenever a bundle exists, because onSaveInstanceState always
            // writes it.
            contacts.addAll((List<Contact>) savedInstanceState.getSerializable(KEY_CONTACTS));
        }
        // reload must run after initAdapter, since it calls notifyDataSetChanged on the adapter
        // that initAdapter installs.
        initViews();
        initAdapter();
        reload();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list is copied into an ArrayList so that a serializable type is stored, whatever
        // List implementation contacts holds.
        outState.putSerializable(KEY_CONTACTS, new ArrayList<>(contacts));
    }

    private void initViews() {
        initToolbar();
        setTitle("回款计划");
        updateEmptyView();
    }

    private void updateEmptyView() {
        // The view is looked up and styled once, and later calls only toggle its visibility.
        if (emptyView == null) {
            emptyView = findViewById(R.id.empty_view);
            ((ImageView) emptyView.findViewById(R.id.empty_image)).setImageResource(R.drawable.crm_empty_follow);
            ((TextView) emptyView.findViewById(R.id.tv_empty_title)).setText("暂无回款计划");
            ((TextView) emptyView.findViewById(R.id.tv_empty_hint)).setVisibility(View.GONE);
        }
        if (contractPlans.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void initAdapter() {
        List<Contact> contacts = (List<Contact>) App.takeObject(ContractPlanListActivity.class);
        // If the extra is absent, the window falls back to 7 days.
        days = getIntent().getIntExtra(KEY_DAYS, 7);
        if (contacts != null) {
            this.contacts.addAll(contacts);
        }
        ContractPlanAdapter adapter = new ContractPlanAdapter(this, contractPlans);
        adapter.setHighlightPaidDate(getIntent().getBooleanExtra(KEY_IS_OVERDUE, false));
        adapter.setOnItemClickListener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The plan adapter is wrapped in the header/footer adapter. Calls to getAdapter()
        // elsewhere therefore return this wrapper.
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);
    }

    /**
     * Clearing the list resets the fetch offset to 0, so the next page requested is the first.
     */
    private void reload() {
        contractPlans.clear();
        mRecyclerView.getAdapter().notifyDataSetChanged();
        mSwipeRefreshView.setState(1);
        loadData();
    }

    private void loadData() {
        if (!refreshing) {
            showLoading();
        }
        CrmPlatformApiController.fetchUnpaidContractPlans(this, contacts,
                days, contractPlans.size(), 20, new CrmApiCallback() {
                    @Override
                    public void onSuccess(Object... args) {
                        dismissLoading();
                        List<ContractPlan> contractPlans1 = (List<ContractPlan>) args[0];
                        if (!contractPlans1.isEmpty()) {
                            contractPlans.addAll(contractPlans1);
                            mRecyclerView.getAdapter().notifyDataSetChanged();
                            mSwipeRefreshView.setState(1);
                        }
                        // An empty page while rows are already shown sets state 2. An empty first
                        // page leaves the state alone and lets the empty view show.
                        if (contractPlans1.isEmpty() && !contractPlans.isEmpty()) {
                            mSwipeRefreshView.setState(2);
                        }
                        updateEmptyView();
                        dismissLoading();
                        mSwipeRefreshView.setRefreshing(false);
                        refreshing = false;
                    }

                    @Override
                    public void onFailure(String error) {
                        dismissLoading();
                        mSwipeRefreshView.setState(1);
                        mSwipeRefreshView.setRefreshing(false);
                        Toast.makeText(ContractPlanListActivity.this, error, Toast.LENGTH_SHORT).show();
                        refreshing = false;
                    }
                });
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent = CrmPayPlanActivity.buildIntent(this, contractPlans.get(position).id);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        refreshing = true;
        reload();
    }

    @Override
    public void onLoad() {
        // Unlike onRefresh, this does not clear the list, so the next page is appended.
        refreshing = true;
        loadData();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Any change to a contract plan reloads from the first page.
     */
    public void onEvent(OnContractPlanChangedEvent event) {
        reload();
    }

}
