/*
 * Implements IEditorNetHelper by sending asynchronous GET requests through PelvaraRestClient for
 * four editor document lists, and passes each result to the caller's OnRequestListListener. Each
 * request is tagged with the stored Context. The paged lists add limit and offset query params,
 * and each callback is typed to the payload that endpoint returns. A response without data and a
 * transport error both end in onGetListFailed. The fixed request type code is 0 for all, 1 for
 * recent, 2 for mine and 3 for shared, so one listener can tell which list failed.
 */
package com.pelvara.app.oa.editor.data;

import android.content.Context;

import com.pelvara.app.oa.editor.model.EditorCreatedOrSharedListModel;
import com.pelvara.app.oa.editor.model.EditorModel;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;

import java.util.List;

public class EditorNetHelperImpl implements IEditorNetHelper {

    /**
     * Passed as the tag of every request built here.
     */
    private Context context;

    public EditorNetHelperImpl(Context context) {
        this.context = context;
    }

    @Override
    public void getAllList(int limit, int offset, final EditorNetResponse.OnRequestListListener listener) {
        // The paged request turns limit and offset into strings, e.g. limit 20 and offset 40 send
        // params "20" and "40".
        PelvaraRestClient.getRequest(Urls.ALL).setTag(context)
                .addParam("limit", "" + limit)
                .addParam("offset", "" + offset)
                .enqueue(new WbgResponseCallback<WbgResponse<EditorCreatedOrSharedListModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<EditorCreatedOrSharedListModel> response) {
                        // A successful response whose data is null is reported as a failure with a
                        // fixed message, not as an empty list, using the same code 0 as a
                        // transport error.
                        if (response.data != null) {
                            listener.onGetAllList(response.data);
                        } else {
                            listener.onGetListFailed(0, "数据解析出错");
                        }
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        // errorCode is dropped, and only the message reaches the listener.
                        listener.onGetListFailed(0, errorMsg);
                    }
                });
    }

    @Override
    public void getRecentList(final EditorNetResponse.OnRequestListListener listener) {
        // This request is not paged, and the payload is a bare List of EditorModel instead of the
        // items/total wrapper.
        PelvaraRestClient.getRequest(Urls.RECENT).setTag(context)
                .enqueue(new WbgResponseCallback<WbgResponse<List<EditorModel>>>() {
                    @Override
                    public void onSuccess(WbgResponse<List<EditorModel>> response) {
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

    @Override
    public void getMineList(int limit, int offset, final EditorNetResponse.OnRequestListListener listener) {
        // Same flow as getAllList against Urls.MINE, with failures reported as code 2.
        PelvaraRestClient.getRequest(Urls.MINE).addParam("limit", "" + limit).addParam("offset", "" + offset).setTag(context)
                .enqueue(new WbgResponseCallback<WbgResponse<EditorCreatedOrSharedListModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<EditorCreatedOrSharedListModel> response) {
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

    @Override
    public void getSharedList(int limit, int offset, final EditorNetResponse.OnRequestListListener listener) {
        // Same flow against Urls.SHARED, with failures reported as code 3.
        PelvaraRestClient.getRequest(Urls.SHARED).addParam("limit", "" + limit).addParam("offset", "" + offset).setTag(context)
                .enqueue(new WbgResponseCallback<WbgResponse<EditorCreatedOrSharedListModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<EditorCreatedOrSharedListModel> response) {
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
