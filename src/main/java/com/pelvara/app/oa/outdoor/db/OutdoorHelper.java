/*
 * Opens one SQLite database per organization and user, holding three tables: od_out_in,
 * outdoor_plan and outdoor_plan_alert. Their schemas are declared as TableEntity objects that are
 * used both to create the tables and, on upgrade, to detect changes. The helper is a singleton
 * that also tracks the three DAO managers. clearInstance releases those managers and closes the
 * database, so after an account change the next getInstance opens the file for the new account.
 * The managers share the lock that getLock returns.
 */
package com.pelvara.app.oa.outdoor.db;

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

/**
 * 外勤DB助手类
 */
public class OutdoorHelper extends SQLiteOpenHelper implements DatabaseHelper{
    /**
     * 数据库名
     */
    private static final String OUTDOOR_DATABASE_NAME = "_outdoor.db";
    /**
     * Handed to the DAO layer through getLock, so all three managers use this one lock.
     */
    private ReentrantLock lock = new ReentrantLock();
    private static volatile OutdoorHelper instance;
    private TableEntity outdoorTable = new TableEntity("od_out_in");
    private TableEntity planTable = new TableEntity("outdoor_plan");
    private TableEntity planAlertTable = new TableEntity("outdoor_plan_alert");
    /**
     * Filled in getInstance and used by clearInstance to release each manager's own singleton.
     */
    private List<BaseDaoManager> daoManagers = new ArrayList<>();

    private OutdoorHelper(Context context) {
        // The file name is organizationId + "_" + userId + "_outdoor.db", so each account pair
        // gets its own database. The version is fixed at 1.
        super(context, Account.getInstance().getOrganizationId() + "_" + Account.getInstance().getUserId()
                + OUTDOOR_DATABASE_NAME, null, 1);
        registerTables();
    }

    public static OutdoorHelper getInstance(){
        if (instance == null) {
            synchronized (OutdoorHelper.class) {
                if (instance == null) {
                    // instance must be assigned before the managers are created. Each manager's
                    // constructor calls getInstance again, and that call has to see the non-null
                    // helper instead of building another one.
                    instance = new OutdoorHelper(App.application);
                    instance.daoManagers.add(ODOutdoorManager.getInstance());
                    instance.daoManagers.add(ODPlanManager.getInstance());
                    instance.daoManagers.add(ODPlanAlertManager.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * Releases each manager, closes the database and clears the singleton, in that order. Nothing
     * happens if no helper exists.
     */
    public static synchronized void clearInstance() {
        if (instance != null) {
            for (BaseDaoManager manager : instance.daoManagers) {
                manager.release();
            }
            instance.close();
            instance = null;
        }
    }

    /**
     * Adds the columns to each TableEntity; these definitions produce both the create statements
     * and the schema comparison in onUpgrade.
     */
    private void registerTables() {
        outdoorTable
                .addColumn( new ColumnEntity("userId", "integer", true, true, false))
                .addColumn(new ColumnEntity("startAt", "TEXT"))
                .addColumn(new ColumnEntity("endAt", "TEXT"))
                .addColumn(new ColumnEntity("outdoorTag", "integer", false,true))
                .addColumn(new ColumnEntity("object", "TEXT"));

        planTable
                .addColumn(new ColumnEntity("id", "TEXT", true, true))
                .addColumn(new ColumnEntity("alert", "INTEGER"))
                .addColumn(new ColumnEntity("noticedAt", "LONG"))
                .addColumn(new ColumnEntity("noticed", "INTEGER"))
                .addColumn(new ColumnEntity("createdAt", "LONG"))
                .addColumn(new ColumnEntity("startAt", "LONG"))
                .addColumn(new ColumnEntity("endAt", "LONG"))
                .addColumn(new ColumnEntity("repeatType", "INTEGER"))
                .addColumn(new ColumnEntity("repeatFrequency", "INTEGER"))
                .addColumn(new ColumnEntity("repeatExclude", "TEXT"))
                .addColumn(new ColumnEntity("repeatEndType", "INTEGER"))
                .addColumn(new ColumnEntity("repeatEndTime", "LONG"))
                .addColumn(new ColumnEntity("repeatMaxNums", "INTEGER"))
                .addColumn(new ColumnEntity("currentN", "INTEGER"))
                .addColumn(new ColumnEntity("object", "TEXT"));

        planAlertTable
                .addColumn(new ColumnEntity("id", "integer", true, true, true))
                .addColumn(new ColumnEntity("plan_id", "TEXT"))
                .addColumn(new ColumnEntity("zeroMills", "LONG"));
    }

    @Override
    public ReentrantLock getLock() {
        return lock;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Creates the tables in a fixed order from the definitions built in registerTables.
        // onUpgrade calls this again to recreate the tables it dropped.
        sqLiteDatabase.execSQL(outdoorTable.getCreateSql());
        sqLiteDatabase.execSQL(planTable.getCreateSql());
        sqLiteDatabase.execSQL(planAlertTable.getCreateSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // The drop and recreate happen only when DBUtils reports that a table's stored schema
        // differs from its definition. The dropped table loses all of its rows.
        if (DBUtils.isTableChanged(sqLiteDatabase, outdoorTable)) {
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS od_out_in");
        }

        if (DBUtils.isTableChanged(sqLiteDatabase, planTable)) {
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS outdoor_plan");
        }

        if (DBUtils.isTableChanged(sqLiteDatabase, planAlertTable)) {
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS outdoor_plan_alert");
        }

        onCreate(sqLiteDatabase);
    }
}
