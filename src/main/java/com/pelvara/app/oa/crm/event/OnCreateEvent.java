package com.pelvara.app.oa.crm.event;

/**
 * Something was created; type: 1 customer, 2 contact, 3 opportunity, 4 contract, 5-7 follow records
 * and comments, 8-9 approvals (see EventType).
 */
public class OnCreateEvent<T> {
    public int type;
    public T data;

    public OnCreateEvent(int type) {
        this.type = type;
    }

    public OnCreateEvent(int type, T data) {
        this.type = type;
        this.data = data;
    }
}
