package com.pelvara.app.oa.crm.event;

/**
 * Carries no data; tells subscribers that an opportunity changed.
 */
public class OnOpportunityChangedEvent {
    public OnOpportunityChangedEvent() {
    }
}
