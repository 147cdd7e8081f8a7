/*
 * Nested callback for requesting one page of data by offset, limit and type.
 */
package com.pelvara.app.oa.graphite.data;

public interface GraphiteEditorListener {

    interface Listener {
        void fetchData(int offset, int limit,int type);
    }


}
