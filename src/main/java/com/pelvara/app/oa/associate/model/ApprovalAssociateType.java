/*
 * Approval record type that supplies its icons and titles and, on any click, opens the approval
 * selection activity with the enabled flag.
 */
package com.pelvara.app.oa.associate.model;

import android.content.Context;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.activity.ApprovalAssociateSelectActivity;

import java.util.List;

public class ApprovalAssociateType extends AssociateType {

    public ApprovalAssociateType() {
        super("approval");
    }


    @Override
    public int getSelectResId() {
        return R.drawable.icon_associate_approval_select;
    }

    @Override
    public String getSelectTitle() {
        return "关联审批表单";
    }

    @Override
    public int getDetailResId() {
        return R.drawable.icon_associate_approval_display;
    }

    @Override
    public String getDetailTitle() {
        // Titles are joined with SPIT and the trailing separator is cut, so "关联审批表单 - A、B、"
        // becomes "关联审批表单 - A、B"; with no data, the cut removes the space instead.
        StringBuilder builder = new StringBuilder("关联审批表单 - ");
        List<AssociateData> associateDataList = getData();

        for (AssociateData data : associateDataList) {
            builder.append(data.title).append(SPIT);
        }

        return builder.substring(0, builder.length() - 1);
    }

    @Override
    public void onClick(Context context, AssociateType approvalAssociateType, boolean enabled) {
        // Passes this and ignores the type argument.
        ApprovalAssociateSelectActivity.runActivity(context, this, enabled);
    }
}
