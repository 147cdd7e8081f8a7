/*
 * Base for the file-table managers, binding each to the shared FileDatabaseHelper; getDatabase
 * always opens the writable database, reads included.
 */
package com.pelvara.app.oa.file.db;

import com.pelvara.lib.sdk.db.BaseDaoManager;
import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * 基础DBManager，处理文件相关的DB操作
 * <p>
 */
public abstract class FileBaseManager<T> extends BaseDaoManager<T> {

    public FileBaseManager() {
        super(FileDatabaseHelper.getInstance(), FileDatabaseHelper.getInstance());
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return openHelper.getWritableDatabase();
    }

}
