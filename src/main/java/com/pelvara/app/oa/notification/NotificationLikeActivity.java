/*
 * Shows likes as a paged list with pull-to-refresh and load-more, and opens the liked object's
 * detail screen when a row is tapped. onCreate builds the views and then loads the first page.
 * Each request sends offset and limit to notifications/subject/like and appends the returned items
 * to likes, a list the adapter reads by reference. The loading flag lets only one request run at a
 * time and is cleared in onFinish. Refresh empties the list and reloads from offset 0, load-more
 * uses the current list size as the offset, and a tap maps the item's numeric object type to a
 * screen.
 */
package com.pelvara.app.oa.notification;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.announce.activity.AnnouncementDetailActivity;
import com.pelvara.app.oa.approval.activity.ApprovalDetailActivity;
import com.pelvara.app.oa.approval.activity.ReimburseDetailActivity;
import com.pelvara.app.oa.calendar.activity.ScheduleDetailActivity;
import com.pelvara.app.oa.notification.model.LikeData;
import com.pelvara.app.oa.outdoor.moudle.plan.ODPlanDetailActivity;
import com.pelvara.app.oa.report.templates.ReportDetailActivity;
import com.pelvara.app.oa.share.activity.ShareDetailActivity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.module.Router;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能描述:点赞页面
 */
public class NotificationLikeActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener,
        CustomSwipeRefreshView.OnLoadListener {

    /**
     * Wraps the list and shows refresh and load-more progress through the numbered states that
     * loadLikes and onRefresh set.
     */
    private CustomSwipeRefreshView swipeRefreshView;
    private EmptyView emptyView;
    /**
     * The adapter is built with this same list object, so it is changed only in place (addAll,
     * clear) and never reassigned; a new list would no longer be the one on screen.
     */
    private List<LikeData> likes = new ArrayList<>();
    /**
     * Set from the start of a request until its onFinish; loadLikes and onRefresh return early
     * while it is true.
     */
    private boolean loading = false;
    /**
     * Header/footer wrapper around NotificationLikeAdapter; change notifications go through it
     * after likes is modified.
     */
    private HeaderAndFooterRecyclerViewAdapter listAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.like_list_layout);
        // initView must run before initData, because loadLikes sets states on swipeRefreshView,
        // which initView looks up.
        initToolbar();
        initView();
        initData();
    }

    public void initData() {
        loadLikes(0);
    }

    public void initView() {
        setTitle(R.string.notification_like_title);
        swipeRefreshView = (CustomSwipeRefreshView) findViewById(R.id.swipe_layout);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        NotificationLikeAdapter adapter = new NotificationLikeAdapter(NotificationLikeActivity.this, likes);
        adapter.setOnItemClickListener(new NotificationLikeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position is the index the adapter reports at click time and is used directly as
                // an index into likes.
                LikeData likeData = likes.get(position);
                openDetail(likeData.objectType, likeData.objectId);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        listAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);
        recyclerView.setAdapter(listAdapter);
        swipeRefreshView.setOnLoadListener(this);
        swipeRefreshView.setOnRefreshListener(this);
        emptyView = (EmptyView) findViewById(R.id.empty_view);
    }

    /**
     * Requests one page of 10 starting at offset and appends it. It is called with 0 for the first
     * load and refresh, and with likes.size() for load-more: after 20 items the request sends
     * offset=20&limit=10.
     */
    private void loadLikes(int offset) {
        // A call made while a request is still running is dropped, so overlapping load-more events
        // cannot append the same page twice.
        if (loading) return;
        swipeRefreshView.setState(3);
        loading = true;
        Map<String, String> maps = new HashMap<>();
        maps.put("offset", String.valueOf(offset));
        maps.put("limit", String.valueOf(10));
        GetRequest request = PelvaraRestClient.getRequest("notifications/subject/like");
        request.setTag(this);
        request.addParams(maps).enqueue(new WbgResponseCallback<WbgResponse<WbgListModel<LikeData>>>() {
            @Override
            public void onSuccess(WbgResponse<WbgListModel<LikeData>> response) {
                WbgListModel<LikeData> likes = response.data;
                // Missing data, a null items list and an empty page are treated alike: nothing is
                // appended and the view gets state 2.
                if (likes == null || likes.items == null || likes.items.isEmpty()) {
                    swipeRefreshView.setState(2);
                } else {
                    // Qualified with the outer class because the local variable likes above
                    // shadows the field.
                    NotificationLikeActivity.this.likes.addAll(likes.items);
                    if (listAdapter != null) listAdapter.notifyDataSetChanged();
                    swipeRefreshView.setState(1);
                }
                // The choice depends on everything loaded so far, not on the latest page, so an
                // empty later page leaves the earlier items on screen.
                if (CollectionUtils.isNullOrEmptyList(NotificationLikeActivity.this.likes)) {
                    showEmpty();
                } else {
                    showList();
                }
            }

            @Override
            public void onError(String code, String msg) {
                // Nothing is appended, and the error view replaces the list even when earlier
                // pages had loaded.
                swipeRefreshView.setState(4);
                showError(msg);
            }

            @Override
            public void onFinish() {
                // Clearing the flag here lets the next refresh or load-more start, whichever
                // callback ran before.
                loading = false;
                swipeRefreshView.dissmissLoading();
            }
        });
    }

    /**
     * The type string is converted with StringUtils.toInt and matched against fixed codes. Codes
     * not listed open nothing. The id goes to each screen under that screen's own extra key or
     * router id.
     */
    private void openDetail(String type, String id) {
        int itype = StringUtils.toInt(type);
        switch (itype) {
            case 101:
                ReportDetailActivity.runActivity(this, id);
                break;

            case 103:
                new Router.Builder().setContext(NotificationLikeActivity.this).setUrl("gct://task/detail").setId(id).open();
                // Only this case also records a timed statistics event after routing.
                PelvaraAgent.trackTimedEvent("M00098");
                break;

            // Two codes share the same routed outdoor detail URL.
            case 102:
            case 106:
                new Router.Builder().setContext(NotificationLikeActivity.this).setUrl("gct://outdoor/detail").setId(id).open();
                break;

            // Codes 211 to 218 all open ApprovalDetailActivity and differ only in the category
            // string passed with the id.
            case 211:
                ApprovalDetailActivity.navApprovalDetailActivity(this, id, "conference");
                break;

            case 212:
                ApprovalDetailActivity.navApprovalDetailActivity(this, id, "general");
                break;

            case 213:
                ApprovalDetailActivity.navApprovalDetailActivity(this, id, "outgoing");
                break;

            case 214:
                ApprovalDetailActivity.navApprovalDetailActivity(this, id, "overtime");
                break;

            case 215:
                ApprovalDetailActivity.navApprovalDetailActivity(this, id, "purchase");
                break;

            case 216:
                ApprovalDetailActivity.navApprovalDetailActivity(this, id, "travel");
                break;

            case 217:
                ApprovalDetailActivity.navApprovalDetailActivity(this, id, "vehicle");
                break;

            case 218:
                ApprovalDetailActivity.navApprovalDetailActivity(this, id, "vacate");
                break;

            case 107: // 日历
                Intent scheduleDetail = new Intent(this, ScheduleDetailActivity.class);
                scheduleDetail.putExtra("id", id);
                startActivity(scheduleDetail);
                break;

            case 219:
                ReimburseDetailActivity.navReimburseDetailActivity(this, id, "reimburese");
                break;

            case 105: // 分享
                Intent shareDetail = new Intent(this, ShareDetailActivity.class);
                shareDetail.putExtra("postId", id);
                startActivity(shareDetail);
                break;

            case 109: // 外出计划
                Intent odDetail = new Intent(this, ODPlanDetailActivity.class);
                odDetail.putExtra("planId", id);
                startActivity(odDetail);
                break;

            case 104:  // 公告
                Intent intent = new Intent(this, AnnouncementDetailActivity.class);
                intent.putExtra("announcementId", id);
                startActivity(intent);
                break;
        }
    }

    /**
     * showEmpty and showError share one EmptyView and set its image and message on each call
     * before hiding the list. Both do nothing if the view was not found.
     */
    private void showEmpty() {
        if (emptyView == null) return;
        emptyView.setImage(R.drawable.empty_like);
        emptyView.setMessage("暂时还没有收到赞哦～");
        emptyView.setVisibility(View.VISIBLE);
        hideView(swipeRefreshView);
    }

    private void showError(String message) {
        if (emptyView == null) return;
        emptyView.setImage(R.drawable.empty_network_error);
        emptyView.setMessage(message);
        emptyView.setVisibility(View.VISIBLE);
        hideView(swipeRefreshView);
    }

    /**
     * Undoes either showEmpty or showError once the accumulated list has items.
     */
    private void showList() {
        showView(swipeRefreshView);
        hideView(emptyView);
    }

    @Override
    public void onRefresh() {
        // The list is cleared in place because the adapter holds it, and then the load starts
        // again from offset 0. A refresh while a request is running is skipped; that request's
        // onFinish dismisses the indicator.
        if (loading) return;
        likes.clear();
        if (listAdapter != null) listAdapter.notifyDataSetChanged();
        swipeRefreshView.setState(1);
        loadLikes(0);
    }

    @Override
    public void onLoad() {
        // The next offset is the count already held, e.g. 10 after one full page. If a request is
        // still running, loadLikes ignores the call.
        loadLikes(likes.size());
    }
}
