/*
 * Base for the outdoor DAO managers: each one is wired to the single OutdoorHelper and works on
 * its writable database.
 */
package com.pelvara.app.oa.outdoor.db;

import com.pelvara.lib.sdk.db.BaseDaoManager;
import com.tencent.wcdb.database.SQLiteDatabase;

public abstract class OutdoorBaseManager<T> extends BaseDaoManager<T> {
    public OutdoorBaseManager() {
        // Fetching the helper here is why OutdoorHelper must store its instance before it creates
        // the managers.
        super(OutdoorHelper.getInstance(), OutdoorHelper.getInstance());
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return openHelper.getWritableDatabase();
    }
}
