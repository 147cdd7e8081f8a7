/*
 * Public-field holder for a customer's id and name, owner id and info, opensea id and name, and
 * four contact counts.
 */
package com.pelvara.app.oa.crm.model;

import com.lanritor.contact.UserMeta;
import com.lanritor.gson.JsonSerializable;

@JsonSerializable
public class CustomerCheckingModel{

    public long customerId;
    public String customerName;
    public long owner;
    public UserMeta ownerInfo;
    public long openseaId;
    public String openseaName;

    public int customerPhoneCount;
    public int contactPhoneCount;

    public int customerQQCount;
    public int customerWeChatCount;
}
