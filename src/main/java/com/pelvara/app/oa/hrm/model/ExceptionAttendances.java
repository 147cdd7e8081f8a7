package com.pelvara.app.oa.hrm.model;

import java.util.List;

/**
 * The current user's attendance exceptions, with the day counts of the three tabs.
 */
public class ExceptionAttendances {
    public int exceptionDays;
    public int normalDays;
    public int overTimes;
    public List<AttendanceExceptionItem> attendanceExceptions;
}
