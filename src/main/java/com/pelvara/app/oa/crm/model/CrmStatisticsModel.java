package com.pelvara.app.oa.crm.model;

import java.io.Serializable;

/**
 * One point of a CRM statistics curve: the count of the period at index.
 */
public class CrmStatisticsModel implements Serializable {
    public int index;
    public int statistics;

    public CrmStatisticsModel() {
    }
}
