/*
 * Shows a paged list of sales opportunities so the user can pick one. The list holds either all of
 * the user's opportunities, sorted by name, or only those of one customer passed in the intent.
 * onCreate reads the mode, the optional customer and the current opportunity from the intent,
 * wires the adapter and swipe layout, and fetches the first page. Both fetch paths append each
 * page to the shared opportunities list, which the adapter reads directly, and use its size as the
 * next offset. Pull-to-refresh clears the list and starts again at offset 0, load-more fetches the
 * next page, and the ok menu item returns the adapter's selection and closes.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.SelectOpportunityAdapter;
import com.pelvara.app.oa.crm.controller.OpportunityApiController;
import com.pelvara.app.oa.crm.model.CrmFilterCondition;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.OpportunityModel;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelectOpportunityActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener,
        CustomSwipeRefreshView.OnLoadListener {
    public final static int SELECT_FROM_A_CUSTOMER = 1;
    public final static int SELECT_FROM_ALL = 2;
    public final static String SELECT_TYPE = "selectType";
    public final static String OPPORTUNITY = "opportunity";
    /**
     * Extra key for the CustomerModel; it is read only when the select type is
     * SELECT_FROM_A_CUSTOMER.
     */
    public final static String MUST_BE_THE_CUSTOMER = "must_be_the_customer";

    private int selectType;
    private CustomSwipeRefreshView swipeLayout;
    private SelectOpportunityAdapter adapter;
    private OpportunityModel opportunity;
    private CustomerModel customer;
    /**
     * The adapter holds this same list instance, so mutating it and calling notifyDataSetChanged
     * is enough to refresh the rows; its size is also the offset for the next page request.
     */
    private List<OpportunityModel> opportunities = new ArrayList<>();

    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_opportunity);
        initToolbar();
        Intent intent = getIntent();
        // Defaults to SELECT_FROM_ALL when the extra is missing; any other value takes the
        // customer path in getOpportunityList.
        selectType = intent.getIntExtra(SELECT_TYPE, SELECT_FROM_ALL);
        if (selectType == SELECT_FROM_A_CUSTOMER) {
            // customer stays null in all-opportunities mode; loadCustomerOpportunities needs it
            // for the customer id.
            customer = (CustomerModel) intent.getSerializableExtra(MUST_BE_THE_CUSTOMER);
        }
        opportunity = (OpportunityModel) intent.getSerializableExtra(OPPORTUNITY);
        swipeLayout = (CustomSwipeRefreshView) findViewById(R.id.swipe_layout);
        emptyView = findViewById(R.id.empty_view);
        setTitle("选择商机");
        setupEmptyView();

        RecyclerView pullRefreshRecyclerView = (RecyclerView) findViewById(R.id.pull_refresh_list);
        adapter = new SelectOpportunityAdapter(SelectOpportunityActivity.this, opportunities, opportunity, customer);

        pullRefreshRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The RecyclerView gets the wrapper, not the inner adapter, while list changes are still
        // announced on the inner adapter.
        HeaderAndFooterRecyclerViewAdapter headerAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);
        pullRefreshRecyclerView.setAdapter(headerAndFooterRecyclerViewAdapter);

        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadListener(this);

        getOpportunityList();
    }

    private void setupEmptyView() {
        ((ImageView) emptyView.findViewById(R.id.empty_image)).setImageResource(R.drawable.crm_empty_opportunity);
        ((TextView) emptyView.findViewById(R.id.tv_empty_title)).setText("暂无商机");
        ((TextView) emptyView.findViewById(R.id.tv_empty_hint)).setText("这里还没有内容哦~");
    }

    /**
     * Dispatches by mode and serves the first load, load-more and reload alike, because paging
     * state lives only in the list size.
     */
    public void getOpportunityList() {
        if (selectType == SELECT_FROM_ALL) {
            loadOpportunities();
        } else {
            loadCustomerOpportunities();
        }
    }

    private void loadOpportunities() {
        final CrmFilterCondition crmFilterCondition = new CrmFilterCondition();
        crmFilterCondition.orderField = "name";
        crmFilterCondition.orderDirection = "ASC";
        // Requests 20 rows starting at the current list size: after two full pages the offset is
        // 40, and after a reload it is 0.
        OpportunityApiController.fetchMyFeed(SelectOpportunityActivity.this, crmFilterCondition, opportunities.size(), 20, new OpportunityApiController.OpportunityApiCallback() {

            @Override
            public void onSuccess(Object obj) {
                List<OpportunityModel> temp = (List<OpportunityModel>) obj;
                // A non-empty page is appended and sets state 1; an empty page after earlier rows
                // sets state 2, while an empty first page leaves the state alone and shows the
                // empty view.
                if (!temp.isEmpty()) {
                    opportunities.addAll(temp);
                    swipeLayout.setState(1);
                }
                if (!opportunities.isEmpty() && temp.isEmpty()) {
                    swipeLayout.setState(2);
                }

                adapter.notifyDataSetChanged();
                updateEmptyView();
                swipeLayout.setRefreshing(false);
            }

            @Override
            public void onFailed(String msg) {
                Toast.makeText(SelectOpportunityActivity.this, msg, Toast.LENGTH_SHORT).show();

                // On failure the list is kept as it is, so the next load asks for the same offset
                // again.
                swipeLayout.setState(1);
                swipeLayout.setRefreshing(false);
            }
        });
    }

    private void loadCustomerOpportunities() {
        OpportunityApiController.fetchCustomerFeed(this, customer.getId(), opportunities.size(), 20, new OpportunityApiController.OpportunityApiCallback() {
            @Override
            public void onSuccess(Object object) {
                // The customer feed wraps its page in a map under the key opportunityList, unlike
                // the all-opportunities feed.
                List<OpportunityModel> temp = (List<OpportunityModel>) ((Map) object).get("opportunityList");
                if (!temp.isEmpty()) {
                    opportunities.addAll(temp);
                    swipeLayout.setState(1);
                }
                if (!opportunities.isEmpty() && temp.isEmpty()) {
                    swipeLayout.setState(2);
                }

                adapter.notifyDataSetChanged();
                updateEmptyView();
                swipeLayout.setRefreshing(false);
            }

            @Override
            public void onFailed(String msg) {
                swipeLayout.setState(1);
                swipeLayout.setRefreshing(false);
                Toast.makeText(SelectOpportunityActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void reload() {
        // Clearing first resets the paging offset to 0 and empties the screen before the new first
        // page arrives.
        opportunities.clear();
        adapter.notifyDataSetChanged();
        swipeLayout.setState(1);
        getOpportunityList();
    }

    private void updateEmptyView() {
        if (opportunities.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoad() {
        getOpportunityList();
    }


    @Override
    public void onRefresh() {
        reload();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crm_associate_menu, menu);
        MenuItem item = menu.findItem(R.id.search);
        item.setTitle("搜索商机");
        // The search item is hidden, and its query listeners return false without acting.
        item.setVisible(false);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.ok) {
            // 选中的商机
            opportunity = adapter.getSelectedOpportunity();
            Intent intent = new Intent();
            intent.putExtra(OPPORTUNITY, opportunity);
            // The caller receives result code 20 with the adapter's current selection under the
            // OPPORTUNITY extra.
            setResult(20, intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
