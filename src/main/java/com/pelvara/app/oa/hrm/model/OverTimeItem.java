package com.pelvara.app.oa.hrm.model;

/**
 * One overtime span; start and end are milliseconds as text.
 */
public class OverTimeItem {
    public String startDate;
    public String endDate;
}
