/*
 * A Serializable record holding a chamber id, start and end longs, and a location string.
 */
package com.pelvara.app.oa.calendar.model;

import java.io.Serializable;

public class ScheduleChamber implements Serializable{
    private static final long serialVersionUID = -697459129839471906L;
    public String chamberId;
    public long startAt;
    public long endAt;
    public String loc;
}
