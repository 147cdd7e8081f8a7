package com.pelvara.app.oa.crm.event;

/**
 * State of a full CRM sync: 1 started, 2 finished.
 */
public class OnSyncAllDataEvent {
    public int flag;

    public OnSyncAllDataEvent(int flag) {
        this.flag = flag;
    }
}
