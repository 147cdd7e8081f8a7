/*
 * Shows one customer's opportunities in a paged, pull-to-refresh list, and gates create, view and
 * delete by the operation codes the server returns with each page. onCreate registers with
 * EventBus, reads the customer from the intent, wires the views and adapters, then fetches the
 * first page. Pull-to-refresh and the change or delete events go through refreshView, which clears
 * the offset and the list before fetching again. Load-more calls loadOpportunities directly, so
 * each new page is appended. The opportunities list, the operations list, offset and isRefreshing
 * are shared across these callbacks.
 */
package com.pelvara.app.oa.crm.activity;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.CrmOpportunityAdapter;
import com.pelvara.app.oa.crm.controller.OpportunityApiController;
import com.pelvara.app.oa.crm.event.OnDeleteEvent;
import com.pelvara.app.oa.crm.event.OnOpportunityChangedEvent;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemLongClickListener;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.OpportunityModel;
import com.pelvara.app.oa.crm.utils.CrmPageUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.statistic.PelvaraAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 客户的商机列表
 */
public class CustomerOpportunityListActivity extends RootActivity
        implements SwipeRefreshLayout.OnRefreshListener, RecyclerViewOnItemClickListener
        , RecyclerViewOnItemLongClickListener, CustomSwipeRefreshView.OnLoadListener {

    /**
     * Must be present in the "customerModel" extra, since loadOpportunities calls getId on it
     * without a check.
     */
    private CustomerModel customerModel;

    private CustomSwipeRefreshView swipeRefreshView;
    private RecyclerView recyclerView;
    private View emptyView;
    private FloatingActionButton fabButton;

    /**
     * Passed to the adapter once in setupList, so it is only changed in place (addAll, clear) and
     * then followed by notifyDataSetChanged.
     */
    private List<OpportunityModel> opportunities = new ArrayList<>();
    /**
     * Operation codes from the latest successful fetch, replaced wholesale each time; until the
     * first fetch succeeds it is empty, so every permission check below fails.
     */
    private List<String> operations = new ArrayList<>();

    /**
     * Count of opportunities already loaded, sent as the paging start; with a page size of 20,
     * pages of 20 and 7 items leave it at 27. Only refreshView resets it to 0.
     */
    private int offset = 0;
    // true while a pull-to-refresh or load-more is running, so no loading dialog is shown
    private boolean isRefreshing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opportunity);
        // Pairs with the unregister in onDestroy; the onEvent methods at the end receive the
        // change and delete events.
        EventBus.getDefault().register(this);

        customerModel = (CustomerModel) getIntent().getSerializableExtra("customerModel");

        initViews();
        setupList();
        loadOpportunities();
    }

    private void initViews() {
        initToolbar();
        setTitle("商机");
        swipeRefreshView = (CustomSwipeRefreshView) findViewById(R.id.swipe_layout);
        recyclerView = (RecyclerView) findViewById(R.id.pull_refresh_list);
        emptyView = findViewById(R.id.empty_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        fabButton = (FloatingActionButton) findViewById(R.id.fab);
        initEmptyView();
    }

    private void setupList() {
        CrmOpportunityAdapter adapter = new CrmOpportunityAdapter(this, opportunities);
        // Because the adapter is wrapped, recyclerView.getAdapter() later returns this wrapper,
        // and the wrapper is what the load and refresh paths notify.
        HeaderAndFooterRecyclerViewAdapter headerAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);
        recyclerView.setAdapter(headerAdapter);
        swipeRefreshView.setOnRefreshListener(this);
        swipeRefreshView.setOnLoadListener(this);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
        fabButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Uses the permissions cached from the last fetch, not a fresh check.
                if (operations.contains("OPPORTUNITY_CREATE")) {
                    CrmPageUtils.openOpportunity(CustomerOpportunityListActivity.this, customerModel);
                } else {
                    Toast.makeText(CustomerOpportunityListActivity.this, R.string.crm_no_permission_create_opportunity, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initEmptyView() {
        ((ImageView) emptyView.findViewById(R.id.empty_image))
                .setImageResource(R.drawable.crm_empty_opportunity);
        ((TextView) emptyView.findViewById(R.id.tv_empty_title))
                .setText("暂无商机");
        ((TextView) emptyView.findViewById(R.id.tv_empty_hint))
                .setText("这里还没有内容哦~");
    }

    /**
     * Runs after each successful fetch. With access and create rights the hint points to the add
     * button; with access only it just says there are none; without access it names the customer's
     * owner, using an empty name when the customer or its owner info is null.
     */
    private void updateEmptyView() {
        if (opportunities.isEmpty()) {
            TextView tvEmptyTitle = (TextView) emptyView.findViewById(R.id.tv_empty_title);
            TextView tvEmptyHint = (TextView) emptyView.findViewById(R.id.tv_empty_hint);
            emptyView.setVisibility(View.VISIBLE);
            if (operations.contains("OPPORTUNITY_ACCESS")) {
                if (operations.contains("OPPORTUNITY_CREATE")) {
                    tvEmptyTitle.setText("暂无商机");
                    tvEmptyHint.setText("还没有商机,快去右下角添加吧~");
                } else {
                    tvEmptyTitle.setText("暂无商机");
                    tvEmptyHint.setText("暂时没有商机哦~");
                }
            } else {
                tvEmptyTitle.setText("您无权查看和编辑这个客户的商机信息");
                tvEmptyHint.setText(String.format("请联系客户的负责人%s授权", customerModel == null || customerModel.getOwnerInfo() == null ? "" : customerModel.getOwnerInfo().fullname));
            }
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches 20 items from the current offset. A loading dialog appears only when isRefreshing is
     * false, and the same flag check in each callback decides whether to dismiss it.
     */
    private void loadOpportunities() {
        if (!isRefreshing) {
            showLoading();
        }
        OpportunityApiController.fetchCustomerFeed(this, customerModel.getId(), offset, 20, new OpportunityApiController.OpportunityApiCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (!isRefreshing) {
                    dismissLoading();
                }
                // The response map carries an "operations" list of strings and an
                // "opportunityList" list, cast without checks; a missing key gives null, which
                // makes the addAll or isEmpty call below throw.
                Map<String, List> map = (Map<String, List>) obj;
                List<String> tempOperations = map.get("operations");
                List<OpportunityModel> opportunityList = map.get("opportunityList");

                operations.clear();
                operations.addAll(tempOperations);

                // For example, a first page of 20 adds 20 items, moves offset to 20 and sets state
                // 1. A following empty page, with items already loaded, sets state 2. An empty
                // first page sets neither.
                if (!opportunityList.isEmpty()) {
                    opportunities.addAll(opportunityList);
                    offset = offset + opportunityList.size();
                    swipeRefreshView.setState(1);
                }
                if (!opportunities.isEmpty() && opportunityList.isEmpty()) {
                    swipeRefreshView.setState(2);
                }
                recyclerView.getAdapter().notifyDataSetChanged();
                // The button's visibility follows the create permission from this response.
                fabButton.setVisibility(operations.contains("OPPORTUNITY_CREATE") ? View.VISIBLE : View.GONE);
                updateEmptyView();
                // The spinner and the flag are cleared for both refresh and load-more, so the next
                // plain load shows a dialog again.
                swipeRefreshView.setRefreshing(false);
                isRefreshing = false;
            }

            @Override
            public void onFailed(String error) {
                // On failure the list, offset and operations keep their values, so the next load
                // retries from the same offset.
                if (!isRefreshing) {
                    dismissLoading();
                }
                Toast.makeText(CustomerOpportunityListActivity.this, error, Toast.LENGTH_SHORT).show();
                swipeRefreshView.setRefreshing(false);
                isRefreshing = false;
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        if (operations.contains("OPPORTUNITY_ACCESS")) {
            // position indexes opportunities directly.
            startActivity(OpportunityDetailActivity.getIntent(this, opportunities.get(position).getId()));
        } else {
            Toast.makeText(CustomerOpportunityListActivity.this, R.string.crm_no_permission_view_opportunity, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only a result equal to 0 counts as success. The list is not edited here: after a short delay
     * an OnDeleteEvent of type 3 is posted, and this activity's own handler turns it into
     * refreshView. Any other result does nothing.
     */
    private void deleteOpportunity(final long opportunityId) {
        OpportunityApiController.deleteOpportunity(this, opportunityId, new OpportunityApiController.OpportunityApiCallback() {
            @Override
            public void onSuccess(Object obj) {
                if ((int) obj == 0) {
                    Toast.makeText(CustomerOpportunityListActivity.this, "删除商机成功", Toast.LENGTH_SHORT).show();
                    App.runAfterShortDelay(new Runnable() {
                        @Override
                        public void run() {
                            OnDeleteEvent deleteEvent = new OnDeleteEvent(3);
                            EventBus.getDefault().post(deleteEvent);
                        }
                    });
                }
            }

            @Override
            public void onFailed(String error) {
                Toast.makeText(CustomerOpportunityListActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        // The item is read before the permission check. The null check covers only the title,
        // while the confirm callback calls getId on it.
        final OpportunityModel opportunity = opportunities.get(position);
        if (operations.contains("OPPORTUNITY_DELETE")) {
            // Records a timed analytics event through PelvaraAgent before the dialog is shown.
            PelvaraAgent.trackTimedEvent("M10260");
            new MaterialDialog.Builder(this).title(opportunity == null ? "" : opportunity.getName())
                    .items("确定删除该商机")
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                            // The dialog has a single item, so which 0 is the confirmation;
                            // dismissing the dialog deletes nothing.
                            if (which == 0) {
                                deleteOpportunity(opportunity.getId());
                            }
                        }
                    }).build().show();
        } else {
            Toast.makeText(CustomerOpportunityListActivity.this, R.string.crm_no_permission_delete_opportunity, Toast.LENGTH_SHORT).show();
        }
        // Returns true in both branches, consuming the long click.
        return true;
    }

    /**
     * Starts over from offset 0 with an empty list, so the fetched page replaces the old contents.
     * setState(1) undoes the state 2 that an exhausted list leaves behind.
     */
    public void refreshView() {
        offset = 0;
        opportunities.clear();
        recyclerView.getAdapter().notifyDataSetChanged();
        swipeRefreshView.setState(1);
        loadOpportunities();
    }

    @Override
    public void onLoad() {
        // Sets the flag so no dialog shows, then appends the next page from the current offset.
        isRefreshing = true;
        loadOpportunities();
    }

    @Override
    public void onRefresh() {
        // Sets the same flag but goes through refreshView, so the list restarts from offset 0.
        isRefreshing = true;
        refreshView();
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops events from reaching the activity once it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Any opportunity change reloads from offset 0. isRefreshing is not set on this path, so the
     * loading dialog shows.
     */
    public void onEvent(OnOpportunityChangedEvent event) {
        refreshView();
    }

    public void onEvent(OnDeleteEvent event) {
        // Only type 3 reloads this list, the same type that deleteOpportunity posts.
        if (event.type == 3) {
            refreshView();
        }
    }
}
