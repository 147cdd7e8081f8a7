/*
 * Declares a nested callback whose fetchData receives an offset, a size and a type.
 */
package com.pelvara.app.oa.editor.data;

public interface EditorListener {

    interface Listener {
        void fetchData(int offset, int size, int type);
    }
}
