/*
 * Contract record type: an enabled click opens contract selection, and a disabled click opens the
 * activity showing the selected contracts; titles join the entry titles.
 */
package com.pelvara.app.oa.associate.model;

import android.content.Context;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.calendar.activity.ScheduleCreateActivity;
import com.pelvara.app.oa.crm.activity.SelectContractsActivity;
import com.pelvara.app.oa.crm.activity.ShowSelectedContractsActivity;
import com.pelvara.lib.statistic.PelvaraAgent;

import java.util.List;

public class ContractAssociateType extends AssociateType {

    public ContractAssociateType() {
        super("contract");
    }

    @Override
    public int getSelectResId() {
        return R.drawable.icon_associate_contract_select;
    }

    @Override
    public String getSelectTitle() {
        return "关联合同";
    }

    @Override
    public int getDetailResId() {
        return R.drawable.icon_associate_contract_display;
    }

    @Override
    public String getDetailTitle() {
        // Titles "A" and "B" produce "关联合同 - A、B".
        StringBuilder builder = new StringBuilder("关联合同 - ");
        List<AssociateData> associateDataList = getData();

        for (AssociateData data : associateDataList) {
            builder.append(data.title).append(SPIT);
        }

        return builder.substring(0, builder.length() - 1);
    }

    @Override
    public void onClick(Context context, AssociateType customerAssociateType, boolean enabled) {
        if(enabled){
            // A tracking event is recorded only when the click comes from ScheduleCreateActivity.
            if(context instanceof ScheduleCreateActivity){
                PelvaraAgent.trackEvent("M10536");
            }
            // Passes this, not the argument, to both activities.
            SelectContractsActivity.runActivity(context,this);
        }else {
            ShowSelectedContractsActivity.runActivity(context,this);
        }
    }
}
