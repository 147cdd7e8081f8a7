/*
 * Holds a date and time as separate Calendar-style fields and converts between them and epoch
 * milliseconds in the default time zone. The fields come either from explicit values or from a
 * millisecond time. getTime rebuilds a millisecond value from them, and the getDate methods format
 * a millisecond value as a time, a date or a date-time.
 */
package com.pelvara.app.oa.approval.model;

import com.pelvara.lib.sdk.utils.DateUtils;

import java.util.Calendar;

public class CustomDateModel {

    private int mYear = 0;
    /**
     * The month follows Calendar numbering, where 0 is the first month. Hour is 0 to 23, because
     * the Long constructor and getTime both use HOUR_OF_DAY.
     */
    private int mMonth = 0;
    private int mDay = 0;
    private int mHour = 0;
    private int mMinute = 0;
    private int mSecond = 0;
    /**
     * Both constructors set this to 0 and there is no setter, so getTime always falls on a whole
     * second.
     */
    private int mMilSecond = 0;

    public CustomDateModel(int year, int month, int day, int hour, int minute, int second) {
        mYear = year;
        mMonth = month;
        mDay = day;
        mHour = hour;
        mMinute = minute;
        mSecond = second;
        mMilSecond = 0;
    }

    /**
     * A null time is treated as 0, the epoch in the default time zone. Milliseconds are dropped: a
     * time ending in 1234 ms gives back a value ending in 1000 from getTime.
     */
    public CustomDateModel(Long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time == null ? 0L : time);
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);
        mSecond = c.get(Calendar.SECOND);
        mMilSecond = 0;
    }

    public int getYear() {
        return mYear;
    }

    public int getMonth() {
        return mMonth;
    }

    public int getDay() {
        return mDay;
    }


    public int getHour() {
        return mHour;
    }

    public int getMinute() {
        return mMinute;
    }

    public int getSecond() {
        return mSecond;
    }

    public void setYear(int mYear) {
        this.mYear = mYear;
    }

    public void setMonth(int mMonth) {
        this.mMonth = mMonth;
    }

    public void setDay(int mDay) {
        this.mDay = mDay;
    }

    public void setHour(int mHour) {
        this.mHour = mHour;
    }

    public void setMinute(int mMinute) {
        this.mMinute = mMinute;
    }

    public void setSecond(int mSecond) {
        this.mSecond = mSecond;
    }

    @Override
    public String toString() {
        // Fields are printed raw, without zero padding, and month as its Calendar index, so the
        // third month with minute 7 shows as "-2-" and ":7".
        return mYear + "-" + mMonth + "-" + mDay + " " + mHour + ":" + mMinute + ":" + mSecond;
    }

    /**
     * The format chooses the DateUtils formatter; any unrecognized format falls back to
     * formatTime. A null format throws NullPointerException, as a switch on a null String does.
     */
    public String getDate(String format) {
        long time = getTime();
        String resultDate = "";
        switch (format) {
            case "time":
                resultDate = DateUtils.formatTime(String.valueOf(time));
                break;
            case "datetime":
                resultDate = DateUtils.formatDateTime(String.valueOf(time));
                break;
            case "date":
                resultDate = DateUtils.formatDate(String.valueOf(time));
                break;
            default:
                resultDate = DateUtils.formatTime(String.valueOf(time));
        }
        return resultDate;
    }

    public long getTime() {
        // Starting from the current instant, every field down to milliseconds is overwritten, so
        // the result does not depend on when this is called. Calendar is lenient by default, so
        // out-of-range values roll over: month 12 becomes the first month of the next year.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, mYear);
        c.set(Calendar.MONTH, mMonth);
        c.set(Calendar.DAY_OF_MONTH, mDay);
        c.set(Calendar.HOUR_OF_DAY, mHour);
        c.set(Calendar.MINUTE, mMinute);
        c.set(Calendar.SECOND, mSecond);
        c.set(Calendar.MILLISECOND, mMilSecond);
        return c.getTimeInMillis();
    }

    /**
     * Static form of getDate for a millisecond value that is already known, with the same format
     * mapping and fallback.
     */
    public static String getDate(long time, String format) {
        String resultDate = "";
        switch (format) {
            case "time":
                resultDate = DateUtils.formatTime(String.valueOf(time));
                break;
            case "datetime":
                resultDate = DateUtils.formatDateTime(String.valueOf(time));
                break;
            case "date":
                resultDate = DateUtils.formatDate(String.valueOf(time));
                break;
            default:
                resultDate = DateUtils.formatTime(String.valueOf(time));
        }
        return resultDate;
    }

}
