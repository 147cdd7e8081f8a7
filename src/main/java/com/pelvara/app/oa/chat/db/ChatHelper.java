/*
 * Owns the keyed chat database for the current account through a process-wide singleton, and
 * describes its chat list, message and version tables. On first open, onCreate either imports an
 * existing chat.db with sqlcipher_export and deletes it, or creates empty tables. onUpgrade drops
 * all three tables and calls onCreate again, so a version change rebuilds the schema and loses
 * local rows. getInstance registers the three DAO managers; release uninitializes them and clears
 * the singleton.
 */
package com.pelvara.app.oa.chat.db;

import android.content.Context;

import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.db.BaseDaoSecretManager;
import com.pelvara.lib.sdk.db.ColumnEntity;
import com.pelvara.lib.sdk.db.DBUtils;
import com.pelvara.lib.sdk.db.DatabaseHelper;
import com.pelvara.lib.sdk.db.TableEntity;
import com.pelvara.lib.sdk.utils.App;
import com.tencent.wcdb.DatabaseUtils;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;
import com.tencent.wcdb.repair.RepairKit;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class ChatHelper extends SQLiteOpenHelper implements DatabaseHelper {

    private TableEntity chatListTable;
    private TableEntity chatMessageTable;
    private TableEntity chatVersionTable;
    private List<BaseDaoSecretManager> daoManagers;
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed helper.
     */
    private static volatile ChatHelper instance;
    private ReentrantLock lock = new ReentrantLock();

    private ChatHelper(Context context) {
        // The file name joins organization id and user id, so each account gets its own file; the
        // schema version is 1.
        super(context, Account.getInstance().getOrganizationId() + "_" + Account.getInstance().getUserId() + "_chat_new.db", "<db-secret-key>".getBytes(), null, null, 1, null);
        daoManagers = new ArrayList<>();
        chatListTable = new TableEntity("chat_list");
        chatMessageTable = new TableEntity("chat_message");
        chatVersionTable = new TableEntity("chat_version");
        chatListTable.addColumn(new ColumnEntity("targetId", "TEXT", true, false))
                .addColumn(new ColumnEntity("targetType", "TEXT"))
                .addColumn(new ColumnEntity("avatar", "TEXT"))
                .addColumn(new ColumnEntity("fullname", "TEXT"))
                .addColumn(new ColumnEntity("createdAt", "LONG"))
                .addColumn(new ColumnEntity("unread", "LONG"))
                .addColumn(new ColumnEntity("status", "TEXT"))
                .addColumn(new ColumnEntity("lastMsgStatus", "LONG"))
                .addColumn(new ColumnEntity("lastMsgSourceId", "LONG"))
                .addColumn(new ColumnEntity("lastMsgContent", "TEXT"))
                .addColumn(new ColumnEntity("pinned", "INTEGER"))
                .addColumn(new ColumnEntity("notify", "INTEGER"));
        chatMessageTable
                .addColumn(new ColumnEntity("chatid", "TEXT"))
                .addColumn(new ColumnEntity("messageid", "TEXT", true, false))
                .addColumn(new ColumnEntity("createdAt", "LONG"))
                .addColumn(new ColumnEntity("sendStatus", "TEXT"))
                .addColumn(new ColumnEntity("contentType", "TEXT"))
                .addColumn(new ColumnEntity("content", "TEXT"));
        chatVersionTable
                .addColumn(new ColumnEntity("key", "TEXT", true, false))
                .addColumn(new ColumnEntity("version", "TEXT"));
    }

    public static ChatHelper getInstance() {
        if (instance == null) {
            synchronized (ChatHelper.class) {
                if (instance == null) {
                    instance = new ChatHelper(App.application);
                    // instance is already set, so a manager that calls getInstance during its own
                    // construction gets this helper rather than building another.
                    instance.daoManagers.add(ChatListManager.getInstance());
                    instance.daoManagers.add(ChatMessageManager.getInstance());
                    instance.daoManagers.add(ChatVersionManager.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * Uses the same ChatHelper.class monitor as getInstance; clearing instance makes the next call
     * read the account ids again and open the matching file.
     */
    public static synchronized void release() {
        if (instance != null) {
            for (BaseDaoSecretManager manager : instance.daoManagers) {
                manager.unInit();
            }
            instance = null;
        }
    }

    @Override
    public ReentrantLock getLock() {
        return lock;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        File oldFile = App.application.getDatabasePath("chat.db");
        if (oldFile.exists()) {
            // 将旧的未加密 chat.db 导入新库, 然后删除旧库
            int oldVersion;
            // SQLite refuses ATTACH inside a transaction, and onCreate runs inside the one the
            // open helper began, so it is closed first and a new one is begun before returning.
            db.endTransaction();
            db.execSQL(String.format("ATTACH DATABASE %s AS old KEY '';", DatabaseUtils.sqlEscapeString(oldFile.getPath())));
            db.beginTransaction();
            // Copies the tables and indexes of the attached database into main, then commits.
            DatabaseUtils.stringForQuery(db, "SELECT sqlcipher_export('main', 'old');", null);
            db.setTransactionSuccessful();
            db.endTransaction();
            // The old user_version is read before DETACH, while the alias still resolves.
            oldVersion = (int)DatabaseUtils.longForQuery(db, "PRAGMA old.user_version;", null);
            db.execSQL("DETACH DATABASE old;");
            oldFile.delete();
            db.beginTransaction();
            // Any old version other than 1 drops the copied tables; for example oldVersion 0 calls
            // onUpgrade(db, 0, 1), whose nested onCreate finds the file deleted and builds empty
            // tables.
            if (oldVersion > 1) {
                onUpgrade(db, oldVersion, 1);
            } else if (oldVersion < 1) {
                onUpgrade(db, oldVersion, 1);
            }
        } else {
            db.execSQL(chatListTable.getCreateSql());
            db.execSQL("CREATE INDEX IF NOT EXISTS chat_targetId_idx ON chat_list(targetId);");
            db.execSQL(chatMessageTable.getCreateSql());
            db.execSQL("CREATE INDEX IF NOT EXISTS chat_message_idx ON chat_message(chatid);");
            db.execSQL(chatVersionTable.getCreateSql());
            db.execSQL("CREATE INDEX IF NOT EXISTS chat_version_idx ON chat_version(key);");
        }
        // Saves schema master info as the path plus "-mbak" for WCDB RepairKit recovery; this runs
        // on both branches.
        RepairKit.MasterInfo.save(db, db.getPath() + "-mbak", null);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each table is dropped only if present, with its index first; the version numbers are not
        // consulted.
        if (DBUtils.tableExists(db, chatListTable)) {
            db.execSQL("DROP INDEX IF EXISTS chat_targetId_idx");
            db.execSQL("DROP TABLE IF EXISTS chat_list");
        }
        if (DBUtils.tableExists(db, chatMessageTable)) {
            db.execSQL("DROP INDEX IF EXISTS chat_message_idx");
            db.execSQL("DROP TABLE IF EXISTS chat_message");
        }
        if (DBUtils.tableExists(db, chatVersionTable)) {
            db.execSQL("DROP INDEX IF EXISTS chat_version_idx");
            db.execSQL("DROP TABLE IF EXISTS chat_version");
        }
        onCreate(db);
    }
}
