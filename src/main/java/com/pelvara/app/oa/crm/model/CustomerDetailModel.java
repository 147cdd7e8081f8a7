/*
 * Holds a customer's id, name, owner, operations, PoiData, opensea id and score.
 * convertToCustomerModel copies only id and name into a new CustomerModel and leaves the rest as
 * the CustomerModel constructor sets it.
 */
package com.pelvara.app.oa.crm.model;

import com.pelvara.app.oa.outdoor.model.PoiData;
import com.lanritor.contact.UserMeta;
import com.lanritor.gson.JsonSerializable;

import java.util.List;

@JsonSerializable
public class CustomerDetailModel{

    public long id;
    public String name;
    public long owner;
    /**
     * 有多少联合创建方
     */
    public int jointCount;
    public List<String> operations;
    public UserMeta ownerInfo;
    public PoiData poiData;
    public long openseaId;

    public float customerScore;
    public CustomerModel convertToCustomerModel() {
        CustomerModel result = new CustomerModel();
        result.setId(id);
        result.setName(name);
        return result;
    }
}
