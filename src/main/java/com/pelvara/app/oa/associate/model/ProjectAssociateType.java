/*
 * Project record type that provides its icons and titles and opens the project association
 * activity on every click, passing enabled along so one activity serves both cases.
 */
package com.pelvara.app.oa.associate.model;

import android.content.Context;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.ProjectAssociateSelectActivity;

import java.util.List;

public class ProjectAssociateType extends AssociateType {

    public ProjectAssociateType() {
        super("project");
    }

    @Override
    public int getSelectResId() {
        return R.drawable.icon_associate_project_select;
    }

    @Override
    public String getSelectTitle() {
        return "关联项目";
    }

    @Override
    public int getDetailResId() {
        return R.drawable.icon_associate_project_display;
    }

    @Override
    public String getDetailTitle() {
        // Titles "A" and "B" give "关联项目 - A、B".
        StringBuilder builder = new StringBuilder("关联项目 - ");
        List<AssociateData> associateDataList = getData();

        for (AssociateData data : associateDataList) {
            builder.append(data.title).append(SPIT);
        }

        return builder.substring(0, builder.length() - 1);
    }

    @Override
    public void onClick(Context context, AssociateType customerAssociateType, boolean enabled) {
        // The type argument is ignored, and this is passed.
        ProjectAssociateSelectActivity.runActivity(context, this, enabled);
    }
}
