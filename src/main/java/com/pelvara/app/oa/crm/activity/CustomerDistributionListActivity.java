/*
 * Lists the customers of one region within a set of member ids, fetched from
 * CustomerApiController.getRegionCustomers. onCreate reads the region, scope and title from the
 * intent, wraps the RecyclerView in a CustomerListView and requests the first page. A scroll
 * listener requests the next page once the list cannot scroll further down. The loading and
 * hasMore flags gate every request, so at most one is in flight and none is sent after a short
 * page. Tapping a customer opens CustomerDetailActivity.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.controller.CustomerApiController;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.view.CustomerListView;
import com.pelvara.app.oa.outdoor.model.PoiData;

import java.util.ArrayList;
import java.util.List;

/**
 * The customers of one region of the customer distribution (province, city and district of the
 * region filter) within the selected members' scope, loaded in pages of 20 as the list scrolls.
 */
public class CustomerDistributionListActivity extends RootActivity {
    private static final String REGION = "region";
    private static final String SCOPE = "scope";
    private static final String TITLE = "title";
    private static final int PAGE_SIZE = 20;

    private CustomerListView customerListView;
    private TextView emptyView;
    private PoiData region;
    /**
     * Stays empty when the intent carries no scope, and the request is still sent with the empty
     * list.
     */
    private List<Long> scope = new ArrayList<>();
    /**
     * True while a request is in flight. It is set before the call and cleared in both callbacks.
     */
    private boolean loading;
    /**
     * Turns false once a page returns fewer than PAGE_SIZE rows. After that loadCustomers returns
     * at once.
     */
    private boolean hasMore = true;

    public static Intent getIntent(Context context, PoiData region, ArrayList<Long> scope, String title) {
        Intent intent = new Intent(context, CustomerDistributionListActivity.class);
        intent.putExtra(REGION, region);
        intent.putExtra(SCOPE, scope);
        intent.putExtra(TITLE, title);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_simple_list);
        initToolbar();
        setTitle(getIntent().getStringExtra(TITLE));
        region = (PoiData) getIntent().getSerializableExtra(REGION);
        // A missing region becomes an empty PoiData, so the request always receives a non-null
        // region.
        if (region == null) {
            region = new PoiData();
        }
        ArrayList<Long> ids = (ArrayList<Long>) getIntent().getSerializableExtra(SCOPE);
        if (ids != null) {
            scope.addAll(ids);
        }
        emptyView = (TextView) findViewById(R.id.tv_empty);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        customerListView = new CustomerListView(this, recyclerView, "name");
        customerListView.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                List<CustomerModel> customers = customerListView.getCustomers();
                // Only positions within the customers currently held by the list view open a
                // detail.
                if (position >= 0 && position < customers.size()) {
                    CustomerDetailActivity.navToCustomerDetail(CustomerDistributionListActivity.this,
                            customers.get(position).getId());
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // dy > 0 limits this to downward scrolls. canScrollVertically(1) returning false
                // means the bottom of the list has been reached.
                if (dy > 0 && !rv.canScrollVertically(1)) {
                    loadCustomers();
                }
            }
        });
        loadCustomers();
    }

    private void loadCustomers() {
        if (loading || !hasMore) {
            return;
        }
        loading = true;
        // The number of customers already shown is the offset of the next page. After two full
        // pages the offset is 40.
        final int offset = customerListView.getCustomers().size();
        // Only the first page shows the loading indicator. Later pages load without it, although
        // dismissLoading is still called.
        if (offset == 0) {
            showLoading();
        }
        CustomerApiController.getRegionCustomers(this, scope, region, offset, PAGE_SIZE,
                new CustomerApiController.CustomerApiCallback() {
                    @Override
                    public void onSuccess(Object... result) {
                        loading = false;
                        dismissLoading();
                        List<CustomerModel> list = (List<CustomerModel>) result[0];
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        // A full page of 20 means another request may follow. 19 or fewer rows,
                        // including 0, stops all further requests. A total that is an exact
                        // multiple of 20 therefore costs one extra, empty request.
                        hasMore = list.size() >= PAGE_SIZE;
                        customerListView.addCustomers(list);
                        // The empty text is shown only when no customers have been loaded at all.
                        showEmpty(customerListView.getCustomers().isEmpty());
                    }

                    @Override
                    public void onError(String des) {
                        // hasMore is left unchanged, so the next scroll to the bottom retries the
                        // same offset.
                        loading = false;
                        dismissLoading();
                        Toast.makeText(CustomerDistributionListActivity.this, des, Toast.LENGTH_SHORT).show();
                        showEmpty(customerListView.getCustomers().isEmpty());
                    }
                });
    }

    private void showEmpty(boolean empty) {
        emptyView.setText("暂无客户");
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }
}
