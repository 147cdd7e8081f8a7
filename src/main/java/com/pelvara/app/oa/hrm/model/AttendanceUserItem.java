package com.pelvara.app.oa.hrm.model;

/**
 * One employee in the attendance user list.
 */
public class AttendanceUserItem {
    public String name;
    public String avatar;
    public String department;
}
