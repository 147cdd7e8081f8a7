/*
 * Loads pages with offset and limit parameters into one shared list. A refresh asks from offset 0
 * and replaces the list; a later page asks from the current size and appends. The loading flag
 * stops a second request while one is running. noMore stops paging once a page comes back shorter
 * than PAGE_SIZE. The adapter wraps the same list, so each callback only has to notify it.
 */
package com.pelvara.app.oa.approval.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.adpter.ApprovalListAdapter;
import com.pelvara.app.oa.approval.model.ApprovalListItem;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.app.oa.workreport.activity.WorkReportApprovalActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The approvals linked to a project ({@code gct://project/approval?projectId=...}), newest first,
 * from "approval/project/{projectId}", 20 a page, more when the list is scrolled to its end. A tap
 * opens the approval's detail.
 */
public class PRAActivity extends BaseActivity {

    /**
     * A returned page smaller than this marks the end of the list.
     */
    private static final int PAGE_SIZE = 20;

    private String projectId;
    private final List<ApprovalListItem> items = new ArrayList<>();
    private ApprovalListAdapter adapter;
    private TextView emptyView;
    /**
     * Set before a request and cleared only in onFinish; while it is set, load returns at once.
     */
    private boolean loading;
    private boolean noMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pra_layout);
        initToolbar();
        setTitle("关联审批");
        projectId = getIntent().getStringExtra("projectId");

        emptyView = (TextView) findViewById(R.id.empty_view);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ApprovalListAdapter(this, items);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions outside the current list are ignored.
                if (position < 0 || position >= items.size()) {
                    return;
                }
                ApprovalListItem item = items.get(position);
                // The approval type picks the detail screen: "reimburse" and "work_report" have
                // their own, and every other type uses the general one.
                if ("reimburse".equals(item.type)) {
                    ReimburseDetailActivity.navReimburseDetailActivity(PRAActivity.this, item.id, item.type);
                } else if ("work_report".equals(item.type)) {
                    WorkReportApprovalActivity.navWorkReportApprovalActivity(PRAActivity.this, item.id, item.type);
                } else {
                    ApprovalDetailActivity.navApprovalDetailActivity(PRAActivity.this, item.id, item.type);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Only downward scrolls that reach the last item ask for the next page. load
                // itself drops the call while a request runs or when no more pages exist.
                if (dy > 0 && layoutManager.findLastVisibleItemPosition() >= items.size() - 1) {
                    load(false);
                }
            }
        });
        // Checked after the views are set up; without a project id no request is made and the
        // screen closes.
        if (TextUtils.isEmpty(projectId)) {
            showToast("项目不存在");
            finish();
            return;
        }
        load(true);
    }

    private void load(final boolean refresh) {
        // A refresh is allowed even after the last page, since it starts again from offset 0.
        if (loading || (!refresh && noMore)) {
            return;
        }
        loading = true;
        new GetRequest(String.format("approval/project/%s", projectId)).setTag(this)
                .addParam("type", "approval")
                .addParam("offset", String.valueOf(refresh ? 0 : items.size()))
                .addParam("limit", String.valueOf(PAGE_SIZE))
                .enqueue(new WbgResponseCallback<WbgResponse<WbgListModel<ApprovalListItem>>>() {
                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<ApprovalListItem>> response) {
                        // A missing response, data or items list is handled as an empty page,
                        // which also ends paging.
                        List<ApprovalListItem> page = response == null || response.data == null ? null : response.data.items;
                        if (refresh) {
                            items.clear();
                        }
                        if (page != null) {
                            items.addAll(page);
                        }
                        // For example, with PAGE_SIZE 20, a page of 20 leaves paging on and the
                        // next call asks from offset 20. A page of 7 stops it.
                        noMore = page == null || page.size() < PAGE_SIZE;
                        adapter.notifyDataSetChanged();
                        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onError(String code, String message) {
                        showToast(TextUtils.isEmpty(message) ? "加载失败" : message);
                        // On error the list is kept as it was and noMore is left unchanged, so a
                        // later scroll can try again.
                        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onFinish() {
                        loading = false;
                    }
                });
    }
}
