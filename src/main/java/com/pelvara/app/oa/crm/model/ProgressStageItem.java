/*
 * Holds one progress stage (id, name, percentage, order, type). Stages can be converted to
 * DictItem for option lists and are ordered by their order field.
 */
package com.pelvara.app.oa.crm.model;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProgressStageItem implements Serializable, Comparable<ProgressStageItem> {
    public int id;
    public String stageName;
    public int percentage;
    public int order;
    public int type;

    /**
     * The stage type is not carried over to the DictItem.
     */
    public static DictItem toDictItem(ProgressStageItem progressStageItem) {
        DictItem item = new DictItem();
        item.setId(progressStageItem.id);
        item.setName(progressStageItem.stageName);
        item.setPercentage(progressStageItem.percentage);
        item.setOrderIndex(progressStageItem.order);
        return item;
    }

    /**
     * A null list yields an empty list rather than null; elements keep their input order.
     */
    public static List<DictItem> toDictItemList(List<ProgressStageItem> progressStageItemList) {
        List<DictItem> dictItems = new ArrayList<>();
        if (progressStageItemList == null) {
            return dictItems;
        }
        for (ProgressStageItem progressStageItem : progressStageItemList) {
            dictItems.add(toDictItem(progressStageItem));
        }
        return dictItems;
    }


    /**
     * Sorts ascending by order. Equal orders, such as a lose stage after handleProgress, compare
     * as 0 and keep no defined order between them.
     */
    @Override
    public int compareTo(@NonNull ProgressStageItem another) {
        return Integer.valueOf(order).compareTo(another.order);
    }
}
