package com.pelvara.app.oa.crm.event;

/**
 * Carries no data; a customer was moved to the open sea.
 */
public class OnPutCustomerToOpenseaEvent {
    public OnPutCustomerToOpenseaEvent() {
    }
}
