package com.pelvara.app.oa.crm.event;

import com.pelvara.app.oa.crm.model.ContractStatisticModel;

import java.util.List;

/**
 * The contract statistics list after a render; type 1 amount, 2 paid.
 */
public class OnContractStaticsChangedEvent {
    public int type;
    public List<ContractStatisticModel> list;

    public OnContractStaticsChangedEvent(int type, List<ContractStatisticModel> list) {
        this.type = type;
        this.list = list;
    }
}
