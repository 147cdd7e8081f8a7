package com.pelvara.app.oa.approval.event;

import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;

/**
 * Posted when a sub-item of the child form with this key was edited; data is the edited item, which
 * keeps its id.
 */
public class MultiEditEvent {
    public String key;
    public ApprovalOptionsModel data;

    public MultiEditEvent(String key, ApprovalOptionsModel data) {
        this.key = key;
        this.data = data;
    }
}
