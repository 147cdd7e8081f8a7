/*
 * Customer record type. Besides icons, titles and click routing, it carries a PoiData and a
 * needContact flag that callers set through the setters, and it hands itself to
 * SelectCustomerActivity when clicked while enabled.
 */
package com.pelvara.app.oa.associate.model;

import android.content.Context;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.calendar.activity.ScheduleCreateActivity;
import com.pelvara.app.oa.crm.activity.SelectCustomerActivity;
import com.pelvara.app.oa.crm.activity.ShowSelectedCustomersActivity;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.lib.statistic.PelvaraAgent;

import java.util.List;

public class CustomerAssociateType extends AssociateType {

    /**
     * Null until setPoiData is called.
     */
    public PoiData poiData;
    /**
     * False unless setNeedContact changes it.
     */
    public boolean needContact = false;


    public CustomerAssociateType() {
        super("customer");
    }

    @Override
    public int getSelectResId() {
        return R.drawable.icon_associate_customer_select;
    }

    @Override
    public String getSelectTitle() {
        return "关联客户";
    }

    @Override
    public int getDetailResId() {
        return R.drawable.icon_associate_customer_display;
    }

    @Override
    public String getDetailTitle() {
        // Titles are joined by SPIT, so a single entry "X" gives "关联客户 - X".
        StringBuilder builder = new StringBuilder("关联客户 - ");
        List<AssociateData> associateDataList = getData();

        for (AssociateData data : associateDataList) {
            builder.append(data.title).append(SPIT);
        }

        return builder.substring(0, builder.length() - 1);
    }

    @Override
    public void onClick(Context context, AssociateType customerAssociateType, boolean enabled) {
        if (enabled) {
            // The two tracking events are recorded only for clicks from ScheduleCreateActivity.
            if (context instanceof ScheduleCreateActivity) {
                PelvaraAgent.trackEvent("M10098");
                PelvaraAgent.trackEvent("M10300");
            }
            // Passes this, so any poiData and needContact already set travel with it.
            SelectCustomerActivity.runActivity(context, this);
        } else {
            ShowSelectedCustomersActivity.runActivity(context, this);
        }
    }

    public void setPoiData(PoiData poiData) {
        this.poiData = poiData;
    }

    public void setNeedContact(boolean needContact) {
        this.needContact = needContact;
    }

    public boolean isNeedContact() {
        return needContact;
    }
}
