package com.pelvara.app.oa.crm.event;

/**
 * Carries no data; tells subscribers that the CRM contact list changed.
 */
public class OnContactListChangedEvent {
    public OnContactListChangedEvent() {
    }
}
