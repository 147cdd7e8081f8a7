/*
 * Event wrapping one editor model; the field is package-private, so code outside this package
 * reads it through getModel.
 */
package com.pelvara.app.oa.graphite.model;

public class EventGraphiteUpdateInfo {
    GraphiteEditorModel model;

    public GraphiteEditorModel getModel() {
        return model;
    }

    public EventGraphiteUpdateInfo(GraphiteEditorModel model) {
        this.model = model;
    }
}
