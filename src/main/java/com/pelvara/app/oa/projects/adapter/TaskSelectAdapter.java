/*
 * Shows a checkable list of TaskListItem for choosing associated tasks. The adapter stores no
 * checked state itself. On each bind it asks ItemCheckListener.isTaskChecked, and each user toggle
 * goes back through onItemChecked. Tapping a row flips its checkbox, and that checkbox's change
 * listener does the reporting. Rows with isFromControl set are shown but cannot be toggled.
 */
package com.pelvara.app.oa.projects.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.model.TaskListItem;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;

import java.util.List;

/**
 * 选择关联任务的列表
 */

public class TaskSelectAdapter extends BaseRecyclerAdapter {
    private List<TaskListItem> taskList;
    /**
     * When this is null, every box binds unchecked and no change is reported.
     */
    private ItemCheckListener itemCheckListener;

    public TaskSelectAdapter(List<TaskListItem> itemList) {
        this.taskList = itemList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    public void setItemCheckListener(ItemCheckListener listener) {
        this.itemCheckListener = listener;
    }

    /**
     * 获取ViewHolder
     */
    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // The parent's context is used because the adapter keeps no Context of its own.
        View view = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.associate_task_list_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * 绑定数据
     */
    public void bindItem(final ViewHolder holder, final int position) {
        final TaskListItem item = taskList.get(position);
        holder.titleView.setText(item.title);
        if (item.project != null && !TextUtils.isEmpty(item.project.title)) {
            holder.projectNameView.setText(item.project.title);
            holder.projectNameView.setVisibility(View.VISIBLE);
        } else {
            holder.projectNameView.setVisibility(View.GONE);
        }

        // The old change listener is removed before setChecked. Otherwise, a recycled holder would
        // report the new item's bound state as a user change for whichever item the old listener
        // referred to.
        holder.checkBox.setOnCheckedChangeListener(null);
        if (itemCheckListener != null && itemCheckListener.isTaskChecked(item)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        // For isFromControl rows, the row and checkbox are disabled and no new listeners are
        // attached, so the item's state stays as isTaskChecked reports it.
        holder.itemView.setEnabled(!item.isFromControl);
        if (!item.isFromControl) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap only flips the checkbox; the change listener below then reports the
                    // new state.
                    boolean isChecked = !holder.checkBox.isChecked();
                    holder.checkBox.setChecked(isChecked);
                }
            });
        }

        holder.checkBox.setEnabled(!item.isFromControl);

        if (!item.isFromControl) {
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The current adapter position is used instead of the bound one, so a shifted
                    // list reports the right task. NO_POSITION, which occurs for a removed holder,
                    // skips the report.
                    int adapterPosition = holder.getAdapterPosition();
                    if (itemCheckListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                        itemCheckListener.onItemChecked(taskList.get(adapterPosition), isChecked);
                    }
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return taskList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public CheckBox checkBox;
        public TextView titleView;
        public TextView projectNameView;

        public ViewHolder(View view) {
            super(view);
            checkBox = (CheckBox) view.findViewById(R.id.check);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            projectNameView = (TextView) view.findViewById(R.id.tv_project_name);
        }
    }

    public interface ItemCheckListener {
        /**
         * This receives each user toggle, so the implementer must update the state that
         * isTaskChecked reads, or a re-bound row will revert.
         */
        void onItemChecked(TaskListItem item, boolean checked);

        boolean isTaskChecked(TaskListItem item);
    }
}
