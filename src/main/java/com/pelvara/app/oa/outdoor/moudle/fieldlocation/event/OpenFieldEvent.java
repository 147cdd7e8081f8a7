/*
 * Holds one boolean, set in the constructor and read back through getOpen.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.event;

/**
 * Function: 打开外勤页面event
 */

public class OpenFieldEvent {

    private boolean open;

    public OpenFieldEvent(boolean open) {
        this.open = open;
    }

    public boolean getOpen() {
        return open;
    }

}
