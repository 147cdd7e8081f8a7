package com.pelvara.app.oa.hrm.model;

import java.util.List;

/**
 * The employees of one attendance category (hrm/attendance/userListByType).
 */
public class AttendanceUsers {
    public List<AttendanceUserItem> items;
}
