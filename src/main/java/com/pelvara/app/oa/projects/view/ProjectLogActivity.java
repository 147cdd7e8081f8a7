/*
 * A screen that lists the log posts of one project, with pull-to-refresh and load-more paging.
 * startAction passes the project id and the user's permission in the Intent. onCreate reads them
 * back, sets up the adapter and refresh listener, and starts the first load. Every load goes
 * through loadProjectLogs, and its callback fills the adapter and ends the refresh spinners.
 */
package com.pelvara.app.oa.projects.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.adapter.ProjectPostsAdapter;
import com.pelvara.app.oa.projects.data.ProjectDataSource;
import com.pelvara.app.oa.projects.data.ProjectDataSourceImpl;
import com.pelvara.app.oa.projects.model.ProjectPost;
import com.pelvara.app.oa.projects.refresh.MaterialRefreshLayout;
import com.pelvara.app.oa.projects.refresh.MaterialRefreshListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.log.PelvaraLog;

import java.util.List;

public class ProjectLogActivity extends BaseActivity {

    private ProjectPostsAdapter postsAdapter;
    @BindView(R.id.project_post)
    ListView projectPost;
    private long projectId;

    @BindView(R.id.material_layout)
    MaterialRefreshLayout materialRefreshLayout;

    /**
     * The extra keys "projectId" and "userPermission" must match the ones read in onCreate.
     */
    public static void startAction(Context context, long projectId, long userPermission) {
        Intent intent = new Intent(context, ProjectLogActivity.class);
        intent.putExtra("projectId", projectId);
        intent.putExtra("userPermission",userPermission);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_log_layout);
        // Binding must run after setContentView, because the ListView and refresh layout fields
        // are looked up in that layout.
        ButterKnife.bind(this);
        initToolbar();
        setTitle(getString(R.string.project_log));
        // A missing extra falls back to 0 for both the id and the permission.
        projectId = getIntent().getLongExtra("projectId", 0);
        postsAdapter = new ProjectPostsAdapter(this, null);
        projectPost.setAdapter(postsAdapter);
        long userPermission = getIntent().getLongExtra("userPermission",0);
        postsAdapter.setUserPermission(userPermission);
        materialRefreshLayout.setLoadMore(true);
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // A pull refresh starts again from offset 0.
                loadProjectLogs(projectId, 0);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // Load-more uses the number of rows already in the adapter as the offset, so after
                // 50 posts the next page starts at 50.
                loadProjectLogs(projectId, postsAdapter.getCount());
            }
        });
        loadProjectLogs(projectId, 0);
    }

    /**
     * Offset 0 is passed to the adapter as true, which separates a fresh load from an appended
     * page; a new data source is built on each call.
     */
    public void loadProjectLogs(long projectId, final int offset) {
        try {
            ProjectDataSourceImpl projectDataSource = new ProjectDataSourceImpl(projectId);
            projectDataSource.loadMorePosts(projectId, offset, new ProjectDataSource.LoadDataCallback<List<ProjectPost>>() {
                @Override
                public void onLoaded(List<ProjectPost> data) {
                    if (data != null) {
                        postsAdapter.setData(offset == 0, data);
                        // Load-more stays on only when a page brings at least 50 posts; for
                        // example, a page of 20 turns it off.
                        materialRefreshLayout.setLoadMore(data.size() >= 50);
                    }
                    // Both spinners are stopped on every outcome, since the same callback serves
                    // both refresh and load-more.
                    materialRefreshLayout.finishRefresh();
                    materialRefreshLayout.finishRefreshLoadMore();
                }

                @Override
                public void onFailed(String error, String message) {
                    showToast(message);
                    materialRefreshLayout.finishRefresh();
                    materialRefreshLayout.finishRefreshLoadMore();
                }
            });
        } catch (Exception e) {
            PelvaraLog.debug("ProjectHomePresenter", e.getMessage());
        }
    }
}
