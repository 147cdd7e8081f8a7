/*
 * One attendance exception record, which HrmDataUtils.buildAbsenceParams turns into form
 * parameters.
 */
package com.pelvara.app.oa.hrm.model;

import java.io.Serializable;

public class AttendanceExceptionItem implements Serializable {
    public long id;
    public long timePoint;//应签到
    public long clockTime;//已打卡
    public String exception;//异常结果
    public String attendanceDate;//考勤日期
}
