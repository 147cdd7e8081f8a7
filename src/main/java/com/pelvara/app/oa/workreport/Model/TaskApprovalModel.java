package com.pelvara.app.oa.workreport.Model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;

/**
 * The hours of a task already approved in work reports ("3.5"), as the task screen shows them.
 */
@JsonSerializable
public class TaskApprovalModel implements Serializable {
    private String taskId;
    private String approvalWorkload;

    public String getTaskId() {
        return taskId;
    }

    public String getApprovalWorkload() {
        return approvalWorkload;
    }
}
