/*
 * Reads and writes schedule rows in the shared schedule database, keyed by the text id column. One
 * instance is kept until release. The id helpers wrap the base query, update and delete calls with
 * an id=? selection, and a null id returns false or null without touching the database.
 */
package com.pelvara.app.oa.calendar.db;

import android.content.ContentValues;

import com.pelvara.app.oa.calendar.model.ScheduleData;
import com.tencent.wcdb.Cursor;

/**
 * Description: 日程数据库管理类
 */

public class ScheduleManager extends ScheduleBaseManager<ScheduleData> {

    /**
     * Same double-checked singleton as ScheduleAlertManager, reset through release.
     */
    private static volatile ScheduleManager instance;

    private ScheduleManager() {
    }

    public static ScheduleManager getInstance() {
        if (instance == null) {
            synchronized (ScheduleManager.class) {
                if (instance == null) {
                    instance = new ScheduleManager();
                }
            }
        }
        return instance;
    }

    @Override
    public String getTableName() {
        return "schedule";
    }

    @Override
    public void release() {
        // Called by ScheduleHelper.clearInstance; only the static reference is dropped.
        instance = null;
    }

    public ScheduleData fromCursor(Cursor cursor) {
        return ScheduleData.builder(cursor);
    }

    public ContentValues toContentValues(ScheduleData scheduleData) {
        return scheduleData.change2ContentValues();
    }

    /**
     * 通过id判断日程是否存在
     */
    public boolean existsById(String scheduleId) {
        return scheduleId != null && exists("id=?", new String[]{scheduleId});
    }

    /**
     * 通过id更新日程
     */
    public boolean update(ScheduleData scheduleData) {
        // Returns false for a null object; otherwise it updates the row that has the object's own
        // id.
        return scheduleData != null && update(scheduleData, "id=?", new String[]{scheduleData.getId()});
    }

    /**
     * 通过id查找日程
     */
    public ScheduleData findById(String scheduleId) {
        if (scheduleId == null) {
            return null;
        }
        return queryFirst("id=?", new String[]{scheduleId});
    }

    /**
     * 通过id删除日程
     */
    public boolean deleteById(String scheduleId) {
        return scheduleId != null && delete("id=?", new String[]{scheduleId});
    }
}
