/*
 * Lists customers whose retention lapsed for a chosen set of contacts, either for no follow-up
 * ("COMMENT") or no deal ("DEAL"), using CrmPlatformApiController.fetchRetentionFallCustomers. The
 * static getIntent stashes the contacts in App under this class; onCreate copies them, sets the
 * title from the type and loads the first page. Refresh clears the list and reloads from offset 0,
 * and load-more asks for 20 more rows starting at the current list size. For the "COMMENT" type,
 * an OnCreateEvent of type 5, 6 or 7 from the EventBus triggers a full refresh.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.pelvara.app.oa.crm.adapter.FallCustomerAdapter;
import com.pelvara.app.oa.crm.event.OnCreateEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.utils.App;
import com.lanritor.contact.Contact;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PlatformCustomerFallActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {

    @BindView(R.id.pull_refresh_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwipeRefreshView;
    @BindView(R.id.empty_view)
    View mEmptyView;

    private String type;

    private List<CustomerModel> customerList = new ArrayList<>();
    /**
     * Filled once in onCreate from the stashed list and used unchanged as the filter for every
     * page request.
     */
    private List<Contact> contacts = new ArrayList<>();

    /**
     * A static overload taking three arguments, so it does not replace Activity's own getIntent();
     * the contacts travel through App's stash, not the Intent.
     */
    public static Intent getIntent(Context context, List<Contact> contacts, String type) {
        Intent intent = new Intent(context, PlatformCustomerFallActivity.class);
        intent.putExtra("type", type);
        App.stashObject(PlatformCustomerFallActivity.class, contacts);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fall_customer_list);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        // This is Activity's no-argument getIntent(), returning the Intent that started the
        // activity.
        type = getIntent().getStringExtra("type");
        List<Contact> data = (List<Contact>) App.takeObject(PlatformCustomerFallActivity.class);
        // Copying into the field's own list keeps contacts non-null when the stash held null or
        // nothing.
        if (ArrayUtils.isNotEmpty(data)) {
            contacts.addAll(data);
        }
        initViews();
        setupRecyclerView();
        refreshData();
    }

    private void initViews() {
        initToolbar();
        // Any type other than these two leaves the title as set by initToolbar.
        if (TextUtils.equals(type, "COMMENT")) {
            setTitle("未跟进掉保");
        } else if (TextUtils.equals(type, "DEAL")) {
            setTitle("未成交掉保");
        }
        setupEmptyView();
    }

    private void setupEmptyView() {
        ((ImageView) mEmptyView.findViewById(R.id.empty_image)).setImageResource(R.drawable.crm_empty_customer);
        ((TextView) mEmptyView.findViewById(R.id.tv_empty_title)).setText("暂无客户");
        (mEmptyView.findViewById(R.id.tv_empty_hint)).setVisibility(View.GONE);
    }

    private void setupRecyclerView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets 1 for the "COMMENT" type and 0 for every other type.
        final boolean isFollow = TextUtils.equals(type, "COMMENT");
        final FallCustomerAdapter adapter = new FallCustomerAdapter(this, customerList, isFollow ? 1 : 0);
        adapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                CustomerDetailActivity.navToCustomerDetail(PlatformCustomerFallActivity.this,
                        customerList.get(position).getId());
            }
        });
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);
    }

    private void refreshData() {
        // Clearing first makes the next fetch start at offset 0, so the reload replaces the list
        // rather than adding to it.
        customerList.clear();
        mSwipeRefreshView.setState(1);
        mSwipeRefreshView.setRefreshing(true);
        loadCustomers();
    }

    private void loadCustomers() {
        // Each request asks for up to 20 rows starting at the number of rows already held.
        CrmPlatformApiController.fetchRetentionFallCustomers(PlatformCustomerFallActivity.this, contacts, type,
                customerList.size(), 20,
                new CrmApiCallback() {
                    @Override
                    public void onSuccess(Object... result) {
                        mSwipeRefreshView.setRefreshing(false);
                        List<CustomerModel> customers = (List<CustomerModel>) result[0];
                        // Only a non-empty page is added, and the footer goes back to state 1 so
                        // more pages can be asked for.
                        if (!customers.isEmpty()) {
                            customerList.addAll(customers);
                            mSwipeRefreshView.setState(1);
                        }
                        // State 2 is set only when an empty page follows earlier rows; an empty
                        // first page instead shows the empty view below.
                        if (customers.isEmpty() && !customerList.isEmpty()) {
                            mSwipeRefreshView.setState(2);
                        }
                        // The empty view depends on the whole list, so an empty later page keeps
                        // the loaded rows visible.
                        mEmptyView.setVisibility(customerList.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        mSwipeRefreshView.setRefreshing(false);
                        // On failure the footer goes back to state 1 and the rows already loaded
                        // stay as they were.
                        mSwipeRefreshView.setState(1);
                        Toast.makeText(PlatformCustomerFallActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onRefresh() {
        refreshData();
    }

    @Override
    public void onLoad() {
        loadCustomers();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Here the unregister comes after super.onDestroy.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only the "COMMENT" list reacts, and only to event types 5, 6 and 7; it reloads from the
     * first page.
     */
    public void onEvent(OnCreateEvent event) {
        if (TextUtils.equals(type, "COMMENT")
                && (event.type == 7
                || event.type == 5
                || event.type == 6)) {
            refreshData();
        }
    }
}
