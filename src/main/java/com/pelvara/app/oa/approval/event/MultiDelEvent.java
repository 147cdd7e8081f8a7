/*
 * Pairs a key with the options model being removed; both references are kept as given.
 */
package com.pelvara.app.oa.approval.event;

import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;

public class MultiDelEvent {
    public String key;
    public ApprovalOptionsModel data;

    public MultiDelEvent(String key, ApprovalOptionsModel data) {
        this.key = key;
        this.data = data;
    }
}
