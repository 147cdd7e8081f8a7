/*
 * Carries either a list position or a PoiData, depending on the constructor; the other field keeps
 * its default, 0 or null.
 */
package com.pelvara.app.oa.outdoor.other.event;

import com.pelvara.app.oa.outdoor.model.PoiData;

public class ODSelectLatLngEvent {

    private int position;
    private PoiData poi;

    public ODSelectLatLngEvent(int position) {
        this.position = position;
    }

    public ODSelectLatLngEvent(PoiData poi) {
        this.poi = poi;
    }

    public int getPosition() {
        return position;
    }

    public PoiData getPoi() {
        return poi;
    }
}
