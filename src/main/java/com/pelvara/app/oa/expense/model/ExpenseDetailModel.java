/*
 * Plain serializable record in which every field, including the amount and the time, is held as an
 * unparsed String.
 */
package com.pelvara.app.oa.expense.model;

import java.io.Serializable;

public class ExpenseDetailModel implements Serializable {
    public String id;//报销单Id
    public String singleNumber;//报销单编号
    public String applyAt;//申请时间
    public String money;//总金额

}
