/*
 * Contact subtype holding a person's profile fields as strings plus a list of role codes. It is
 * filled from an AddressBookModel by initWithData and exported with toJSONObject. The static
 * factories look users up in the ContactDoc singleton by numeric id. The status and role
 * predicates compare fixed string codes. Most setters ignore null or empty input, so once a field
 * is set it cannot be cleared through them.
 */
package com.lanritor.contact;

import android.text.TextUtils;

import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserObj extends Contact {
    private static final long serialVersionUID = -6157471273194682039L;

    protected String jobTitle; //职位名称
    protected String email;
    protected String phone;
    protected String status;
    protected String introduction;
    protected String sex;
    protected String root;    //是否是根
    protected String managerId; //上级
    protected String qqId;
    protected String birthday;
    protected String joinAt;
    /**
     * Role codes as strings of integers; isAdmin looks for "1" and isAnnounceAdmin for "4".
     */
    protected ArrayList<String> roles;
    protected String sn;


    /**
     * Relies on Contact.clone; the roles list is replaced so the copy does not share it.
     */
    public Object clone() {
        UserObj obj = (UserObj) super.clone();
        if (null != obj) {
            // The clone gets its own roles list, so edits to it do not reach the original. A null
            // roles gives an empty list.
            obj.roles = new ArrayList<String>();
            if (null != roles) {
                obj.roles.addAll(roles);
            }
        }
        return obj;
    }

    public static boolean isValidUser(Contact contact) {
        // A null contact fails the instanceof test, and a user with id 0 is rejected.
        return contact instanceof UserObj && contact.id != 0;
    }

    public static UserObj currentUser() {
        return ContactDoc.getInstance().getUser(ContactDoc.getUserIdHash());
    }

    public static UserObj fromUserId(long userId) {
        return ContactDoc.getInstance().getUser(userId);
    }

    public static UserObj fromUserId(String userId) {
        // A null id is looked up as 0.
        return fromUserId(StringUtils.toLong(userId == null ? "0" : userId));
    }

    public static UserObj myUserObj() {
        return UserObj.fromUserId(ContactDoc.getUserIdHash());
    }

    public void initWithData(AddressBookModel contactModel) {
        super.initWithData(contactModel);
        // Null or empty model values become "", so these getters do not return null after
        // initWithData.
        jobTitle = TextUtils.isEmpty(contactModel.jobTitle) ? "" : contactModel.jobTitle;
        email = TextUtils.isEmpty(contactModel.email) ? "" : contactModel.email;
        phone = TextUtils.isEmpty(contactModel.phone) ? "" : contactModel.phone;
        status = TextUtils.isEmpty(contactModel.status) ? "" : contactModel.status;
        introduction = TextUtils.isEmpty(contactModel.introduction) ? "" : contactModel.introduction;
        sex = TextUtils.isEmpty(contactModel.sex) ? "" : contactModel.sex;
        // Stored as text; isRoot matches only the exact string "true".
        root = String.valueOf(contactModel.root);
        managerId = String.valueOf(contactModel.managerId);
        qqId = TextUtils.isEmpty(contactModel.qq) ? "" : contactModel.qq;
        birthday = TextUtils.isEmpty(contactModel.birthday) ? "" : contactModel.birthday;
        // A joinedAt of 0 means unset and becomes ""; otherwise the decimal string, e.g.
        // 1420070400000 becomes "1420070400000".
        joinAt = contactModel.joinedAt == 0 ? "" : String.valueOf(contactModel.joinedAt);
        roles = new ArrayList<>();
        // Integer roles become strings, e.g. {1, 4} gives ["1","4"], making both isAdmin and
        // isAnnounceAdmin true.
        if (contactModel.roles != null && contactModel.roles.length > 0) {
            for (int i : contactModel.roles) {
                roles.add(String.valueOf(i));
            }
        }
        this.sn = contactModel.sn;
    }

    public JSONObject toJSONObject() {
        JSONObject itemJO = super.toJSONObject();
        // Keys follow the model's names rather than the fields': qqId is written as "qq" and
        // joinAt as "joinedAt", the latter as a string.
        JsonHelp.putObject(itemJO, "jobTitle", jobTitle);
        JsonHelp.putObject(itemJO, "email", email);
        JsonHelp.putObject(itemJO, "phone", phone);
        JsonHelp.putObject(itemJO, "status", status);
        JsonHelp.putObject(itemJO, "introduction", introduction);
        JsonHelp.putObject(itemJO, "sex", sex);
        JsonHelp.putObject(itemJO, "root", root);
        JsonHelp.putObject(itemJO, "managerId", managerId);
        JsonHelp.putObject(itemJO, "qq", qqId);
        JsonHelp.putObject(itemJO, "birthday", birthday);
        JsonHelp.putObject(itemJO, "joinedAt", joinAt);
        JsonHelp.putObject(itemJO, "roles", new JSONArray(roles));
        JsonHelp.putObject(itemJO, "sn", sn);
        return itemJO;
    }

    public boolean isCurrentUser() {
        // Compares against Account's user id parsed to a long, whereas currentUser uses
        // ContactDoc.getUserIdHash.
        return getId() == StringUtils.toLong(Account.getInstance().getUserId());
    }

    public boolean isBlocked() {
        return "2".equals(status);
    }

    public boolean isDeleted() {
        // Status "5" counts as deleted too, so isUserVisible is false for both "3" and "5".
        return "3".equals(status) || "5".equals(status);
    }

    public boolean isUnActivated() {
        return "0".equals(status);
    }

    public boolean isActivated() {
        return "1".equals(status);
    }

    public boolean isAdmin() {
        return roles.contains("1");
    }

    public boolean isRoot() {
        return "true".equals(root);
    }

    public boolean isAnnounceAdmin() {
        return roles.contains("4");
    }

    public boolean isUserVisible() {
        return !isDeleted();
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getStatus() {
        return status;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getSex() {
        return sex;
    }

    public String getRoot() {
        return root;
    }

    public String getManagerId() {
        return managerId;
    }

    public String getQqId() {
        return qqId;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getJoinAt() {
        return joinAt;
    }

    public String getSn() {
        return sn;
    }

    public ArrayList<String> getRoles() {
        return roles;
    }

    /**
     * Elements are written unquoted: ["1","4"] gives "[1,4]" and an empty list gives "[]".
     */
    public String getRolesAsJsonString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        for (int i = 0; i < roles.size(); i++) {
            if (i != 0) {
                builder.append(",");
            }
            builder.append(roles.get(i));
        }
        builder.append("]");
        return builder.toString();
    }

    public void setStatus(String status) {
        // Null or empty input is ignored, keeping the old value; setIntroduction alone accepts "".
        if (null != status && status.length() > 0)
            this.status = status;
    }

    public void setJoinAt(String joinAt) {
        if (null != joinAt && joinAt.length() > 0)
            this.joinAt = joinAt;
    }

    public void setJobTitle(String jobTitle) {
        if (null != jobTitle && jobTitle.length() > 0)
            this.jobTitle = jobTitle;
    }

    public void setRoles(ArrayList<String> roles) {
        // Stores a copy, so later changes to the caller's list do not affect this user.
        if (null != roles) {
            this.roles = new ArrayList<String>();
            this.roles.addAll(roles);
        }
    }

    public void setPhone(String phone) {
        if (null != phone && phone.length() > 0)
            this.phone = phone;
    }

    public void setEmail(String email) {
        if (null != email && email.length() > 0)
            this.email = email;
    }
    public void setQqId(String qqId) {
        if (null != qqId && qqId.length() > 0)
            this.qqId = qqId;
    }
    public void  setIntroduction(String introduction){
        if(null != introduction)
            this.introduction = introduction;
    }

    public void setBirthday(String birthday) {
        if (null != birthday && birthday.length() > 0)
            this.birthday = birthday;
    }

    /**
     * Creates the list if it is absent, adds "1" at most once and removes its first occurrence
     * when turning admin off.
     */
    public void setAdmin(boolean isAdmin) {
        if (null == roles) {
            roles = new ArrayList<>();
        }
        if (isAdmin) {
            if (!roles.contains("1")) {
                roles.add("1");
            }
        } else {
            roles.remove("1");
        }
    }
}
