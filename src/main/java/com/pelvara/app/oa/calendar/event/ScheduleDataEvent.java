/*
 * Wraps one ScheduleData instance in a public field so it can be passed as an event object.
 */
package com.pelvara.app.oa.calendar.event;

import com.pelvara.app.oa.calendar.model.ScheduleData;

public class ScheduleDataEvent {

    public ScheduleData data;

    public ScheduleDataEvent(ScheduleData data) {
        this.data = data;
    }
}
