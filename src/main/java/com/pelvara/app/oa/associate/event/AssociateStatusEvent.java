/*
 * Wraps a single int status so that it can be posted as an event.
 */
package com.pelvara.app.oa.associate.event;

public class AssociateStatusEvent {

    public int status;

    public static AssociateStatusEvent ofStatus(int status) {
        AssociateStatusEvent event = new AssociateStatusEvent();
        event.status = status;
        return event;
    }

    /**
     * Builds exactly the same event as ofStatus.
     */
    public static AssociateStatusEvent ofStatusCode(int status) {
        AssociateStatusEvent event = new AssociateStatusEvent();
        event.status = status;
        return event;
    }
}
