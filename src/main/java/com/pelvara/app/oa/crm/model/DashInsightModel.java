package com.pelvara.app.oa.crm.model;


import java.io.Serializable;
import java.util.List;

/**
 * The insight analysis of the sales dashboard: the insight lines and the goal status.
 */
public class DashInsightModel implements Serializable {
    private List<String> insight;
    private String goal_status;

    public DashInsightModel() {
    }

    public List<String> getInsight() {
        return insight;
    }

    public void setInsight(List<String> insight) {
        this.insight = insight;
    }

    public String getGoal_status() {
        return goal_status;
    }

    public void setGoal_status(String goal_status) {
        this.goal_status = goal_status;
    }
}
