package com.pelvara.app.oa.hrm.model;

import java.util.List;

/**
 * One normal attendance day: the date (milliseconds as text) and its punches.
 */
public class NormalAttendanceItem {
    public String date;
    public List<TimeRecordItem> attendanceDatas;
}
