/*
 * Holds one CRM contact row for MailCrmContactAdapter, with public fields for the contact, its
 * customer, and the check flags the adapter reads on each bind.
 */
package com.pelvara.app.oa.mail.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;

@JsonSerializable
public class MailCrmContact implements Serializable{
    public String id;
    public String name;
    public String email;
    public boolean isCheck;

    public String customerName;
    public String customerId;
    public boolean companyTop;
    public boolean topAllCheck;
}
