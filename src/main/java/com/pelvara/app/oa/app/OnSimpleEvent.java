package com.pelvara.app.oa.app;

/**
 * A plain EventBus signal that carries only its kind: 1 = chat history pull finished,
 * 2 = an announcement changed, 3 = notifications were read.
 */
public class OnSimpleEvent {
    public int type;

    public OnSimpleEvent(int type) {
        this.type = type;
    }
}
