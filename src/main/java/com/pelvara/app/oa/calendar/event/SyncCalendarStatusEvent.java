/*
 * Wraps a single int status in a public field as an event object.
 */
package com.pelvara.app.oa.calendar.event;

public class SyncCalendarStatusEvent {

    public int status;

    public SyncCalendarStatusEvent(int status) {
        this.status = status;
    }
}
