/*
 * Lists customers page by page for a chosen set of contacts and one statistics type, using
 * CrmPlatformApiController.fetchCustomerStatisticsFeed. buildIntent stashes the contacts in App
 * under this class and puts the title and type in the Intent; onCreate takes the contacts back,
 * shows their names as the scope line, and loads the first page. A pull to refresh clears the list
 * and starts again from offset 0, while a load-more request asks for the next page starting at the
 * current list size. A generation counter makes each callback drop results that belong to a list a
 * later refresh has already cleared.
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
import com.pelvara.app.oa.crm.adapter.CrmCustomerAdapter;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.utils.App;
import com.lanritor.contact.Contact;

import java.util.ArrayList;
import java.util.List;

public class PlatformCustomerAmountListActivity extends RootActivity implements
        SwipeRefreshLayout.OnRefreshListener,
        RecyclerViewOnItemClickListener,
        CustomSwipeRefreshView.OnLoadListener {

    public static final String TYPE_JOINT = "JOINT";
    public static final String TYPE_DEAL = "DEAL";
    public static final String TYPE_UNDEAL = "UNDEAL";

    /**
     * Page size for each fetch; after two full pages the list holds 40 rows, so the next load asks
     * from offset 40.
     */
    public static final int LIMIT = 20;

    @BindView(R.id.tv_scope)
    TextView mTvScope;
    @BindView(R.id.empty_view)
    View mEmptyView;
    @BindView(R.id.pull_refresh_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwipeRefreshView;

    private String type;
    private String title;
    private List<CustomerModel> customerList = new ArrayList<>();
    /**
     * The contacts come through App's stash and not the Intent; onCreate puts an empty list in
     * their place when nothing was stashed.
     */
    private List<Contact> contacts;

    /**
     * Set by the first pull or load and never reset; while it is true each fetch begins by
     * dismissing the loading indicator.
     */
    private boolean isRefreshing = false;
    /**
     * Raised by every refreshList; a callback whose captured value no longer matches belongs to a
     * list that has since been cleared.
     */
    private int loadGeneration = 0;

    /**
     * The stash is keyed by this class, so it has to be taken by this activity's onCreate before
     * another buildIntent call stores a different list.
     */
    public static Intent buildIntent(Context context, String title, List<Contact> contacts, String type) {
        Intent intent = new Intent(context, PlatformCustomerAmountListActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        App.stashObject(PlatformCustomerAmountListActivity.class, contacts);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_platform_customer_list);
        ButterKnife.bind(this);

        type = getIntent().getStringExtra("type");
        title = getIntent().getStringExtra("title");
        contacts = (List<Contact>) App.takeObject(PlatformCustomerAmountListActivity.class);
        if (contacts == null) {
            contacts = new ArrayList<>();
        }
        initViews();
        setupRecyclerView();
        refreshList();
    }

    private void initViews() {
        initToolbar();
        setTitle(title);
        ((ImageView) mEmptyView.findViewById(R.id.empty_image)).setImageResource(R.drawable.crm_empty_customer);
        ((TextView) mEmptyView.findViewById(R.id.tv_empty_title)).setText("暂无客户");
        mEmptyView.findViewById(R.id.tv_empty_hint).setVisibility(View.GONE);
        // The scope line is built once from the contacts taken in onCreate and does not change on
        // refresh.
        mTvScope.setText(buildScopeText(contacts));
    }

    private String buildScopeText(List<Contact> contacts) {
        // With no contacts the scope line shows a fixed hint instead of names.
        if (!ArrayUtils.isNotEmpty(contacts)) {
            return "未选择部门或人员";
        }
        StringBuilder sb = new StringBuilder();
        for (Contact contact : contacts) {
            sb.append(contact.getFullName()).append('、');
        }
        // Each name is followed by '、', so the last one is removed: names A and B give "A、B".
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    private void setupRecyclerView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        final CrmCustomerAdapter adapter = new CrmCustomerAdapter(customerList, this, "createdAt");
        adapter.setOnItemClickListener(this);
        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);
        // The wrapper adapter reads from customerList, so every later change to that list needs a
        // notifyDataSetChanged call to show.
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
    }

    private void refreshList() {
        customerList.clear();
        // Bumping the generation before a new fetch makes any page request still running for the
        // old list discard its result, so old rows are not added after the clear.
        loadGeneration++;
        mRecyclerView.getAdapter().notifyDataSetChanged();
        mSwipeRefreshView.setState(1);
        loadCustomers();
    }

    private void loadCustomers() {
        if (isRefreshing) {
            dismissLoading();
        }
        // The generation is captured now so the callbacks can tell whether a refresh happened
        // while the request was running.
        final int generation = loadGeneration;
        // The offset is the number of rows already loaded, 0 right after refreshList clears the
        // list.
        CrmPlatformApiController.fetchCustomerStatisticsFeed(PlatformCustomerAmountListActivity.this, contacts,
                type, customerList.size(), LIMIT, new CrmApiCallback() {
                    @Override
                    public void onSuccess(Object... result) {
                        if (generation != loadGeneration) {
                            return;
                        }
                        dismissLoading();
                        mSwipeRefreshView.setRefreshing(false);
                        List<CustomerModel> customers = (List<CustomerModel>) result[0];
                        if (ArrayUtils.isNotEmpty(customers)) {
                            customerList.addAll(customers);
                            mRecyclerView.getAdapter().notifyDataSetChanged();
                            mSwipeRefreshView.setState(1);
                        } else if (!ArrayUtils.isNotEmpty(customers) && !customerList.isEmpty()) {
                            mSwipeRefreshView.setState(2);
                        }
                        // The empty view follows the whole list and not the last page, so a later
                        // empty page does not hide rows already shown.
                        mEmptyView.setVisibility(customerList.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        if (generation != loadGeneration) {
                            return;
                        }
                        Toast.makeText(PlatformCustomerAmountListActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                        dismissLoading();
                        mSwipeRefreshView.setRefreshing(false);
                        // The rows loaded so far stay in place; only the toast and the footer
                        // state show that the fetch failed.
                        mSwipeRefreshView.setState(4);
                    }
                });
    }

    @Override
    public void onRefresh() {
        isRefreshing = true;
        refreshList();
    }

    @Override
    public void onLoad() {
        // Loading more does not bump the generation, because the new page has to be added to the
        // same list the earlier pages went into.
        isRefreshing = true;
        loadCustomers();
    }

    @Override
    public void onItemClick(View view, int pos) {
        CustomerDetailActivity.navToCustomerDetail(PlatformCustomerAmountListActivity.this,
                customerList.get(pos).getId());
    }
}
