package com.pelvara.app.oa.approval.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.List;

/**
 * The expense control check of a reimbursement or contract: how over-budget spending is handled
 * (expenseType "1" a warning, "2" blocked) and, per expense type, whether its control is on and
 * whether the spending still goes to approval.
 */
@JsonSerializable
public class ExpenseCheckMoneyModel implements Serializable {
    private String expenseType;
    private List<ExpenseControlBean> expenseControl;

    public String getExpenseType() {
        return expenseType;
    }

    public List<ExpenseControlBean> getExpenseControl() {
        return expenseControl;
    }

    public static class ExpenseControlBean implements Serializable {
        private String expenseTypeId;
        private List<String> subjectIds;
        private boolean openState;
        private boolean sendApproval;

        public String getExpenseTypeId() {
            return expenseTypeId;
        }

        public List<String> getSubjectIds() {
            return subjectIds;
        }

        /** The control of this expense type is on. */
        public boolean isOpenState() {
            return openState;
        }

        /** The spending is sent for approval despite the control. */
        public boolean isSendApproval() {
            return sendApproval;
        }
    }
}
