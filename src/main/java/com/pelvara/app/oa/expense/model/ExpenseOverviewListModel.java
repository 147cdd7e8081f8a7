/*
 * Extends the shared list response with aggregate expense, budget, in-process, completed and used
 * amounts, each carried as an unparsed String.
 */
package com.pelvara.app.oa.expense.model;

import com.pelvara.lib.sdk.net.http.WbgListModel;

public class ExpenseOverviewListModel extends WbgListModel<ExpenseOverviewModel> {
    public String expenseMoney;
    public String totalBudgetMoney;
    public String totalProcessingMoney;     // 处理中的金额
    public String totalCompletedMoney;
    public String totalAmountUse;


}
