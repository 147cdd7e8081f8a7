/*
 * Serializable holder for one expense claim entry, joining its type, the claim's detail record,
 * approval state, applicant, related object and project as public fields.
 */
package com.pelvara.app.oa.expense.model;

import com.pelvara.app.oa.approval.model.IdName;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.lanritor.contact.UserMeta;

import java.io.Serializable;

public class ExpenseDetailBean implements Serializable{
    public IdName expenseTypeInfo;
    public ExpenseDetailModel expenseDetailed;
    public String approvalState;
    public UserMeta applyUserInfo;
    public IdNameType relationObjectTypeInfo;
    public ProjectModel project;

}
