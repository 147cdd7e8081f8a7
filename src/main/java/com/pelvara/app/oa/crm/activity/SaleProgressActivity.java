/*
 * Shows the opportunities of one sales-funnel stage, paged 20 at a time, using the scope list,
 * time string and FunnelModel passed in by buildIntent. onCreate reads the extras, builds the list
 * and requests the first page. onLoad appends the next page, while onRefresh and each
 * OnOpportunityChangedEvent clear the shared opportunities list and request again from offset
 * zero. The activity is registered on the default EventBus from onCreate until onDestroy, which is
 * how changes made elsewhere trigger a reload.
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

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.CrmOpportunityAdapter;
import com.pelvara.app.oa.crm.controller.OpportunityApiController;
import com.pelvara.app.oa.crm.event.OnOpportunityChangedEvent;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.FunnelModel;
import com.pelvara.app.oa.crm.model.OpportunityModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SaleProgressActivity extends RootActivity
        implements SwipeRefreshLayout.OnRefreshListener, RecyclerViewOnItemClickListener,
        CustomSwipeRefreshView.OnLoadListener {
    private int progress;
    /**
     * Replaced by the "scope" extra in readIntentExtras, so it ends up null if the launching
     * intent lacks that extra.
     */
    private List<Long> scope=new ArrayList<>();
    /**
     * The same list instance is handed to CrmOpportunityAdapter, so every add or clear here must
     * be followed by notifyDataSetChanged to keep the rows in step.
     */
    private ArrayList<OpportunityModel> opportunities=new ArrayList<>();
    private CrmOpportunityAdapter adapter;
    private CustomSwipeRefreshView swipeRefreshView;
    private View emptyView;
    private FunnelModel funnelModel;
    private String time;


    /**
     * The extra keys must match the ones readIntentExtras reads. funnelModel must not be null,
     * because onCreate reads its progress and name.
     */
    public static Intent buildIntent(Context context, ArrayList<Long> scope,String time, FunnelModel funnelModel) {
        Intent intent = new Intent(context, SaleProgressActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("scope", scope);
        bundle.putSerializable("sale_funnel_model", funnelModel);
        bundle.putString("time", time);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_progress);
        initToolbar();
        EventBus.getDefault().register(this);
        // Must run before initViews, which reads funnelModel.name for the title.
        readIntentExtras();
        initViews();
        progress =funnelModel.progress;
        loadOpportunities();
    }

    /**
     * Casts the extras without checks; the funnel model extra is required, since its progress is
     * read right away.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        scope = (List<Long>) intent.getSerializableExtra("scope");
        funnelModel = (FunnelModel) intent.getSerializableExtra("sale_funnel_model");
        time=intent.getStringExtra("time");
        progress =funnelModel.progress;
    }

    private void initViews() {
        swipeRefreshView = (CustomSwipeRefreshView) findView(R.id.swipe_layout);
        RecyclerView recyclerView = (RecyclerView) findView(R.id.pull_refresh_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        updateEmptyView();
        setTitle(funnelModel.name);
        adapter = new CrmOpportunityAdapter(this, opportunities);
        recyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        swipeRefreshView.setOnRefreshListener(this);
        swipeRefreshView.setOnLoadListener(this);
        adapter.setOnItemClickListener(this);
    }

    private void updateEmptyView() {
        if (emptyView == null) {
            emptyView = findView(R.id.empty_view);
            ((ImageView) emptyView.findViewById(R.id.empty_image)).setImageResource(R.drawable.crm_empty_opportunity);
            ((TextView) emptyView.findViewById(R.id.tv_empty_title)).setText("暂无商机");
            ((TextView) emptyView.findViewById(R.id.tv_empty_hint)).setText("这里还没有内容哦~");
        }
        // Shown only while no opportunity is loaded; it is updated after each successful load but
        // not after a failure, so a failed first load leaves it as it was.
        emptyView.setVisibility(ArrayUtils.isNotEmpty(opportunities) ? View.GONE : View.VISIBLE);
    }

    /**
     * Same steps as onRefresh: clearing first makes the next request start at offset 0.
     */
    private void reload() {
        opportunities.clear();
        adapter.notifyDataSetChanged();
        swipeRefreshView.setState(1);
        loadOpportunities();
    }

    private void loadOpportunities() {
        showLoading();
        // The offset is the number of items already held, so pages follow on: after two full pages
        // of 20 the request asks for 20 more from offset 40.
        OpportunityApiController.fetchScopeProgressFeed(this,progress, scope,time,
                opportunities.size(), 20, new OpportunityApiController.OpportunityApiCallback() {
                    @Override
                    public void onSuccess(Object model) {
                        List<OpportunityModel> list = (List<OpportunityModel>) model;
                        // A non-empty page is appended and the swipe view is set back to state 1.
                        if (!list.isEmpty()) {
                            opportunities.addAll(list);
                            adapter.notifyDataSetChanged();
                            swipeRefreshView.setState(1);
                        }
                        // 到底部了
                        if (list.isEmpty() && !opportunities.isEmpty()) {
                            swipeRefreshView.setState(2);
                        }
                        // Refreshing stops on every success, including an empty first page, which
                        // then leaves the empty view visible.
                        swipeRefreshView.setRefreshing(false);
                        updateEmptyView();
                        dismissLoading();
                    }

                    @Override
                    public void onFailed(String error) {
                        // On failure the list keeps what it had, so a later load-more repeats the
                        // same offset.
                        swipeRefreshView.setRefreshing(false);
                        swipeRefreshView.setState(1);
                        Toast.makeText(SaleProgressActivity.this, error, Toast.LENGTH_SHORT).show();
                        dismissLoading();
                    }
                });
    }

    @Override
    public void onLoad() {
        loadOpportunities();
    }

    @Override
    public void onRefresh() {
        opportunities.clear();
        adapter.notifyDataSetChanged();
        swipeRefreshView.setState(1);
        loadOpportunities();
    }

    @Override
    public void onItemClick(View view, int position) {
        startActivity(OpportunityDetailActivity.getIntent(this, opportunities.get(position).getId()));
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Called by EventBus for each posted OnOpportunityChangedEvent while registered; drops the
     * loaded pages and fetches from the start.
     */
    public void onEvent(OnOpportunityChangedEvent event) {
        reload();
    }
}
