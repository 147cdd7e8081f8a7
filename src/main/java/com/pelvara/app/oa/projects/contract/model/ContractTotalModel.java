/*
 * Holds summary figures for contracts, payment records and invoices: three int counts and seven
 * money amounts kept as strings, each behind a plain getter and setter. Nothing here computes or
 * checks the figures. Any relation between them, such as a total matching its parts, is the job of
 * whoever fills the object.
 */
package com.pelvara.app.oa.projects.contract.model;

import java.io.Serializable;

/**
 * 合同统计数据
 */
public class ContractTotalModel implements Serializable {

    /**
     * Counts default to 0 and amount strings to null, so for the amounts an unfilled model can be
     * told apart from one that holds "0".
     */
    private int contractCount; //参与的合同数量
    private int payRecordCount; // 参与的付款记录数量
    private int invoiceCount; // 参与的发票数量
    /**
     * Amounts are never parsed in this class, so their format and precision are exactly what the
     * setter received. Callers that add or compare them must parse them first.
     */
    private String contractReceving; //应收款（总）
    private String contractPaying; //合同应付款合计
    private String specReceivable; //参与的合同应收款 (已收) 计划付款
    private String invoicePay; //参与的发票应付款
    private String invoiceReceivable;
    private String specPay; //参与的合同 已付
    private String amount; //参与的付款记录总和

    public int getContractCount() {
        return contractCount;
    }

    public void setContractCount(int contractCount) {
        this.contractCount = contractCount;
    }


    public int getPayRecordCount() {
        return payRecordCount;
    }

    public void setPayRecordCount(int payRecordCount) {
        this.payRecordCount = payRecordCount;
    }

    public int getInvoiceCount() {
        return invoiceCount;
    }

    public void setInvoiceCount(int invoiceCount) {
        this.invoiceCount = invoiceCount;
    }

    public String getContractReceving() {
        return contractReceving;
    }

    public void setContractReceving(String contractReceving) {
        this.contractReceving = contractReceving;
    }

    public String getContractPaying() {
        return contractPaying;
    }

    public void setContractPaying(String contractPaying) {
        this.contractPaying = contractPaying;
    }

    public String getSpecReceivable() {
        return specReceivable;
    }

    public void setSpecReceivable(String specReceivable) {
        this.specReceivable = specReceivable;
    }

    public String getSpecPay() {
        return specPay;
    }

    public void setSpecPay(String specPay) {
        this.specPay = specPay;
    }

    public String getInvoiceReceivable() {
        return invoiceReceivable;
    }

    public void setInvoiceReceivable(String invoiceReceivable) {
        this.invoiceReceivable = invoiceReceivable;
    }

    public String getInvoicePay() {
        return invoicePay;
    }

    public void setInvoicePay(String invoicePay) {
        this.invoicePay = invoicePay;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }


}
