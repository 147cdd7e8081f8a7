/*
 * Serializable wrapper that carries a list of ExpenseTypeView entries.
 */
package com.pelvara.app.oa.expense.model;

import java.io.Serializable;
import java.util.List;

public class ExpenseTypeList implements Serializable{
   public List<ExpenseTypeView> expenseTypeView;



}
