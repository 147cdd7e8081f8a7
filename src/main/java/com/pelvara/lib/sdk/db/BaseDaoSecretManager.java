/*
 * Gives one table in an encrypted database the same object-to-row conversions, with reads opened
 * through openReader and writes through openWriter. Each public method without a database
 * parameter takes the shared lock, opens the database and hands off to the matching form that
 * takes a SQLiteDatabase. Those forms take no lock and catch nothing, so they suit the database
 * passed to an Action inside startTransaction, which already holds the lock. The locked forms log
 * exceptions and return false or an empty list.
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
 * <p>描述：加密数据库中一张表的数据访问基类</p>
 * Like {@link BaseDaoManager}, for the encrypted per-account databases (DBHelper, ChatHelper): reads go
 * through {@link #openReader()}, writes through {@link #openWriter()}. Every operation holds the lock of
 * the database's {@link DatabaseHelper}. The forms taking a SQLiteDatabase work on the database handed to
 * an {@link Action} inside {@link #startTransaction(Action)}.
 */
public abstract class BaseDaoSecretManager<T> {

    protected final SQLiteOpenHelper openHelper;
    protected final DatabaseHelper dbHelper;
    protected final ReentrantLock lock;

    public BaseDaoSecretManager(SQLiteOpenHelper openHelper, DatabaseHelper dbHelper) {
        this.openHelper = openHelper;
        this.dbHelper = dbHelper;
        // Without a DatabaseHelper, the lock belongs to this manager alone and does not keep out
        // other managers of the same file.
        this.lock = dbHelper != null ? dbHelper.getLock() : new ReentrantLock();
    }

    public abstract SQLiteDatabase openReader();

    public abstract SQLiteDatabase openWriter();

    public abstract String getTableName();

    public abstract ContentValues getContentValues(T t);

    public abstract T parseCursorToBean(Cursor cursor);

    /** 数据库释放时调用，一般清除单例 */
    public abstract void unInit();

    /**
     * Work run inside one transaction by {@link #startTransaction(Action)}.
     */
    public interface Action {
        void run(SQLiteDatabase db);
    }

    /**
     * Runs the action in one transaction on the writable database: committed when it returns, rolled back
     * when it throws (the exception is logged).
     */
    public void startTransaction(Action action) {
        // The lock is held for the whole action, so other locked calls wait until the transaction
        // ends; because the lock is reentrant, the same thread may still call locked methods from
        // inside the action.
        lock.lock();
        SQLiteDatabase database = null;
        try {
            database = openWriter();
            database.beginTransaction();
            // Any exception from the action skips setTransactionSuccessful, so endTransaction
            // rolls back everything the action wrote; the exception is logged and not rethrown, so
            // the caller cannot tell a commit from a rollback.
            action.run(database);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            PelvaraLog.logException(e);
        } finally {
            // Skipped when openWriter threw, since no transaction was started then.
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

    public boolean insert(T t) {
        lock.lock();
        try {
            return insert(openWriter(), t);
        } catch (Exception e) {
            PelvaraLog.logException(e);
            return false;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Takes no lock and lets exceptions from db reach the caller; inside startTransaction, such an
     * exception rolls back the whole action.
     */
    public boolean insert(SQLiteDatabase db, T t) {
        if (t == null) return false;
        return db.insert(getTableName(), null, getContentValues(t)) != -1;
    }

    /**
     * 插入或替换（主键相同时替换旧记录）
     */
    public boolean replace(T t) {
        lock.lock();
        try {
            return replace(openWriter(), t);
        } catch (Exception e) {
            PelvaraLog.logException(e);
            return false;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Uses SQLiteDatabase.replace, so a row that clashes on a key is deleted and the new row
     * inserted; -1 signals failure.
     */
    public boolean replace(SQLiteDatabase db, T t) {
        if (t == null) return false;
        return db.replace(getTableName(), null, getContentValues(t)) != -1;
    }

    public boolean delete(String whereClause, String[] whereArgs) {
        lock.lock();
        try {
            return delete(openWriter(), whereClause, whereArgs);
        } catch (Exception e) {
            PelvaraLog.logException(e);
            return false;
        } finally {
            lock.unlock();
        }
    }

    /**
     * True only when at least one row was deleted; a null whereClause deletes every row.
     */
    public boolean delete(SQLiteDatabase db, String whereClause, String[] whereArgs) {
        return db.delete(getTableName(), whereClause, whereArgs) > 0;
    }

    public boolean update(T t, String whereClause, String[] whereArgs) {
        if (t == null) return false;
        // A null object returns false before locking; otherwise the locked ContentValues form
        // writes every column the object maps to.
        return update(getContentValues(t), whereClause, whereArgs);
    }

    public boolean update(SQLiteDatabase db, T t, String whereClause, String[] whereArgs) {
        if (t == null) return false;
        return db.update(getTableName(), getContentValues(t), whereClause, whereArgs) > 0;
    }

    /**
     * 更新部分列; true when at least one row changed
     */
    public boolean update(ContentValues values, String whereClause, String[] whereArgs) {
        lock.lock();
        try {
            return openWriter().update(getTableName(), values, whereClause, whereArgs) > 0;
        } catch (Exception e) {
            PelvaraLog.logException(e);
            return false;
        } finally {
            lock.unlock();
        }
    }

    /**
     * 按条件查询第一条记录，没有时返回 null
     */
    public T queryOne(String selection, String[] selectionArgs) {
        // Limit "1" parses at most one row; because the locked query returns an empty list on
        // failure, null stands for both no match and an error.
        List<T> list = query(null, selection, selectionArgs, null, null, null, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Unlike the locked queryOne, this form lets an exception from the query reach the caller.
     */
    public T queryOne(SQLiteDatabase db, String selection, String[] selectionArgs) {
        List<T> list = query(db, null, selection, selectionArgs, null, null, null, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 查询，参数同 SQLiteDatabase.query；limit 如 "1" 或 "20,10"
     */
    public List<T> query(String[] columns, String selection, String[] selectionArgs, String groupBy,
                         String having, String orderBy, String limit) {
        lock.lock();
        try {
            // Any exception from the unlocked form is logged here and replaced by a new empty
            // list, which drops any rows already parsed.
            return query(openReader(), columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        } catch (Exception e) {
            PelvaraLog.logException(e);
            return new ArrayList<>();
        } finally {
            lock.unlock();
        }
    }

    public List<T> query(SQLiteDatabase db, String[] columns, String selection, String[] selectionArgs,
                         String groupBy, String having, String orderBy, String limit) {
        List<T> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.query(getTableName(), columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            // A throwing parseCursorToBean ends the loop and propagates to the caller, and the
            // finally block below still closes the cursor.
            while (cursor != null && cursor.moveToNext()) {
                list.add(parseCursorToBean(cursor));
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }
}
