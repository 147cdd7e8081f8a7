/*
 * Serializable option set for one expense type: the applicant, lists of contract and custom
 * id-name choices, and reimbursement entries paired with subjects.
 */
package com.pelvara.app.oa.expense.model;

import com.pelvara.app.oa.approval.model.IdName;
import com.lanritor.contact.UserMeta;

import java.io.Serializable;
import java.util.List;

public class ExpenseTypeView implements Serializable {
    public IdName expenseType;
    public UserMeta applyUserInfo;
    public List<IdName> contract;
    public List<IdName> custom;
    public List<IdNameTypeSubject> reimburse;


}
