/*
 * Lists customers that have a given status, 20 per page, with pull-to-refresh and load-more.
 * onCreate reads the CustomerStatusModel from the intent, reads contact ids from a per-user
 * preference in initViews, and builds a SearchCustomerCondition filtering by that status and those
 * contacts before loading the first page. Each successful page is appended to customers, and the
 * whole list is handed to CustomerRepository. Item clicks open CustomerDetailListActivity by
 * position. EventBus events replace an edited customer in place, reload the list, or fetch the
 * next page.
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

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.CrmCustomerAdapter;
import com.pelvara.app.oa.crm.controller.CustomerApiController;
import com.pelvara.app.oa.crm.data.CustomerRepository;
import com.pelvara.app.oa.crm.event.OnMyCustomerChangedEvent;
import com.pelvara.app.oa.crm.event.OnOwnerChangedEvent;
import com.pelvara.app.oa.crm.event.OnPreLoadCustomerEvent;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.CustomerStatusModel;
import com.pelvara.app.oa.crm.model.DictItem;
import com.pelvara.app.oa.crm.model.SearchCustomerCondition;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.account.model.Account;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactDoc;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class StatusCustomerListActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {

    private CustomSwipeRefreshView swipeRefreshView;
    private RecyclerView recyclerView;
    private View emptyView;
    /**
     * Shared by the adapter and CustomerRepository. It is always changed in place and never
     * reassigned.
     */
    private List<CustomerModel> customers = new ArrayList<>();
    private SearchCustomerCondition searchCondition;
    private CustomerStatusModel statusModel;
    private boolean isRefreshing = false;
    public static final String STATUS = "customer_status_model";
    /**
     * Filled from the csDepContacts preference in initViews. It stays empty when that preference
     * is missing or blank.
     */
    private List<Long> csDepContactIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_customer_list);
        initToolbar();
        EventBus.getDefault().register(this);
        // statusModel must be read before initViews, which uses its name as the title. It is
        // also used below to build the status filter.
        statusModel = getIntent().getParcelableExtra(STATUS);
        initViews();
        CrmCustomerAdapter adapter = new CrmCustomerAdapter(customers, this, "name");
        adapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The intent carries only the position and 0. The list itself is the one last
                // passed to CustomerRepository.setCustomers.
                Intent intent = CustomerDetailListActivity.buildIntent(StatusCustomerListActivity.this, position, 0);
                startActivity(intent);
            }
        });

        HeaderAndFooterRecyclerViewAdapter adapter1 = new HeaderAndFooterRecyclerViewAdapter(adapter);
        recyclerView.setAdapter(adapter1);
        swipeRefreshView.setOnRefreshListener(this);
        swipeRefreshView.setOnLoadListener(this);

        searchCondition = new SearchCustomerCondition();
        List<DictItem> statuses = new ArrayList<>();
        DictItem dictItem = new DictItem();
        // The filter holds exactly one status, built from the status model's id and name.
        dictItem.setId(statusModel.status);
        dictItem.setName(statusModel.name);
        statuses.add(dictItem);
        searchCondition.setStatuses(statuses);

        // csDepContactIds is filled in initViews, so that call must come first. When the
        // preference is missing the id list is empty.
        searchCondition.setContacts(ContactDoc.getInstance().getContactsByIds((Collection<Long>) csDepContactIds));
        loadCustomers(customers.size());
    }

    private void initViews() {
        setTitle(statusModel.name);
        swipeRefreshView = (CustomSwipeRefreshView) findView(R.id.swipe_layout);
        recyclerView = (RecyclerView) findView(R.id.pull_refresh_list);
        emptyView = findView(R.id.empty_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        setupEmptyView();

        // Preferences are stored per user in "crm_statistic_" + uid. The value is a list of ids
        // joined by "、". For example, "12、34" splits into ["12", "34"], which Contact.toLongIds
        // converts to long ids.
        String uid = Account.getInstance().getUserId();
        String csDepContacts = getApplicationContext().getSharedPreferences("crm_statistic_" + uid, MODE_PRIVATE)
                .getString("csDepContacts", "");
        if (!TextUtils.isEmpty(csDepContacts)) {
            List<String> contacts = Arrays.asList(csDepContacts.split("、"));
            csDepContactIds.addAll(Contact.toLongIds(contacts));
        }
    }

    public static Intent buildIntent(Context context, CustomerStatusModel statusModel) {
        Intent intent = new Intent(context, StatusCustomerListActivity.class);
        intent.putExtra(STATUS, statusModel);
        return intent;
    }

    private void setupEmptyView() {
        ((ImageView) emptyView.findViewById(R.id.empty_image)).setImageResource(R.drawable.crm_empty_customer);
        ((TextView) emptyView.findViewById(R.id.tv_empty_title)).setText("暂无客户");
        ((TextView) emptyView.findViewById(R.id.tv_empty_hint)).setVisibility(View.GONE);
    }

    private void updateEmptyView() {
        if (customers.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Every caller passes customers.size(), so after a clear the request starts at offset 0.
     */
    private void loadCustomers(final int offset) {
        if (!isRefreshing) {
            showLoading();
        }
        CustomerApiController.searchCustomers(StatusCustomerListActivity.this, searchCondition, offset, 20, new CustomerApiController.CustomerApiCallback() {
            @Override
            public void onSuccess(Object... args) {
                List<CustomerModel> data = (List<CustomerModel>) args[0];

                // Slot flags are cleared only when a non-empty page arrives, before it is
                // appended. An empty page after existing rows sets state 2, marking the end of the
                // list.
                if (!data.isEmpty()) {
                    CustomerRepository.getInstance().clearSlotFlags();
                    customers.addAll(data);
                    recyclerView.getAdapter().notifyDataSetChanged();
                    swipeRefreshView.setState(1);
                }

                if (data.isEmpty() && !customers.isEmpty()) {
                    swipeRefreshView.setState(2);
                }

                // The same list reference is handed over after every successful response,
                // including empty ones.
                CustomerRepository.getInstance().setCustomers(customers);

                updateEmptyView();
                dismissLoading();
                swipeRefreshView.setRefreshing(false);
                isRefreshing = false;
            }

            @Override
            public void onError(String error) {
                dismissLoading();
                swipeRefreshView.setState(1);
                swipeRefreshView.setRefreshing(false);
                Toast.makeText(StatusCustomerListActivity.this, R.string.crm_network_state_wrong_message, Toast.LENGTH_SHORT).show();
                isRefreshing = false;
            }
        });
    }

    /**
     * Replaces the first customer whose id matches. It first copies that entry's operations and
     * owner info onto the incoming model so those fields survive the swap. If no id matches,
     * nothing changes. A null customerModel clears the list and reloads from offset 0.
     */
    public void onEvent(OnMyCustomerChangedEvent event) {
        if (event.customerModel != null) {
            int length = customers.size();
            for (int i = 0; i < length; i++) {
                if (event.customerModel.getId() == customers.get(i).getId()) {
                    event.customerModel.setOperations(customers.get(i).getOperations());
                    event.customerModel.setOwnerInfo(customers.get(i).getOwnerInfo());
                    customers.set(i, event.customerModel);
                    recyclerView.getAdapter().notifyDataSetChanged();
                    swipeRefreshView.setState(1);
                    break;
                }
            }
        } else {
            customers.clear();
            recyclerView.getAdapter().notifyDataSetChanged();
            swipeRefreshView.setState(1);
            loadCustomers(customers.size());
        }
    }

    /**
     * Fetches the next page from the current list size.
     */
    public void onEvent(OnPreLoadCustomerEvent event) {
        loadCustomers(customers.size());
    }

    public void onEvent(OnOwnerChangedEvent event) {
        onRefresh();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onLoad() {
        isRefreshing = true;
        loadCustomers(customers.size());
    }

    /**
     * Clears the list and notifies the adapter before reloading, so the request starts at offset 0
     * and no stale rows stay visible meanwhile.
     */
    @Override
    public void onRefresh() {
        isRefreshing = true;
        customers.clear();
        recyclerView.getAdapter().notifyDataSetChanged();
        swipeRefreshView.setState(1);
        loadCustomers(customers.size());
    }
}
