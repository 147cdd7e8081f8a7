/*
 * Wraps a map of changed values keyed by string.
 */
package com.pelvara.app.oa.approval.event;

import java.util.HashMap;
import java.util.Map;

public class FormEditEvent {
    private Map<String, Object> changes;

    public FormEditEvent(Map<String, Object> changes) {
        this.changes = changes;
    }

    /**
     * Replaces a null map with an empty HashMap and keeps it, so callers never get null; otherwise
     * it returns the very map given to the constructor.
     */
    public Map<String, Object> getChanged() {
        if (changes == null) {
            changes = new HashMap<>();
        }
        return changes;
    }
}
