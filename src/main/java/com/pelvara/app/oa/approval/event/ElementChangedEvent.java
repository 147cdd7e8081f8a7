/*
 * Marks an element change as either a data change or a height change; the two static builders set
 * the type and getType reads it back.
 */
package com.pelvara.app.oa.approval.event;

public class ElementChangedEvent {
    public static final int DATA_CHANGED = 0;
    public static final int HEIGHT_CHANGED = 1;
    /**
     * Starts at 0, so an instance made through the implicit constructor reads as DATA_CHANGED.
     */
    private int type;

    public int getType() {
        return type;
    }

    public static ElementChangedEvent buildDataChangedEvent() {
        ElementChangedEvent event = new ElementChangedEvent();
        event.type = DATA_CHANGED;
        return event;
    }

    public static ElementChangedEvent buildHeightChangedEvent() {
        ElementChangedEvent event = new ElementChangedEvent();
        event.type = HEIGHT_CHANGED;
        return event;
    }
}
