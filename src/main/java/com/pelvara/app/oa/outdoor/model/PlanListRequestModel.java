package com.pelvara.app.oa.outdoor.model;

import java.util.List;

/**
 * Boxed fields stay null when unset, unlike the primitive paging fields elsewhere.
 */
public class PlanListRequestModel {

    //计划的状态列表
    public List<Integer> status;

    //计划的创建者
    public List<Long> createdByIds;

    //计划的类型
    public Integer type;

    //分页 记录游标位置
    public Integer offset;

    //分页 每页记录最大数值
    public Integer limit;

    //开始时间
    public Long startTime;

    //结束时间
    public Long endTime;
}
