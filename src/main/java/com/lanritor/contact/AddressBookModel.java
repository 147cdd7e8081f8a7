/*
 * Public mutable fields for one address-book entry, read and written under the same JSON key names
 * by AddressBookModelTypeAdapter; number and boolean fields fall back to 0 or false when their key
 * is absent or null.
 */
package com.lanritor.contact;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;

@JsonSerializable
public class AddressBookModel implements Serializable {
    public long id;
    public String fullname;
    public String avatar;
    public String type;
    public String status;
    public long managerId;
    public long[] userIds;
    public int[] roles;
    public boolean root;
    public String mobile;
    public String email;
    public String jobTitle;
    public String qq;
    public String sn;
    public String birthday;
    public long joinedAt;
    public String introduction;
    public String phone;
    public String sex;
    public long parentId;
    public long weight;
    public boolean hide;
}
