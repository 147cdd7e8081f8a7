/*
 * A time range held as start and end in milliseconds, with helpers that turn its length into a
 * count of half days or half hours; equality and hashing depend on both ends.
 */
package com.pelvara.app.oa.approval.model;

import com.pelvara.lib.sdk.utils.DateUtils;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;

@JsonSerializable
public class TimeValuePair implements Serializable {

    public long start;
    public long end;

    public TimeValuePair() {
    }

    public TimeValuePair(long start, long end) {
        this.start = start;
        this.end = end;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    // 毫秒换算成半天(12小时)的个数
    public double calDayTimePeriod() {
        // 12 hours is 43,200,000 ms, so a 36-hour range gives 3.0 before DateUtils.roundToHalfUp
        // is applied.
        long millisPerHalfDay = 12 * 60 * 60 * 1000;
        double temp = (end - start) / (double) millisPerHalfDay;
        return DateUtils.roundToHalfUp(temp);
    }

    // 毫秒换算成半小时的个数
    public double calHourTimePeriod() {
        int millisPerHalfHour = 30 * 60 * 1000;
        // Example: 45 minutes is 1.5 half hours before rounding.
        double temp = (end - start) / (double) millisPerHalfHour;
        return DateUtils.roundToHalf(temp);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof TimeValuePair) {
            TimeValuePair other = (TimeValuePair) o;
            return start == other.getStart() && end == other.getEnd();
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // This folds each long's high 32 bits into its low bits, so pairs that are equal under
        // equals always get the same hash.
        return (int) (start ^ (start >>> 32)) * 31 + (int) (end ^ (end >>> 32));
    }
}
