/*
 * Inflates a task progress layout into a given parent and shows task counts. updateTaskStats
 * writes the unfinished, overdue, finished and total counts as text. It then sets two circle views
 * to the finished and overdue shares of the total through updateProgressCircle.
 */
package com.pelvara.app.oa.work.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.view.CircleProgressView;

public class HomeProjectProgressManager {
    private ViewGroup parent;
    private Context context;
    private View rootView;
    private ViewHolder holder;

    public HomeProjectProgressManager(ViewGroup parent) {
        this.context = parent.getContext();
        this.parent = parent;
        initView();
    }

    private void initView() {
        if (rootView != null) {
            parent.addView(rootView);
            return;
        }
        // A null root means the layout's root layout parameters are ignored, hence the explicit
        // match-parent params next.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_project_progress, null);
        rootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        holder = new ViewHolder(rootView);
        parent.addView(rootView);
    }

    /**
     * 任务概况
     */
    public void updateTaskStats(int finished, int unfinished, int delay, int total) {
        // The unfinished count fills the in-progress label.
        holder.tvDoingProject.setText(String.valueOf(unfinished));
        holder.tvOverdue.setText(String.valueOf(delay));
        holder.tvDone.setText(String.valueOf(finished));
        holder.tvAllTask.setText(String.valueOf(total));

        //任务完成进度
        updateProgressCircle(holder.taskCompleteProgress, finished, total);
        // Overdue progress is measured against all tasks, not against unfinished ones.
        updateProgressCircle(holder.taskOverdueProgress, delay, total);
    }

    public void updateProgressCircle(CircleProgressView view, int progress, int total) {
        // The share is truncated, not rounded: 7 of 9 gives 77.7... and so 77. With total 0, the
        // float division gives NaN for progress 0, which casts to 0, and Infinity otherwise, which
        // casts to Integer.MAX_VALUE.
        int percent = (int) (((float) progress / (float) total) * 100);
        view.setProgress(percent);
        view.initProgress();
    }


    static class ViewHolder {
        @BindView(R.id.tvDoingProject)
        TextView tvDoingProject;
        @BindView(R.id.tvOverdue)
        TextView tvOverdue;
        @BindView(R.id.tvDone)
        TextView tvDone;
        @BindView(R.id.tvAllTask)
        TextView tvAllTask;
        @BindView(R.id.taskCompleteProgress)
        CircleProgressView taskCompleteProgress;
        @BindView(R.id.llDoneLayout)
        LinearLayout llDoneLayout;
        @BindView(R.id.taskOverdueProgress)
        CircleProgressView taskOverdueProgress;
        @BindView(R.id.llOverdueLayout)
        LinearLayout llOverdueLayout;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
