package com.pelvara.app.oa.crm.model;

import java.io.Serializable;

/**
 * A customer not followed up for a while.
 */
public class UnfollowedCustomerModel implements Serializable {
    public long id;
    public String name;
    /** Days since the last follow-up. */
    public int days;
    /** Last follow-up time in ms, 0 never. */
    public long followupAt;
    /** Non-zero when a deal approval is pending. */
    public int dealStatus;

    public UnfollowedCustomerModel() {
    }
}
