/*
 * Event carrying one enabled flag that is fixed at construction and read through getEnabled.
 */
package com.pelvara.app.oa.outdoor.other.event;

public class OutdoorModelEvent {
    private boolean enabled;


    public OutdoorModelEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }
}
