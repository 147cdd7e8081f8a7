package com.pelvara.app.oa.crm.event;

/**
 * Carries no data; the customer dictionaries in the database were replaced.
 */
public class OnCustomerDictsChangedEvent {
    public OnCustomerDictsChangedEvent() {
    }
}
