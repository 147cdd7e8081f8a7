/*
 * Outdoor plan record type under the key outdoorPlan: enabled clicks open the plan list for
 * selection, and disabled clicks open the detail page of the first plan converted from the
 * entries.
 */
package com.pelvara.app.oa.associate.model;

import android.content.Context;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.outdoor.model.ODPlanModel;
import com.pelvara.app.oa.outdoor.moudle.plan.ODPlanDetailActivity;
import com.pelvara.app.oa.outdoor.moudle.plan.ODPlanListActivity;

import java.util.List;

public class OutdoorPlanAssociateType extends AssociateType {

    public OutdoorPlanAssociateType() {
        super("outdoorPlan");
    }

    @Override
    public int getSelectResId() {
        return R.drawable.icon_associate_odplan_select;
    }

    @Override
    public String getSelectTitle() {
        return "关联外勤计划";
    }

    @Override
    public int getDetailResId() {
        return R.drawable.icon_associate_odplan_display;
    }

    @Override
    public String getDetailTitle() {
        StringBuilder builder = new StringBuilder("关联外勤计划 - ");
        List<AssociateData> associateDataList = getData();

        // Titles "A" and "B" give "关联外勤计划 - A、B".
        for (AssociateData data : associateDataList) {
            builder.append(data.title).append(SPIT);
        }

        return builder.substring(0, builder.length() - 1);
    }

    @Override
    public void onClick(Context context, AssociateType outdoorAssociateType, boolean enabled) {
        if (enabled) {
            ODPlanListActivity.runActivity(context, this, true);
        } else {
            // Converts the argument's entries, not this object's; when the result is null or
            // empty, the click does nothing.
            List<ODPlanModel> models = ODPlanModel.convertAssociate2(outdoorAssociateType.data);
            if (models != null && !models.isEmpty()) {
                // Only the first plan is opened, with false as the last argument.
                ODPlanDetailActivity.runActivity(context, models.get(0).getId(), false);
            }
        }
    }
}
