/*
 * Mail contact bean that derives pinyin search and sort keys from the contact name. getPYName
 * converts the name once and caches the result. The no-space form and the initials are built from
 * that cached string, while the index character comes from the raw name. Each derived key is
 * computed on its first call and kept, so a later setContact_name does not change any of them.
 */
package com.pelvara.app.oa.mail.model;

import com.lanritor.contact.Contact;
import com.lanritor.contact.PinyinUtils;

import java.io.Serializable;

public class MailUserContactBean implements Serializable {
    /**
     * Transient, so the initials cache is not serialized and is rebuilt after deserialization.
     */
    protected transient String pinyinAbbrev;
    private String py_name;
    private String pyns_name;
    private String cgroupid;
    private String contact_id;
    private String contact_name;
    private String contact_email;
    /**
     * Zero marks the index character as not yet computed.
     */
    private char indexChar = 0;

    public String getCgroupid() {
        return cgroupid;
    }

    public void setCgroupid(String cgroupid) {
        this.cgroupid = cgroupid;
    }

    public String getContact_id() {
        return contact_id;
    }

    public void setContact_id(String contact_id) {
        this.contact_id = contact_id;
    }

    public String getContact_name() {
        return contact_name;
    }

    public void setContact_name(String contact_name) {
        this.contact_name = contact_name;
    }

    public String getContact_email() {
        return contact_email;
    }

    public void setContact_email(String contact_email) {
        this.contact_email = contact_email;
    }

    public String getFullname() {
        return getContact_name();
    }

    public String getPYName() {
        if (py_name == null) {
            py_name = PinyinUtils.toPinyin(getFullname());
        }
        return py_name;
    }

    public final String getPinyinNameNoSpace() {
        if (pyns_name == null) {
            pyns_name = getPYName().replace(" ", "");
        }
        return pyns_name;
    }

    public char getFirstIndex() {
        if (indexChar == 0) {
            indexChar = Contact.getFirstIndexChar(getContact_name());
        }
        return indexChar;
    }

    /**
     * Takes the first non-space character after each run of spaces, so "zhang san" gives "zs".
     * Leading and repeated spaces add nothing.
     */
    public final String getFirstPinyinName() {
        if (pinyinAbbrev == null) {
            String name = getPYName();
            StringBuilder sb = new StringBuilder(8);
            boolean isFirstSP = true;
            for (int i = 0; i < name.length(); i++) {
                char c = name.charAt(i);
                if (isFirstSP) {
                    if (c != ' ') {
                        sb.append(c);
                        isFirstSP = false;
                    }
                } else {
                    if (c == ' ') {
                        isFirstSP = true;
                    }
                }
            }
            pinyinAbbrev = sb.toString();
        }
        return pinyinAbbrev;
    }
}
