/*
 * Holds one configured option of a contract field, made up of its id, name, visibility flag, sort
 * code and linked contract type. It can be passed between Android components as a Parcelable or
 * stored through Java serialization. The Parcel constructor and writeToParcel must handle the
 * fields in the same order.
 */
package com.pelvara.app.oa.projects.contract.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 合同： 字段信息 配置项options
 */

public class OptionsBean implements Parcelable,Serializable {
    private int id;//配置项ID
    private String name;//选项名称
    private boolean display;//选项是否显示
    private String orderIndex;//排序码
    private ContractTypeModel contractType;//对应的合同类型对象

    public OptionsBean() {
    }

    public OptionsBean(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public OptionsBean(int id, String name, ContractTypeModel contractType) {
        this.id = id;
        this.name = name;
        this.contractType = contractType;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: int, string, byte, string,
     * parcelable. Reordering either side alone would misread every following value. A byte of 0
     * means false and any other value means true.
     */
    public OptionsBean(Parcel in) {
        id = in.readInt();
        name = in.readString();
        display = in.readByte() != 0;
        orderIndex = in.readString();
        contractType = in.readParcelable(ContractTypeModel.class.getClassLoader());
    }

    /**
     * Android uses this to rebuild instances and arrays from a Parcel; createFromParcel delegates
     * to the Parcel constructor.
     */
    public static final Creator<OptionsBean> CREATOR = new Creator<OptionsBean>() {
        @Override
        public OptionsBean createFromParcel(Parcel in) {
            return new OptionsBean(in);
        }

        @Override
        public OptionsBean[] newArray(int size) {
            return new OptionsBean[size];
        }
    };


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isDisplay() {
        return display;
    }

    public void setDisplay(boolean display) {
        this.display = display;
    }

    public String getOrderIndex() {
        return orderIndex;
    }

    public void setOrderIndex(String orderIndex) {
        this.orderIndex = orderIndex;
    }

    public ContractTypeModel getContractType() {
        return contractType;
    }

    public void setContractType(ContractTypeModel contractType) {
        this.contractType = contractType;
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(name);
        parcel.writeByte((byte) (display ? 1 : 0));
        parcel.writeString(orderIndex);
        // A null contractType is written as a null marker, and readParcelable returns null for it
        // on the other side.
        parcel.writeParcelable(contractType, 0);
    }
}
