/*
 * Pairs a key with the option data of an added child item.
 */
package com.pelvara.app.oa.approval.event;

import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;

public class ChildItemAddEvent {
    public String key;
    public ApprovalOptionsModel data;

    public ChildItemAddEvent(String key, ApprovalOptionsModel addedData) {
        this.key = key;
        // Stores whatever ApprovalOptionsModel.copy returns for the added data, not the argument
        // itself.
        this.data = ApprovalOptionsModel.copy(addedData);
    }
}
