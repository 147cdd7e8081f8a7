/*
 * Holds an index, a date, and total and paid amounts as public fields.
 */
package com.pelvara.app.oa.crm.model;

import com.lanritor.gson.JsonSerializable;

@JsonSerializable
public class ContractStatisticModel1 {

    public int index;
    public long date;
    public double totalAmount;
    public double paidAmount;
}
