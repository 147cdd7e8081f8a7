/*
 * Plain data holder made of a report list with its items, two int counts, a list of entries that
 * each pair a UserMeta with a delayed flag, and an ArrayList of UserMeta. Every class here is
 * Java-serializable. The TypeAdapter classes beside it read and write these public fields under
 * the same names.
 */
package com.pelvara.app.oa.report.model;

import com.lanritor.contact.UserMeta;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonSerializable
public class ReportManagerModel implements Serializable {

    public ReportListEntity reportList;
    public int committed;
    public int uncommitted;
    public ArrayList<UserMeta> uncommittedUsersInfo;
    public List<CommittedUsersEntity> committedUsers;

    @JsonSerializable
    public static class ReportListEntity implements Serializable{

        public int total;
        public List<ItemsEntity> items;

        @JsonSerializable
        public static class ItemsEntity implements Serializable{

            public String id;
            public UserMeta createdByIdInfo;
            public long createdAt;
            public String title;
            public int type;
            public String content;
        }
    }

    @JsonSerializable
    public static class CommittedUsersEntity implements Serializable{

        public UserMeta userIdInfo;
        public boolean delayed;
    }
}
