/*
 * Stores ODPlanModel rows in the outdoor_plan table, with lookup by id and an ordered full
 * listing. It is a lazy singleton on the shared outdoor database and is released by
 * OutdoorHelper.clearInstance. Unlike its siblings, it converts to ContentValues through an
 * instance method on the model.
 */
package com.pelvara.app.oa.outdoor.db;

import android.content.ContentValues;

import com.pelvara.app.oa.outdoor.model.ODPlanModel;
import com.tencent.wcdb.Cursor;

import java.util.List;

public class ODPlanManager extends OutdoorBaseManager<ODPlanModel> {
    /**
     * volatile lets the double-checked creation in getInstance publish a fully built manager to
     * other threads.
     */
    private static volatile ODPlanManager instance;

    private ODPlanManager() {}

    /**
     * 获取ODPlanManager实例
     * @return ODPlanManager
     */
    public static ODPlanManager getInstance() {
        if (instance == null) {
            synchronized (ODPlanManager.class) {
                if (instance == null) {
                    instance = new ODPlanManager();
                }
            }
        }
        return instance;
    }

    @Override
    public String getTableName() {
        return "outdoor_plan";
    }

    @Override
    public void release() {
        instance = null;
    }

    @Override
    public ODPlanModel fromCursor(Cursor cursor) {
        return ODPlanModel.builder(cursor);
    }

    @Override
    public ContentValues toContentValues(ODPlanModel object) {
        return object.change2ContentValues();
    }

    /**
     * 查询ODPlanModel
     * 根据id
     * @return ODPlanModel
     */
    public ODPlanModel findById(String id) {
        // Only null is rejected here. An empty id still runs the query and simply matches whatever
        // rows have that value.
        if (id == null) {
            return null;
        }
        return queryFirst("id=?", new String[]{id});
    }

    @Override
    public List<ODPlanModel> queryAll() {
        return  query(null, null, null, null, null,
                "startAt ASC,createdAt ASC", null);
    }
}
