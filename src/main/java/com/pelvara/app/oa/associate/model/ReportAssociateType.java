/*
 * Defines the association under key "report": the picker and detail icons and titles, and a click
 * that opens ReportSelectActivity with the editable flag passed through.
 */
package com.pelvara.app.oa.associate.model;

import android.content.Context;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.report.activity.ReportSelectActivity;

public class ReportAssociateType extends AssociateType {

    public ReportAssociateType() {
        super("report");
    }

    @Override
    public int getSelectResId() {
        return R.drawable.icon_associate_report_select;
    }

    @Override
    public String getSelectTitle() {
        return "关联汇报";
    }

    @Override
    public void onClick(Context context, AssociateType type, boolean editable) {
        ReportSelectActivity.runActivity(context, this, editable);
    }

    @Override
    public String getDetailTitle() {
        StringBuilder builder = new StringBuilder();
        builder.append("关联汇报 - ");
        for (AssociateData data : getData()) {
            builder.append(data.title).append("、");
        }
        // Each title is followed by the separator, so titles A and B give the prefix plus "A、B、",
        // and dropping one char leaves "A、B".
        return builder.substring(0, builder.length() - 1); //截掉最后一个分隔符
    }

    @Override
    public int getDetailResId() {
        return R.drawable.icon_associate_report_display;
    }
}
