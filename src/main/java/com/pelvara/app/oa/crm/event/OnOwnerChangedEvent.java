package com.pelvara.app.oa.crm.event;

/**
 * Carries no data; tells subscribers that a customer's owner changed.
 */
public class OnOwnerChangedEvent {
    public OnOwnerChangedEvent() {
    }
}
