package com.pelvara.app.oa.crm.event;

/**
 * Asks CrmDataFetcher to fetch the customer dictionaries again.
 */
public class FetchCustomerDictsEvent {
    public FetchCustomerDictsEvent() {
    }
}
