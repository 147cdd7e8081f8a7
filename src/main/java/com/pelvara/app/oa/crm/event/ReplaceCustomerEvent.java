package com.pelvara.app.oa.crm.event;

import com.pelvara.app.oa.crm.model.BusinessModel;

/**
 * Replaces the current customer's company with the business record picked in business search.
 */
public class ReplaceCustomerEvent {
    public BusinessModel model;

    public ReplaceCustomerEvent() {
    }
}
