/*
 * Plain holder for contract statistics: an int count, two strings and five double totals, which
 * ContractStatTypeAdapter writes to and reads from JSON.
 */
package com.pelvara.app.oa.projects.contract.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;

@JsonSerializable
public class ContractStat implements Serializable {
    public int count; //合同数量
    public String received; //已收款的合同Id
    public String receivables; //应收款合同Id

    public double receiveTotal; //合同应收款金额
    public double payTotal; //合同应付款金额
    public double paid; //合同已付款金额
    public double toPay;//合同未付款金额
    public double toReceive;//合同未收款金额
}
