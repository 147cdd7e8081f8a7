/*
 * Maps a name/version pair to and from a database row, writing ContentValues for insertion and
 * reading a cursor's current row back.
 */
package com.pelvara.app.oa.crm.model;

import android.content.ContentValues;

import com.tencent.wcdb.Cursor;

public class VersionModel {
    public String name;
    public String version;

    public static ContentValues change2ContentValues(VersionModel versionModel) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", versionModel.name);
        contentValues.put("version", versionModel.version);
        return contentValues;
    }

    /**
     * Reads whichever row the cursor is positioned on, so the caller must move it first; a null or
     * closed cursor yields null.
     */
    public static VersionModel builder(Cursor cursor) {
        if (cursor == null || cursor.isClosed()) return null;
        VersionModel versionModel = new VersionModel();
        versionModel.name = cursor.getString(cursor.getColumnIndex("name"));
        versionModel.version = cursor.getString(cursor.getColumnIndex("version"));
        return versionModel;
    }
}
