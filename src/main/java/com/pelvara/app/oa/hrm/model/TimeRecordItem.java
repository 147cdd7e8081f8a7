/*
 * One clock record; clockType takes CLOCK_TYPE_START or CLOCK_TYPE_END.
 */
package com.pelvara.app.oa.hrm.model;

public class TimeRecordItem {
    public static final int CLOCK_TYPE_START = 1;
    public static final int CLOCK_TYPE_END = 2;

    public long clockTime;
    public long timePoint;
    public int clockType;
}
