/*
 * Holds a permission set for a list of group ids, plus role names and contact metadata derived
 * from those ids. setGroups rebuilds groupsInfo from the ids through Contact and UserMetaUtils,
 * and getGroupsInfo joins those display names. The fields are package-visible, so
 * AuthorityGroupTypeAdapter reads and writes them directly without going through the setters.
 */
package com.pelvara.app.oa.networkdisk.model;

import com.pelvara.app.oa.core.util.UserMetaUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.UserMeta;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 权限和群组
 */
@JsonSerializable
public class AuthorityGroup implements Serializable {

    List<Long> groups;
    List<Integer> authorities;

    List<UserMeta> groupsInfo;

    //角色列表
    List<String> roles;

    public AuthorityGroup() {
    }

    public AuthorityGroup(List<Integer> authorities) {
        this.authorities = authorities;
    }

    public void setGroups(List<Long> groups) {
        this.groups = groups;

        // Keeps groupsInfo in step with the ids; a null list leaves the previous groupsInfo
        // untouched.
        generateGroupsInfo();
    }

    private void generateGroupsInfo() {
        if (groups == null) {
            return;
        }

        if (groupsInfo == null) {
            groupsInfo = new ArrayList<>();
        }

        // The list is reused and emptied, so ids removed from groups do not linger in groupsInfo.
        groupsInfo.clear();

        for (long id : groups) {
            groupsInfo.add(UserMetaUtils.userMetaFromContact(Contact.fromId(id)));
        }
    }

    public List<String> getRoles() {
        if (roles == null) {
            // A fresh list is made on each call when roles is null, so items added to it are not
            // kept.
            return new ArrayList<>();
        }
        return roles;
    }

    public void setRoles(List<String> roles) {
        this.roles = roles;
    }

    public void setAuthorities(List<Integer> authorities) {
        this.authorities = authorities;
    }

    public List<Long> getGroups() {
        return groups;
    }

    public List<Integer> getAuthorities() {
        return authorities;
    }

    public String getGroupsInfo() {
        // groupsInfo stays null when groups never went through setGroups, for example after
        // reading JSON without groupsInfo, so the raw ids are formatted instead.
        if (groupsInfo == null) {
            return Contact.buildIdsString(groups);
        } else {
            StringBuilder list = new StringBuilder(groupsInfo.size() * 10);
            for (UserMeta userMeta : groupsInfo) {
                // The separator is added before the name check, so an empty display name still
                // leaves its separator.
                if (list.length() > 0) {
                    list.append("、");
                }
                if (UserMetaUtils.getDisplayName(userMeta).length() > 0) {
                    list.append(UserMetaUtils.getDisplayName(userMeta));
                }
            }

            return list.toString();
        }
    }

}
