package com.pelvara.app.oa.crm.model;

import java.io.Serializable;

/**
 * One bar of the contract statistics: count1 is the paid amount (or receivable records), count2
 * the total amount (or receivable plans) of the period at index.
 */
public class ContractStatisticModel implements Serializable {
    public int index;
    public double count1;
    public double count2;

    public ContractStatisticModel() {
    }
}
