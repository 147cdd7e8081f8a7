package com.pelvara.app.oa.projects.event;

import android.widget.EditText;

/**
 * Posted when the soft keyboard is hidden; names the edit text that had the focus before.
 */
public class OnInputMethodManagerHideEvent {
    public EditText preFocusedView;

    public OnInputMethodManagerHideEvent(EditText preFocusedView) {
        this.preFocusedView = preFocusedView;
    }
}
