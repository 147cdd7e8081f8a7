package com.pelvara.app.oa.crm.event;

import java.util.List;

/**
 * The operations the current user may perform on a contract, as the server lists them.
 */
public class OnContractOperationEvent {
    public List<String> operations;

    public OnContractOperationEvent(List<String> operations) {
        this.operations = operations;
    }
}
