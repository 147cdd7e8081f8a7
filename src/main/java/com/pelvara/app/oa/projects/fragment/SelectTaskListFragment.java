/*
 * Loads a paged list of tasks for selection and shows it with pull-to-refresh and load-more. The
 * type comes from the arguments or from setType, and it picks both the endpoint and the "type"
 * query value. Each request is cached per type and offset. Responses go to updateList, which
 * replaces the list on offset 0 and appends to it otherwise. The host activity receives check
 * events and must implement TaskSelectAdapter.ItemCheckListener.
 */
package com.pelvara.app.oa.projects.fragment;

import android.content.Context;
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
import com.pelvara.app.oa.projects.adapter.TaskSelectAdapter;
import com.pelvara.app.oa.projects.model.TaskListItem;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.GetRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：选择任务列表fragment
 */
public class SelectTaskListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {

    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwiperRefreshView;
    @BindView(R.id.recycler_view)
    RecyclerView mListView;
    TaskSelectAdapter adapter;
    /**
     * Stays 1 when there are no arguments or no "type" key.
     */
    int type = 1;
    List<TaskListItem> items = new ArrayList<>();
    View emptyView;
    private Context context;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_fragment_layout, container, false);
        context = getContext();
        ButterKnife.bind(this, view);
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type", 1);
        }

        initViews();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (emptyView != null) {
            emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    private void initViews() {
        adapter = createAdapter();
        mListView.setLayoutManager(new LinearLayoutManager(context));
        mSwiperRefreshView.setOnRefreshListener(this);
        mSwiperRefreshView.setOnLoadListener(this);
        mListView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        // The first page is requested as soon as the views are built.
        loadTasks(0);
    }

    /**
     * Also assigns the field. The cast throws ClassCastException if the host activity is not an
     * ItemCheckListener.
     */
    protected TaskSelectAdapter createAdapter() {
        adapter = new TaskSelectAdapter(items);
        adapter.setItemCheckListener((TaskSelectAdapter.ItemCheckListener) getActivity());
        return adapter;
    }

    /**
     * Affects only later requests, since loadTasks reads type at call time.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void loadTasks(final int offset) {
        mSwiperRefreshView.showLoading();
        String url = "project/v2/tasks/myTasks";
        // Type 5 uses a separate employee endpoint.
        if (type == 5) {
            url = "project/employee/tasks";
        }
        GetRequest request = PelvaraRestClient.getRequest(url);
        request.setTag(this);
        if (type != 5) {
            request.addParam("type", getTaskType()); // type 5 has no type parameter
        }
        // Each type and offset has its own cache entry. With FIRST_CACHE_THEN_REQUEST, the callback can fire
        // twice: cached data via onCacheSuccess, then fresh data via onSuccess.
        request.addParam("offset", String.valueOf(offset))
                .addParam("limit", String.valueOf(20))
                .setCacheKey(offset == 0 ? "task_list_cache_" + type : "task_list_cache_" + type + "_" + offset)
                .setCacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .enqueue(new WbgResponseCallback<WbgResponse<WbgListModel<TaskListItem>>>() {

                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<TaskListItem>> response) {
                        WbgListModel<TaskListItem> model = response.data;
                        if (model != null) {
                            // Offset 0 counts as a refresh, so the list is replaced rather than
                            // appended; a response with null data leaves the list unchanged.
                            updateList(offset == 0, model.items);
                        }
                    }

                    @Override
                    public void onCacheSuccess(WbgResponse<WbgListModel<TaskListItem>> response) {
                        // Cached data is used only for the first page, so a stale later page is
                        // never appended.
                        if (offset == 0) {
                            onSuccess(response);
                        }
                    }

                    @Override
                    public void onFinish() {
                        mSwiperRefreshView.dissmissLoading();
                    }
                });

    }

    /**
     * Maps types 1, 2, 3 and 4 to the query values "0", "2", "1" and "3"; any other type,
     * including 5, gives null.
     */
    private String getTaskType() {
        String taskType = null;
        switch (type) {
            case 1:
                taskType = "0";
                break;
            case 2:
                taskType = "2";
                break;
            case 3:
                taskType = "1";
                break;
            case 4:
                taskType = "3";
                break;
        }
        return taskType;
    }

    protected void updateList(boolean refresh, List<TaskListItem> items) {
        // Stops the refresh spinner first. For example, a refresh with zero items still clears the
        // list and sets state 1, while an empty load-more page keeps the list and sets state 2.
        mSwiperRefreshView.setRefreshing(false);
        // 是否数据状态
        if (refresh || (items != null && !items.isEmpty())) {
            mSwiperRefreshView.setState(1);
        } else {
            mSwiperRefreshView.setState(2);
        }
        if (refresh) {
            this.items.clear();
        }
        if (items != null) {
            this.items.addAll(items);
        }
        adapter.notifyDataSetChanged();
        if (emptyView != null) {
            emptyView.setVisibility(this.items.size() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        loadTasks(0);
    }

    @Override
    public void onLoad() {
        // The current item count is the next offset: after two full pages of 20, this requests
        // offset 40 with limit 20 under cache key "task_list_cache_" + type + "_40".
        loadTasks(items.size());
    }

    /**
     * Redraws the rows without reloading them.
     */
    public void notifyDataChanged() {
        adapter.notifyDataSetChanged();
    }
}
