package com.pelvara.app.oa.crm.event;

/**
 * Asks the customer list screens to load the next page ahead of the detail pager.
 */
public class OnPreLoadCustomerEvent {
    public OnPreLoadCustomerEvent() {
    }
}
