/*
 * Defines the association under key "task": the picker and detail icons and titles, and a click
 * that opens TaskSelectActivity with the editable flag passed through.
 */
package com.pelvara.app.oa.associate.model;

import android.content.Context;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.TaskSelectActivity;

public class TaskAssociateType extends AssociateType {

    public TaskAssociateType() {
        super("task");
    }

    @Override
    public int getSelectResId() {
        return R.drawable.icon_associate_task;
    }

    @Override
    public String getSelectTitle() {
        return "关联任务";
    }

    @Override
    public void onClick(Context context, AssociateType type, boolean editable) {
        TaskSelectActivity.runActivity(context, this, editable);
    }

    @Override
    public String getDetailTitle() {
        StringBuilder builder = new StringBuilder();
        builder.append("关联任务 - ");
        for (AssociateData data : getData()) {
            builder.append(data.title).append("、");
        }
        // One separator follows every title, so titles X and Y build the prefix plus "X、Y、", which
        // becomes "X、Y" after the cut.
        return builder.substring(0, builder.length() - 1); //截掉最后一个分隔符
    }

    @Override
    public int getDetailResId() {
        return R.drawable.icon_associate_task_detail;
    }
}
