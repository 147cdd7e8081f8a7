/*
 * Carries approval flow data as an event payload: a list of flows plus a single flow, both held in
 * public fields that anyone can change.
 */
package com.pelvara.app.oa.approval.event;

import com.pelvara.app.oa.approval.model.ApprovalFlow;

import java.util.List;

public class ApprovalFlowEvent {

    public ApprovalFlow approvalFlow;
    public List<ApprovalFlow> approvalFlowList;

    public ApprovalFlowEvent(List<ApprovalFlow> approvalFlowList, ApprovalFlow approvalFlow) {
        this.approvalFlowList = approvalFlowList;
        this.approvalFlow = approvalFlow;
    }
}
