/*
 * Callback contract for the editor list requests: one success method per list and a shared failure
 * method.
 */
package com.pelvara.app.oa.graphite.data;

import com.pelvara.app.oa.graphite.model.GraphiteEditorListModel;
import com.pelvara.app.oa.graphite.model.GraphiteEditorModel;

import java.util.List;

public final class GraphiteEditorNetResponse {

    public interface OnRequestListListener {

        void onGetAllList(GraphiteEditorListModel models);

        void onGetRecentList(List<GraphiteEditorModel> models);

        void onGetMineList(GraphiteEditorListModel models);

        void onGetSharedList(GraphiteEditorListModel models);

        /**
         * listType is 0 all, 1 recent, 2 mine or 3 shared, as GraphiteEditorNetHelperImpl sets it.
         */
        void onGetListFailed(int listType, String message);
    }
}
