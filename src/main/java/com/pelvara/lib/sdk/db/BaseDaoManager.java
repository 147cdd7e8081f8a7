/*
 * Wraps one table's insert, replace, update, delete and query calls on the database a subclass
 * opens. Objects become rows through toContentValues and rows become objects through fromCursor.
 * Every public operation takes the shared lock before touching the database and releases it in a
 * finally block, so only one call on that lock runs at a time. Batch writes go through writeAll so
 * that a whole list is written in one transaction. Exceptions are caught and logged, and callers
 * get false, null, or an empty or partly filled list instead.
 */
package com.pelvara.lib.sdk.db;

import android.content.ContentValues;

import com.pelvara.lib.sdk.log.PelvaraLog;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * <p>描述：一张表的数据访问基类</p>
 * A subclass names its table, turns a row into an object and back, and says which database it opens
 * (usually {@code openHelper.getWritableDatabase()}). Every operation holds the lock of the database's
 * {@link DatabaseHelper}, so managers of one file never interleave. Failures are logged and reported as
 * false, null or an empty list.
 */
public abstract class BaseDaoManager<T> {

    protected final SQLiteOpenHelper openHelper;
    protected final DatabaseHelper dbHelper;
    /**
     * This lock is shared with every manager built on the same DatabaseHelper; a manager made
     * without a helper gets its own lock, which guards only its own calls.
     */
    protected final ReentrantLock lock;

    public BaseDaoManager(SQLiteOpenHelper openHelper, DatabaseHelper dbHelper) {
        this.openHelper = openHelper;
        this.dbHelper = dbHelper;
        this.lock = dbHelper != null ? dbHelper.getLock() : new ReentrantLock();
    }

    /** 打开数据库 */
    public abstract SQLiteDatabase getDatabase();

    /** 表名 */
    public abstract String getTableName();

    /** 对象转成一行数据 */
    public abstract ContentValues toContentValues(T t);

    /** 一行数据转成对象 */
    public abstract T fromCursor(Cursor cursor);

    /** 数据库释放时调用，一般清除单例 */
    public abstract void release();

    /**
     * 插入一条记录
     */
    public boolean insert(T t) {
        if (t == null) return false;
        // Taking the lock before the try means the finally block only unlocks a lock this call
        // actually holds.
        lock.lock();
        try {
            // SQLiteDatabase.insert returns the new row id, or -1 on error, so -1 is the value
            // turned into false here.
            return getDatabase().insert(getTableName(), null, toContentValues(t)) != -1;
        } catch (Exception e) {
            PelvaraLog.logException(e);
            return false;
        } finally {
            lock.unlock();
        }
    }

    /**
     * 插入多条记录（同一事务）
     */
    public boolean insertAll(List<T> list) {
        return writeAll(list, false);
    }

    /**
     * 保存一条记录，主键或唯一索引相同的旧记录被替换
     */
    public boolean save(T t) {
        if (t == null) return false;
        lock.lock();
        try {
            return getDatabase().replace(getTableName(), null, toContentValues(t)) != -1;
        } catch (Exception e) {
            PelvaraLog.logException(e);
            return false;
        } finally {
            lock.unlock();
        }
    }

    /**
     * 保存多条记录（同一事务），旧记录被替换
     */
    public boolean saveAll(List<T> list) {
        return writeAll(list, true);
    }

    /**
     * Shared by insertAll (replace false) and saveAll (replace true); a null list returns false,
     * while an empty list commits an empty transaction and returns true.
     */
    private boolean writeAll(List<T> list, boolean replace) {
        if (list == null) return false;
        lock.lock();
        SQLiteDatabase database = null;
        try {
            database = getDatabase();
            database.beginTransaction();
            for (T t : list) {
                // Null elements are skipped rather than failing the batch, so a list [a, null, b]
                // writes two rows.
                if (t == null) continue;
                if (replace) {
                    // Returning here skips setTransactionSuccessful, so endTransaction in the
                    // finally block rolls back every row already written in this batch.
                    if (database.replace(getTableName(), null, toContentValues(t)) == -1) return false;
                } else {
                    if (database.insert(getTableName(), null, toContentValues(t)) == -1) return false;
                }
            }
            database.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            PelvaraLog.logException(e);
            return false;
        } finally {
            // If getDatabase threw, no transaction was begun, so endTransaction must be skipped; a
            // failure of endTransaction is only logged, so the lock is still released.
            if (database != null) {
                try {
                    database.endTransaction();
                } catch (Exception e) {
                    PelvaraLog.logException(e);
                }
            }
            lock.unlock();
        }
    }

    /**
     * 更新符合条件的记录
     */
    public boolean update(T t, String whereClause, String[] whereArgs) {
        if (t == null) return false;
        // A null object returns false before any lock is taken; otherwise every column from
        // toContentValues is written, not only the changed ones.
        return update(toContentValues(t), whereClause, whereArgs);
    }

    /**
     * 更新符合条件的记录的部分列; true when at least one row changed
     */
    public boolean update(ContentValues values, String whereClause, String[] whereArgs) {
        lock.lock();
        try {
            // Zero matching rows also yields false, so false alone does not mean an error
            // occurred.
            return getDatabase().update(getTableName(), values, whereClause, whereArgs) > 0;
        } catch (Exception e) {
            PelvaraLog.logException(e);
            return false;
        } finally {
            lock.unlock();
        }
    }

    /**
     * 删除符合条件的记录; true when at least one row was deleted
     */
    public boolean delete(String whereClause, String[] whereArgs) {
        lock.lock();
        try {
            return getDatabase().delete(getTableName(), whereClause, whereArgs) > 0;
        } catch (Exception e) {
            PelvaraLog.logException(e);
            return false;
        } finally {
            lock.unlock();
        }
    }

    /**
     * 删除表中所有记录
     */
    public boolean deleteAll() {
        lock.lock();
        try {
            // The count of deleted rows is ignored, so an already empty table still returns true.
            getDatabase().delete(getTableName(), null, null);
            return true;
        } catch (Exception e) {
            PelvaraLog.logException(e);
            return false;
        } finally {
            lock.unlock();
        }
    }

    /**
     * 查询所有记录
     */
    public List<T> queryAll() {
        return query(null, null);
    }

    /**
     * 按条件查询
     */
    public List<T> query(String selection, String[] selectionArgs) {
        return query(null, selection, selectionArgs, null, null, null, null);
    }

    /**
     * 按条件查询第一条记录，没有时返回 null
     */
    public T queryFirst(String selection, String[] selectionArgs) {
        // Limit "1" means at most one row is parsed; a failed query also returns an empty list, so
        // null covers both no match and an error.
        List<T> list = query(null, selection, selectionArgs, null, null, null, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 是否有符合条件的记录
     */
    public boolean exists(String selection, String[] selectionArgs) {
        lock.lock();
        Cursor cursor = null;
        try {
            cursor = getDatabase().query(getTableName(), null, selection, selectionArgs, null, null, null, "1");
            // moveToFirst is true only when the limited query returned a row.
            return cursor != null && cursor.moveToFirst();
        } catch (Exception e) {
            PelvaraLog.logException(e);
            return false;
        } finally {
            closeCursor(cursor);
            lock.unlock();
        }
    }

    /**
     * 查询，参数同 SQLiteDatabase.query；limit 如 "1" 或 "20,10"
     */
    public List<T> query(String[] columns, String selection, String[] selectionArgs, String groupBy,
                         String having, String orderBy, String limit) {
        List<T> list = new ArrayList<>();
        lock.lock();
        Cursor cursor = null;
        try {
            cursor = getDatabase().query(getTableName(), columns, selection, selectionArgs, groupBy, having,
                    orderBy, limit);
            // If fromCursor or the cursor throws partway through, the rows already added stay in
            // the list, so a caller can get a partial result after a logged error.
            while (cursor != null && cursor.moveToNext()) {
                list.add(fromCursor(cursor));
            }
        } catch (Exception e) {
            PelvaraLog.logException(e);
        } finally {
            closeCursor(cursor);
            lock.unlock();
        }
        return list;
    }

    /**
     * Skips null and already closed cursors, so the finally blocks can call it without checking
     * first.
     */
    protected static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
