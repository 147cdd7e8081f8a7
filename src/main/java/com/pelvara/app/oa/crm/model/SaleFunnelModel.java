/*
 * Holds one sales funnel row (progress, percentage, name, count, expected amount as text). It can
 * be passed between Android components as a Parcelable and serialized to JSON through its
 * generated adapter.
 */
package com.pelvara.app.oa.crm.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritor.gson.JsonSerializable;

@JsonSerializable
public class SaleFunnelModel implements Parcelable {
    public int progress;
    public int percentage;
    public String name;
    public int count;
    public String expectedAmount;

    /**
     * Reads fields in exactly the order writeToParcel writes them. Changing one side without the
     * other shifts every later field.
     */
    public SaleFunnelModel(Parcel in) {
        progress = in.readInt();
        percentage = in.readInt();
        name = in.readString();
        count = in.readInt();
        expectedAmount = in.readString();
    }

    /**
     * Used by SaleFunnelModelTypeAdapter, which creates an empty instance and then fills its
     * fields.
     */
    public SaleFunnelModel() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(progress);
        dest.writeInt(percentage);
        dest.writeString(name);
        dest.writeInt(count);
        dest.writeString(expectedAmount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Parcel rebuild single instances and arrays of this type.
     */
    public static final Creator<SaleFunnelModel> CREATOR = new Creator<SaleFunnelModel>() {
        @Override
        public SaleFunnelModel createFromParcel(Parcel in) {
            return new SaleFunnelModel(in);
        }

        @Override
        public SaleFunnelModel[] newArray(int size) {
            return new SaleFunnelModel[size];
        }
    };
}
