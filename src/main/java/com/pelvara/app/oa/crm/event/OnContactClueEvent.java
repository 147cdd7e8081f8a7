package com.pelvara.app.oa.crm.event;

/**
 * A clue was contacted: the contacts left today, the clue's id, and where it happened
 * (1 initial load, 2 from a list screen, 3 from a detail screen).
 */
public class OnContactClueEvent {
    public int contactCount;
    public String mClueId;
    public int flag;

    public OnContactClueEvent(int contactCount, String clueId, int flag) {
        this.contactCount = contactCount;
        this.mClueId = clueId;
        this.flag = flag;
    }
}
