/*
 * Travels between components either as a Parcelable or as a Serializable. The parcel form writes
 * and reads the four fields in one fixed order, which both sides must keep. Both lists start
 * empty, so a model built by either public constructor has non-null lists until a setter replaces
 * them.
 */
package com.pelvara.app.oa.projects.contract.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A contract, record or invoice type. types lists the sides it applies to (1 payment, 2 receive);
 * typeAdmin holds the ids of the type's administrators.
 */
public class ContractTypeModel implements Parcelable, Serializable {
    private String id;
    private String name;
    private List<Integer> types = new ArrayList<>();
    private List<String> typeAdmin = new ArrayList<>();

    public ContractTypeModel() {
    }

    public ContractTypeModel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Reads in the order writeToParcel writes: id, name, types, typeAdmin; changing one side
     * without the other would shift every later field.
     */
    protected ContractTypeModel(Parcel in) {
        id = in.readString();
        name = in.readString();
        types = new ArrayList<>();
        // readList fills a fresh list, using the Integer class loader for its elements.
        in.readList(types, Integer.class.getClassLoader());
        typeAdmin = in.createStringArrayList();
    }

    /**
     * Lets Android rebuild the model, or an array of them, from a parcel.
     */
    public static final Creator<ContractTypeModel> CREATOR = new Creator<ContractTypeModel>() {
        @Override
        public ContractTypeModel createFromParcel(Parcel in) {
            return new ContractTypeModel(in);
        }

        @Override
        public ContractTypeModel[] newArray(int size) {
            return new ContractTypeModel[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are carried, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeList(types);
        dest.writeStringList(typeAdmin);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Integer> getTypes() {
        return types;
    }

    public void setTypes(List<Integer> types) {
        this.types = types;
    }

    public List<String> getTypeAdmin() {
        return typeAdmin;
    }

    public void setTypeAdmin(List<String> typeAdmin) {
        this.typeAdmin = typeAdmin;
    }
}
