package com.pelvara.app.oa.outdoor.model;

import java.io.Serializable;

/**
 * One punch time that can be made up for: built from an ODOffsetChildModel's start (type 1) or stop
 * (type 2). time is the punch time as a millisecond string, offset the day offset (-1 = yesterday).
 */
public class ODOffsetInfo implements Serializable {

    public String time;
    public int type;
    public String interval_type;
    public int offset;
}
