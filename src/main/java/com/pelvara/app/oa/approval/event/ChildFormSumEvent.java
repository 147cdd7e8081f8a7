/*
 * Holds a single key string that is set once in the constructor and only read afterwards.
 */
package com.pelvara.app.oa.approval.event;

public class ChildFormSumEvent {
    private String mKey;

    public ChildFormSumEvent(String k) {
        mKey = k;
    }

    public String getKey() {
        return mKey;
    }
}
