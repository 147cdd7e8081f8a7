/*
 * Carries two flags for a contract approval event: whether it is a submit-for-approval event and
 * whether no approval process should be started. The one-argument constructor sets only noProcess,
 * so submitAble starts false.
 */
package com.pelvara.app.oa.projects.event;

/**
 * 合同审批事件
 */

public class OnContractProcessEvent {
    /**
     * 是否是提交审批事件
     */
    private boolean submitAble;
    /**
     * 是否不需要发起审批
     */
    private boolean noProcess;

    public OnContractProcessEvent() {

    }

    public OnContractProcessEvent(boolean noProcess) {
        this.noProcess = noProcess;
    }

    public boolean isSubmitAble() {
        return submitAble;
    }

    public void setSubmitAble(boolean submitAble) {
        this.submitAble = submitAble;
    }

    public boolean isNoProcess() {
        return noProcess;
    }

    public void setNoProcess(boolean noProcess) {
        this.noProcess = noProcess;
    }
}
