/*
 * Approval-flow entry whose accessors give null-tolerant reads of the title, the node list and the
 * flow type.
 */
package com.pelvara.app.oa.approval.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ApprovalFlow implements Serializable {

    public String id;//流程id
    public String title;//流程标题
    public String newTitle;//带高亮的流程标题
    public String type;//审批流类型（0：系统审批流，1：自定义审批流）
    private static final String APPROVAL_FLOW_TYPE_SYSTEM = "0";
    private static final String APPROVAL_FLOW_TYPE_CUSTOM = "1";
    public List<ApprovalProcess> advancedProcess;//审批流节点详细内容

    public boolean isNormal = true;

    public String getNewTitle() {
        // An empty or null newTitle falls back to title; otherwise the green tags are stripped, so
        // "<green>Leave</green> form" becomes "Leave form".
        return TextUtils.isEmpty(newTitle) ? title : newTitle.replace("<green>", "").replace("</green>", "");
    }

    public List<ApprovalProcess> getAdvancedProcess() {
        // The empty list is new on each call and is not stored, so anything added to it is lost.
        return advancedProcess == null ? new ArrayList<ApprovalProcess>() : advancedProcess;
    }

    public boolean isSystemFlow() {
        // TextUtils.equals tolerates null, so a null type makes both isSystemFlow and isCustomFlow
        // false.
        return TextUtils.equals(type, APPROVAL_FLOW_TYPE_SYSTEM);
    }

    public boolean isCustomFlow() {
        return TextUtils.equals(type, APPROVAL_FLOW_TYPE_CUSTOM);
    }
}
