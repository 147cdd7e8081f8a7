/*
 * Holds one sales progress with its stage list. getProgressSum counts the stages, and
 * handleProgress gives the lose stage the same order as the win stage.
 */
package com.pelvara.app.oa.crm.model;

import com.lanritor.contact.UserMeta;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProgressStage implements Serializable {
    public int id;
    public String progressName;
    public List<ProgressStageItem> progressStageItem = new ArrayList<>();
    public int type;
    public String createdById;
    public UserMeta createdByIdInfo;
    public long createdAt;

    /**
     * Counts type 0 stages plus one. For example, three type 0 stages with a win and a lose give
     * 4, and a null or empty list gives 0.
     */
    public int getProgressSum() {
        if (progressStageItem != null && progressStageItem.size() != 0) {
            int count = 0;
            for (ProgressStageItem item : progressStageItem) {
                if (item.type == 0) {
                    count++;
                }
            }
            return count + 1;
        } else {
            return 0;
        }
    }

    /**
     * When both a lose (type 1) and a win (type 2) stage exist, the last of each in the list is
     * used. The lose stage takes the win stage's order, so the two sort into the same position.
     */
    public void handleProgress() {
        if (progressStageItem == null || progressStageItem.size() == 0)
            return;
        ProgressStageItem win = null, lose = null;
        for (ProgressStageItem item : progressStageItem) {
            if (item.type == 1)
                lose = item;
            if (item.type == 2)
                win = item;
        }
        if (null != win && null != lose) {
            lose.order = win.order;
        }

    }
}
