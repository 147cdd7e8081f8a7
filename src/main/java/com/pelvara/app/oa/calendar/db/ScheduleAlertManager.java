/*
 * Reads and writes schedule alert rows in the shared schedule database, converting between
 * ScheduleAlert and table rows, and checks whether an alert for a given schedule and zeroMills
 * value is already stored.
 */
package com.pelvara.app.oa.calendar.db;

import android.content.ContentValues;
import android.text.TextUtils;

import com.pelvara.app.oa.calendar.model.ScheduleAlert;
import com.tencent.wcdb.Cursor;

import java.util.List;

/**
 * 提醒数据库管理类
 */

public class ScheduleAlertManager extends ScheduleBaseManager<ScheduleAlert> {

    /**
     * Lazily created with double-checked locking; volatile makes the published instance visible to
     * other threads. release resets it so the next getInstance builds a fresh one.
     */
    private static volatile ScheduleAlertManager instance;

    private ScheduleAlertManager() {
    }

    public static ScheduleAlertManager getInstance() {
        if (instance == null) {
            synchronized (ScheduleAlertManager.class) {
                if (instance == null) {
                    instance = new ScheduleAlertManager();
                }
            }
        }
        return instance;
    }

    @Override
    public String getTableName() {
        // Must match the alert table name that ScheduleHelper creates.
        return "schedule_alert";
    }

    @Override
    public void release() {
        // Called by ScheduleHelper.clearInstance when the database is closed; only the static
        // reference is dropped.
        instance = null;
    }

    public ScheduleAlert fromCursor(Cursor cursor) {
        return ScheduleAlert.builder(cursor);
    }

    public ContentValues toContentValues(ScheduleAlert scheduleAlert) {
        return ScheduleAlert.change2ContentValues(scheduleAlert);
    }

    /**
     * 是否存在该 Alert
     */
    public boolean exists(ScheduleAlert scheduleAlert) {
        // An alert without a schedule id is reported as absent, and no query is run.
        if (TextUtils.isEmpty(scheduleAlert.getScheduleId())) {
            return false;
        }
        String selection = "schedule_id=? and zeroMills=?";
        // The long is passed as a string because selection arguments are strings.
        String zeroMills = String.valueOf(scheduleAlert.getZeroMills());
        String[] selectionArgs = new String[]{scheduleAlert.getScheduleId(), zeroMills};
        List<ScheduleAlert> alerts = query(selection, selectionArgs);
        return alerts.size() > 0;
    }

    @Override
    public List<ScheduleAlert> queryAll() {
        // Returns all rows, ordered by schedule id ascending.
        return query(null, null, null, null, null, "schedule_id ASC", null);
    }
}
