/*
 * Bundles a selected time, a result type and eight lists into a Serializable event: seven lists of
 * CrmStatisticsModel and one of Long values. The constructor copies each non-empty input list into
 * its own pre-built ArrayList. A null or empty input therefore leaves an empty list rather than
 * null, and later adds or removes on the caller's list don't show here.
 */
package com.pelvara.app.oa.crm.event;

import com.pelvara.app.oa.crm.model.CrmStatisticsModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 修改记录带来的统计变化
 *
 */

public class OnRecordCurveChangedEvent implements Serializable {
    public long selectTime;
    public int resultType;
    /**
     * Each list is created when the field is initialised, so it is never null even when the
     * matching constructor argument is null or empty.
     */
    public ArrayList<CrmStatisticsModel> normalItems = new ArrayList<>();
    public ArrayList<CrmStatisticsModel> outdoorItems = new ArrayList<>();
    public ArrayList<CrmStatisticsModel> reportItems = new ArrayList<>();
    public ArrayList<CrmStatisticsModel> taskItems = new ArrayList<>();
    public ArrayList<CrmStatisticsModel> scheduleItems = new ArrayList<>();
    public ArrayList<CrmStatisticsModel> projectItems = new ArrayList<>();
    public ArrayList<CrmStatisticsModel> approvalItems = new ArrayList<>();
    /**
     * Holds Long values rather than models; it is filled from the contacts argument.
     */
    public ArrayList<Long> contactsModels = new ArrayList<>();
    public OnRecordCurveChangedEvent(long selectTime,int resultType,
                                     List<CrmStatisticsModel> normal,List<CrmStatisticsModel> outdoor,List<CrmStatisticsModel> report,
                                     List<CrmStatisticsModel> task,List<CrmStatisticsModel> schedule,List<CrmStatisticsModel> project,
                                     List<CrmStatisticsModel> approval,List<Long> contacts) {
        this.selectTime = selectTime;
        this.resultType = resultType;
        // The ArrayUtils.isNotEmpty guard keeps null out of addAll, which would throw on a null
        // collection.
        if (ArrayUtils.isNotEmpty(normal)){
            normalItems.addAll(normal);
        }
        if (ArrayUtils.isNotEmpty(outdoor)){
            outdoorItems.addAll(outdoor);
        }
        if (ArrayUtils.isNotEmpty(report)){
            reportItems.addAll(report);
        }
        if (ArrayUtils.isNotEmpty(task)){
            taskItems.addAll(task);
        }
        if (ArrayUtils.isNotEmpty(schedule)){
            scheduleItems.addAll(schedule);
        }
        if (ArrayUtils.isNotEmpty(project)){
            projectItems.addAll(project);
        }
        if (ArrayUtils.isNotEmpty(approval)){
            approvalItems.addAll(approval);
        }
        if (ArrayUtils.isNotEmpty(contacts)){
            contactsModels.addAll(contacts);
        }
    }
}
