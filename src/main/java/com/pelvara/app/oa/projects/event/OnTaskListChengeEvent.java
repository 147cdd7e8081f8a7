package com.pelvara.app.oa.projects.event;

import java.util.Map;

/**
 * Tells the task lists to change: type 1 reloads; resId other than -1 rebuilds the empty view;
 * sort other than -1 applies that sort; subParams, when given, filter the next request.
 */
public class OnTaskListChengeEvent {
    public int type;
    public int resId = -1;
    public int sort = -1;
    public Map<String, String> subParams;

    public OnTaskListChengeEvent(int type) {
        this.type = type;
    }

    public OnTaskListChengeEvent(int resId, int sort, Map<String, String> subParams) {
        this.resId = resId;
        this.sort = sort;
        this.subParams = subParams;
    }
}
