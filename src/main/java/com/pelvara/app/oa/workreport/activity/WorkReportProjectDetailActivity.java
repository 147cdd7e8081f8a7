/*
 * Shows one work report project's tasks and time totals, read from a serialized WorkProjectEntity
 * in the launching intent. onCreate binds the views and sets up the recycler with a
 * SelectTaskAdapter, then fills in the title, the task list and the normal and overtime totals.
 * setupRecycler has to run before showProjectData, because showProjectData fills the adapter.
 * Tapping a task opens WorkReportTaskDetailActivity with that task's id, name and time entries.
 * The screen stays registered with the default EventBus for its whole lifetime and ignores the
 * DayInfo events it receives.
 */
package com.pelvara.app.oa.workreport.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.model.IdName;
import com.pelvara.app.oa.workreport.Model.report.WorkProjectEntity;
import com.pelvara.app.oa.workreport.Model.report.WorkTaskEntity;
import com.pelvara.app.oa.workreport.adapter.SelectTaskAdapter;
import com.pelvara.app.oa.workreport.widget.calendar.selecttime.DayInfo;
import com.pelvara.design.app.BaseActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class WorkReportProjectDetailActivity extends BaseActivity {

    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.tvTotal)
    TextView tvTotal;
    @BindView(R.id.tv_normal)
    TextView tvNormal;
    @BindView(R.id.tv_over)
    TextView tvOver;
    @BindView(R.id.center)
    View center;
    @BindView(R.id.tv_normal_time)
    TextView tvNormalTime;
    @BindView(R.id.tv_over_time)
    TextView tvOverTime;

    private SelectTaskAdapter adapter;

    /**
     * 跳到项目详情
     */
    public static void navApprovalDetailActivity(Context context, WorkProjectEntity entity) {
        // Starts this screen from any Context, with the entity stored under "work_project", the
        // key showProjectData reads.
        Intent intent = new Intent(context, WorkReportProjectDetailActivity.class);
        intent.putExtra("work_project", entity);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.work_report_project_detail);
        ButterKnife.bind(this);
        initToolbar();
        setupRecycler();
        showProjectData();
    }

    private void setupRecycler() {
        recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SelectTaskAdapter(this);
        recycler.setAdapter(adapter);
        adapter.setClickListener(new SelectTaskAdapter.OnClickListener() {
            @Override
            public void onItemClick(WorkTaskEntity entity, int index) {
                // The task's time list is passed through a raw ArrayList cast, so getWorkTaskTimes
                // has to return an ArrayList at runtime.
                WorkReportTaskDetailActivity.runActivity(WorkReportProjectDetailActivity.this, new IdName(entity.getId(), entity.getName()), (ArrayList) entity.getWorkTaskTimes());
            }
        });
    }

    protected void showProjectData() {
        WorkProjectEntity project = (WorkProjectEntity) getIntent().getSerializableExtra("work_project");
        // Without the extra, the screen keeps its default title, an empty list and blank totals.
        if (project == null) {
            return;
        }
        setTitle(project.getName());
        adapter.setData(project.getWorkTask(), true);
        tvNormalTime.setText(project.getNormalTotal());
        tvOverTime.setText(project.getOverTimeTotal());
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy to pair with the register call in onCreate, so the
        // bus stops holding this activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus delivers posted DayInfo objects to this method by its onEvent name; the empty body
     * means they have no effect.
     */
    public void onEvent(DayInfo day) {
    }
}
