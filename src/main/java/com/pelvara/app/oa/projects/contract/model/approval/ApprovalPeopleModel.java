/*
 * Serializable record of one possible assignee: an int type, an employee id string and that
 * employee's user metadata, readable through getters only.
 */
package com.pelvara.app.oa.projects.contract.model.approval;

import com.lanritor.contact.UserMeta;

import java.io.Serializable;

public class ApprovalPeopleModel implements Serializable {
    private int type;
    private String id; //员工id
    private UserMeta assigneeInfo; //处理人信息

    public int getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public UserMeta getAssigneeInfo() {
        return assigneeInfo;
    }
}
