/*
 * Opens one local schedule database for each organization and user, with a schedule table and an
 * alert table built from column descriptions. One instance is created from the application
 * context. It records both DAO managers so that clearInstance can release them and close the
 * database. After that, the next getInstance opens a fresh database.
 */
package com.pelvara.app.oa.calendar.db;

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
 * Description: 某个用户，在手机本地创建日程数据库
 *
 */

public class ScheduleHelper extends SQLiteOpenHelper implements DatabaseHelper {

    private static volatile ScheduleHelper instance;

    /**
     * Handed out through getLock as this database's DatabaseHelper lock.
     */
    private ReentrantLock dbLock = new ReentrantLock();
    private List<BaseDaoManager> managers = new ArrayList<>();

    private TableEntity scheduleTable = new TableEntity("schedule");
    private TableEntity alertTable = new TableEntity("schedule_alert");

    private ScheduleHelper(Context context) {
        // The file name joins the organization id and the user id, e.g. organization o1 and user
        // u9 give o1_u9_schedule.db; the schema version is 1.
        super(context, Account.getInstance().getOrganizationId() + "_" + Account.getInstance().getUserId()
                + "_schedule.db", null, 1);

        //日程
        scheduleTable.addColumn(new ColumnEntity("id", "TEXT", true, true))
                .addColumn(new ColumnEntity("alert", "INTEGER"))//提醒
                .addColumn(new ColumnEntity("noticedAt", "LONG"))//提醒时间
                .addColumn(new ColumnEntity("noticed", "INTEGER"))//是否提醒过
                .addColumn(new ColumnEntity("createdAt", "LONG"))//创建时间
                .addColumn(new ColumnEntity("startAt", "LONG"))//开始时间
                .addColumn(new ColumnEntity("endAt", "LONG"))//结束时间
                .addColumn(new ColumnEntity("repeatType", "INTEGER"))//重复类型
                .addColumn(new ColumnEntity("repeatFrequency", "INTEGER"))//重复频率
                .addColumn(new ColumnEntity("repeatExclude", "TEXT"))//排除日期
                .addColumn(new ColumnEntity("repeatEndType", "INTEGER"))//  结束条件类型
                .addColumn(new ColumnEntity("repeatEndTime", "LONG"))//重复时间结束
                .addColumn(new ColumnEntity("repeatMaxNums", "INTEGER"))//重复次数
                .addColumn(new ColumnEntity("currentN", "INTEGER"))
                .addColumn(new ColumnEntity("object", "TEXT"));

        // Alert rows are matched on schedule_id plus zeroMills, the pair that
        // ScheduleAlertManager.exists queries.
        alertTable
                .addColumn(new ColumnEntity("id", "integer", true, true, true))
                .addColumn(new ColumnEntity("schedule_id", "TEXT"))
                .addColumn(new ColumnEntity("zeroMills", "LONG"));
    }

    public static ScheduleHelper getInstance() {
        if (instance == null) {
            synchronized (ScheduleHelper.class) {
                if (instance == null) {
                    // The instance is assigned before the managers are created, because their
                    // constructors call getInstance again; on this thread the lock is reentrant,
                    // so the call returns the non-null field instead of building a second helper.
                    instance = new ScheduleHelper(App.application);
                    instance.managers.add(ScheduleManager.getInstance());
                    instance.managers.add(ScheduleAlertManager.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized on the class, the same monitor getInstance uses, so a reset cannot interleave
     * with creation.
     */
    public static synchronized void clearInstance() {
        if (instance != null) {
            for (BaseDaoManager manager : instance.managers) {
                manager.release();
            }
            instance.close();
            instance = null;
        }
    }

    @Override
    public ReentrantLock getLock() {
        return dbLock;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(scheduleTable.getCreateSql());
        db.execSQL(alertTable.getCreateSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops both tables and rebuilds them, so stored schedules and alerts
        // are lost; tableExists guards each drop.
        if (DBUtils.tableExists(db, scheduleTable)) {
            db.execSQL("DROP TABLE IF EXISTS schedule");
        }
        if (DBUtils.tableExists(db, alertTable)) {
            db.execSQL("DROP TABLE IF EXISTS schedule_alert");
        }
        onCreate(db);
    }
}
