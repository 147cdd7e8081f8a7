/*
 * Shows one approval list in a pull-to-refresh RecyclerView whose endpoint is chosen by a numeric
 * list type. buildUrl maps the type to a relative URL. fetchList loads the first 20 items with a
 * cache-first request, and onLoad appends later pages using the shown item count as the offset.
 * Both feed handleItems, which tags each item with the list type and refreshes the adapter and the
 * empty view. The owning activity changes the type through setListType, and StatusEvent posts on
 * EventBus rerun fetchList while the fragment is registered, from onCreate to onDestroy.
 */
package com.pelvara.app.oa.approval.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.adpter.ApprovalListAdapter;
import com.pelvara.app.oa.approval.event.StatusEvent;
import com.pelvara.app.oa.approval.model.ApprovalListItem;
import com.pelvara.app.oa.workreport.activity.WorkReportApprovalActivity;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.statistic.PelvaraAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ApprovalListFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {

    protected CustomSwipeRefreshView swipeRefreshLayout;
    protected RecyclerView recyclerView;
    protected BaseRecyclerAdapter adapter;
    protected EmptyView emptyView;

    /**
     * Endpoint for both fetchList and onLoad, and part of the cache key, so each list type is
     * cached separately.
     */
    protected String listUrl;

    /**
     * Set true once a cached page has been shown; onError then leaves the cached rows in place
     * instead of showing the network error.
     */
    protected boolean fromCache;

    private View rootView;
    //用于显示的列表数据
    protected List<ApprovalListItem> items = new ArrayList<>();

    /**
     * 类型说明
     * 0：未完成
     * 1：我提交的
     * 2：我审批的
     * 3：通知我的
     * 4：已完成
     * 5：我提交的已完成
     * 6：我审批的已完成
     * 7：通知我的已完成
     */
    protected int listType = 0;

    /**
     * Row to scroll back to after the next reload; -1 means no scrolling. Row clicks set it, and
     * fetchList overwrites it with its argument.
     */
    protected int selectedPosition = -1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribes onEvent(StatusEvent), which greenrobot EventBus finds by its method name.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.approval_list_fragment_layout, container, false);
        // A type already set to 2 keeps its current URL. Otherwise the list_type argument from
        // newInstance picks the URL, and buildUrl also copies that argument into listType.
        if (listType != 2) {
            if (getArguments() != null && getArguments().containsKey("list_type")) {
                listUrl = buildUrl(getArguments().getInt("list_type"));
            }
        }

        bindViews();

        // First load; it needs the listUrl set above.
        fetchList(-1);

        return rootView;
    }


    public static ApprovalListFragment newInstance(int listType) {
        Bundle bundle = new Bundle();
        bundle.putInt("list_type", listType);
        ApprovalListFragment fragment = new ApprovalListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Called by the activity on tab or category changes. It reloads from offset 0 with the new
     * URL, and the old rows are cleared when the response arrives.
     */
    public void setListType(int type) {
        listType = type;
        listUrl = buildUrl(type);
        fetchList(-1);
    }


    /**
     * Besides returning the URL, any type of 0 or more is stored in listType. Negative types and
     * types above 7 get approval/outbox/uncomplete. For example, 6 returns
     * approval/inbox/complete, and -1 returns the default without touching listType.
     */
    public String buildUrl(int type) {
        //此处传入type用于拼接接口请求url
        String url = "approval/outbox/uncomplete";

        if (type >= 0) {
            listType = type;
            if (listType == 0) {
                url = "approval/uncomplete";
            }

            if (listType == 1) {
                url = "approval/outbox/uncomplete";
            }

            if (listType == 2) {
                url = "approval/inbox/uncomplete";
            }

            if (listType == 3) {
                url = "approval/informMe/processing";
            }

            if (listType == 4) {
                url = "approval/complete";
            }

            if (listType == 5) {
                url = "approval/outbox/complete";
            }

            if (listType == 6) {
                url = "approval/inbox/complete";
            }
            if (listType == 7) {
                url = "approval/remind";
            }
        }
        return url;
    }


    private void bindViews() {
        if (rootView == null) {
            return;
        }

        swipeRefreshLayout = (CustomSwipeRefreshView) rootView.findViewById(R.id.swipe_layout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.pull_refresh_list);
        emptyView = (EmptyView) rootView.findViewById(R.id.empty_view);

        // Tapping the empty or error view retries the first page and hides the view until
        // handleItems or onError shows it again.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
                emptyView.setVisibility(View.GONE);
            }
        });

        setupList();
    }

    protected void setupList() {
        // The adapter shares the items list, so handleItems changes the rows by mutating that list
        // and then notifying.
        adapter = new ApprovalListAdapter(getActivity(), items);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setOnLoadListener(this);
        swipeRefreshLayout.setPageSize(1);

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Remembered so that a delete event can reload the list and scroll back to this
                // row.
                selectedPosition = position;
                String approvalId = (String) view.getTag(R.id.approval_id);
                String approvalType = (String) view.getTag(R.id.approval_type);
                // Reimbursements and work reports have their own detail screens; every other type
                // goes to the generic detail screen.
                if ("reimburse".equals(approvalType)) {//报销单跳到不同页面
                    ReimburseDetailActivity.navReimburseDetailActivity(getActivity(), approvalId, approvalType);
                } else if ("work_report".equals(approvalType)) {
                    WorkReportApprovalActivity.navWorkReportApprovalActivity(getActivity(), approvalId, approvalType);
                } else {
                    ApprovalDetailActivity.navApprovalDetailActivity(getActivity(), approvalId, approvalType);
                }
                //审批->进入审批详情
                PelvaraAgent.trackEvent("M10104");
            }
        });
        // Because the adapter is wrapped, notifyItemsChanged notifies the wrapper returned by
        // getAdapter, not adapter.
        recyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
    }

    /**
     * Always asks for offset 0 and limit 20. With FIRST_CACHE_THEN_REQUEST, a stored page can
     * arrive through onCacheSuccess before the network page arrives through onSuccess, and each
     * arrival replaces the list. The argument becomes this.selectedPosition, which handleItems
     * uses to scroll.
     */
    protected void fetchList(final int selectedPosition) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.showLoading();
        }

        this.selectedPosition = selectedPosition;

        PelvaraRestClient.getRequest(listUrl)
                .setTag(this)
                .addParam("type", "approval")
                .addParam("offset", String.valueOf(0))
                .addParam("limit", String.valueOf(20))
                .setCacheKey("approval_list_cache_" + listUrl)
                .setCacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .enqueue(new WbgResponseCallback<WbgResponse<WbgListModel<ApprovalListItem>>>() {

                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<ApprovalListItem>> response) {
                        final WbgListModel<ApprovalListItem> data = response.data;
                        if (data != null) {
                            handleItems(true, data.items);
                        }
                    }

                    @Override
                    public void onCacheSuccess(WbgResponse<WbgListModel<ApprovalListItem>> response) {
                        // Marks the shown data as cached, then reuses the normal success path.
                        fromCache = true;
                        onSuccess(response);
                    }

                    @Override
                    public void onCacheError() {
                        fromCache = false;
                    }

                    @Override
                    public void onFinish() {
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.dissmissLoading();
                        }
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        // The error view replaces the list only when no cached page was shown.
                        if (!fromCache) {
                            showNetworkError();
                            if (emptyView != null) {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
    }

    /**
     * With isRefresh true the rows are cleared first (first page); with false they are appended
     * (next page). Null entries are dropped and each kept item gets the current listType. With
     * null data the list is only notified, so a refresh empties the screen without changing the
     * load state or the empty view.
     */
    protected void handleItems(boolean isRefresh, List<ApprovalListItem> data) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }

        if (isRefresh) {
            items.clear();
        }

        if (data == null) {
            notifyItemsChanged();
            return;
        }

        List<ApprovalListItem> temp = new ArrayList<>();
        for (ApprovalListItem item : data) {
            if (item == null) {
                continue;
            }
            item.setListType(listType);
            temp.add(item);
        }

        items.addAll(temp);
        notifyItemsChanged();

        // The load state is chosen from the raw page, before null entries were dropped.
        if (data.isEmpty() && swipeRefreshLayout != null) {
            swipeRefreshLayout.setState(2);
        } else if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setState(1);
        }

        // Scroll target from fetchList; onLoad sets -1, so paging never jumps.
        if (selectedPosition >= 0 && recyclerView != null) {
            recyclerView.scrollToPosition(selectedPosition);
        }

        // Always loads the no-approvals text, replacing any network error text; the view is shown
        // only when no rows remain.
        showEmptyState();
        if (emptyView != null) {
            emptyView.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    private void notifyItemsChanged() {
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    protected void showEmptyState() {
        if (emptyView != null) {
            emptyView.setImage(R.drawable.empty_approval);
            emptyView.setTitle("暂无审批");
            emptyView.setMessage("暂时还没有审批哦，点击右下角发起吧~");
        }
    }

    protected void showNetworkError() {
        if (emptyView != null) {
            emptyView.setImage(R.drawable.empty_network_error);
            emptyView.setTitle("网络错误");
            emptyView.setMessage("您当前的网络状况不佳或不可用");
        }
    }

    /**
     * A deleted item reloads and scrolls back to the last clicked row. Refresh, detail-page-closed
     * and approval-submitted events reload from the top. Any other event is ignored.
     */
    public void onEvent(StatusEvent event) {
        if (event.isDeleteItemEvent()) {
            fetchList(selectedPosition);
        } else if (event.isRefreshEvent() || event.isCloseDetailPageEvent() || event.isApprovalSubmitEvent()) {
            fetchList(-1);
        }
    }

    /**
     * Next page: the offset is the number of rows already shown, so after 20 rows it asks from
     * offset 20. This request sets no cache key and handles only success.
     */
    @Override
    public void onLoad() {
        selectedPosition = -1;

        PelvaraRestClient.getRequest(listUrl)
                .setTag(this)
                .addParam("type", "approval")
                .addParam("offset", String.valueOf(items.size()))
                .addParam("limit", String.valueOf(20))
                .enqueue(new WbgResponseCallback<WbgResponse<WbgListModel<ApprovalListItem>>>() {
                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<ApprovalListItem>> response) {
                        final WbgListModel<ApprovalListItem> data = response != null ? response.data : null;
                        if (data != null) {
                            handleItems(false, data.items);
                        }
                    }
                });
    }

    @Override
    public void onRefresh() {
        fetchList(-1);
    }
}
