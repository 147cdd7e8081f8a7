package com.pelvara.app.oa.outdoor.model;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the check-ins made from a device: how many people used it and the records.
 */
public class DeviceInfo implements Serializable {

    public int personCount;
    public List<OutdoorListItem> items;
}
