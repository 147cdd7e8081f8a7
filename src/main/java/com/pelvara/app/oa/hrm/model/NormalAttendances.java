package com.pelvara.app.oa.hrm.model;

import java.util.List;

/**
 * The current user's normal attendance days.
 */
public class NormalAttendances {
    public List<NormalAttendanceItem> items;
}
