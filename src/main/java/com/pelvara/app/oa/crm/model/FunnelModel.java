package com.pelvara.app.oa.crm.model;

import java.io.Serializable;

/**
 * One stage of the sales funnel. type is "DEFAULT" for ordinary stages, "SUCCESS" or "FAIL".
 */
public class FunnelModel implements Serializable {
    public String name;
    public String type;
    public int count;
    /** Win rate of the stage, in percent. */
    public int percentage;
    public int progress;
    public String stageAmount;

    public FunnelModel() {
    }
}
