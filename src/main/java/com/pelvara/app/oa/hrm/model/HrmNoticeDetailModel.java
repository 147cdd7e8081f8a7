package com.pelvara.app.oa.hrm.model;

import java.util.List;

/**
 * An HR notice; a regularization notice ("转正通知") also names the employee, department, job title,
 * entry and regularization dates. Times are milliseconds.
 */
public class HrmNoticeDetailModel {
    public String title;
    public String content;
    public long createTime;
    public List<String> receiverNames;
    public String regularName;
    public String department;
    public String jobTitle;
    public long joinAtTime;
    public long regularTime;
}
