/*
 * Opens a per-account SQLite database through WCDB with three tables: customer dictionaries,
 * opportunity dictionaries and name-to-version pairs. The singleton also owns the ReentrantLock
 * returned by getLock and the list of table managers, so releaseInstance can release each manager
 * before dropping the helper. A later getInstance then opens the database for whichever account is
 * current. On a schema upgrade all three tables are dropped and created again.
 */
package com.pelvara.app.oa.crm.db;

import android.content.Context;

import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.db.BaseDaoManager;
import com.pelvara.lib.sdk.db.ColumnEntity;
import com.pelvara.lib.sdk.db.DBUtils;
import com.pelvara.lib.sdk.db.DatabaseHelper;
import com.pelvara.lib.sdk.db.TableEntity;
import com.pelvara.lib.sdk.utils.App;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class CRMDataHelper extends SQLiteOpenHelper implements DatabaseHelper {

    private static volatile CRMDataHelper instance;

    private ReentrantLock lock = new ReentrantLock();
    private List<BaseDaoManager> daoManagers = new ArrayList<>();
    private TableEntity customerTable = new TableEntity("customer_dicts");
    private TableEntity opportunityTable = new TableEntity("opportunity_dicts");
    private TableEntity versionTable = new TableEntity("versions");

    private CRMDataHelper(Context context) {
        // The file name joins the organization and user ids, e.g. organization 12 and user 34 give
        // "12_34crm.db", so each account keeps its own data.
        super(context, Account.getInstance().getOrganizationId() + "_" + Account.getInstance().getUserId() + "crm.db", null, 1);
        customerTable.addColumn(new ColumnEntity("id", "INTEGER", true, false)).addColumn(new ColumnEntity("array", "TEXT"));
        opportunityTable.addColumn(new ColumnEntity("id", "INTEGER", true, false)).addColumn(new ColumnEntity("array", "TEXT"));
        versionTable.addColumn(new ColumnEntity("name", "TEXT", true, false)).addColumn(new ColumnEntity("version", "TEXT"));
    }

    public static CRMDataHelper getInstance() {
        if (instance == null) {
            synchronized (CRMDataHelper.class) {
                if (instance == null) {
                    // instance is assigned before the managers are added, so their constructors,
                    // which call getInstance through CRMDaoManager, get this same helper instead
                    // of building another one.
                    instance = new CRMDataHelper(App.application);
                    instance.daoManagers.add(CustomerDictsManager.getInstance());
                    instance.daoManagers.add(OpportunityDictsManager.getInstance());
                    instance.daoManagers.add(SyncVersionManager.getInstance());
                }
            }
        }
        return instance;
    }

    public static synchronized void releaseInstance() {
        if (instance != null) {
            for (BaseDaoManager daoManager : instance.daoManagers) {
                daoManager.release();
            }
            instance = null;
        }
    }

    @Override
    public ReentrantLock getLock() {
        return lock;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(customerTable.getCreateSql());
        sqLiteDatabase.execSQL(opportunityTable.getCreateSql());
        sqLiteDatabase.execSQL(versionTable.getCreateSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVer, int newVer) {
        // Every upgrade discards all cached rows, including stored versions, which then read back
        // as "0" through SyncVersionManager.getVersion.
        if (DBUtils.tableExists(sqLiteDatabase, customerTable)) {
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS customer_dicts");
        }

        if (DBUtils.tableExists(sqLiteDatabase, opportunityTable)) {
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS opportunity_dicts");
        }

        if (DBUtils.tableExists(sqLiteDatabase, versionTable)) {
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS versions");
        }

        onCreate(sqLiteDatabase);
    }
}
