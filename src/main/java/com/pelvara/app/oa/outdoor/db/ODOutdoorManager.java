/*
 * Reads and writes CreateOutdoorModel rows in the od_out_in table, keyed by userId. It is a lazily
 * built singleton. Row conversion goes through CreateOutdoorModel's builder and
 * change2ContentValues, and the database comes from the OutdoorBaseManager base class.
 * OutdoorHelper.clearInstance calls release(), which drops the singleton, so the next getInstance
 * builds a manager bound to the new helper.
 */
package com.pelvara.app.oa.outdoor.db;

import android.content.ContentValues;
import android.text.TextUtils;

import com.pelvara.app.oa.outdoor.model.CreateOutdoorModel;
import com.tencent.wcdb.Cursor;

public class ODOutdoorManager extends OutdoorBaseManager<CreateOutdoorModel>{

    /**
     * volatile lets the double-checked creation in getInstance publish a fully built manager to
     * other threads.
     */
    private static volatile ODOutdoorManager instance;

    private ODOutdoorManager() {}

    /**
     * 获取ODOutdoorManager实例
     * @return ODOutdoorManager
     */
    public static ODOutdoorManager getInstance() {
        if (instance == null) {
            synchronized (ODOutdoorManager.class) {
                if (instance == null) {
                    instance = new ODOutdoorManager();
                }
            }
        }
        return instance;
    }

    @Override
    public String getTableName() {
        return "od_out_in";
    }

    @Override
    public void release() {
        // Called from OutdoorHelper.clearInstance. Without it, the old instance would keep the
        // closed helper it was built with.
        instance = null;
    }

    @Override
    public CreateOutdoorModel fromCursor(Cursor cursor) {
        return CreateOutdoorModel.builder(cursor);
    }

    @Override
    public ContentValues toContentValues(CreateOutdoorModel object) {
        return CreateOutdoorModel.change2ContentValues(object);
    }

    /**
     * 根据userid 查询外勤信息
     * @return CreateOutdoorModel
     */
    public CreateOutdoorModel findByUserId(String userId) {
        // A null or empty userId returns null without touching the database.
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        return queryFirst("userId=?;", new String[] {userId});
    }

    /**
     * 根据userid 判断是否已经添加过
     * @return boolean
     */
    public boolean existsByUserId(String userId) {
        // A null or empty userId counts as absent, so no query runs.
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        return exists("userId=?;", new String[] {userId});
    }

    /**
     * 根据userid 删除外勤信息
     * @return boolean
     */
    public boolean deleteByUserId(String userId) {
        // A null or empty userId deletes nothing.
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        return delete("userId=?", new String[] {userId});
    }
}
