/*
 * Holds one filter criterion: a type code, display title and description, a request key and value,
 * the full option list and the chosen subset. setAllItems and setSelectedItems clear a list field
 * and refill it through CollectionUtils.addAllNonNull, so the list objects themselves are never
 * replaced. isEmpty treats a filter that is hidden or has no description as unset. clear resets
 * only the user's choice.
 */
package com.pelvara.app.oa.crm.model;

import android.text.TextUtils;

import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.lib.sdk.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class Filter {
    public static final int TYPE_SCENE = 1;
    public static final int TYPE_CONTACT = 2;
    public static final int TYPE_TEXT = 3;
    public static final int TYPE_TIME = 4;
    public static final int TYPE_SELECT = 5;

    public int type;
    public String title;
    public String desc;
    public String key;
    public String value;
    public List<DictItem> allItems = new ArrayList<>();
    public List<DictItem> selectedItems = new ArrayList<>();
    public boolean hidden;

    public Filter() {
    }

    public Filter(int type, String title, String key, List<DictItem> items, boolean hidden) {
        this.type = type;
        this.title = title;
        this.key = key;
        setAllItems(items);
        this.hidden = hidden;
    }

    public void setAllItems(List<DictItem> items) {
        allItems.clear();
        CollectionUtils.addAllNonNull(allItems, items);
    }

    public void setSelectedItems(List<DictItem> items) {
        selectedItems.clear();
        CollectionUtils.addAllNonNull(selectedItems, items);
    }

    /**
     * A hidden filter reports empty whatever its description holds.
     */
    public boolean isEmpty() {
        return hidden || TextUtils.isEmpty(desc);
    }

    /**
     * allItems is kept, so the same options can be offered again after clearing.
     */
    public void clear() {
        desc = null;
        value = null;
        if (ArrayUtils.isNotEmpty(selectedItems)) {
            selectedItems.clear();
        }
    }

    /**
     * The copy gets its own list objects, so clearing or refilling the copy's lists leaves this
     * filter's lists unchanged.
     */
    public Filter copy() {
        Filter copy = new Filter();
        copy.type = type;
        copy.title = title;
        copy.desc = desc;
        copy.key = key;
        copy.value = value;
        copy.hidden = hidden;
        copy.setAllItems(allItems);
        copy.setSelectedItems(selectedItems);
        return copy;
    }
}
