/*
 * Event carrying one editor model in a public, mutable field.
 */
package com.pelvara.app.oa.graphite.model;

public class EventGraphiteCreateOrUpdateInfo {
    public GraphiteEditorModel model;

    public EventGraphiteCreateOrUpdateInfo(GraphiteEditorModel model) {
        this.model = model;
    }
}
