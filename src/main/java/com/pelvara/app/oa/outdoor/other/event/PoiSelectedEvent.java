/*
 * Event object that holds one selected PoiData in a public field set by the constructor.
 */
package com.pelvara.app.oa.outdoor.other.event;

import com.pelvara.app.oa.outdoor.model.PoiData;

/**
 * poi选择
 */
public class PoiSelectedEvent {
    public PoiData poi;

    public PoiSelectedEvent(PoiData poi) {
        this.poi = poi;
    }
}
