/*
 * Wraps one ContractTotal, set once in the constructor and only read afterwards, so it can be
 * carried as an event.
 */
package com.pelvara.app.oa.projects.event;

import com.pelvara.app.oa.projects.contract.model.ContractTotal;

public class OnContractTotalEvent {

    private ContractTotal total;

    public OnContractTotalEvent(ContractTotal total) {
        this.total = total;
    }

    public ContractTotal getTotal() {
        return total;
    }
}
