/*
 * Event carrying a single boolean, shouldRefresh, set from the constructor argument.
 */
package com.pelvara.app.oa.crm.event;

public class OnGetCustomerFromOpenseaEvent {
    public boolean shouldRefresh;
    public OnGetCustomerFromOpenseaEvent(boolean refresh) {
        this.shouldRefresh = refresh;
    }
}
