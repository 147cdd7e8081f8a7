/*
 * Three counts (pay records, contracts and invoices) carried together as one JSON-serializable
 * value.
 */
package com.pelvara.app.oa.projects.contract.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;

@JsonSerializable
public class ContractHomeStatModel implements Serializable {
    public int payRecordCount;
    public int contractCount;
    public int invoiceCount;

}
