/*
 * Serializable holder for a list of PlanContact entries kept under inferiorInfo.
 */
package com.pelvara.app.oa.outdoor.model;

import java.io.Serializable;
import java.util.List;

public class RangeInfo implements Serializable{

    public List<PlanContact> inferiorInfo;
}
