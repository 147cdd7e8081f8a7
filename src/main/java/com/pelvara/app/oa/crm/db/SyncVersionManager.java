/*
 * Key-value store over the versions table that maps a name to a text version. CrmDataFetcher keeps
 * the customer dictionary version, the default status and the dictionary labels here. getVersion
 * returns "0" for a missing row or a null name, so unset keys read as version zero.
 */
package com.pelvara.app.oa.crm.db;

import android.content.ContentValues;

import com.pelvara.app.oa.crm.model.VersionModel;
import com.tencent.wcdb.Cursor;

public class SyncVersionManager extends CRMDaoManager<VersionModel> {

    private static volatile SyncVersionManager instance;

    private SyncVersionManager() {}

    public static SyncVersionManager getInstance() {
        if (instance == null) {
            synchronized (SyncVersionManager.class) {
                if (instance == null) {
                    instance = new SyncVersionManager();
                }
            }
        }

        return instance;
    }

    @Override
    public String getTableName() {
        return "versions";
    }

    @Override
    public VersionModel fromCursor(Cursor cursor) {
        return VersionModel.builder(cursor);
    }

    @Override
    public ContentValues toContentValues(VersionModel versionModel) {
        return VersionModel.change2ContentValues(versionModel);
    }

    @Override
    public void release() {
        instance = null;
    }

    public void setVersion(String name, String version) {
        VersionModel model = new VersionModel();
        model.name = name;
        model.version = version;
        save(model);
    }

    public String getVersion(String name) {
        return getVersionOrDefault(name, "0");
    }

    public String getVersionOrDefault(String name, String defaultValue) {
        // A null name returns the default without querying.
        if (name == null) return defaultValue;
        String[] whereValue = {name};
        VersionModel versionModel = queryFirst("name=?", whereValue);
        return versionModel != null ? versionModel.version : defaultValue;
    }

    public void initDefaults() {
        // Writing "0" to both keys makes the next customer dictionary fetch reset its version and
        // save whatever the server sends above version 0.
        setVersion("customer_dict", "0");
        setVersion("customer_status_default", "0");
    }
}
