/*
 * Holds who is invited to a schedule as three id lists split by contact kind, alongside user
 * metadata lists, per-invitee status entries and three counters. buildInvited fills the id lists
 * from a list of picked contacts. toScheduleRequestJsonObject turns those same three lists into a
 * request body with org.json. The remaining fields are only carried through Gson by the type
 * adapters.
 */
package com.pelvara.app.oa.calendar.model;

import com.pelvara.lib.sdk.utils.JsonHelp;
import com.lanritor.contact.Contact;
import com.lanritor.contact.UserMeta;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@JsonSerializable
public class ScheduleInvited implements Serializable {

    /**
     * Each list starts empty, but deserialization can replace any of them with null when the JSON
     * value is null.
     */
    public List<Long> singleInviteItems = new ArrayList<>();
    public List<Long> groupInviteItems = new ArrayList<>();
    public List<Long> departmentInviteItems = new ArrayList<>();

    public List<UserMeta> singleInviteItemsInfo = new ArrayList<>();
    public List<UserMeta> groupInviteItemsInfo = new ArrayList<>();

    public List<InvitedItem> singleInvited = new ArrayList<>();

    /**
     * These counts are kept as received; nothing here computes them.
     */
    public int total;
    public int accepted;
    public int refused;

    /**
     * Contacts are tested in the order user, department, group, and each one lands in at most one
     * list; a contact that is none of these is dropped. For example, [user 5, group 9, user 7]
     * gives singleInviteItems [5, 7], groupInviteItems [9] and an empty department list.
     */
    public static ScheduleInvited buildInvited(List<Contact> contacts) {
        ScheduleInvited invited = new ScheduleInvited();
        List<Long> singleInviteItems = new ArrayList<>();
        List<Long> groupInviteItems = new ArrayList<>();
        List<Long> departmentInviteItems = new ArrayList<>();
        // The fresh lists are attached before the loop fills them, so the returned object holds
        // these same list instances.
        invited.singleInviteItems = singleInviteItems;
        invited.groupInviteItems = groupInviteItems;
        invited.departmentInviteItems = departmentInviteItems;
        for (Contact contact : contacts) {
            Long id = contact.getId();
            if (contact.isUser()) {
                singleInviteItems.add(id);
            } else if (contact.isDepart()) {
                departmentInviteItems.add(id);
            } else if (contact.isGroup()) {
                groupInviteItems.add(id);
            }
        }
        return invited;
    }

    /**
     * A null list adds no ids, and its array is still built and put under its key, just empty.
     */
    public JSONObject toScheduleRequestJsonObject() {
        JSONObject param = new JSONObject();

        JSONArray singleInvitedArray = new JSONArray();
        JSONArray departmentInvitedArray = new JSONArray();
        JSONArray groupInvitedArray = new JSONArray();

        if (singleInviteItems != null) {
            for (Long singleInvited : singleInviteItems) {
                JsonHelp.addObject(singleInvitedArray, singleInvited);
            }
        }

        if (groupInviteItems != null) {
            for (Long groupInvited : groupInviteItems) {
                JsonHelp.addObject(groupInvitedArray, groupInvited);
            }
        }

        if (departmentInviteItems != null) {
            for (Long departmentInvited : departmentInviteItems) {
                JsonHelp.addObject(departmentInvitedArray, departmentInvited);

            }
        }

        JsonHelp.putObject(param, "singleInviteItems", singleInvitedArray);
        JsonHelp.putObject(param, "groupInviteItems", groupInvitedArray);
        JsonHelp.putObject(param, "departmentInviteItems", departmentInvitedArray);
        return param;
    }

    @JsonSerializable
    public static class InvitedItem implements Serializable {
        /**
         * inviteStatus below is held as a String, so comparing it with these int codes needs a
         * conversion.
         */
        public static final int STATUS_DEFAULT = 0;  //待机
        public static final int STATUS_ACCEPT = 1; //接受
        public static final int STATUS_REFUSED = 2; //拒绝

        public String userId;
        public String inviteStatus;

        public UserMeta userIdInfo;
    }
}
