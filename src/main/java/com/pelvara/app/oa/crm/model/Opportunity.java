/*
 * Wraps an opportunity record with its progress stages, field rules and operations. The win and
 * lose helpers scan progressStage.progressStageItem for the first stage whose type is
 * OPPORTUNITY_WIN (2) or OPPORTUNITY_LOSE (1). They then either compare that stage's id with
 * item.stageId or return its name. The by-id lookups match on stage id instead. Each helper
 * returns false, an empty string or null when item, progressStage or the stage list is null, so it
 * can be called on a partly filled object.
 */
package com.pelvara.app.oa.crm.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Opportunity implements Serializable {
    public static final int OPPORTUNITY_LOSE = 1;
    public static final int OPPORTUNITY_WIN = 2;

    public OpportunityModel item;
    public ProgressStage progressStage;
    public FieldRuleModel fieldRule;
    public List<String> operations;

    /**
     * Every reference field gets a fresh instance, so callers can read item and progressStage
     * without null checks. The new stage list starts empty, so the win and lose helpers return
     * false or "".
     */
    public static Opportunity createEmpty() {
        Opportunity opportunity = new Opportunity();
        opportunity.item = new OpportunityModel();
        opportunity.operations = new ArrayList<>();
        opportunity.progressStage = new ProgressStage();
        opportunity.fieldRule = new FieldRuleModel();
        return opportunity;
    }

    /**
     * Only the first win-typed stage is consulted. For example, with stages [id 5 type 0, id 9
     * type 2], a stageId of 9 returns true and a stageId of 5 returns false.
     */
    public boolean isWin() {
        if (item == null || progressStage == null || progressStage.progressStageItem == null) {
            return false;
        }
        // The loop variable shadows the item field, which is why this.item is used below to reach
        // the opportunity's own stage id.
        for (ProgressStageItem item : progressStage.progressStageItem) {
            if (item.type == OPPORTUNITY_WIN) {
                return this.item.stageId == item.id;
            }
        }
        return false;
    }

    public String getWinName() {
        if (item == null || progressStage == null || progressStage.progressStageItem == null) {
            return "";
        }
        for (ProgressStageItem item : progressStage.progressStageItem) {
            if (item.type == OPPORTUNITY_WIN) {
                return item.stageName;
            }
        }
        return "";
    }

    public boolean isLose() {
        if (item == null || progressStage == null || progressStage.progressStageItem == null) {
            return false;
        }
        for (ProgressStageItem item : progressStage.progressStageItem) {
            if (item.type == OPPORTUNITY_LOSE) {
                return this.item.stageId == item.id;
            }
        }
        return false;
    }

    public String getLoseName() {
        if (item == null || progressStage == null || progressStage.progressStageItem == null) {
            return "";
        }
        for (ProgressStageItem item : progressStage.progressStageItem) {
            if (item.type == OPPORTUNITY_LOSE) {
                return item.stageName;
            }
        }
        return "";
    }

    /**
     * Returns null when item is null, although the search itself reads only the stage list.
     */
    public ProgressStageItem getProgressById(int id) {
        if (item == null || progressStage == null || progressStage.progressStageItem == null) {
            return null;
        }
        for (ProgressStageItem item : progressStage.progressStageItem) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns "" rather than null when no stage has the id, so callers always get a string.
     */
    public String getProgressNameById(int id) {
        if (item == null || progressStage == null || progressStage.progressStageItem == null) {
            return "";
        }
        for (ProgressStageItem item : progressStage.progressStageItem) {
            if (item.id == id) {
                return item.stageName;
            }
        }
        return "";
    }
}
