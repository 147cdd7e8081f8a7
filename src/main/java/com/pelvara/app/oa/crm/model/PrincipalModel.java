/*
 * Holds a principal's id and user info with int flags for contact, contract and customer options
 * and owner.
 */
package com.pelvara.app.oa.crm.model;

import com.lanritor.contact.UserMeta;

import java.io.Serializable;

public class PrincipalModel implements Serializable {
    public int principalId;
    public UserMeta principalIdInfo;
    public int optionsContact;
    public int optionsContract;
    public int optionsCustomer;
    public int owner;
}
