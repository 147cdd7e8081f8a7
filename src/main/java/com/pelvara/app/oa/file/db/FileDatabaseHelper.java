/*
 * Opens one database per organization and user and defines the upload, download and local-file
 * tables in it. getInstance builds the helper and registers the three table managers, which reach
 * the database through it, and release tears both down in that order. onCreate runs the three
 * create statements; onUpgrade applies the steps for older versions and then calls onCreate.
 */
package com.pelvara.app.oa.file.db;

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

public class FileDatabaseHelper extends SQLiteOpenHelper implements DatabaseHelper {

    private static volatile FileDatabaseHelper instance;

    /**
     * Double-checked lock on the class; the volatile field keeps other threads from seeing a
     * half-built helper.
     */
    public static FileDatabaseHelper getInstance() {
        if (instance == null) {
            synchronized (FileDatabaseHelper.class) {
                if (instance == null) {
                    // instance is set before the managers are added because each manager's
                    // constructor calls getInstance again; on this thread the class lock is
                    // reentrant and the field is already set, so that call returns this helper
                    // instead of building another.
                    instance = new FileDatabaseHelper(App.application);
                    //注册各个Table的DAO
                    instance.managers.add(UploadFileManager.getInstance());
                    instance.managers.add(DownloadManager.getInstance());
                    instance.managers.add(LocalFileManager.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * Static synchronized takes the same class lock as getInstance, so release and creation cannot
     * interleave. Managers drop their singletons first, then the database is closed and the field
     * cleared, so the next getInstance opens a file named for whatever account is current then.
     */
    public synchronized static void release() {
        if (instance != null) {
            for (BaseDaoManager manager : instance.managers) {
                manager.release();
            }
            instance.close();
            instance = null;
        }
    }

    /**
     * Handed out through getLock to satisfy the DatabaseHelper interface.
     */
    private ReentrantLock lock = new ReentrantLock();
    /**
     * Filled only in getInstance; release walks it to drop each manager's singleton.
     */
    private List<BaseDaoManager> managers = new ArrayList<>();
    private TableEntity uploadFilesTable;
    private TableEntity downloadTable;
    private TableEntity localFilesTable;

    private FileDatabaseHelper(Context context) {
        // The file name joins organization id and user id, so each account gets its own database;
        // version 4 decides which onUpgrade steps run.
        super(context, Account.getInstance().getOrganizationId() + "_"
                + Account.getInstance().getUserId() + "_northwind_file.db",
                null, 4);
        uploadFilesTable = new TableEntity("uploadfiles")
                .addColumn(new ColumnEntity("id", "INTEGER", true, false))
                .addColumn(new ColumnEntity("fileLocalPath","TEXT"))
                .addColumn(new ColumnEntity("fileTotalSize","LONG"))
                .addColumn(new ColumnEntity("partId","TEXT"))
                .addColumn(new ColumnEntity("sendedCount","LONG"))
                .addColumn(new ColumnEntity("parentId","TEXT"))
                .addColumn(new ColumnEntity("status","TEXT"))
                .addColumn(new ColumnEntity("t_index","TEXT"))
                .addColumn(new ColumnEntity("type","TEXT"))
                .addColumn(new ColumnEntity("fileName","TEXT"))
                .addColumn(new ColumnEntity("url","TEXT"))
                .addColumn(new ColumnEntity("speed","TEXT"))
                .addColumn(new ColumnEntity("serverId","TEXT"))
                .addColumn(new ColumnEntity("serverLength","TEXT"))
                .addColumn(new ColumnEntity("CreateTime","LONG"))
                .addColumn(new ColumnEntity("option","INTEGER",false,true));

        downloadTable = new TableEntity("download")
                .addColumn(new ColumnEntity("_id", "INTEGER", true, true, true))
                .addColumn(new ColumnEntity("_task_id", "TEXT"))
                .addColumn(new ColumnEntity("_thread_id", "INTEGER"))
                .addColumn(new ColumnEntity("_thread_index", "INTEGER"))
                .addColumn(new ColumnEntity("_file_path", "TEXT"))
                .addColumn(new ColumnEntity("_url", "TEXT"))
                .addColumn(new ColumnEntity("_block_size", "INTEGER"))
                .addColumn(new ColumnEntity("_download_bytes", "INTEGER"))
                .addColumn(new ColumnEntity("_status", "INTEGER"))
                .addColumn(new ColumnEntity("_key", "TEXT"));
        localFilesTable = new TableEntity("local_files")
                .addColumn(new ColumnEntity("_id","INTEGER", true, true, true))
                .addColumn(new ColumnEntity("_file_key","TEXT"))
                .addColumn(new ColumnEntity("_file_id","TEXT"))
                .addColumn(new ColumnEntity("_file_name","TEXT"))
                .addColumn(new ColumnEntity("_file_path","TEXT"))
                .addColumn(new ColumnEntity("_url","TEXT"))
                .addColumn(new ColumnEntity("_file_size","INTEGER"))
                .addColumn(new ColumnEntity("_last_modified","INTEGER"));
    }


    @Override
    public ReentrantLock getLock() {
        return lock;
    }

    /**
     * A new database gets all three tables directly in their current layout.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(uploadFilesTable.getCreateSql());
        db.execSQL(downloadTable.getCreateSql());
        db.execSQL(localFilesTable.getCreateSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // From version 1, local_files is created here and the version 2 steps follow. onCreate
        // below then runs the create statements for all tables.
        if (oldVersion < 2) {
            db.execSQL(localFilesTable.getCreateSql());
        }
        // Runs for versions 1 and 2, so on version 1 it follows the step above.
        if (oldVersion < 3) {
            // Both checks guard the ALTER: the table may be missing, and SQLite rejects adding a
            // column that already exists.
            boolean hasTable = DBUtils.tableExists(db, "local_files");
            if (hasTable) {
                boolean hasColumn = DBUtils.columnExists(db, "local_files", "_file_key");
                if (!hasColumn) {
                    db.execSQL("ALTER TABLE local_files ADD _file_key TEXT");
                }
            }
            // The download table is discarded, so saved thread progress from versions below 3 is
            // lost.
            db.execSQL("DROP TABLE IF EXISTS download");
        }
        // From version 3 no step applies and only this call runs.
        onCreate(db);
    }

}
