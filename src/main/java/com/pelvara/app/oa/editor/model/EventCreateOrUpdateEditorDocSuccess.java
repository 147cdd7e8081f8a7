/*
 * Wraps one EditorModel in a public field, set at construction.
 */
package com.pelvara.app.oa.editor.model;

public class EventCreateOrUpdateEditorDocSuccess {

    public EditorModel model;

    public EventCreateOrUpdateEditorDocSuccess(EditorModel model) {
        this.model = model;
    }
}
