/*
 * Field-less marker event; only its type carries meaning to subscribers.
 */
package com.pelvara.app.oa.crm.event;

public class OnCrmContactChangedEvent{
    public OnCrmContactChangedEvent() {
    }
}
