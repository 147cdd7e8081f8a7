/*
 * Holds the recomputed customer's id and its new score, both set once in the constructor.
 */
package com.pelvara.app.oa.crm.event;

/**
 * A customer's deal score was recomputed.
 */
public class OnCustomerScoreChanged {
    public long customerId;
    public float customerScore;

    public OnCustomerScoreChanged(long customerId, float customerScore) {
        this.customerId = customerId;
        this.customerScore = customerScore;
    }
}
