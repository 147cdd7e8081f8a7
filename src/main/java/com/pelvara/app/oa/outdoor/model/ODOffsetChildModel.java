/*
 * Serializable interval with a type string and start and stop strings, each paired with an int
 * offset.
 */
package com.pelvara.app.oa.outdoor.model;

import java.io.Serializable;

public class ODOffsetChildModel implements Serializable {

    public String interval_type;
    public int start_offset;
    public String start;
    public int stop_offset;
    public String stop;
}
