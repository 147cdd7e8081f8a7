/*
 * Binds TaskListItem rows, each showing a due date, a title styled by status, a priority marker,
 * an optional project name, a file count and child-task progress. Formatting of the date, title
 * and priority is delegated to TaskListAdapterHelper. Tapping a row opens that task's detail
 * screen by its id.
 */
package com.pelvara.app.oa.projects.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.data.TaskListAdapterHelper;
import com.pelvara.app.oa.projects.model.TaskListItem;
import com.pelvara.app.oa.projects.utils.ProjectInvokeHelper;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;

import java.util.List;

/**
 * 项目下负责的任务
 */

public class TaskAdapter extends BaseRecyclerAdapter {

    private Context context;
    private List<TaskListItem> tasks;

    /**
     * The list is kept by reference, and a null list gives zero rows.
     */
    public TaskAdapter(Context context, List<TaskListItem> tasks) {
        super();
        this.context = context;
        this.tasks = tasks;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ViewHolder createHolder(ViewGroup parent, int viewType){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.task_report_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ViewHolder) holder, position);
    }

    public void bindHolder(ViewHolder viewHolder, int position){
        final TaskListItem item = tasks.get(position);
        // A dueDate of zero or less becomes an empty string. A positive value is passed as its
        // decimal digits for the helper to format.
        String timeText = item.dueDate > 0 ? String.valueOf(item.dueDate) : "";
        TaskListAdapterHelper.setDueDate(context, viewHolder.dueTimeView, timeText);
        // The numeric status is turned into a string by concatenation with "".
        TaskListAdapterHelper.setTitle(
                context,
                viewHolder.nameView,
                item.title,
                "" + item.status
        );
        TaskListAdapterHelper.setPriority(viewHolder.priorityView, item.priority);
        // The project label shows only when a project is attached and its title is non-empty.
        if (item.project != null && !TextUtils.isEmpty(item.project.title)){
            viewHolder.projectView.setVisibility(View.VISIBLE);
            viewHolder.projectView.setText(item.project.title);
        }else{
            viewHolder.projectView.setVisibility(View.GONE);
        }

        // The file count appears only for one or more files.
        if (item.fileAmount > 0) {
            viewHolder.fileCountView.setText(String.valueOf(item.fileAmount));
            viewHolder.fileCountView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.fileCountView.setVisibility(View.GONE);
        }

        // For example, 5 child tasks with 2 completed shows "2/5". With no child tasks the label
        // is hidden.
        if (item.childTask > 0) {
            viewHolder.childCountView.setText(item.completedChildTask + "/" + item.childTask);
            viewHolder.childCountView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.childCountView.setVisibility(View.GONE);
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The task id is converted to a string for the detail screen.
                ProjectInvokeHelper.openTaskDetail(context, String.valueOf(item.id));
            }
        });
    }

    @Override
    public int getItemCount() {
        return tasks == null ? 0 : tasks.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        View priorityView;
        TextView nameView;
        TextView dueTimeView;
        TextView projectView;
        TextView fileCountView;
        TextView childCountView;

        public ViewHolder(View itemView) {
            super(itemView);
            priorityView = itemView.findViewById(R.id.view_priority);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            dueTimeView = (TextView) itemView.findViewById(R.id.tv_task_due_time);
            projectView = (TextView) itemView.findViewById(R.id.tv_project_task);
            fileCountView = (TextView) itemView.findViewById(R.id.file_count);
            childCountView = (TextView) itemView.findViewById(R.id.child_count);
        }
    }
}
