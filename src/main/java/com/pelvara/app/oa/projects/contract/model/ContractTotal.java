/*
 * Groups two ContractTotalModel summaries, one for the pay side and one for the receivables side,
 * behind plain getters and setters. Either one stays null until it is set.
 */
package com.pelvara.app.oa.projects.contract.model;

import java.io.Serializable;

public class ContractTotal implements Serializable {

    private ContractTotalModel pay;
    private ContractTotalModel receivables;

    public ContractTotalModel getPay() {
        return pay;
    }

    public void setPay(ContractTotalModel pay) {
        this.pay = pay;
    }

    public ContractTotalModel getReceivables() {
        return receivables;
    }

    public void setReceivables(ContractTotalModel receivables) {
        this.receivables = receivables;
    }
}
