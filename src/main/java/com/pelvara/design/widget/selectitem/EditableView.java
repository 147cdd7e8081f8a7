package com.pelvara.design.widget.selectitem;

/**
 * A form item that switches between being edited and being only shown.
 */
public interface EditableView {
    void setEditable(boolean editable);
}
