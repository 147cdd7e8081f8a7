/*
 * Event payload holding a map from keys to string lists; its getter replaces a null map with a new
 * empty map and keeps it, so callers can add entries to what it returns.
 */
package com.pelvara.app.oa.approval.nc.event;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuildRelationEvent {

    private Map<String, List<String>> relations;

    public BuildRelationEvent(Map<String, List<String>> relations) {
        this.relations = relations;
    }

    public Map<String, List<String>> getRelations() {
        if (relations == null) {
            relations = new HashMap<>();
        }
        return relations;
    }
}
