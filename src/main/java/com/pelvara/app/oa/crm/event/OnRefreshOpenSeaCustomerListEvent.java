package com.pelvara.app.oa.crm.event;

/**
 * Asks the open sea customer list to reload.
 */
public class OnRefreshOpenSeaCustomerListEvent {
    public OnRefreshOpenSeaCustomerListEvent() {
    }
}
