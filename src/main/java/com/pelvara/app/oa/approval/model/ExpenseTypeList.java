/*
 * Wraps a list of expense types under the key expenseTypes.
 */
package com.pelvara.app.oa.approval.model;

import java.io.Serializable;
import java.util.List;

public class ExpenseTypeList implements Serializable {

    public List<ExpenseTypeModel> expenseTypes;
}
