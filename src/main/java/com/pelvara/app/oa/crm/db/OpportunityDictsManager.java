/*
 * Stores two opportunity dictionary lists as rows 0 and 1 of opportunity_dicts and reads the table
 * on every get, with no cache. getItemById searches only the row-0 list. It returns a copy of the
 * match, or a new item with the requested id and an empty name.
 */
package com.pelvara.app.oa.crm.db;

import android.content.ContentValues;
import android.text.TextUtils;

import com.pelvara.app.oa.crm.model.DBDicts;
import com.pelvara.app.oa.crm.model.DictItem;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.tencent.wcdb.Cursor;

import java.util.ArrayList;
import java.util.List;

public class OpportunityDictsManager extends CRMDaoManager<DBDicts> {

    private static volatile OpportunityDictsManager instance;

    private OpportunityDictsManager() {

    }

    public static OpportunityDictsManager getInstance() {
        if (instance == null) {
            synchronized (OpportunityDictsManager.class) {
                if (instance == null) {
                    instance = new OpportunityDictsManager();
                }
            }
        }

        return instance;
    }


    @Override
    public String getTableName() {
        return "opportunity_dicts";
    }

    @Override
    public void release() {
        // Nothing is registered on EventBus here, so release only drops the singleton.
        instance = null;
    }

    @Override
    public DBDicts fromCursor(Cursor cursor) {
        return DBDicts.builder(cursor);
    }

    @Override
    public ContentValues toContentValues(DBDicts dict) {
        return DBDicts.change2ContentValues(dict);
    }

    public void setTypeOneItems(List<DictItem> items) {
        saveItems(1, items);
    }

    public void setTypeZeroItems(List<DictItem> items) {
        saveItems(0, items);
    }

    private void saveItems(int id, List<DictItem> items) {
        save(new DBDicts(id, items));
    }

    public List<DictItem> getTypeOneItems() {
        return loadItems(1);
    }

    public List<DictItem> getTypeZeroItems() {
        return loadItems(0);
    }

    private List<DictItem> loadItems(int id) {
        DBDicts item = queryFirst("id=?", new String[]{"" + id});
        // A missing row yields a new empty list.
        return item == null ? new ArrayList<DictItem>() : item.items;
    }

    public DictItem getItemById(int id) {
        return findItem(getTypeZeroItems(), id);
    }

    private DictItem findItem(List<DictItem> items, int target) {
        DictItem item = null;
        if (ArrayUtils.isNotEmpty(items)) {
            for (DictItem dictItem : items) {
                // Ids are matched as given, with no clamping, so 0 or negative ids match only
                // items that carry those exact ids.
                if (dictItem.getId() == target) {
                    // The copy is returned even when its name is empty, after the blank name is
                    // set to "" below.
                    item = dictItem.copy();
                    if (!TextUtils.isEmpty(dictItem.getName())) {
                        return item;
                    }
                    break;
                }
            }
        }

        if (item == null) {
            // With no match, getItemById(7) gives a new item with id 7 and an empty name.
            item = new DictItem(target);
        }

        if (TextUtils.isEmpty(item.getName())) {
            item.setName("");
        }
        return item;
    }
}
