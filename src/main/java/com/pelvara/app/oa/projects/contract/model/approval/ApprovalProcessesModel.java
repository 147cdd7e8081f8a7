/*
 * Serializable single step of an approval process: a step type string, the people who may act on
 * it, the conditions attached to it and a list of string ids, each returned by a getter.
 */
package com.pelvara.app.oa.projects.contract.model.approval;

import java.io.Serializable;
import java.util.List;

public class ApprovalProcessesModel implements Serializable {
    private String type;
    private List<ApprovalPeopleModel> assigneeList;
    private List<ApprovalConditionsModel> conditions; //管理条件
    private List<String> partialEmptyMRIds;

    public List<ApprovalPeopleModel> getAssigneeList() {
        return assigneeList;
    }

    public String getType() {
        return type;
    }

    public List<ApprovalConditionsModel> getConditions() {
        return conditions;
    }

    public List<String> getPartialEmptyMRIds() {
        return partialEmptyMRIds;
    }
}
