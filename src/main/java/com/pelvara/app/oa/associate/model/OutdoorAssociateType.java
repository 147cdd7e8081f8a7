/*
 * Outdoor record type that supplies its icons and titles and opens the outdoor list for selection
 * when enabled, or the selected-outdoor view otherwise.
 */
package com.pelvara.app.oa.associate.model;

import android.content.Context;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.outdoor.moudle.attendance.ODAssociateOutdoorListActivity;
import com.pelvara.app.oa.outdoor.moudle.attendance.ShowSelectedOutdoorActivity;

import java.util.List;

public class OutdoorAssociateType extends AssociateType {

    public OutdoorAssociateType() {
        super("outdoor");
    }

    @Override
    public int getSelectResId() {
        return R.drawable.icon_associate_outdoor_select;
    }

    @Override
    public String getSelectTitle() {
        return "关联外勤";
    }

    @Override
    public int getDetailResId() {
        return R.drawable.icon_associate_outdoor_display;
    }

    @Override
    public String getDetailTitle() {
        // With no data the result is "关联外勤 -", because the cut removes the space.
        StringBuilder builder = new StringBuilder("关联外勤 - ");
        List<AssociateData> associateDataList = getData();

        for (AssociateData data : associateDataList) {
            builder.append(data.title).append(SPIT);
        }

        return builder.substring(0, builder.length() - 1);
    }

    @Override
    public void onClick(Context context, AssociateType outdoorAssociateType, boolean enabled) {
        if (enabled) {
            // In this branch enabled is always true.
            ODAssociateOutdoorListActivity.runActivity(context,this,enabled);
        } else {
            ShowSelectedOutdoorActivity.runActivity(context,this);
        }
    }
}
