/*
 * Lists customers not followed up within a number of days, loaded from the server 20 at a time,
 * with pull-to-refresh, load-more and an empty-list placeholder. The day count comes from the
 * intent and the contacts from an object stashed on App by getIntent; initRecyclerView reads both.
 * refreshList clears models and loads from offset 0, while onLoad loads from the current list
 * size. Both paths share loadCustomers, whose callback appends results and updates the swipe view
 * state. Tapping a row opens that customer's detail screen, and OnCreateEvent types 5, 6 or 7 from
 * the EventBus trigger a full refresh.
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
import com.pelvara.app.oa.crm.adapter.UnFollowedCustomerAdapter;
import com.pelvara.app.oa.crm.event.OnCreateEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.UnfollowedCustomerModel;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.utils.App;
import com.lanritor.contact.Contact;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class UnFollowCustomerListActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener, RecyclerViewOnItemClickListener, CustomSwipeRefreshView.OnLoadListener {

    private List<UnfollowedCustomerModel> models = new ArrayList<>();
    /**
     * Copied once from the stash and sent with every fetch.
     */
    private List<Contact> contacts = new ArrayList<>();
    /**
     * Falls back to 7 when the intent has no "days" extra.
     */
    private int days;

    @BindView(R.id.pull_refresh_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwipeRefreshView;

    private View emptyView;
    /**
     * True while a pull-to-refresh or load-more request is in flight, so loadCustomers skips the
     * loading dialog; both callbacks reset it.
     */
    private boolean isPullRefresh = false;

    /**
     * The contacts are not put into the intent but stashed on App keyed by this class, so
     * initRecyclerView can find them only if this activity is started from this intent; if the
     * stash returns null, the contacts list stays empty.
     */
    public static Intent getIntent(Context context, int days, List<Contact> contacts) {
        Intent intent = new Intent(context, UnFollowCustomerListActivity.class);
        intent.putExtra("days", days);
        App.stashObject(UnFollowCustomerListActivity.class, contacts);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unfollow_customer_list);
        ButterKnife.bind(this);
        // Registration is needed for onEvent to receive events and is paired with the unregister
        // in onDestroy.
        EventBus.getDefault().register(this);
        initViews();
        initRecyclerView();
        // refreshList must come after initRecyclerView, which sets the adapter, days and contacts
        // that the first load uses.
        refreshList();
    }

    private void initViews() {
        initToolbar();
        setTitle("待跟进客户");
        // models is still empty here, so the placeholder is visible until the first non-empty page
        // arrives.
        updateEmptyView();
    }

    private void updateEmptyView() {
        // The placeholder is looked up and filled in once; later calls only toggle its visibility.
        if (emptyView == null) {
            emptyView = findViewById(R.id.empty_view);
            ((ImageView) emptyView.findViewById(R.id.empty_image)).setImageResource(R.drawable.crm_empty_customer);
            ((TextView) emptyView.findViewById(R.id.tv_empty_title)).setText("暂无客户");
            ((TextView) emptyView.findViewById(R.id.tv_empty_hint)).setVisibility(View.GONE);
        }
        if (models.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void initRecyclerView() {
        List<Contact> tmpContacts = (List<Contact>) App.takeObject(UnFollowCustomerListActivity.class);
        days = getIntent().getIntExtra("days", 7);
        if (tmpContacts != null) {
            contacts.addAll(tmpContacts);
        }

        UnFollowedCustomerAdapter adapter = new UnFollowedCustomerAdapter(this, models);
        adapter.setOnItemClickListener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);
    }


    /**
     * Clearing first makes the next request start at offset 0 and removes stale rows from the
     * screen at once.
     */
    private void refreshList() {
        models.clear();
        mRecyclerView.getAdapter().notifyDataSetChanged();
        mSwipeRefreshView.setState(1);
        loadCustomers();
    }

    private void loadCustomers() {
        if (!isPullRefresh) {
            showLoading();
        }
        // The offset is the number of rows already loaded, with a page size of 20; after two full
        // pages the next request starts at 40.
        CrmPlatformApiController.fetchUnfollowedCustomers(this, contacts, days, models.size(), 20, new CrmApiCallback() {
            @Override
            public void onSuccess(Object... objects) {
                dismissLoading();
                List<UnfollowedCustomerModel> list = (List<UnfollowedCustomerModel>) objects[0];
                // An empty page leaves the list untouched; with earlier rows present the swipe
                // view gets state 2, and with none updateEmptyView shows the placeholder.
                if (!list.isEmpty()) {
                    models.addAll(list);
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                    mSwipeRefreshView.setState(1);
                }
                if (list.isEmpty() && !models.isEmpty()) {
                    mSwipeRefreshView.setState(2);
                }
                updateEmptyView();
                // Stops the pull-to-refresh spinner whether or not rows arrived.
                mSwipeRefreshView.setRefreshing(false);
                isPullRefresh = false;
            }

            @Override
            public void onFailure(String errorMsg) {
                // Failure does not re-run updateEmptyView, so the empty view keeps its last
                // visibility even though a refresh already cleared models.
                dismissLoading();
                mSwipeRefreshView.setState(1);
                mSwipeRefreshView.setRefreshing(false);
                Toast.makeText(UnFollowCustomerListActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                isPullRefresh = false;
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        // Only the row's id is used to open the detail screen.
        UnfollowedCustomerModel model = models.get(position);
        CustomerModel customerModel = new CustomerModel();
        customerModel.setId(model.id);
        customerModel.setName(model.name);
        CustomerDetailActivity.navToCustomerDetail(this, customerModel.getId());
    }

    @Override
    public void onRefresh() {
        isPullRefresh = true;
        refreshList();
    }

    @Override
    public void onLoad() {
        // Load-more also suppresses the loading dialog, and unlike onRefresh it keeps the current
        // rows so the request continues from models.size().
        isPullRefresh = true;
        loadCustomers();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so no event reaches a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEvent(OnCreateEvent event) {
        // Only these three event types reload the list; any other type is ignored.
        if (event.type == 7 || event.type == 5 || event.type == 6) {
            refreshList();
        }
    }
}
