/*
 * Holds the three dashboard contract amounts as floats behind plain getters and setters. Nothing
 * checks them against each other, so a paid amount above the total, or a zero target, is passed on
 * as given.
 */
package com.pelvara.app.oa.crm.model;

import java.io.Serializable;

/**
 * The contract amounts of the sales dashboard.
 */
public class DashBoardData implements Serializable {
    /**
     * float keeps about seven significant digits, so large amounts lose the fraction; for example,
     * 12345678.9 is stored as 12345679.
     */
    private float targetAmount;
    private float totalAmount;
    private float paidAmount;

    public DashBoardData() {
    }

    public float getTargetAmount() {
        return targetAmount;
    }

    public void setTargetAmount(float targetAmount) {
        this.targetAmount = targetAmount;
    }

    public float getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(float totalAmount) {
        this.totalAmount = totalAmount;
    }

    public float getPaidAmount() {
        return paidAmount;
    }

    public void setPaidAmount(float paidAmount) {
        this.paidAmount = paidAmount;
    }
}
