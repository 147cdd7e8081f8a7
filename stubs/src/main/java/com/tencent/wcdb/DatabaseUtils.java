// Stand-in for WCDB's com.tencent.wcdb.DatabaseUtils (Tencent WCDB for Android): the query helpers the app
// calls, handing on to android.database.DatabaseUtils.
package com.tencent.wcdb;

import com.tencent.wcdb.database.SQLiteDatabase;

public class DatabaseUtils {

    /**
     * The string as an SQL string literal, quotes doubled: {@code it's} gives {@code 'it''s'}.
     */
    public static String sqlEscapeString(String value) {
        return android.database.DatabaseUtils.sqlEscapeString(value);
    }

    /**
     * The first column of the first row of the query, as a string (null when the value is NULL).
     *
     * @throws android.database.sqlite.SQLiteDoneException when the query returns no row
     */
    public static String stringForQuery(SQLiteDatabase db, String query, String[] selectionArgs) {
        Cursor cursor = db.rawQuery(query, selectionArgs);
        try {
            if (!cursor.moveToFirst()) {
                throw new android.database.sqlite.SQLiteDoneException();
            }
            return cursor.getString(0);
        } finally {
            cursor.close();
        }
    }

    /**
     * The first column of the first row of the query, as a long.
     *
     * @throws android.database.sqlite.SQLiteDoneException when the query returns no row
     */
    public static long longForQuery(SQLiteDatabase db, String query, String[] selectionArgs) {
        Cursor cursor = db.rawQuery(query, selectionArgs);
        try {
            if (!cursor.moveToFirst()) {
                throw new android.database.sqlite.SQLiteDoneException();
            }
            return cursor.getLong(0);
        } finally {
            cursor.close();
        }
    }
}
