/*
 * Serializable overview row for one expense type within a project, holding the produced and
 * budgeted amounts as strings and the per-type breakdown as a list of ProjectExpenseBean trees.
 */
package com.pelvara.app.oa.expense.model;

import com.pelvara.app.oa.approval.model.IdName;
import com.pelvara.app.oa.projects.model.ProjectModel;

import java.io.Serializable;
import java.util.List;

public class ExpenseOverviewModel implements Serializable {
    public IdName expenseTypeInfo;
    public String produceMoney;
    public String projectBudgetTotalMoney;
    public ProjectModel project;
    public List<ProjectExpenseBean> projectExpenseBean;

}
