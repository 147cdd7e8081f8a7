// Stand-in for WCDB's com.tencent.wcdb.database.SQLiteDatabase (Tencent WCDB for Android; its native library
// can't load under the JVM). Hands every call on to a plain android.database.sqlite.SQLiteDatabase: databases
// opened with a password are kept unencrypted. SQLCipher's "ATTACH ... KEY '<key>'" attaches the plain file
// and "SELECT sqlcipher_export('<to>', '<from>')" copies the tables of one attached database into another,
// as between plain databases SQLCipher does.
package com.tencent.wcdb.database;

import android.content.ContentValues;
import android.database.MatrixCursor;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.CursorWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SQLiteDatabase {

    public static final int CONFLICT_ROLLBACK = android.database.sqlite.SQLiteDatabase.CONFLICT_ROLLBACK;
    public static final int CONFLICT_ABORT = android.database.sqlite.SQLiteDatabase.CONFLICT_ABORT;
    public static final int CONFLICT_FAIL = android.database.sqlite.SQLiteDatabase.CONFLICT_FAIL;
    public static final int CONFLICT_IGNORE = android.database.sqlite.SQLiteDatabase.CONFLICT_IGNORE;
    public static final int CONFLICT_REPLACE = android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;
    public static final int CONFLICT_NONE = android.database.sqlite.SQLiteDatabase.CONFLICT_NONE;

    /**
     * Makes the cursors of queries (not used by the stand-in, whose cursors are all plain).
     */
    public interface CursorFactory {
    }

    private static final Pattern ATTACH_KEY = Pattern.compile(
            "(?is)^\\s*(ATTACH\\s+(?:DATABASE\\s+)?.+?\\s+AS\\s+\\S+?)\\s+KEY\\s+('(?:[^']|'')*'|x'[0-9a-f]*'|\\?)\\s*;?\\s*$");
    private static final Pattern EXPORT = Pattern.compile(
            "(?is)^\\s*SELECT\\s+sqlcipher_export\\s*\\(\\s*'(\\w+)'\\s*(?:,\\s*'(\\w+)'\\s*)?\\)\\s*;?\\s*$");

    private final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /** The database the calls are handed on to. */
    android.database.sqlite.SQLiteDatabase getDelegate() {
        return db;
    }

    /**
     * Neither the password nor the factory is used here, so a file that WCDB wrote encrypted can't
     * be read through this stub, while WCDB opens it with the key.
     */
    public static SQLiteDatabase openOrCreateDatabase(String path, byte[] password, CursorFactory factory) {
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(path, null));
    }

    public String getPath() {
        return db.getPath();
    }

    public int getVersion() {
        return db.getVersion();
    }

    public void setVersion(int version) {
        db.setVersion(version);
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public boolean isReadOnly() {
        return db.isReadOnly();
    }

    public void close() {
        db.close();
    }

    // transactions

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void beginTransactionNonExclusive() {
        db.beginTransactionNonExclusive();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public boolean inTransaction() {
        return db.inTransaction();
    }

    // statements

    public void execSQL(String sql) {
        db.execSQL(plainAttach(sql));
    }

    public void execSQL(String sql, Object[] bindArgs) {
        if (bindArgs == null) {
            db.execSQL(plainAttach(sql));
        } else {
            db.execSQL(plainAttach(sql), bindArgs);
        }
    }

    public Cursor rawQuery(String sql, Object[] selectionArgs) {
        Matcher export = EXPORT.matcher(sql);
        if (export.matches()) {
            exportTables(export.group(2) == null ? "main" : export.group(2), export.group(1));
            MatrixCursor result = new MatrixCursor(new String[]{"sqlcipher_export"});
            result.addRow(new Object[]{null});
            return new CursorWrapper(result);
        }
        // Bind values are turned into strings by toStrings (a Long 5 is bound as the text '5', a
        // null stays null), where WCDB binds each value with its own type.
        return new CursorWrapper(db.rawQuery(sql, toStrings(selectionArgs)));
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return new CursorWrapper(db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy));
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy, String limit) {
        return new CursorWrapper(db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit));
    }

    public Cursor query(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy, String limit) {
        return new CursorWrapper(db.query(distinct, table, columns, selection, selectionArgs, groupBy, having,
                orderBy, limit));
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public long insertOrThrow(String table, String nullColumnHack, ContentValues values) {
        return db.insertOrThrow(table, nullColumnHack, values);
    }

    public long insertWithOnConflict(String table, String nullColumnHack, ContentValues values, int conflictAlgorithm) {
        return db.insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm);
    }

    public long replace(String table, String nullColumnHack, ContentValues values) {
        return db.replace(table, nullColumnHack, values);
    }

    public long replaceOrThrow(String table, String nullColumnHack, ContentValues values) {
        return db.replaceOrThrow(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public int updateWithOnConflict(String table, ContentValues values, String whereClause, String[] whereArgs,
                                    int conflictAlgorithm) {
        return db.updateWithOnConflict(table, values, whereClause, whereArgs, conflictAlgorithm);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    @Override
    public String toString() {
        return "SQLiteDatabase: " + getPath();
    }

    private static String[] toStrings(Object[] args) {
        if (args == null) {
            return null;
        }
        String[] strings = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            strings[i] = args[i] == null ? null : String.valueOf(args[i]);
        }
        return strings;
    }

    /** "ATTACH DATABASE 'f' AS old KEY ''" attaches the plain file f. */
    private static String plainAttach(String sql) {
        Matcher m = ATTACH_KEY.matcher(sql);
        return m.matches() ? m.group(1) : sql;
    }

    /**
     * Copies the tables, indexes, triggers and views of database from into database to (both names of
     * attached databases, "main" for the open one), rows included, and its user_version.
     */
    private void exportTables(String from, String to) {
        List<String[]> objects = new ArrayList<>();
        android.database.Cursor c = db.rawQuery("SELECT type, name, sql FROM \"" + from + "\".sqlite_master"
                + " WHERE sql NOT NULL AND name NOT LIKE 'sqlite_%'"
                + " ORDER BY CASE type WHEN 'table' THEN 0 WHEN 'index' THEN 1 ELSE 2 END", null);
        try {
            while (c.moveToNext()) {
                objects.add(new String[]{c.getString(0), c.getString(1), c.getString(2)});
            }
        } finally {
            c.close();
        }
        for (String[] object : objects) {
            String type = object[0].toLowerCase(Locale.ROOT);
            String name = object[1].replace("\"", "\"\"");
            String sql = object[2];
            // CREATE TABLE x (...) -> CREATE TABLE "to".x (...)
            sql = sql.replaceFirst("(?is)^(\\s*CREATE\\s+(?:UNIQUE\\s+|TEMP\\s+|TEMPORARY\\s+|VIRTUAL\\s+)?"
                    + "(?:TABLE|INDEX|TRIGGER|VIEW)\\s+(?:IF\\s+NOT\\s+EXISTS\\s+)?)", "$1\"" + to + "\".");
            db.execSQL("DROP " + type.toUpperCase(Locale.ROOT) + " IF EXISTS \"" + to + "\".\"" + name + "\"");
            db.execSQL(sql);
            if ("table".equals(type)) {
                db.execSQL("INSERT INTO \"" + to + "\".\"" + name + "\" SELECT * FROM \"" + from + "\".\"" + name + "\"");
            }
        }
        long version = android.database.DatabaseUtils.longForQuery(db, "PRAGMA \"" + from + "\".user_version", null);
        db.execSQL("PRAGMA \"" + to + "\".user_version = " + version);
    }
}
