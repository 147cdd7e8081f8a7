/*
 * Defines the callback for the editor list requests: one success method per list, carrying the
 * items/total wrapper or, for recent, a bare list, and one shared failure method keyed by
 * requestType.
 */
package com.pelvara.app.oa.editor.data;

import com.pelvara.app.oa.editor.model.EditorCreatedOrSharedListModel;
import com.pelvara.app.oa.editor.model.EditorModel;

import java.util.List;

public final class EditorNetResponse {

    public interface OnRequestListListener {

        void onGetAllList(EditorCreatedOrSharedListModel listModel);

        void onGetRecentList(List<EditorModel> models);

        void onGetMineList(EditorCreatedOrSharedListModel listModel);

        void onGetSharedList(EditorCreatedOrSharedListModel listModel);

        void onGetListFailed(int requestType, String errorMsg);
    }
}
