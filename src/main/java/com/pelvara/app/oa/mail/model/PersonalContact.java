/*
 * Personal address-book contact holding a name, an email address, and group and contact IDs.
 * toString renders the name and address through Utils.formatAddress. equals and hashCode use only
 * the email address, so contacts with the same address collapse into one entry in sets and maps.
 */
package com.pelvara.app.oa.mail.model;

import android.text.TextUtils;

import com.pelvara.app.oa.mail.util.Utils;

public class PersonalContact {
    private Long id;
    private String groupId;
    private String contactId;
    private String contactName;
    private String emailAddr;

    public PersonalContact() {
    }

    /**
     * Leaves id, groupId and contactId null.
     */
    public PersonalContact(String contactName, String emailAddr){
        this.contactName = contactName;
        this.emailAddr = emailAddr;
    }

    @Override
    public String toString() {
        return Utils.formatAddress(contactName, emailAddr);
    }

    public String getGroupId() {
        return groupId;
    }

    public String getContactId() {
        return contactId;
    }

    public String getContactName() {
        return contactName;
    }

    public String getEmailAddr() {
        return emailAddr;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setEmailAddr(String emailAddr) {
        this.emailAddr = emailAddr;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object obj) {
        // Two contacts with the same non-empty address are equal whatever their names or IDs. A
        // null or empty address on this contact makes it equal to none.
        if(!(obj instanceof PersonalContact)) {
            return false;
        } else {
            PersonalContact personalContact = (PersonalContact)obj;
            if(!TextUtils.isEmpty(this.emailAddr) && this.emailAddr.equals(personalContact.emailAddr)) {
                return true;
            }
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hashes only the address, which keeps hashCode consistent with equals.
        return emailAddr == null ? 0 : emailAddr.hashCode();
    }
}
