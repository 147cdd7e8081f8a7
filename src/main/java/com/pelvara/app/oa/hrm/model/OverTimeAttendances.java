package com.pelvara.app.oa.hrm.model;

import java.util.List;

/**
 * The current user's overtime spans.
 */
public class OverTimeAttendances {
    public List<OverTimeItem> items;
}
