/*
 * Shows a paged list of outdoor records in a RecyclerView inside a SwipeRefreshLayout, both built
 * in code and placed in the toolbar layout's custom_layout container with an empty-state TextView
 * above them. load is the single fetch path: onCreate and pull-to-refresh call it with
 * refresh=true to restart from offset 0, and the scroll listener calls it with false to append
 * from the current item count. The network callbacks and the UI share items, total, loading and
 * generation. A refresh bumps generation so that callbacks from any older request in flight ignore
 * themselves.
 */
package com.pelvara.app.oa.outdoor.moudle.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.BaseOrientationActivity;
import com.pelvara.app.oa.outdoor.model.OutdoorListItem;
import com.pelvara.app.oa.outdoor.model.OutdoorListRequestModel;
import com.pelvara.app.oa.outdoor.other.adapter.OutdoorAdapter;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;

import java.util.ArrayList;
import java.util.List;

/**
 * 外勤列表 (gct://outdoor/realList): the user's outdoor records from "outdoor/list", newest first,
 * PAGE_SIZE at a time; pulling down reloads, reaching the end loads the next page while the
 * server reports more (total). A tap opens the record's detail.
 */
public class OutdoorListActivity extends BaseOrientationActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Sent as limit; the next page's offset is the number of items already loaded, e.g. 40 after
     * two full pages.
     */
    static final int PAGE_SIZE = 20;

    /**
     * Passed to OutdoorAdapter at creation; each successful callback changes it and then calls
     * notifyDataSetChanged.
     */
    private final List<OutdoorListItem> items = new ArrayList<>();
    private OutdoorAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private TextView emptyView;
    /**
     * The count reported by the server, raised to at least the loaded count; paging stops once
     * items.size() reaches it.
     */
    private int total;
    /**
     * Set when a request starts so that scrolling does not queue a second page load while one is
     * pending.
     */
    private boolean loading;
    /**
     * Increased only by refreshes; each callback compares it with the value captured when its
     * request started.
     */
    private int generation;

    public static void runActivity(Context context) {
        if (context == null) {
            return;
        }
        context.startActivity(new Intent(context, OutdoorListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_toolbar);
        initToolbar();
        setTitle("外勤");

        FrameLayout container = (FrameLayout) findViewById(R.id.custom_layout);
        refreshLayout = new SwipeRefreshLayout(this);
        final RecyclerView recyclerView = new RecyclerView(this);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new OutdoorAdapter(this, items);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Skips a click reported for a position that is no longer in the list.
                if (position >= 0 && position < items.size()) {
                    OutdoorDetailActivity.runActivity(OutdoorListActivity.this, String.valueOf(items.get(position).id));
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Loads the next page only on downward scroll, with no request pending, more
                // records on the server and the last item visible; e.g. with 20 of 45 loaded,
                // reaching position 19 requests offset 20.
                if (dy > 0 && !loading && items.size() < total
                        && layoutManager.findLastVisibleItemPosition() >= items.size() - 1) {
                    load(false);
                }
            }
        });
        refreshLayout.addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        refreshLayout.setOnRefreshListener(this);
        container.addView(refreshLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        emptyView = new TextView(this);
        emptyView.setText("暂无外勤记录");
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setVisibility(View.GONE);
        // Added after the refresh layout, so when visible the empty text is drawn on top of the
        // list.
        container.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The first load goes through the refresh path, so the spinner shows and generation
        // becomes 1.
        load(true);
    }

    @Override
    public void onRefresh() {
        load(true);
    }

    private void load(final boolean refresh) {
        loading = true;
        OutdoorListRequestModel request = new OutdoorListRequestModel();
        request.type = 0;
        request.offset = refresh ? 0 : items.size();
        request.limit = PAGE_SIZE;
        if (refresh) {
            // A page load keeps the current generation, so its result is still accepted unless a
            // refresh starts before it returns.
            generation++;
            refreshLayout.setRefreshing(true);
        }
        final int gen = generation;
        PelvaraRestClient.postRequest("outdoor/list").setTag(this)
                .setJsonBody(Convert.toJson(request))
                .enqueue(new WbgResponseCallback<WbgResponse<WbgListModel<OutdoorListItem>>>() {
                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<OutdoorListItem>> response) {
                        super.onSuccess(response);
                        // A response from before the latest refresh is dropped so it cannot clear
                        // or append to the newer list.
                        if (gen != generation) {
                            return;
                        }
                        if (refresh) {
                            // Cleared only on success, so a failed refresh leaves the old records
                            // on screen.
                            items.clear();
                        }
                        WbgListModel<OutdoorListItem> page = response == null ? null : response.data;
                        if (page != null && page.items != null) {
                            items.addAll(page.items);
                            // e.g. a server total of 18 with 20 items loaded gives 20, which stops
                            // further paging.
                            total = Math.max(page.total, items.size());
                        } else {
                            // With no page data, the loaded count becomes the total, which ends
                            // paging.
                            total = items.size();
                        }
                        adapter.notifyDataSetChanged();
                        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onError(String code, String message) {
                        super.onError(code, message);
                        if (!TextUtils.isEmpty(message)) {
                            App.showToast(message);
                        }
                        // items is not touched on error; only the empty state is updated from what
                        // is already loaded.
                        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // A stale request leaves loading and the spinner to the newer request,
                        // whose own onFinish resets them.
                        if (gen != generation) {
                            return;
                        }
                        loading = false;
                        refreshLayout.setRefreshing(false);
                    }
                });
    }
}
