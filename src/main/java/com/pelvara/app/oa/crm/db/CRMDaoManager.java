/*
 * Base for the CRM table managers: each is bound to the shared CRMDataHelper and uses its writable
 * database for every access.
 */
package com.pelvara.app.oa.crm.db;

import com.pelvara.lib.sdk.db.BaseDaoManager;
import com.tencent.wcdb.database.SQLiteDatabase;

public abstract class CRMDaoManager<T> extends BaseDaoManager<T> {

    public CRMDaoManager() {
        super(CRMDataHelper.getInstance(), CRMDataHelper.getInstance());
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return dbHelper.getWritableDatabase();
    }
}
