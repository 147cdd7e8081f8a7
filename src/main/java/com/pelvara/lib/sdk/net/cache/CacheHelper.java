/*
 * Opens the local cache database, which has one table of keyed response entries, each with an
 * expiry time, a headers blob and a data blob. getInstance hands out one shared instance, and
 * creating it also registers the cache DAO so that release can drop both together.
 */
package com.pelvara.lib.sdk.net.cache;

import android.content.Context;

import com.pelvara.lib.sdk.db.BaseDaoManager;
import com.pelvara.lib.sdk.db.ColumnEntity;
import com.pelvara.lib.sdk.db.DatabaseHelper;
import com.pelvara.lib.sdk.db.TableEntity;
import com.pelvara.lib.sdk.utils.App;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 网络数据临时缓存的db
 */

public class CacheHelper extends SQLiteOpenHelper implements DatabaseHelper {

    private static final String TABLE_NAME = "net_cache";
    private static final String DB_NAME = "cache.db";
    private static final int DB_VERSION = 1;

    /**
     * Handed out by getLock; each helper instance has its own lock, so a new lock exists after
     * release.
     */
    private ReentrantLock lock = new ReentrantLock();
    private List<BaseDaoManager> daoManagers;
    private static volatile CacheHelper instance;
    private TableEntity table;

    private CacheHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        daoManagers = new ArrayList<>();
        // This column list is the schema onCreate builds; changing it without raising DB_VERSION
        // leaves existing databases on the old table.
        table = new TableEntity(TABLE_NAME);
        //创建数据表
        table.addColumn(new ColumnEntity("_id", "integer", true, true, true))
                .addColumn(new ColumnEntity("key", "VARCHAR"))  // 缓存key
                .addColumn(new ColumnEntity("localExpire", "INTEGER"))  // 缓存过期时间
                .addColumn(new ColumnEntity("head", "BLOB"))    // headers
                .addColumn(new ColumnEntity("data", "BLOB"));   // 缓存数据
    }

    /**
     * 获取指定数据库操作对象
     */
    public static CacheHelper getInstance() {
        if (instance == null) {
            synchronized (CacheHelper.class) {
                if (instance == null) {
                    // The instance is assigned before the DAO is added because CacheManager's
                    // constructor calls getInstance again on this thread, and that nested call
                    // must find it non-null rather than recurse.
                    instance = new CacheHelper(App.application);
                    instance.daoManagers.add(CacheManager.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * 释放所有DAO管理者，并清除单例
     */
    public static synchronized void release() {
        if (instance != null) {
            for (BaseDaoManager daoManager : instance.daoManagers) {
                daoManager.release();
            }
            // Clearing the field makes the next getInstance build a new helper and register a new
            // CacheManager.
            instance = null;
        }
    }

    @Override
    public ReentrantLock getLock() {
        return lock;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(table.getCreateSql());
        // The unique index allows at most one row per key, which lets findByKey take the first
        // match as the entry.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS cache_unique_index ON net_cache(key);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //drop 唯一键
        db.execSQL("DROP INDEX IF EXISTS cache_unique_index");
        // Any version change throws away every cached row and rebuilds an empty table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
}
