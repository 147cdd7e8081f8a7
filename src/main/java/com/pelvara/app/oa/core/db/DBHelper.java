/*
 * Opens a per-account encrypted database through WCDB's SQLiteOpenHelper and defines the schema of
 * the workdetails and notification_object_type tables. getInstance builds the singleton lazily and
 * registers two DAO singletons. releaseAll later calls unInit on those DAOs, closes the helper and
 * releases the helpers of other modules. onCreate either creates the two tables or copies an older
 * unencrypted database file into the new one. onUpgrade drops changed or retired tables and then
 * calls onCreate to rebuild them.
 */
package com.pelvara.app.oa.core.db;

import android.content.Context;

import com.pelvara.app.oa.calendar.db.ScheduleHelper;
import com.pelvara.app.oa.chat.db.ChatHelper;
import com.pelvara.app.oa.crm.db.CRMDataHelper;
import com.pelvara.app.oa.file.db.FileDatabaseHelper;
import com.pelvara.app.oa.notification.model.manager.NotificationObjectTypeManager;
import com.pelvara.app.oa.outdoor.db.OutdoorHelper;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.db.BaseDaoSecretManager;
import com.pelvara.lib.sdk.db.ColumnEntity;
import com.pelvara.lib.sdk.db.DBUtils;
import com.pelvara.lib.sdk.db.DatabaseHelper;
import com.pelvara.lib.sdk.db.TableEntity;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.cache.CacheHelper;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.FileUtils;
import com.tencent.wcdb.DatabaseUtils;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;
import com.tencent.wcdb.repair.RepairKit;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class DBHelper extends SQLiteOpenHelper implements DatabaseHelper {

    /**
     * When a stored database has a lower version, the open helper calls onUpgrade with it; each
     * "oldVersion < N" block there applies to databases older than N.
     */
    private static final int DATABASE_VERSION = 46;
    private static final String SECRET_KEY = "YOUR_DB_SECRET_KEY";

    private volatile static DBHelper instance;
    private TableEntity workdetailsTable;
    private TableEntity notificationObjectTypeTable;
    private ReentrantLock lock = new ReentrantLock();
    /**
     * DAO singletons registered in getInstance; releaseAll calls unInit on each so their cached
     * instances are dropped along with the helper.
     */
    private List<BaseDaoSecretManager> managers = new ArrayList<>();

    private DBHelper(Context context) {
        // The file name joins the organization id and the user id, so each account opens its own
        // file; Account must be filled in before the first getInstance.
        super(context, Account.getInstance().getOrganizationId() + "_" + Account.getInstance().getUserId() + "_weibangong_new.db", SECRET_KEY.getBytes(), null, null, DATABASE_VERSION,
                null);
        // These column definitions are what DBUtils.isTableChanged compares against in onUpgrade,
        // so editing them makes the next upgrade drop and recreate that table.
        workdetailsTable = new TableEntity("workdetails");
        workdetailsTable.addColumn(new ColumnEntity("detail_id", "TEXT", true, false))
                .addColumn(new ColumnEntity("detail_type", "TEXT"))
                .addColumn(new ColumnEntity("detail", "TEXT"))
                .addColumn(new ColumnEntity("comments", "TEXT"));
        notificationObjectTypeTable = new TableEntity("notification_object_type");
        notificationObjectTypeTable.addColumn(new ColumnEntity("value", "TEXT", true, true))
                .addColumn(new ColumnEntity("name", "TEXT", false, true))
                .addColumn(new ColumnEntity("description", "TEXT"));
    }

    public static DBHelper getInstance() {
        if (instance == null) {
            synchronized (DBHelper.class) {
                if (instance == null) {
                    // If construction throws, the error is logged and instance stays null. This
                    // call then returns null, and the next call tries again. When storage is low,
                    // a toast is also shown and the user is logged out.
                    try {
                        instance = new DBHelper(App.application);
                        // Registration order is the order in which releaseAll calls unInit.
                        instance.managers.add(NotificationObjectTypeManager.getInstance());
                        instance.managers.add(ActivitiesDetailManager.getInstance());
                    } catch (Throwable e) {
                        PelvaraLog.error(DBHelper.class, e.getMessage());
                        if (!FileUtils.hasEnoughStorage()) {
                            App.showToast("\u5b58\u50a8\u7a7a\u95f4\u4e0d\u8db3\uff0c\u8bf7\u6e05\u7406\u60a8\u7684\u624b\u673a~");
                            Account.doLogout(App.getCurrentActivity());
                        }
                    }
                }
            }
        }
        return instance;
    }

    /**
     * A static synchronized method locks DBHelper.class, the same monitor as the block in
     * getInstance, so release and creation can't interleave.
     */
    public static synchronized void releaseAll() {
        if (instance != null) {
            for (BaseDaoSecretManager manager : instance.managers) {
                manager.unInit();
            }
            instance.close();
            // Clearing the field makes the next getInstance build a new helper, with a file name
            // taken from the account current at that time.
            instance = null;
        }

        CacheHelper.release();
        ScheduleHelper.clearInstance();
        OutdoorHelper.clearInstance();
        FileDatabaseHelper.release();
        CRMDataHelper.releaseInstance();
        ChatHelper.release();
    }

    @Override
    public ReentrantLock getLock() {
        return lock;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        final File oldDBFile = App.application.getDatabasePath("weibangong.db");
        if (oldDBFile.exists()) {
            // migrate the old unencrypted database into the new one
            String oldDBPath = oldDBFile.getPath();
            // SQLite refuses ATTACH inside a transaction, so the transaction open around onCreate
            // is ended first and a new one is begun only for the export.
            database.endTransaction();
            // The path is quoted with sqlEscapeString, and the empty KEY attaches the old file as
            // unencrypted.
            database.execSQL(String.format("ATTACH DATABASE %s AS old KEY '';", DatabaseUtils.sqlEscapeString(oldDBPath)));
            database.beginTransaction();
            // sqlcipher_export copies the schema and data of the attached "old" database into the
            // encrypted main database.
            DatabaseUtils.stringForQuery(database, "SELECT sqlcipher_export('main', 'old');", null);
            database.setTransactionSuccessful();
            database.endTransaction();
            // The old version number must be read before DETACH, while the old schema can still be
            // queried.
            final int oldDBVersion = (int) DatabaseUtils.longForQuery(database, "PRAGMA old.user_version;", null);
            database.execSQL("DETACH DATABASE old;");

            oldDBFile.delete();
            // A transaction is reopened so that onCreate returns in the same transaction state it
            // was entered with, and the version handlers run inside it.
            database.beginTransaction();
            // Example: an old file at version 40 runs onUpgrade(database, 40, 46). That drops the
            // retired tables and calls onCreate again, which now takes the create branch because
            // the old file was just deleted.
            if (oldDBVersion > DATABASE_VERSION) {
                onDowngrade(database, oldDBVersion, DATABASE_VERSION);
            } else if (oldDBVersion < DATABASE_VERSION) {
                onUpgrade(database, oldDBVersion, DATABASE_VERSION);
            }
        } else {
            // New database with no old file: only the two tables defined in the constructor are
            // created.
            database.execSQL(workdetailsTable.getCreateSql());
            database.execSQL(notificationObjectTypeTable.getCreateSql());
        }

        // Saves the schema master info next to the database as "<path>-mbak" for WCDB's RepairKit.
        // This runs on every onCreate, including the one at the end of onUpgrade.
        RepairKit.MasterInfo.save(database, database.getPath() + "-mbak", null);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // A table whose live schema differs from its entity is dropped with all its rows; the
        // onCreate call at the end recreates it.
        if (DBUtils.isTableChanged(database, workdetailsTable)) {
            database.execSQL("DROP TABLE IF EXISTS workdetails");
        }
        if (DBUtils.isTableChanged(database, notificationObjectTypeTable)) {
            database.execSQL("DROP TABLE IF EXISTS notification_object_type");
        }

        // IF EXISTS makes these drops harmless on databases that never had the tables.
        if (oldVersion < 41) {
            database.execSQL("DROP TABLE IF EXISTS approval");
            database.execSQL("DROP TABLE IF EXISTS share");
            database.execSQL("DROP TABLE IF EXISTS unreadcomment");
            database.execSQL("DROP TABLE IF EXISTS announcement");
            database.execSQL("DROP TABLE IF EXISTS report");
            database.execSQL("DROP TABLE IF EXISTS outside");
            database.execSQL("DROP TABLE IF EXISTS task");
        }

        // Every database last opened below version 46 loses these tables; each index is dropped
        // before its table.
        if (oldVersion < 46) {
            database.execSQL("DROP TABLE IF EXISTS contactfeed");
            // 网络缓存
            database.execSQL("DROP INDEX IF EXISTS cache_unique_index");
            database.execSQL("DROP TABLE IF EXISTS net_cache");
            // 日程
            database.execSQL("DROP TABLE IF EXISTS schedule");
            database.execSQL("DROP TABLE IF EXISTS schedule_alert");
            // 外勤
            database.execSQL("DROP TABLE IF EXISTS od_out_in");
            database.execSQL("DROP TABLE IF EXISTS outdoor_plan");
            database.execSQL("DROP TABLE IF EXISTS outdoor_plan_alert");
            // 文件
            database.execSQL("DROP TABLE IF EXISTS uploadfiles");
            database.execSQL("DROP TABLE IF EXISTS customer_dicts");
            database.execSQL("DROP TABLE IF EXISTS opportunity_dicts");
            // 即时通讯
            database.execSQL("DROP INDEX IF EXISTS chat_targetId_idx");
            database.execSQL("DROP TABLE IF EXISTS chat_list");
            database.execSQL("DROP INDEX IF EXISTS chat_message_idx");
            database.execSQL("DROP TABLE IF EXISTS chat_message");
        }

        // Rebuilds after the drops: if the old unencrypted file still exists this migrates it,
        // otherwise it creates the two tables.
        onCreate(database);
    }

    public void ensureOpen() {
        // Opening the writable database forces onCreate or onUpgrade to run now instead of at the
        // first query.
        getWritableDatabase();
    }
}
