package com.pelvara.app.oa.crm.event;

/**
 * Carries no data; tells subscribers that a receivable record changed.
 */
public class OnReceivableRecordListChangedEvent {
    public OnReceivableRecordListChangedEvent() {
    }
}
