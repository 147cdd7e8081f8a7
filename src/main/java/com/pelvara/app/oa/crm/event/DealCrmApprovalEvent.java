package com.pelvara.app.oa.crm.event;

/**
 * Posted after a CRM approval is passed, cancelled or rejected; subscribers reload or close.
 */
public class DealCrmApprovalEvent {
    public DealCrmApprovalEvent() {
    }
}
