package com.pelvara.app.oa.approval.event;

/**
 * Posted when the reimbursement items of the child form with this key changed (one removed or
 * edited), so that the screen works its totals again.
 */
public class ReimburseDataChangeEvent {
    public String key;

    public ReimburseDataChangeEvent(String key) {
        this.key = key;
    }
}
