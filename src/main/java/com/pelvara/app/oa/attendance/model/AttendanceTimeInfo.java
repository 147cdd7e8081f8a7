/*
 * Holds one work time slot: start and stop times, the punch times, the ranges in which start and
 * stop punches fall, the slot type, the hours standard and interval types.
 */
package com.pelvara.app.oa.attendance.model;

import java.io.Serializable;
import java.util.List;

public class AttendanceTimeInfo implements Serializable {

    private static final long serialVersionUID = 5580260662171139273L;
    public long start;
    public long stop;

    /**
     * 开始打卡的时间
     */
    public long start_punch;
    /**
     * 结束打卡的时间
     */
    public long stop_punch;

    /**
     * 打卡时间区间
     */
    public long start_begin;
    public long start_end;
    public long stop_begin;
    public long stop_end;

    /**
     * 是否是弹性时间
     */
    public String time_info_type;

    /**
     * 工时标准
     */
    public String hours_standard;

    /**
     * 时距摆班类型
     */
    public List<String> interval_type;

    public boolean isElastic() {
        // time_info_type must be non-null. Any occurrence of the character 1 counts, so both "1"
        // and "10" give true.
        return time_info_type.contains("1");
    }


}
