/*
 * Shows a paged list of customers for a set of contacts and a list type. buildIntent puts the type
 * and title in Intent extras and parks the contacts in App, keyed by this class; onCreate takes
 * them back, builds the views and starts the first load. Each load asks CrmPlatformApiController
 * for LIMIT customers starting at offset customers.size() and appends the result to the same list
 * the adapter was built over. Pull-to-refresh and OnMyCustomerChangedEvent clear that list and
 * reload from offset zero, while load-more appends the next page. The EventBus registration lasts
 * from onCreate to onDestroy.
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
import com.pelvara.app.oa.crm.adapter.CustomerInsightAdapter;
import com.pelvara.app.oa.crm.event.OnMyCustomerChangedEvent;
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

/**
 * 洞察 -> 客户主题栏目详情
 */
public class PlatformCustomerInsightListActivity extends RootActivity
        implements SwipeRefreshLayout.OnRefreshListener, RecyclerViewOnItemClickListener, CustomSwipeRefreshView.OnLoadListener{
    /**
     * Page size for every fetch; the next offset is customers.size(), so after one full page the
     * second request starts at 20.
     */
    public static final int LIMIT = 20;

    @BindView(R.id.tv_scope)
    TextView mTvScope;
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwipeRefreshView;
    @BindView(R.id.pull_refresh_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    View mEmptyView;

    /**
     * The adapter is built over this same instance, loads append to it and refreshList clears it,
     * so it must not be reassigned.
     */
    private List<CustomerModel> customers = new ArrayList<>();
    private List<Contact> contacts;
    /**
     * While false, loadCustomers shows the loading dialog; onRefresh and onLoad set it to true so
     * their loads skip the dialog.
     */
    private boolean loadingMore = false;
    private String listType;

    public static Intent buildIntent(Context context, String title, List<Contact> contacts, String type) {
        Intent intent = new Intent(context, PlatformCustomerInsightListActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        // The contacts do not travel in the Intent: they are stored in App under this class and
        // taken back in onCreate, so this builder has to be used to start the activity.
        App.stashObject(PlatformCustomerInsightListActivity.class, contacts);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_platform_customer_list);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        listType = getIntent().getStringExtra("type");
        // takeObject can hand back null here, and the empty-list fallback below keeps
        // buildScopeText and the fetch working on a non-null list.
        contacts = (List<Contact>) App.takeObject(PlatformCustomerInsightListActivity.class);
        if(contacts == null){
            contacts = new ArrayList<>();
        }
        initViews();
        setupRecyclerView();
        loadCustomers();
    }

    private void initViews() {
        initToolbar();
        setTitle(getIntent().getStringExtra("title"));
        ImageView ivEmptyView = (ImageView) mEmptyView.findViewById(R.id.empty_image);
        ivEmptyView.setImageResource(R.drawable.crm_empty_customer);
        TextView tvEmptyTitle = (TextView) mEmptyView.findViewById(R.id.tv_empty_title);
        tvEmptyTitle.setText("暂无客户");
        TextView tvEmptyHint = (TextView) mEmptyView.findViewById(R.id.tv_empty_hint);
        tvEmptyHint.setVisibility(View.GONE);
        mTvScope.setText(buildScopeText(contacts));
    }

    /**
     * Joins full names with '、' and then drops the trailing separator, so contacts A and B give
     * "A、B". A null or empty list returns the fixed placeholder instead, which also keeps
     * deleteCharAt from running on an empty builder.
     */
    private String buildScopeText(List<Contact> contacts){
        if(!ArrayUtils.isNotEmpty(contacts)){
            return "未选择部门或人员";
        }
        StringBuilder sb = new StringBuilder();
        for (Contact contact : contacts) {
            sb.append(contact.getFullName());
            sb.append('、');
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    private void setupRecyclerView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter reads the customers list directly, and the header/footer wrapper goes on the
        // RecyclerView; clicks come back to onItemClick with a position into customers.
        CustomerInsightAdapter adapter = new CustomerInsightAdapter(this, customers);
        adapter.setOnItemClickListener(this);
        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
    }

    /**
     * Clearing first makes loadCustomers send offset 0, so a refresh fetches from the first page
     * again; state 1 is reset before the request goes out.
     */
    private void refreshList() {
        customers.clear();
        mSwipeRefreshView.setState(1);
        loadCustomers();
    }

    private void loadCustomers(){
        if(!loadingMore){
            showLoading();
        }
        // Offset is the number of customers already held and count is LIMIT, which is how
        // load-more continues where the last page ended.
        CrmPlatformApiController.fetchTourcCustomerFeed(PlatformCustomerInsightListActivity.this,
                contacts, listType, customers.size(), LIMIT, new CrmApiCallback() {
            @Override
            public void onSuccess(Object... objs) {
                dismissLoading();
                mSwipeRefreshView.setRefreshing(false);
                List<CustomerModel> customerModels = (List<CustomerModel>) objs[0];
                // A non-empty page is appended and the state set to 1; an empty page while items
                // are already shown sets state 2; an empty page on an empty list leaves the state
                // alone and only shows the empty view.
                if(ArrayUtils.isNotEmpty(customerModels)){
                    customers.addAll(customerModels);
                    mSwipeRefreshView.setState(1);
                } else if(!ArrayUtils.isNotEmpty(customerModels) && !customers.isEmpty()){
                    mSwipeRefreshView.setState(2);
                }
                mEmptyView.setVisibility(customers.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(String msg) {
                // On failure the list keeps what it had; the message is shown, loading indicators
                // are stopped and the state returns to 1.
                Toast.makeText(PlatformCustomerInsightListActivity.this, msg, Toast.LENGTH_SHORT).show();
                dismissLoading();
                mSwipeRefreshView.setRefreshing(false);
                mSwipeRefreshView.setState(1);
            }
        });
    }

    @Override
    public void onRefresh() {
        loadingMore = true;
        refreshList();
    }

    @Override
    public void onLoad() {
        loadingMore = true;
        loadCustomers();
    }

    @Override
    public void onItemClick(View view, int position) {
        // position indexes customers directly; its id opens the customer detail screen.
        CustomerModel customerModel = (CustomerModel) customers.get(position);
        CustomerDetailActivity.navToCustomerDetail(this, customerModel.getId());
    }

    /**
     * EventBus finds this handler by its onEvent name; any customer change reloads the list from
     * the first page.
     */
    public void onEvent(OnMyCustomerChangedEvent event){
        refreshList();
    }

    @Override
    protected void onDestroy() {
        // Matches the register call in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
