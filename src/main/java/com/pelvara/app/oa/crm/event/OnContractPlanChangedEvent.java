package com.pelvara.app.oa.crm.event;

/**
 * Carries no data; tells subscribers that a contract pay plan changed.
 */
public class OnContractPlanChangedEvent {
    public OnContractPlanChangedEvent() {
    }
}
