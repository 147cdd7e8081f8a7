/*
 * Event object built by one of two factories: create carries associate IDs and their data with
 * refresh left false, while createRefresh carries only the refresh flag and leaves both lists
 * null.
 */
package com.pelvara.app.oa.outdoor.moudle.plan.event;

import com.pelvara.app.oa.associate.model.AssociateData;

import java.util.List;

public class PlanUpdateEvent {
    public List<Long> associateIds;
    public List<AssociateData> associates;
    public boolean refresh = false;

    public static PlanUpdateEvent create(List<Long> associateIds, List<AssociateData> associates) {
        PlanUpdateEvent event = new PlanUpdateEvent();
        event.associateIds = associateIds;
        event.associates = associates;
        return event;
    }

    public static PlanUpdateEvent createRefresh(boolean refresh) {
        PlanUpdateEvent planUpdateEvent = new PlanUpdateEvent();
        planUpdateEvent.refresh = refresh;
        return planUpdateEvent;
    }
}
