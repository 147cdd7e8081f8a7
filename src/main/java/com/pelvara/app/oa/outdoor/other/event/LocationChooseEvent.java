/*
 * Event object that carries one chosen PoiData in a public, mutable field.
 */
package com.pelvara.app.oa.outdoor.other.event;

import com.pelvara.app.oa.outdoor.model.PoiData;

/**
 * 选择地点
 */
public class LocationChooseEvent {

    public PoiData poiData;

    public LocationChooseEvent(PoiData poiData) {
        this.poiData = poiData;
    }
}
