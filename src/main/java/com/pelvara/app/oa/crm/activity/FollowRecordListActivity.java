/*
 * Shows a paged list of CRM follow-up comments for a set of contacts and opens the matching detail
 * screen when an item is tapped. getIntent stashes the contacts, and initRecyclerView takes them
 * back once the views are bound. reload clears the list and fetches from offset zero, while
 * load-more fetches the next page of 20 starting at the current list size. The refreshing flag is
 * set by the swipe callbacks and cleared by either fetch callback, and it decides whether a
 * loading dialog appears. An EventBus subscription, registered in onCreate and dropped in
 * onDestroy, reloads the list on some create events.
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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.activity.ApprovalDetailActivity;
import com.pelvara.app.oa.approval.activity.ReimburseDetailActivity;
import com.pelvara.app.oa.calendar.activity.ScheduleDetailActivity;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.CrmPlatformFollowAdapter;
import com.pelvara.app.oa.crm.event.OnCreateEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.CrmCommentModel;
import com.pelvara.app.oa.report.templates.ReportDetailActivity;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.contact.Contact;
import com.lanritor.module.Router;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FollowRecordListActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener, RecyclerViewOnItemClickListener, CustomSwipeRefreshView.OnLoadListener {
    /**
     * The returned intent carries no extras, so the contacts reach the new activity only through
     * the stash that initRecyclerView reads.
     */
    public static Intent getIntent(Context context, List<Contact> contacts) {
        Intent intent = new Intent(context, FollowRecordListActivity.class);
        // The contact list is handed over through App's per-class store, not the intent.
        App.stashObject(FollowRecordListActivity.class, contacts);
        return intent;
    }

    @BindView(R.id.pull_refresh_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwipeRefreshView;
    /**
     * The adapter holds this same list, so every change to it must be followed by
     * notifyDataSetChanged. Its size is the offset for the next page.
     */
    private List<CrmCommentModel> comments = new ArrayList<>();
    private List<Contact> contacts = new ArrayList<>();
    private View emptyView;
    // True while a pull-to-refresh or load-more runs, so no loading dialog is shown.
    private boolean refreshing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_record_list);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        initViews();
        initRecyclerView();
        reload();
    }

    private void initViews() {
        initToolbar();
        setTitle("最新跟进");
        updateEmptyView();
    }

    /**
     * Finds and configures the empty view on the first call only. On every call it shows the view
     * only while no comments are loaded.
     */
    private void updateEmptyView() {
        if (emptyView == null) {
            emptyView = findViewById(R.id.empty_view);
            ((ImageView) emptyView.findViewById(R.id.empty_image)).setImageResource(R.drawable.crm_empty_follow);
            ((TextView) emptyView.findViewById(R.id.tv_empty_title)).setText("暂无跟进记录");
            ((TextView) emptyView.findViewById(R.id.tv_empty_hint)).setVisibility(View.GONE);
        }
        if (comments.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void initRecyclerView() {
        // If nothing was stashed the result is null and contacts stays empty, so the fetch is made
        // with an empty contact list.
        List<Contact> _contacts = (List<Contact>) App.takeObject(FollowRecordListActivity.class);
        if (_contacts != null) {
            contacts.addAll(_contacts);
        }
        CrmPlatformFollowAdapter adapter = new CrmPlatformFollowAdapter(this, comments);
        adapter.setOnItemClickListener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // getAdapter() later returns this wrapper, and reload and the fetch callback call
        // notifyDataSetChanged on it.
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);
    }

    /**
     * Clearing first makes comments.size() zero, so the first page starts at offset 0. Notifying
     * right away keeps the adapter from showing removed rows while the fetch runs.
     */
    private void reload() {
        comments.clear();
        mRecyclerView.getAdapter().notifyDataSetChanged();
        mSwipeRefreshView.setState(1);
        loadFollowRecords();
    }

    private void loadFollowRecords() {
        if (!refreshing) {
            showLoading();
        }
        // The offset is the number of rows already loaded and the page size is 20. For example,
        // after two full pages the next call asks for rows starting at offset 40.
        CrmPlatformApiController.fetchCommentFeed(this, contacts, comments.size(), 20, new CrmApiCallback() {
            @Override
            public void onSuccess(Object... objects) {
                dismissLoading();
                List<CrmCommentModel> commentModels = (List<CrmCommentModel>) objects[0];
                // An empty page adds nothing. If earlier rows exist, the footer state becomes 2
                // instead of 1. An empty first page leaves the list empty, so the empty view
                // shows.
                if (!commentModels.isEmpty()) {
                    comments.addAll(commentModels);
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                    mSwipeRefreshView.setState(1);
                }
                if (commentModels.isEmpty() && !comments.isEmpty()) {
                    mSwipeRefreshView.setState(2);
                }
                updateEmptyView();
                dismissLoading();
                mSwipeRefreshView.setRefreshing(false);
                refreshing = false;
            }

            @Override
            public void onFailure(String reason) {
                // Loaded rows and the offset stay as they were, so the next load-more asks for the
                // same page again.
                dismissLoading();
                mSwipeRefreshView.setState(1);
                mSwipeRefreshView.setRefreshing(false);
                Toast.makeText(FollowRecordListActivity.this, reason, Toast.LENGTH_SHORT).show();
                refreshing = false;
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        CrmCommentModel item = comments.get(position);
        int type = item.getSubType();
        // Sub types 10 to 15 open the detail page of the linked module.
        if (type == 10) {
            new Router.Builder().context(this).url("gct://outdoor/detail").id(String.valueOf(item.getSubId())).navigate();
        } else if (type == 11) {
            ReportDetailActivity.runActivity(this, String.valueOf(item.getSubId()));
        } else if (type == 12) {
            new Router.Builder().context(this).url("gct://task/detail").id(Long.toString(item.getSubId())).navigate();
        } else if (type == 13) {
            ScheduleDetailActivity.navScheduleDetailActivity(this, String.valueOf(item.getSubId()));
        } else if (type == 14) {
            new Router.Builder().context(this).url("gct://project/detail").param("projectId", String.valueOf(item.getSubId())).navigate();
        } else if (type == 15) {
            // Approval items carry their type and id as JSON in the content. If parsing fails,
            // both stay empty and the generic approval screen opens with empty values.
            String approvalType = "";
            String id = "";
            try {
                JSONObject jsonObject = new JSONObject(item.getContent());
                approvalType = jsonObject.optString("approvalType");
                id = jsonObject.optString("id");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if ("reimburse".equals(approvalType)) {
                ReimburseDetailActivity.navReimburseDetailActivity(this, id, approvalType);
            } else {
                ApprovalDetailActivity.navApprovalDetailActivity(this, id, approvalType);
            }
        } else if (type == 0 || type == 2 || type == 1 || type == 3 || type == 4) {
            PelvaraAgent.trackEvent("M10243");
            startActivity(FollowRecordDetailActivity.getIntent(this, item));
        }
    }

    @Override
    public void onRefresh() {
        refreshing = true;
        reload();
    }

    @Override
    public void onLoad() {
        // Unlike onRefresh, this keeps the existing rows and appends the next page.
        refreshing = true;
        loadFollowRecords();
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops events from calling reload on a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEvent(OnCreateEvent event) {
        // Only types 5, 6 and 7 reload. refreshing is not set here, so the loading dialog shows
        // unless a swipe load is already running.
        if (event.type == 7 || event.type == 5 || event.type == 6) {
            reload();
        }
    }
}
