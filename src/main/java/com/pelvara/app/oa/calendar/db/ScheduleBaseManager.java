/*
 * Base for the schedule DAO managers; it binds each one to the shared ScheduleHelper, passed as
 * both constructor arguments, and opens its database for writing.
 */
package com.pelvara.app.oa.calendar.db;

import com.pelvara.lib.sdk.db.BaseDaoManager;
import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * Description: 基类
 */

public abstract class ScheduleBaseManager<T> extends BaseDaoManager<T> {

    public ScheduleBaseManager() {
        super(ScheduleHelper.getInstance(), ScheduleHelper.getInstance());
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return openHelper.getWritableDatabase();
    }
}
