/*
 * Pairs a parent options model with the data added under it; both references are stored as passed.
 */
package com.pelvara.app.oa.approval.event;

import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;

public class MultiAddEvent {
    public ApprovalOptionsModel parent;
    public ApprovalOptionsModel data;

    public MultiAddEvent(ApprovalOptionsModel parent, ApprovalOptionsModel data) {
        this.parent = parent;
        this.data = data;
    }
}
