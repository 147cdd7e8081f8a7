/*
 * Maps ODPlanAlert rows to and from the outdoor_plan_alert table through ODPlanAlert's builder and
 * change2ContentValues. It is a lazy singleton on the shared outdoor database. release() clears it
 * so the next getInstance binds to a fresh helper.
 */
package com.pelvara.app.oa.outdoor.db;

import android.content.ContentValues;

import com.pelvara.app.oa.outdoor.model.ODPlanAlert;
import com.tencent.wcdb.Cursor;

/**
 * 外勤预设
 */
public class ODPlanAlertManager extends OutdoorBaseManager<ODPlanAlert> {
    /**
     * volatile makes the double-checked locking in getInstance publish a complete instance.
     */
    private static volatile ODPlanAlertManager instance;

    private ODPlanAlertManager() {}

    /**
     * 获取ODPlanAlertManager实例
     *
     * @return ODPlanAlertManager
     */
    public static ODPlanAlertManager getInstance() {
        if (instance == null) {
            synchronized (ODPlanAlertManager.class) {
                if (instance == null) {
                    instance = new ODPlanAlertManager();
                }
            }
        }
        return instance;
    }

    @Override
    public String getTableName() {
        return "outdoor_plan_alert";
    }

    @Override
    public void release() {
        // Invoked by OutdoorHelper.clearInstance together with the other managers, so the next
        // getInstance builds a new manager on the current helper.
        instance = null;
    }

    @Override
    public ODPlanAlert fromCursor(Cursor cursor) {
        return ODPlanAlert.builder(cursor);
    }

    @Override
    public ContentValues toContentValues(ODPlanAlert object) {
        return ODPlanAlert.change2ContentValues(object);
    }
}
