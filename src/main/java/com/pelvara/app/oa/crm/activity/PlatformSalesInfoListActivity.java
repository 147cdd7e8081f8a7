/*
 * Shows one paged list of CRM records for the contacts and time range passed in by buildIntent;
 * the type extra picks customers, contacts, field-visit comments, deal approvals, contracts or
 * opportunities. onCreate reads the extras and the stashed contact list, labels the header,
 * installs the adapter for the type and calls loadData, which sends the request to one fetch
 * method per type. Each fetch asks for LIMIT records starting at the current size of that type's
 * list, and its callbacks end in onDataLoaded or onLoadFailed. Pull-to-refresh clears the list and
 * fetches again from offset 0, while load-more appends the next page.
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
import com.pelvara.app.oa.crm.adapter.ContractListAdapter;
import com.pelvara.app.oa.crm.adapter.CrmApprovalAdapter;
import com.pelvara.app.oa.crm.adapter.CrmContactAdapter;
import com.pelvara.app.oa.crm.adapter.CrmCustomerAdapter;
import com.pelvara.app.oa.crm.adapter.CrmOpportunityAdapter;
import com.pelvara.app.oa.crm.adapter.CrmPlatformFollowAdapter;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.ContactModel;
import com.pelvara.app.oa.crm.model.ContractModel;
import com.pelvara.app.oa.crm.model.CrmApproval;
import com.pelvara.app.oa.crm.model.CrmCommentModel;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.OpportunityModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.utils.App;
import com.lanritor.contact.Contact;
import com.lanritor.module.Router;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own listener for pull-to-refresh, load-more and row taps, so all three
 * gestures come back to the methods below.
 */
public class PlatformSalesInfoListActivity extends RootActivity
        implements SwipeRefreshLayout.OnRefreshListener, RecyclerViewOnItemClickListener,
        CustomSwipeRefreshView.OnLoadListener {

    /**
     * The type codes choose the list, adapter, fetch call, empty view and detail screen.
     * TYPE_UNKNOWN is used when no type extra is given; it matches no case in the switches, so no
     * adapter is set and loadData fetches nothing.
     */
    public static final int TYPE_UNKNOWN = -1;
    public static final int TYPE_CUSTOMER = 0;
    public static final int TYPE_CONTACT = 1;
    public static final int TYPE_OUTDOOR = 2;
    public static final int TYPE_DEAL = 3;
    public static final int TYPE_CONTRACT = 4;
    public static final int TYPE_OPPORTUNITY = 5;
    /**
     * Page size sent with each fetch. The offset is the number of records already loaded, so the
     * third page of customers is requested at offset 40.
     */
    public static final int LIMIT = 20;

    @BindView(R.id.tv_scope) TextView mTvScope;
    @BindView(R.id.tv_time) TextView mTvTime;
    @BindView(R.id.pull_refresh_list) RecyclerView mRecyclerView;
    @BindView(R.id.swipe_layout) CustomSwipeRefreshView mSwipeRefreshView;
    @BindView(R.id.empty_view) View mEmptyView;

    /**
     * There is one backing list per type, and only the one matching type is ever filled. The same
     * list instance is passed to its adapter and later appended to before notifyDataSetChanged.
     */
    private List<CustomerModel> customerList = new ArrayList<>();
    private List<ContactModel> contactList = new ArrayList<>();
    private List<CrmCommentModel> commentList = new ArrayList<>();
    private List<CrmApproval> approvalList = new ArrayList<>();
    private List<ContractModel> contractList = new ArrayList<>();
    private List<OpportunityModel> opportunityList = new ArrayList<>();

    /**
     * Contacts that set the scope of every fetch and fill the scope label. The field is never null
     * after onCreate.
     */
    private List<Contact> selectedContacts;
    private int type;
    private String title;
    /**
     * Range key such as WEEK_THIS. It is passed unchanged to every fetch and turned into a label
     * by formatTimeRange.
     */
    private String time;
    /**
     * True while a request started by a refresh or load-more gesture is running. It stops loadData
     * from showing the loading dialog, and both callbacks reset it.
     */
    private boolean loading;

    /**
     * Scalar arguments go into the intent extras, but the contact list is stashed under this class
     * as key. onCreate must take it back with the same key.
     */
    public static Intent buildIntent(Context context, String title, List<Contact> selectedContacts,  int type, String time) {
        Intent intent = new Intent(context, PlatformSalesInfoListActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        intent.putExtra("time", time);
        // the contact list is handed over through App instead of the intent extras
        App.stashObject(PlatformSalesInfoListActivity.class, selectedContacts);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_info_list);
        ButterKnife.bind(this);

        type = getIntent().getIntExtra("type", TYPE_UNKNOWN);
        title = getIntent().getStringExtra("title");
        time = getIntent().getStringExtra("time");
        // Takes the list stashed by buildIntent. If nothing was stashed under this key the result
        // is null, an empty list is used instead, and the scope label shows the no-selection text.
        selectedContacts = (List<Contact>) App.takeObject(PlatformSalesInfoListActivity.class);
        if (selectedContacts == null) {
            selectedContacts = new ArrayList<>();
        }

        // The order matters. loadData must run after the adapter is set, because onDataLoaded
        // calls notifyDataSetChanged on the RecyclerView's adapter.
        initViews();
        setupRecyclerView();
        loadData(type);
    }

    private void initViews() {
        initToolbar();
        setTitle(title);
        // The shared empty view gets its image and title for this type, and its hint is hidden.
        // onDataLoaded later switches its visibility.
        ImageView imageView = (ImageView) mEmptyView.findViewById(R.id.empty_image);
        TextView tvEmptyTitle = (TextView)mEmptyView.findViewById(R.id.tv_empty_title);
        setEmptyView(type, imageView, tvEmptyTitle);
        mEmptyView.findViewById(R.id.tv_empty_hint).setVisibility(View.GONE);
        mTvScope.setText(formatContactNames(selectedContacts));
        mTvTime.setText(formatTimeRange(time));
    }

    /**
     * TYPE_UNKNOWN and any other value match no case, so the layout's default image and title
     * stay.
     */
    private void setEmptyView(int type, ImageView imageView, TextView tvEmptyTitle) {
        switch (type) {
            case TYPE_CUSTOMER:
                imageView.setImageResource(R.drawable.crm_empty_customer);
                tvEmptyTitle.setText("暂无客户");
                break;
            case TYPE_CONTACT:
                imageView.setImageResource(R.drawable.crm_empty_contact);
                tvEmptyTitle.setText("暂无联系人");
                break;
            case TYPE_OUTDOOR:
                imageView.setImageResource(R.drawable.crm_empty_follow);
                tvEmptyTitle.setText("暂无外勤");
                break;
            case TYPE_DEAL:
                imageView.setImageResource(R.drawable.crm_empty_customer_approval);
                tvEmptyTitle.setText("暂无成交记录");
                break;
            case TYPE_CONTRACT:
                imageView.setImageResource(R.drawable.crm_empty_contract);
                tvEmptyTitle.setText("暂无合同");
                break;
            case TYPE_OPPORTUNITY:
                imageView.setImageResource(R.drawable.crm_empty_opportunity);
                tvEmptyTitle.setText("暂无商机");
                break;
        }
    }

    /**
     * Joins full names with '、'. Each name is followed by the separator and the last separator is
     * then removed: [A, B] builds "A、B、" and returns "A、B". When ArrayUtils.isNotEmpty reports no
     * contacts, the no-selection text is returned, so deleteCharAt never runs on an empty builder.
     */
    private String formatContactNames(List<Contact> selectedContacts) {
        if (!ArrayUtils.isNotEmpty(selectedContacts)) {
            return "未选择部门或人员";
        }
        StringBuilder builder = new StringBuilder();
        for (Contact contact : selectedContacts) {
            builder.append(contact.getFullName());
            builder.append('、');
        }
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }

    /**
     * Maps the eight range keys to display labels. TextUtils.equals accepts null, so a missing
     * time extra or an unknown key falls through to an empty label.
     */
    private String formatTimeRange(String time) {
        if (TextUtils.equals(time, "WEEK_LAST")) {
            return "上周";
        } else if (TextUtils.equals(time, "WEEK_THIS")) {
            return "本周";
        } else if (TextUtils.equals(time, "MONTH_LAST")) {
            return "上月";
        } else if (TextUtils.equals(time, "MONTH_THIS")) {
            return "本月";
        } else if (TextUtils.equals(time, "QUARTER_LAST")) {
            return "上季度";
        } else if (TextUtils.equals(time, "QUARTER_THIS")) {
            return "本季度";
        } else if (TextUtils.equals(time, "YEAR_LAST")) {
            return "上年";
        } else if(TextUtils.equals(time, "YEAR_THIS")) {
            return "本年";
        }

        return "";
    }

    private void setupRecyclerView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        setupAdapter(type);
        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);
    }

    /**
     * Each adapter is built on its type's list, gets this activity as item-click listener and is
     * wrapped in HeaderAndFooterRecyclerViewAdapter. Customers are built with the "createdAt" key,
     * and deal approvals also show their submitted time.
     */
    private void setupAdapter(final int type) {
        switch (type) {
            case TYPE_CUSTOMER:
                CrmCustomerAdapter customerAdapter = new CrmCustomerAdapter(customerList, this, "createdAt");
                customerAdapter.setOnItemClickListener(this);
                mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(customerAdapter));
                break;
            case TYPE_CONTACT:
              CrmContactAdapter contactAdapter = new CrmContactAdapter(this, contactList);
                contactAdapter.setOnItemClickListener(this);
                mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(contactAdapter));
                break;
            case TYPE_OUTDOOR:
                CrmPlatformFollowAdapter followAdapter = new CrmPlatformFollowAdapter(this, commentList);
                followAdapter.setOnItemClickListener(this);
                mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(followAdapter));
                break;
            case TYPE_DEAL:
                CrmApprovalAdapter approvalAdapter = new CrmApprovalAdapter(this, approvalList);
                approvalAdapter.setShowSubmittedTime(true);
                approvalAdapter.setOnItemClickListener(this);
                mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(approvalAdapter));
                break;
            case TYPE_CONTRACT:
                ContractListAdapter contractAdapter = new ContractListAdapter(this, contractList);
                contractAdapter.setOnItemClickListener(this);
                mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(contractAdapter));
                break;
            case TYPE_OPPORTUNITY:
                CrmOpportunityAdapter opportunityAdapter = new CrmOpportunityAdapter(this, opportunityList);
                opportunityAdapter.setOnItemClickListener(this);
                mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(opportunityAdapter));
                break;
        }
    }

    /**
     * Clears the list first so the next fetch starts at offset 0. It then notifies the adapter so
     * the removed rows disappear at once, puts the refresh view back in state 1 and fetches again.
     */
    private void reload() {
        clearList(type);
        if (mRecyclerView.getAdapter() != null) {
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
        mSwipeRefreshView.setState(1);
        loadData(type);
    }

    private void clearList(int type) {
        switch (type) {
            case TYPE_CUSTOMER:
                customerList.clear();
                break;
            case TYPE_CONTACT:
                contactList.clear();
                break;
            case TYPE_OUTDOOR:
                commentList.clear();
                break;
            case TYPE_DEAL:
                approvalList.clear();
                break;
            case TYPE_CONTRACT:
                contractList.clear();
                break;
            case TYPE_OPPORTUNITY:
                opportunityList.clear();
                break;
        }
    }

    /**
     * The early return checks the field, not the parameter, and stops every fetch for
     * TYPE_UNKNOWN. The blocking loading indicator is shown only when no gesture set loading,
     * which in practice means the first load from onCreate.
     */
    private void loadData(int type) {
        if (this.type == TYPE_UNKNOWN) return;
        if (!loading) {
            showLoading();
        }
        switch (type) {
            case TYPE_CUSTOMER:
                loadCustomers();
                break;
            case TYPE_CONTACT:
                loadContacts();
                break;
            case TYPE_OUTDOOR:
                loadComments();
                break;
            case TYPE_DEAL:
                loadApprovals();
                break;
            case TYPE_CONTRACT:
                loadContracts();
                break;
            case TYPE_OPPORTUNITY:
                loadOpportunities();
                break;
        }
    }

    private void loadCustomers() {
        // The offset is customerList.size(), so it is 0 after reload and 20 after one full page.
        // The success callback casts params[0] to the list type, and the other five loaders follow
        // the same pattern with their own list and fetch call.
        CrmPlatformApiController.fetchCustomerPresentFeed(this, selectedContacts, customerList.size(), LIMIT, time, new CrmApiCallback() {
            @Override
            public void onSuccess(Object... params) {
                List<CustomerModel> model = (List<CustomerModel>) params[0];
                onDataLoaded(customerList, model);
            }

            @Override
            public void onFailure(String message) {
                onLoadFailed(message);
            }
        });
    }

    private void loadContacts() {
        CrmPlatformApiController.fetchContactPresentFeed(this, selectedContacts, contactList.size(), LIMIT, time, new CrmApiCallback() {
            @Override
            public void onSuccess(Object... params) {
                List<ContactModel> model = (List<ContactModel>) params[0];
                onDataLoaded(contactList, model);
            }

            @Override
            public void onFailure(String message) {
                onLoadFailed(message);
            }
        });
    }

    private void loadComments() {
        CrmPlatformApiController.fetchOutdoorCommentStats(this, selectedContacts, commentList.size(), LIMIT, time, new CrmApiCallback() {
            @Override
            public void onSuccess(Object... obj) {
                List<CrmCommentModel> list = (List<CrmCommentModel>) obj[0];
                onDataLoaded(commentList, list);
            }

            @Override
            public void onFailure(String message) {
                onLoadFailed(message);
            }
        });
    }

    private void loadApprovals() {
        CrmPlatformApiController.fetchApprovalFeed(this, selectedContacts, approvalList.size(), LIMIT, time, new CrmApiCallback() {
            @Override
            public void onSuccess(Object... params) {
                List<CrmApproval> model = (List<CrmApproval>) params[0];
                onDataLoaded(approvalList, model);
            }

            @Override
            public void onFailure(String message) {
                onLoadFailed(message);
            }
        });
    }

    private void loadContracts() {
        CrmPlatformApiController.fetchContractFeed(this, selectedContacts, contractList.size(), LIMIT, time, new CrmApiCallback() {
            @Override
            public void onSuccess(Object... params) {
                List<ContractModel> model = (List<ContractModel>) params[0];
                onDataLoaded(contractList, model);
            }

            @Override
            public void onFailure(String message) {
                onLoadFailed(message);
            }
        });
    }

    private void loadOpportunities() {
        CrmPlatformApiController.fetchOpportunityFeed(this, selectedContacts, opportunityList.size(), LIMIT, time, new CrmApiCallback() {
            @Override
            public void onSuccess(Object... params) {
                List<OpportunityModel> model = (List<OpportunityModel>) params[0];
                onDataLoaded(opportunityList, model);
            }

            @Override
            public void onFailure(String message) {
                onLoadFailed(message);
            }
        });
    }

    /**
     * Shared by all six loaders. A non-empty page is appended and shown and leaves the refresh
     * view in state 1. An empty page after earlier pages sets state 2. An empty first page changes
     * no state and only shows the empty view. For example, pages of 20, 20 and 0 records end with
     * 40 rows and state 2.
     */
    private void onDataLoaded(List list, List newlist) {
        dismissLoading();
        mSwipeRefreshView.setRefreshing(false);
        if (ArrayUtils.isNotEmpty(newlist)) {
            list.addAll(newlist);
            mRecyclerView.getAdapter().notifyDataSetChanged();
            mSwipeRefreshView.setState(1);
        } else if (!ArrayUtils.isNotEmpty(newlist) && !list.isEmpty()) {
            mSwipeRefreshView.setState(2);
        }
        // Visibility follows the whole list, not the latest page, so an empty later page keeps the
        // rows already shown.
        mEmptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        loading = false;
    }

    /**
     * Shows the server message and stops both indicators. The list is left unchanged and the
     * refresh view set to state 1, so the next load-more asks again from the same offset.
     */
    private void onLoadFailed(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        dismissLoading();
        mSwipeRefreshView.setRefreshing(false);
        mSwipeRefreshView.setState(1);
        loading = false;
    }


    /**
     * Marks the request as gesture-driven before reload, so loadData skips the loading dialog.
     */
    @Override
    public void onRefresh() {
        loading = true;
        reload();
    }

    /**
     * Appends the next page, at an offset equal to the current list size.
     */
    @Override
    public void onLoad() {
        loading = true;
        loadData(type);
    }

    /**
     * position indexes the list of the current type. A contract is handed to its detail screen as
     * a whole object through App.stashObject, stored before startActivity; every other type passes
     * only an id.
     */
    @Override
    public void onItemClick(View view, int position) {
        switch (type) {
            case TYPE_OPPORTUNITY:
                startActivity(OpportunityDetailActivity.getIntent(this, opportunityList.get(position).getId()));
                break;
            case TYPE_CUSTOMER:
                CustomerDetailActivity.navToCustomerDetail(this, customerList.get(position).getId());
                break;
            case TYPE_CONTACT:
                startActivity(CrmContactActivity.getIntent(this, contactList.get(position).getId()));
                break;
            case TYPE_OUTDOOR:
                CrmCommentModel crmCommentModel = commentList.get(position);
                // Only comments whose subType is 10 open a detail page, routed by URL with their
                // subId. A tap on any other comment does nothing.
                if (crmCommentModel.getSubType() == 10) {
                    new Router.Builder().setContext(this)
                            .setUrl("gct://outdoor/detail")
                            .setId(String.valueOf(crmCommentModel.getSubId()))
                            .open();
                }
                break;
            case TYPE_DEAL:
                startActivity(CrmApprovalDetailActivity.buildIntent(this, approvalList.get(position).id));
                break;
            case TYPE_CONTRACT:
                final Intent intent = ContractDetailActivity.buildIntent(this);
                App.stashObject(ContractDetailActivity.class, contractList.get(position));
                startActivity(intent);
                break;
        }
    }
}
