/*
 * Holds one contact's name, phone, email and remark as public strings that stay null until set.
 */
package com.pelvara.app.oa.projects.contract.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;

@JsonSerializable
public class SupplierContacts implements Serializable {

    public String name;

    public String phone;

    public String email;

    public String remark;

}
