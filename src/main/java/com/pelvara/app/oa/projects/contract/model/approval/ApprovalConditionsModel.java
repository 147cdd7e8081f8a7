/*
 * Holds one condition of an approval process step: id, type, value and name strings plus a boolean
 * logic flag, all read through getters, since no setters or constructor are declared.
 */
package com.pelvara.app.oa.projects.contract.model.approval;

import java.io.Serializable;

/**
 * 审批－审批条件数据模型
 */
public class ApprovalConditionsModel implements Serializable {
    private String conditionId;
    private String conditionType;
    private String conditionValue;
    private String conditionName;
    private boolean conditionLogic;

    public String getConditionId() {
        return conditionId;
    }

    public String getConditionType() {
        return conditionType;
    }

    public String getConditionValue() {
        return conditionValue;
    }

    public String getConditionName() {
        return conditionName;
    }

    public boolean isConditionLogic() {
        return conditionLogic;
    }
}
