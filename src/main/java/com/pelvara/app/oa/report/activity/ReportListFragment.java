/*
 * Shows one report category as a paged list loaded from the "reports" endpoint, refreshed by swipe
 * or by the hosting activity. The type comes from the fragment arguments and is sent with every
 * request. The first page is read from cache first and then from the network, while further pages
 * are appended using the current item count as offset. All loaded rows live in items, which drives
 * the adapter, item clicks and the shared empty view that several instances take turns toggling.
 */
package com.pelvara.app.oa.report.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.report.adapter.ReportAdapter;
import com.pelvara.app.oa.report.model.ReportListItem;
import com.pelvara.app.oa.report.templates.ReportDetailActivity;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;

import java.util.ArrayList;
import java.util.List;

public class ReportListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {

    @BindView(R.id.recycler_view) RecyclerView mListView;
    @BindView(R.id.swipe_layout) CustomSwipeRefreshView mSwiperRefreshView;

    RecyclerView.Adapter adapter;
    private Context context;
    int reportType = 0;
    View emptyView;
    /**
     * Backs the adapter, the click handler and the empty-view check; replaced on a first-page
     * load, appended on load-more.
     */
    List<ReportListItem> items = new ArrayList<>();

    /**
     * The type travels in the arguments so a fragment recreated by the system keeps it;
     * onCreateView reads it back.
     */
    public static ReportListFragment newInstance(int type) {
        ReportListFragment fragment = new ReportListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_fragment_layout, container, false);
        context = getContext();
        ButterKnife.bind(this, view);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments reportType keeps its current value, which is 0 unless
            // setReportType changed it.
            reportType = bundle.getInt("type", 0);
        }
        setupRecyclerView();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (emptyView != null) {
            emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    private void setupRecyclerView() {
        adapter = createAdapter();
        mListView.setLayoutManager(new LinearLayoutManager(this.context));
        mSwiperRefreshView.setOnRefreshListener(this);
        mSwiperRefreshView.setOnLoadListener(this);
        mSwiperRefreshView.setColorSchemeResources(R.color.crm_color_yellow_gct);
        // The list displays the header/footer wrapper, but the inner adapter stays in the field so
        // updateItems notifies it directly.
        mListView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        // Loading starts whenever the view is created, so each new fragment fetches its first page
        // without waiting for a swipe.
        requestReports();
    }

    protected RecyclerView.Adapter createAdapter() {
        final BaseRecyclerAdapter<ReportAdapter.ViewHolder> adapter = new ReportAdapter(context, items);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position is used directly as an index into items, and the report id is passed on
                // as a string extra.
                ReportListItem item = items.get(position);
                if (item != null) {
                    Intent intent = new Intent(context, ReportDetailActivity.class);
                    intent.putExtra("reportId", String.valueOf(item.id));
                    getActivity().startActivity(intent);
                }
            }
        });
        return adapter;
    }

    /**
     * Affects only requests sent afterwards; onCreateView overwrites it from the arguments when
     * they exist.
     */
    public void setReportType(int type) {
        reportType = type;
    }

    public void requestReports() {
        mSwiperRefreshView.showLoading();
        // Always the first page (offset 0, limit 20), cached under a key that includes the type so
        // each tab keeps its own cached page.
        PelvaraRestClient.getRequest("reports")
                .setTag(this)
                .addParam("type", String.valueOf(reportType))
                .addParam("offset", String.valueOf(0))
                .addParam("limit", String.valueOf(20))
                .setCacheKey("report_list_cache_" + reportType)
                .setCacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .enqueue(new WbgResponseCallback<WbgResponse<WbgListModel<ReportListItem>>>() {
                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<ReportListItem>> response) {
                        WbgListModel<ReportListItem> listData = response.data;
                        if (listData != null) {
                            updateItems(true, listData.items);
                        }
                    }

                    @Override
                    public void onCacheSuccess(WbgResponse<WbgListModel<ReportListItem>> response) {
                        // Cached data takes the same path, and because both results clear items
                        // first, the network result replaces the cached list instead of
                        // duplicating it.
                        onSuccess(response);
                    }

                    @Override
                    public void onFinish() {
                        // Hides the loading indicator once the request ends; the load-more request
                        // sets no such callback.
                        mSwiperRefreshView.dissmissLoading();

                    }
                });
    }

    public void setEmptyView(View view) {
        emptyView = view;
    }

    /**
     * needClearOldData is true for a first-page load and false for appended pages; the swipe
     * spinner is stopped in both cases.
     */
    protected void updateItems(boolean needClearOldData, List<ReportListItem> mItems) {
        mSwiperRefreshView.setRefreshing(false);
        mSwiperRefreshView.setState(1);
        if (needClearOldData) {
            this.items.clear();
        }
        this.items.addAll(mItems);
        adapter.notifyDataSetChanged();
        if (emptyView != null) {
            // Shown only when no rows remain after the update.
            emptyView.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        requestReports();
    }

    @Override
    public void onLoad() {
        // Offset is the number of rows already held, so after one full page of 20 the next request
        // asks for offset 20, limit 20; these pages use no cache.
        PelvaraRestClient.getRequest("reports")
                .setTag(this)
                .addParam("type", String.valueOf(reportType))
                .addParam("offset", String.valueOf(this.items.size()))
                .addParam("limit", String.valueOf(20))
                .enqueue(new WbgResponseCallback<WbgResponse<WbgListModel<ReportListItem>>>() {
                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<ReportListItem>> response) {
                        WbgListModel<ReportListItem> listData = response.data;
                        if (listData != null) {
                            updateItems(false, listData.items);
                        }
                    }
                });
    }
}
