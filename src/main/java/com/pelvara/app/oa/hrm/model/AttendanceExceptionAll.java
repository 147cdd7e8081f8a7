package com.pelvara.app.oa.hrm.model;

import java.io.Serializable;

/**
 * One day's counts, shown by the summary rows in the order of these fields.
 */
public class AttendanceExceptionAll implements Serializable{
    public int normal;//正常人数
    public int exception;//异常人数
    public int outdoor;//外勤签到人数
    public int travel;//出差申请人数
    public int leave;//请假申请人数
    public int overTime;//加班申请人数
}
