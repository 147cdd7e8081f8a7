/*
 * Serializable page of expense detail entries, with a total count and one aggregate money string.
 */
package com.pelvara.app.oa.expense.model;

import java.io.Serializable;
import java.util.List;

public class ExpenseDetailListModel implements Serializable {
    public int total;
    public List<ExpenseDetailBean> expenseDetailedBean;
    public String totalMoney;

}
