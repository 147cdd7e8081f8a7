package com.pelvara.app.oa.crm.model;

import java.io.Serializable;

/**
 * A customer's deal score on one date.
 */
public class CustomerInsightScoreModel implements Serializable {
    public String date;
    public float score;

    public CustomerInsightScoreModel() {
    }
}
