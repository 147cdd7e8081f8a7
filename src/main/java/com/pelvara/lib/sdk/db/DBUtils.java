package com.pelvara.lib.sdk.db;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * <p>描述：表结构的检查，用于数据库升级</p>
 */
public class DBUtils {

    /**
     * Whether the stored table no longer matches the columns the TableEntity declares: a missing table,
     * a different column count or a declared column the stored table lacks. Such a table is dropped and
     * recreated on upgrade; a matching one keeps its rows.
     */
    public static boolean isTableChanged(SQLiteDatabase db, TableEntity table) {
        if (!tableExists(db, table.tableName)) return true;

        Cursor cursor = db.rawQuery("SELECT * FROM " + table.tableName + " LIMIT 0", null);
        if (cursor == null) return false;
        try {
            int columnCount = table.getColumnCount();
            if (columnCount != cursor.getColumnCount()) return true;
            for (int i = 0; i < columnCount; i++) {
                if (cursor.getColumnIndex(table.getColumnName(i)) == -1) {
                    return true;
                }
            }
            return false;
        } finally {
            cursor.close();
        }
    }

    public static boolean tableExists(SQLiteDatabase db, TableEntity table) {
        return tableExists(db, table.tableName);
    }

    /**
     * 数据库中是否有该表
     */
    public static boolean tableExists(SQLiteDatabase db, String tableName) {
        if (tableName == null || db == null || !db.isOpen()) return false;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?",
                    new Object[]{"table", tableName});
            if (!cursor.moveToFirst()) return false;
            return cursor.getInt(0) > 0;
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * 表中是否有该列
     */
    public static boolean columnExists(SQLiteDatabase db, String tableName, String columnName) {
        if (tableName == null || columnName == null) return false;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            return cursor != null && cursor.getColumnIndex(columnName) != -1;
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null) cursor.close();
        }
    }
}
