/*
 * Pairs a plan id with a long zeroMills value and maps them to and from a database row with
 * columns plan_id and zeroMills.
 */
package com.pelvara.app.oa.outdoor.model;

import android.content.ContentValues;
import android.database.Cursor;

public class ODPlanAlert {

    private String planId;
    private long zeroMills;

    public ODPlanAlert(String planId, long zeroMills) {
        this.planId = planId;
        this.zeroMills = zeroMills;
    }

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public long getZeroMills() {
        return zeroMills;
    }

    public void setZeroMills(long zeroMills) {
        this.zeroMills = zeroMills;
    }

    /**
     * The column keys here must match the names builder reads; renaming one on only one side
     * breaks the round trip.
     */
    public static ContentValues change2ContentValues(ODPlanAlert odPlanAlert) {
        ContentValues values = new ContentValues();
        values.put("plan_id", odPlanAlert.planId);
        values.put("zeroMills", odPlanAlert.zeroMills);
        return values;
    }

    /**
     * A null or closed cursor gives null. Otherwise this reads the row the cursor is on, so the
     * caller must move the cursor to a row first.
     */
    public static ODPlanAlert builder(Cursor cursor) {
        if (cursor == null || cursor.isClosed()) {
            return null;
        }
        String planId = cursor.getString(cursor.getColumnIndex("plan_id"));
        long zeroMills = cursor.getLong(cursor.getColumnIndex("zeroMills"));
        return new ODPlanAlert(planId, zeroMills);
    }
}
