/*
 * Holds six strings that are set and read only through their accessors; none is checked or given a
 * default, so each stays null until its setter runs. Being Serializable, the whole model can be
 * passed in one piece, for example as an Intent extra.
 */
package com.pelvara.app.oa.projects.contract.model;

import java.io.Serializable;

/**
 * A record (spec) type together with the contract type it belongs to.
 */
public class RecordTypeModel implements Serializable {
    private String id;
    private String name;
    private String specTypeId;
    private String specTypeName;
    private String contractTypeId;
    private String contractTypeName;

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

    public String getSpecTypeId() {
        return specTypeId;
    }

    public void setSpecTypeId(String specTypeId) {
        this.specTypeId = specTypeId;
    }

    public String getSpecTypeName() {
        return specTypeName;
    }

    public void setSpecTypeName(String specTypeName) {
        this.specTypeName = specTypeName;
    }

    public String getContractTypeId() {
        return contractTypeId;
    }

    public void setContractTypeId(String contractTypeId) {
        this.contractTypeId = contractTypeId;
    }

    public String getContractTypeName() {
        return contractTypeName;
    }

    public void setContractTypeName(String contractTypeName) {
        this.contractTypeName = contractTypeName;
    }
}
