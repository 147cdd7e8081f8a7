/*
 * A dictionary entry with name, id, percentage, description and order index, passable by Parcel or
 * by Java serialization. The Parcel constructor and writeToParcel must keep one order, string
 * name, int id, int percentage, string description, int orderIndex, or values land in the wrong
 * fields. sortById orders a list in place by id, and copy makes a separate instance with all five
 * fields.
 */
package com.pelvara.app.oa.crm.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvara.app.oa.crm.utils.ArrayUtils;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DictItem implements Parcelable,Serializable {
    private static final long serialVersionUID = 8285892168884939671L;
    private String name;
    private int id;
    private int percentage;
    private String description;
    private int orderIndex;


    public DictItem() {

    }

    public DictItem(int id) {
        this.id = id;
    }

    public DictItem(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public DictItem(Parcel in) {
        name = in.readString();
        id = in.readInt();
        percentage = in.readInt();
        description = in.readString();
        orderIndex = in.readInt();
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(int id) {
        this.id = id;
    }


    public int getPercentage() {
        return percentage;
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getOrderIndex() {
        return orderIndex;
    }

    public void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    /**
     * Sorts the given list in place, ascending by id, and returns without sorting unless
     * ArrayUtils.isNotEmpty accepts the list. Example: ids 3, 1, 2 become 1, 2, 3.
     */
    public static void sortById(List<DictItem> list) {
        if (!ArrayUtils.isNotEmpty(list)) return;
        Collections.sort(list, new Comparator<DictItem>() {
            @Override
            public int compare(DictItem o1, DictItem o2) {
                return o1.getId() - o2.getId();
            }
        });
    }

    public static final Parcelable.Creator<DictItem> CREATOR = new Parcelable.Creator<DictItem>() {
        @Override
        public DictItem createFromParcel(Parcel in) {
            return new DictItem(in);
        }

        @Override
        public DictItem[] newArray(int size) {
            return new DictItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(id);
        dest.writeInt(percentage);
        dest.writeString(description);
        dest.writeInt(orderIndex);
    }

    @Override
    public String toString() {
        // Gives id, name and orderIndex joined by spaces: id 5, name "High", orderIndex 2 gives "5
        // High 2", and a null name prints as "null".
        return id + " " + name + " " + orderIndex;
    }

    /**
     * Copies all five fields into a new item; the fields are ints and Strings, so the copy shares
     * nothing mutable with this one.
     */
    public DictItem copy() {
        DictItem item = new DictItem();
        item.setId(this.id);
        item.setName(this.name);
        item.setOrderIndex(this.orderIndex);
        item.setDescription(this.description);
        item.setPercentage(this.percentage);
        return item;
    }
}
