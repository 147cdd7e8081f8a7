package com.pelvara.lib.sdk.db;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.concurrent.locks.ReentrantLock;

/**
 * A database of the app: implemented by each SQLiteOpenHelper subclass (DBHelper, ChatHelper, CacheHelper,
 * ...), which supplies the open methods. Its lock is shared by every DAO manager bound to the database, so
 * reads and writes on one file never interleave.
 */
public interface DatabaseHelper {

    ReentrantLock getLock();

    SQLiteDatabase getWritableDatabase();

    SQLiteDatabase getReadableDatabase();
}
