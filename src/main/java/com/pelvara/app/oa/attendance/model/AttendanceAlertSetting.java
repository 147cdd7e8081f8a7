/*
 * Holds the reminder offsets before and after work, in milliseconds, where -1 means the reminder
 * is off, plus a list of time intervals. The minute accessors convert to and from milliseconds.
 * build makes a copy, and isSettingChanged compares two settings by their two offsets only,
 * leaving interval_list out of the comparison.
 */
package com.pelvara.app.oa.attendance.model;

import java.io.Serializable;
import java.util.List;

public class AttendanceAlertSetting implements Serializable {

    private static final long serialVersionUID = 8148891864122210962L;
    /**
     * 提醒时间设置为-1表示关闭
     */
    private long before_work;
    private long after_work;

    public static AttendanceAlertSetting build(AttendanceAlertSetting setting) {
        // Copies the two offsets by value but shares the same interval_list object with the
        // source.
        AttendanceAlertSetting setting1 = new AttendanceAlertSetting();
        setting1.before_work = setting.before_work;
        setting1.after_work = setting.after_work;
        setting1.interval_list = setting.interval_list;
        return setting1;
    }

    /**
     * 间隔时间
     */
    private List<AttendanceTimeInfo> interval_list;

    public long getBefore_work() {
        return before_work;
    }

    public int getBefore_work_minutes() {
        // Integer division truncates: 5,400,000 ms gives 90, and the off value -1 gives 0.
        return (int) (before_work / 60 / 1000);
    }

    public void setBefore_work_minutes(int minutes) {
        // 90 minutes becomes 5,400,000 ms. Passing -1 yields -60,000, not the off sentinel, so
        // switching off goes through closeStartWorkRemind.
        before_work = minutes * 60 * 1000L;
    }

    public long getAfter_work() {
        return after_work;
    }

    public int getAfter_work_minutes() {
        return (int) (after_work / 60 / 1000);
    }

    public void setAfter_work_minutes(int minutes) {
        after_work = minutes * 60 * 1000L;
    }

    public boolean isBeforeWorkRemind() {
        return before_work != -1;
    }

    public boolean isAfterWorkRemind() {
        return after_work != -1;
    }

    public void closeStartWorkRemind() {
        before_work = -1;
    }

    public void closeOffWorkRemind() {
        after_work = -1;
    }

    public List<AttendanceTimeInfo> getInterval_list() {
        return interval_list;
    }

    public static boolean isSettingChanged(AttendanceAlertSetting alertSetting, AttendanceAlertSetting alertSetting2) {
        return alertSetting.getBefore_work() != alertSetting2.getBefore_work()
                || alertSetting.getAfter_work() != alertSetting2.getAfter_work();

    }
}
