/*
 * Sends GET requests for four editor lists through PelvaraRestClient and passes each result to the
 * caller's OnRequestListListener. Requests are enqueued and tagged with the stored Context, so
 * results arrive later through callbacks. A reply with non-null data goes to that list's own
 * success method. Null data or an error calls onGetListFailed with a fixed index: 0 all, 1 recent,
 * 2 mine, 3 shared. The three paged calls send limit and offset as string parameters.
 */
package com.pelvara.app.oa.graphite.data;

import android.content.Context;

import com.pelvara.app.oa.graphite.model.GraphiteEditorListModel;
import com.pelvara.app.oa.graphite.model.GraphiteEditorModel;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;

import java.util.List;

public class GraphiteEditorNetHelperImpl implements GraphiteEditorNetHelper {
    /**
     * Passed as the tag of every request this class sends; nothing else here reads it.
     */
    private Context context;

    public GraphiteEditorNetHelperImpl(Context context) {
        this.context = context;
    }

    /**
     * Takes limit before offset, unlike GraphiteEditorListener.fetchData, so callers must keep
     * this order; limit 20 and offset 40 go out as the strings "20" and "40".
     */
    public void fetchAllList(final int limit, final int offset, final GraphiteEditorNetResponse.OnRequestListListener listener) {
        PelvaraRestClient.getRequest(Urls.URL_FETCH_LIST)
                .setTag(context)
                .addParam("limit", "" + limit)
                .addParam("offset", "" + offset)
                .enqueue(new WbgResponseCallback<WbgResponse<GraphiteEditorListModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<GraphiteEditorListModel> response) {
                        // Null data, such as a body that did not map onto the model, is reported
                        // as a failure with the parse-error message and never reaches
                        // onGetAllList.
                        if (response.data != null) {
                            listener.onGetAllList(response.data);
                        } else {
                            listener.onGetListFailed(0, "数据解析出错");
                        }
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        // The server's errorCode is dropped; only its message and index 0 reach
                        // the listener.
                        listener.onGetListFailed(0, errorMsg);
                    }
                });

    }

    /**
     * Not paged: no limit or offset is sent, and the reply is a bare list instead of items plus
     * total; failures report index 1.
     */
    public void fetchRecentList(final GraphiteEditorNetResponse.OnRequestListListener listener) {
        PelvaraRestClient.getRequest(Urls.URL_FETCH_RECENT)
                .setTag(context)
                .enqueue(new WbgResponseCallback<WbgResponse<List<GraphiteEditorModel>>>() {
                    @Override
                    public void onSuccess(WbgResponse<List<GraphiteEditorModel>> response) {
                        if (response.data != null) {
                            listener.onGetRecentList(response.data);
                        } else {
                            listener.onGetListFailed(1, "数据解析出错");
                        }
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        listener.onGetListFailed(1, errorMsg);
                    }
                });

    }

    /**
     * Same flow as fetchAllList against the created path, with successes going to onGetMineList
     * and failures reporting index 2.
     */
    public void fetchMineList(final int limit, final int offset, final GraphiteEditorNetResponse.OnRequestListListener listener) {
        PelvaraRestClient.getRequest(Urls.URL_FETCH_MINE)
                .addParam("limit", "" + limit)
                .addParam("offset", "" + offset)
                .setTag(context)
                .enqueue(new WbgResponseCallback<WbgResponse<GraphiteEditorListModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<GraphiteEditorListModel> response) {
                        if (response.data != null) {
                            listener.onGetMineList(response.data);
                        } else {
                            listener.onGetListFailed(2, "数据解析出错");
                        }
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        listener.onGetListFailed(2, errorMsg);
                    }
                });

    }

    /**
     * Same flow against the shared path; successes go to onGetSharedList and failures report index
     * 3.
     */
    public void fetchSharedList(final int limit, final int offset, final GraphiteEditorNetResponse.OnRequestListListener listener) {
        PelvaraRestClient.getRequest(Urls.URL_FETCH_SHARED)
                .addParam("limit", "" + limit)
                .addParam("offset", "" + offset)
                .setTag(context)
                .enqueue(new WbgResponseCallback<WbgResponse<GraphiteEditorListModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<GraphiteEditorListModel> response) {
                        if (response.data != null) {
                            listener.onGetSharedList(response.data);
                        } else {
                            listener.onGetListFailed(3, "数据解析出错");
                        }
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        listener.onGetListFailed(3, errorMsg);
                    }
                });

    }
}
