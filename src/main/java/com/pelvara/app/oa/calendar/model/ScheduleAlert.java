/*
 * Pairs a schedule id with a long millisecond value and maps it to and from database rows. It
 * writes through ContentValues and reads back from a WCDB Cursor, using the same two column names
 * both ways.
 */
package com.pelvara.app.oa.calendar.model;

import android.content.ContentValues;

import com.tencent.wcdb.Cursor;

public class ScheduleAlert {

    private String scheduleId;
    private long zeroMills;

    public ScheduleAlert(String scheduleId, long zeroMills) {
        this.scheduleId = scheduleId;
        this.zeroMills = zeroMills;
    }

    public String getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(String scheduleId) {
        this.scheduleId = scheduleId;
    }

    public long getZeroMills() {
        return zeroMills;
    }

    public void setZeroMills(long zeroMills) {
        this.zeroMills = zeroMills;
    }

    /**
     * These keys must match the column names read in builder, or a round trip loses data.
     */
    public static ContentValues change2ContentValues(ScheduleAlert t) {
        ContentValues values = new ContentValues();
        values.put("schedule_id", t.scheduleId);
        values.put("zeroMills", t.zeroMills);
        return values;
    }

    public static ScheduleAlert builder(Cursor cursor) {
        // Returns null for a missing or closed cursor, and otherwise reads the cursor's current
        // row without moving it.
        if (cursor == null || cursor.isClosed())
            return null;

        String id = cursor.getString(cursor.getColumnIndex("schedule_id"));
        long zeroMills = cursor.getLong(cursor.getColumnIndex("zeroMills"));
        return new ScheduleAlert(id, zeroMills);
    }
}
