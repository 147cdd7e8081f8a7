/*
 * Carries one int, time, which is fixed when the event is built.
 */
package com.pelvara.app.oa.workreport.event;

public class OnTimeEvent {
    private int time;

    public OnTimeEvent(int time) {
        this.time = time;
    }

}
