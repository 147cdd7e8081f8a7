/*
 * Holds one activity detail row and converts it to and from database form. change2ContentValues
 * writes the four text fields under matching column names, and builder reads the same four columns
 * from the cursor's current row. The id field takes part in neither conversion.
 */
package com.pelvara.app.oa.core.model;

import android.content.ContentValues;

import com.tencent.wcdb.Cursor;

import java.io.Serializable;

public class ActivitiesDetail implements Serializable {


    private static final long serialVersionUID = -1525844909260503476L;

    public Long id;
    public String detail_id;
    public String detail_type;
    public String detail;
    public String comments;

    public static ContentValues change2ContentValues(ActivitiesDetail detail) {
        ContentValues values = new ContentValues();
        values.put("detail_id", detail.detail_id);
        values.put("detail_type", detail.detail_type);
        values.put("detail", detail.detail);
        values.put("comments", detail.comments);
        return values;
    }

    public static ActivitiesDetail builder(Cursor cursor) {
        // A null or closed cursor yields null instead of a row object.
        if (cursor == null || cursor.isClosed()) {
            return null;
        }
        ActivitiesDetail activitiesDetail = new ActivitiesDetail();
        // Reads at the cursor's current position, so the caller must already have moved it onto a
        // row.
        activitiesDetail.detail_id = cursor.getString(cursor.getColumnIndex("detail_id"));
        activitiesDetail.detail_type = cursor.getString(cursor.getColumnIndex("detail_type"));
        activitiesDetail.detail = cursor.getString(cursor.getColumnIndex("detail"));
        activitiesDetail.comments = cursor.getString(cursor.getColumnIndex("comments"));
        return activitiesDetail;
    }

}
