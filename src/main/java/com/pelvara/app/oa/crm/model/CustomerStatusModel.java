/*
 * Carries a status code, its name and a count, and can be passed through an Android Parcel.
 * writeToParcel and the Parcel constructor must keep the same order, int status, string name, int
 * count, or reads land on the wrong values.
 */
package com.pelvara.app.oa.crm.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritor.gson.JsonSerializable;

@JsonSerializable
public class CustomerStatusModel implements Parcelable{
    public int status;
    public String name;
    public int count;

    public CustomerStatusModel() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.status);
        dest.writeString(this.name);
        dest.writeInt(this.count);
    }

    protected CustomerStatusModel(Parcel in) {
        this.status = in.readInt();
        this.name = in.readString();
        this.count = in.readInt();
    }

    /**
     * Used by Android to rebuild instances from a Parcel through the protected constructor.
     */
    public static final Creator<CustomerStatusModel> CREATOR = new Creator<CustomerStatusModel>() {
        @Override
        public CustomerStatusModel createFromParcel(Parcel source) {
            return new CustomerStatusModel(source);
        }

        @Override
        public CustomerStatusModel[] newArray(int size) {
            return new CustomerStatusModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
