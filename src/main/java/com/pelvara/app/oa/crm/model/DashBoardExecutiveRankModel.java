/*
 * Holds a ranked list of principals with their activity counts, plus a total kept as text. Each
 * Items entry pairs a rank index with a Rating of per-kind counts; both are non-static inner
 * classes, so their instances belong to an enclosing model.
 */
package com.pelvara.app.oa.crm.model;

import com.lanritor.contact.UserMeta;

import java.io.Serializable;
import java.util.List;

public class DashBoardExecutiveRankModel implements Serializable{

    public List<Items> items;
    public String total;

    public List<Items> getItems() {
        return items;
    }

    public void setItems(List<Items> items) {
        this.items = items;
    }

    public class Items implements Serializable {
        public int index;
        public Rating rating;
    }

    public class Rating implements Serializable {
        public int principalId;
        public UserMeta principalInfo;
        public int taskCount;//任务数
        public int projectCount;//项目数
        public int reportCount;
        public int approvalCount;
        public int scheduleCount;
        public int outdoorCount;
        public int normalCount;
        public int totalCount;
    }

}
