/*
 * Groups two lists of RecordTypeModel, one for pay specs and one for receive specs, behind getters
 * and setters that store and return the list references as given.
 */
package com.pelvara.app.oa.projects.contract.model;

import java.io.Serializable;
import java.util.List;

public class RecordTypeAllModel implements Serializable{

    private List<RecordTypeModel> paySpec;

    private List<RecordTypeModel> receiveSpec;

    public List<RecordTypeModel> getPaySpec() {
        return paySpec;
    }

    public void setPaySpec(List<RecordTypeModel> paySpec) {
        this.paySpec = paySpec;
    }

    public List<RecordTypeModel> getReceiveSpec() {
        return receiveSpec;
    }

    public void setReceiveSpec(List<RecordTypeModel> receiveSpec) {
        this.receiveSpec = receiveSpec;
    }
}
