package com.pelvara.app.oa.outdoor.model;

import java.io.Serializable;

/**
 * 外勤计划 汇总类 : ODPlanTotal
 */
public class ODPlanTotal implements Serializable {
    /**
     * Values are kept as strings, so callers must parse them before doing arithmetic.
     */
    public String total; //计划总数
    public String percent; //完成率
    public String finished; // 已完成
}
