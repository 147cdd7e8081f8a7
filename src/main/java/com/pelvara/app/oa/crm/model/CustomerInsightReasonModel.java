package com.pelvara.app.oa.crm.model;

import java.io.Serializable;

/**
 * A reason behind a customer's deal score: type 0 raises it, 1 lowers it (with advice and an
 * operation the user can take).
 */
public class CustomerInsightReasonModel implements Serializable {
    public int type;
    public String title;
    public String content;
    public String operation;

    public CustomerInsightReasonModel() {
    }
}
