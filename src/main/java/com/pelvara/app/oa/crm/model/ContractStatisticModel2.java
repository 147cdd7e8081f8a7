/*
 * Public-field holder of date, index, paidAmount and receivable, read and written by
 * ContractStatisticModel2TypeAdapter.
 */
package com.pelvara.app.oa.crm.model;

import com.lanritor.gson.JsonSerializable;

@JsonSerializable
public class ContractStatisticModel2 {
    public long date;
    public int index;
    public double paidAmount;
    public double receivable;
}
