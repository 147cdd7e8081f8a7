package com.pelvara.app.oa.crm.event;

/**
 * Asks CrmDataFetcher to sync the CRM data when a sync is due.
 */
public class FetchCrmDataEvent {
    public FetchCrmDataEvent() {
    }
}
