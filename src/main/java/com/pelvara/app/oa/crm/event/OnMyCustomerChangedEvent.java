package com.pelvara.app.oa.crm.event;

import com.pelvara.app.oa.crm.model.CustomerModel;

/**
 * A customer of mine changed; customerModel is the changed customer, or null when the whole list
 * should reload.
 */
public class OnMyCustomerChangedEvent {
    public CustomerModel customerModel;

    public OnMyCustomerChangedEvent() {
    }
}
