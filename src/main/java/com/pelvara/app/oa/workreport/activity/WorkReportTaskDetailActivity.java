/*
 * Shows the time entries recorded for one task, with the task's name as the title. runActivity
 * passes the task as a serializable IdName and the entries as a list. onCreate reads both back
 * under the same keys and loads the entries into a SelectDayAdapter.
 */
package com.pelvara.app.oa.workreport.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.model.IdName;
import com.pelvara.app.oa.workreport.Model.report.WorkTaskTimeEntity;
import com.pelvara.app.oa.workreport.adapter.SelectDayAdapter;
import com.pelvara.design.app.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class WorkReportTaskDetailActivity extends BaseActivity {

    @BindView(R.id.recycler) RecyclerView recycler;
    @BindView(R.id.tv_progress_normal_time) TextView tvProgressNormalTime;
    @BindView(R.id.relative_progress) RelativeLayout relativeProgress;

    private SelectDayAdapter taskTimeAdapter;
    private IdName task;

    public static void runActivity(Context context, IdName task, ArrayList<WorkTaskTimeEntity> selectedTimes) {
        Intent intent = new Intent(context, WorkReportTaskDetailActivity.class);
        intent.putExtra("intent_task_event", task);
        intent.putExtra("intent_task_select", selectedTimes);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.work_report_task_detail);
        ButterKnife.bind(this);
        initToolbar();

        task = (IdName) getIntent().getSerializableExtra("intent_task_event");
        // Without a task extra the toolbar keeps its default title, and the entries still load.
        if (task != null) {
            setTitle(task.getName());
        }

        initAdapter();
    }

    private void initAdapter() {

        recycler.setLayoutManager(new LinearLayoutManager(this));
        taskTimeAdapter = new SelectDayAdapter(this, 1);
        recycler.setAdapter(taskTimeAdapter);

        // Cast back to a list of entries; the key must match the one used in runActivity.
        List<WorkTaskTimeEntity> lst = (List<WorkTaskTimeEntity>) getIntent().getSerializableExtra("intent_task_select");

        taskTimeAdapter.setData(lst, true);
    }
}
