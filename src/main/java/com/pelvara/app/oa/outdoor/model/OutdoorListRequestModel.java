/*
 * Serializable set of filters for an outdoor list request: paging, type, tags, departments,
 * visitors, time range and title; numbers not set default to zero.
 */
package com.pelvara.app.oa.outdoor.model;

import java.io.Serializable;
import java.util.List;

public class OutdoorListRequestModel implements Serializable {

    public int limit;

    public int type;

    public int offset;

    public String tags;

    //所选部门
    public List<Long> dpt;

    //所选人员
    public List<Long> visitors;

    public long start;

    public long end;

    public String title;

    public long outdoorType;//0我的列表，1外勤签到，2外勤签入签出
}
