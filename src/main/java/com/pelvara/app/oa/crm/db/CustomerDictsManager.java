/*
 * Keeps the four customer dictionaries (level, source, category and status) as rows 0 to 3 of
 * customer_dicts, each row holding a DictItem list, and caches one list per dictionary in memory.
 * Each getter loads its row lazily. OnCustomerDictsChangedEvent clears and reloads all four after
 * CrmDataFetcher saves new data. The ById lookups return a new item carrying the matched name, or
 * fall back to an unknown or blank item.
 */
package com.pelvara.app.oa.crm.db;

import android.content.ContentValues;
import android.text.TextUtils;

import com.pelvara.app.oa.crm.event.OnCustomerDictsChangedEvent;
import com.pelvara.app.oa.crm.model.DBDicts;
import com.pelvara.app.oa.crm.model.DictItem;
import com.tencent.wcdb.Cursor;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CustomerDictsManager extends CRMDaoManager<DBDicts> {

    private static volatile CustomerDictsManager instance;
    private List<DictItem> statusItems;
    private List<DictItem> levelItems;
    private List<DictItem> categoryItems;
    private List<DictItem> sourceItems;

    private CustomerDictsManager() {
        // The constructor reads the table straight away, so the first getInstance already queries
        // the database.
        this.statusItems = getStatusItems();
        this.levelItems = getLevelItems();
        this.categoryItems = getCategoryItems();
        this.sourceItems = getSourceItems();
        EventBus.getDefault().register(this);
    }

    public static CustomerDictsManager getInstance() {
        if (instance == null) {
            synchronized (CustomerDictsManager.class) {
                if (instance == null) {
                    instance = new CustomerDictsManager();
                }
            }
        }

        return instance;
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(OnCustomerDictsChangedEvent event) {
        if (statusItems != null) {
            // The cached lists are cleared in place, so a list a getter returned earlier is
            // emptied too before the fields receive newly loaded lists.
            statusItems.clear();
        }
        if (levelItems != null) {
            levelItems.clear();
        }
        if (categoryItems != null) {
            categoryItems.clear();
        }
        if (sourceItems != null) {
            sourceItems.clear();
        }
        statusItems = getStatusItems();
        levelItems = getLevelItems();
        categoryItems = getCategoryItems();
        sourceItems = getSourceItems();
    }

    @Override
    public String getTableName() {
        return "customer_dicts";
    }

    @Override
    public void release() {
        // Also unregistering from EventBus means a later getInstance builds a new manager that
        // registers again.
        EventBus.getDefault().unregister(this);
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

    public void reloadDicts() {
        deleteAll();
    }

    public DictItem getStatusItemById(int id) {
        // Status is the only lookup with a fallback item; this id -1 item is returned when no
        // status has the target id or the match has an empty name.
        DictItem statusItem = new DictItem("未知状态", -1);
        return findItem(getStatusItems(), id, statusItem);
    }

    public List<DictItem> getStatusItems() {
        // An empty list counts as not loaded, so an empty row is queried again on every call.
        if (statusItems == null || statusItems.isEmpty()) {
            statusItems = loadItems(3);
        }
        return statusItems;
    }

    public List<DictItem> getStatusItemsWithUnknown() {
        // Copies the cached list so the appended unknown item never enters the cache.
        List<DictItem> items = new ArrayList<>(getStatusItems());
        items.add(new DictItem("未知状态", -1));
        return items;
    }

    public DictItem getSourceItemById(int id) {
        return findItem(getSourceItems(), id, null);
    }

    public List<DictItem> getSourceItems() {
        if (sourceItems == null || sourceItems.isEmpty()) {
            sourceItems = loadItems(1);
        }
        return sourceItems;
    }

    public DictItem getCategoryItemById(int id) {
        return findItem(getCategoryItems(), id, null);
    }

    public List<DictItem> getCategoryItems() {
        if (categoryItems == null || categoryItems.isEmpty()) {
            categoryItems = loadItems(2);
        }
        return categoryItems;
    }

    public DictItem getLevelItemById(int id) {
        return findItem(getLevelItems(), id, null);
    }

    public List<DictItem> getLevelItems() {
        if (levelItems == null || levelItems.isEmpty()) {
            levelItems = loadItems(0);
        }
        return levelItems;
    }

    private DictItem findItem(List<DictItem> items, int target, DictItem defaultItem) {
        // id 小于 1 时按 1 查找
        int safeTarget = target >= 1 ? target : 1;
        DictItem targetItem = new DictItem(safeTarget);
        if (items != null && !items.isEmpty()) {
            for (DictItem item : items) {
                if (item.getId() == safeTarget) {
                    // A new item is returned instead of the stored one, so callers can change it
                    // without touching the cache.
                    targetItem.setName(item.getName());
                    if (!TextUtils.isEmpty(item.getName())) {
                        return targetItem;
                    }
                    break;
                }
            }
        }

        if (defaultItem != null) {
            return defaultItem;
        }

        if (TextUtils.isEmpty(targetItem.getName())) {
            // Without a default, the result keeps the clamped id, and a null or empty name becomes
            // "", so the name is never null.
            targetItem.setName("");
        }
        return targetItem;
    }

    public void setLevelItems(List<DictItem> items) {
        saveItems(0, items);
    }

    public void setSourceItems(List<DictItem> items) {
        saveItems(1, items);
    }

    public void setCategoryItems(List<DictItem> items) {
        saveItems(2, items);
    }

    public void setStatusItems(List<DictItem> items) {
        saveItems(3, items);
    }

    private void saveItems(int id, List<DictItem> items) {
        save(new DBDicts(id, items));
    }

    private List<DictItem> loadItems(int id) {
        // Row ids are 0 level, 1 source, 2 category and 3 status; a missing row gives an empty
        // list.
        DBDicts item = queryFirst("id=?", new String[]{"" + id});
        return item == null ? new ArrayList<DictItem>() : item.items;
    }
}
