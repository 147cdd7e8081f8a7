/*
 * Binds each DAO that extends it to the shared DBHelper singleton, which is passed to the base
 * class twice, and opens reader and writer databases through the base's openHelper.
 */
package com.pelvara.app.oa.core.db;

import com.pelvara.lib.sdk.db.BaseDaoSecretManager;
import com.tencent.wcdb.database.SQLiteDatabase;

public abstract class AppDaoManager<T> extends BaseDaoSecretManager<T> {

    public AppDaoManager() {
        super(DBHelper.getInstance(), DBHelper.getInstance());
    }

    @Override
    public SQLiteDatabase openReader() {
        return openHelper.getReadableDatabase();
    }

    @Override
    public SQLiteDatabase openWriter() {
        return openHelper.getWritableDatabase();
    }
}
