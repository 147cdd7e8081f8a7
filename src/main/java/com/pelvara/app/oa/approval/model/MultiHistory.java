package com.pelvara.app.oa.approval.model;

import com.lanritor.gson.JsonSerializable;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * An approval node with several approvers: how they approve (processItemType 1 all of them, in
 * parallel; 2 the first one to act) and each approver's own history.
 */
@JsonSerializable
public class MultiHistory implements Serializable {
    @Expose
    private int processItemType;
    @Expose
    private List<History> multiHistory;

    public int getProcessItemType() {
        return processItemType;
    }

    public List<History> getMultiHistory() {
        return multiHistory;
    }
}
