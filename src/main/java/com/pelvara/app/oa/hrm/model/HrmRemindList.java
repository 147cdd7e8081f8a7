package com.pelvara.app.oa.hrm.model;

import java.util.List;

/**
 * One page of HR reminders (hrm/remind/list).
 */
public class HrmRemindList {
    public List<RemindItem> items;
}
