/*
 * Holds a customer id, its owner id and info, principals and operation names;
 * CustomerPrincipalTypeAdapter reads and writes it as JSON.
 */
package com.pelvara.app.oa.crm.model;

import com.lanritor.contact.UserMeta;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.ArrayList;

@JsonSerializable
public class CustomerPrincipal implements Serializable {

    public long customerId;
    public long owner;
    public UserMeta ownerInfo;
    public ArrayList<PrincipalModel> principals;
    public ArrayList<String> opreations;
}
