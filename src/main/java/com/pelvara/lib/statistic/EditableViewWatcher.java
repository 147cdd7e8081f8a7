/*
 * Turns each edit of an input field's text into one call of a single no-argument callback: only
 * afterTextChanged acts, while the two earlier TextWatcher hooks do nothing.
 */
package com.pelvara.lib.statistic;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher for statistics: reports each change of an input field's text to its listener.
 */
public class EditableViewWatcher implements TextWatcher {

    public interface TextChangeListener {
        void onTextChange();
    }

    private final TextChangeListener listener;

    public EditableViewWatcher(TextChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // A null listener is allowed; the change is then dropped, so the watcher never throws
        // here.
        if (listener != null) {
            listener.onTextChange();
        }
    }
}
