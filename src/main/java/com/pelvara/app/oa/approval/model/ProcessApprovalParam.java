/*
 * Bundles the inputs of one approval action on a form: the form's id, type and title, the action
 * type, the current step's name and index, several flags, and a map of changed values. The four
 * core values come in through the constructor and the rest through setters; getters read them back
 * unchanged. The class is Serializable but has no Gson annotations.
 */
package com.pelvara.app.oa.approval.model;

import java.io.Serializable;
import java.util.Map;

/**
 * 审批参数
 *
 */

public class ProcessApprovalParam implements Serializable {

    /**
     * These values are what mProcessType and getProcessType carry; nothing in this class checks
     * that a given type is one of them.
     */
    public static final int TYPE_APPROVAL = 1; // 同意
    public static final int TYPE_REJECT = 2; // 驳回
    public static final int TYPE_HASTEN = 3; // 催办
    public static final int TYPE_REJECT_LAST_APPROVER = 4; //拒绝,退给上一级审批人
    public static final int TYPE_REJECT_ARBITRARILY_APPROVALER = 5; //驳回,任意环节审批人

    /**
     * Name and index start as an empty string and 0, so reading them before setCurrentName or
     * setCurrentIndex gives those defaults rather than null.
     */
    private String mCurrentName = "";
    private int mCurrentIndex = 0;
    private String mFormId;
    private String mFormType;
    private String mFormTitle;
    // 审批 驳回 催办
    private int mProcessType;
    private boolean isCaseRequired; // 补充案件
    private boolean authOpen;
    private boolean passThrough;

    private boolean decreaseStore; // 出库

    /**
     * Left null unless setChanges is called; the map is held by reference, so later edits by the
     * caller show through getChanges.
     */
    private Map<String, Object> mChanges;

    public ProcessApprovalParam(String formId, String formType, String formTitle, int processType) {
        mFormId = formId;
        mFormType = formType;
        mFormTitle = formTitle;
        mProcessType = processType;
    }

    public void setFormId(String formId) {
        mFormId = formId;
    }

    public void setFormType(String formType) {
        mFormType = formType;
    }

    public void setFormTitle(String formTitle) {
        mFormTitle = formTitle;
    }

    public void setCurrentName(String currentName) {
        mCurrentName = currentName;
    }

    public void setCurrentIndex(int currentIndex) {
        mCurrentIndex = currentIndex;
    }

    public void setProcessType(int processType) {
        mProcessType = processType;
    }

    public void setCaseRequired(boolean caseRequired) {
        isCaseRequired = caseRequired;
    }

    public void setAuthOpen(boolean authOpen) {
        this.authOpen = authOpen;
    }

    public void setPassThrough(boolean passThrough) {
        this.passThrough = passThrough;
    }

    public void setDecreaseStore(boolean decreaseStore) {
        this.decreaseStore = decreaseStore;
    }

    public void setChanges(Map<String, Object> changes) {
        mChanges = changes;
    }

    public String getFormId() {
        return mFormId;
    }

    public String getFormtitle() {
        return mFormTitle;
    }

    public String getFormType() {
        return mFormType;
    }

    public String getCurrentName() {
        return mCurrentName;
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    public int getProcessType() {
        return mProcessType;
    }

    public boolean isCaseRequired() {
        return isCaseRequired;
    }

    public boolean isAuthOpen() {
        return authOpen;
    }

    public boolean isPassThrough() {
        return passThrough;
    }

    public boolean isDecreaseStore() {
        return decreaseStore;
    }

    public Map<String, Object> getChanges() {
        return mChanges;
    }

}
