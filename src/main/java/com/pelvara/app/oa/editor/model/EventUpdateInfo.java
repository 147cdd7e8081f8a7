/*
 * Wraps one EditorModel set at construction, exposed outside its package through getModel.
 */
package com.pelvara.app.oa.editor.model;

public class EventUpdateInfo {
    EditorModel model;

    public EditorModel getModel() {
        return model;
    }

    public EventUpdateInfo(EditorModel model) {
        this.model = model;

    }
}
