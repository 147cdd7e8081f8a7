/*
 * Runs a keyword search in the network disk and gives the combined hits to the presenter.
 * searchKeyword starts loading, builds the query with buildSearchParams and sends a GET tagged
 * with the context held by BaseModel. On success it merges the folders and the file metadata into
 * one list. An empty list, or any error, is reported as an empty search for the keyword, and
 * loading is stopped in onFinish.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.model;

import android.content.Context;

import com.pelvara.app.oa.networkdisk.client.mvp.presenter.INDSearchPresenter;
import com.pelvara.app.oa.networkdisk.model.DiskKeywordSearchResponseModel;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.GetRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 云盘搜索
 */
public class NDSearchModel extends BaseModel implements INDSearchModel<INDSearchPresenter> {

    public NDSearchModel(Context context) {
        super(context);
    }

    public void searchKeyword(final String keyword, String sourceId, final int source, final INDSearchPresenter presenter) {
        if (presenter == null)
            return;
        presenter.startLoading();
        HashMap<String, String> params = buildSearchParams(keyword, sourceId, source);
        ((GetRequest) PelvaraRestClient.getRequest("onlinedisk/queryKeyword")
                .setTag(context))
                .addParams(params)
                .enqueue(new WbgResponseCallback<WbgResponse<DiskKeywordSearchResponseModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<DiskKeywordSearchResponseModel> response) {
                        // Folders come first, then files, in one untyped list so that the
                        // presenter can show both kinds.
                        List<Object> searchModels = new ArrayList<>();
                        // A null response or missing data leaves the list empty, which leads to
                        // the empty-search view.
                        if (response != null && response.data != null) {
                            DiskKeywordSearchResponseModel data = response.data;
                            searchModels.addAll(data.folders);
                            searchModels.addAll(data.fileMetaDataDTOs);
                        }
                        if (!searchModels.isEmpty()) {
                            presenter.showSearchResults(searchModels);
                        } else {
                            presenter.showSearchEmpty(keyword);
                        }
                    }

                    @Override
                    public void onError(String errorMsg, String detailMsg) {
                        // An error shows the same empty state as a search with no hits, and no
                        // error text reaches the user.
                        presenter.showSearchEmpty(keyword);
                    }

                    @Override
                    public void onFinish() {
                        presenter.stopLoading();
                    }
                });
    }

    private HashMap<String, String> buildSearchParams(String keyword, String sourceId, int source) {
        HashMap<String, String> params = new HashMap<>();
        // The newApi parameter is left out only when source is 801.
        if (source != 801)
            params.put("newApi", "4.6.4");
        // String.valueOf turns a null keyword or folder id into the text null, so the parameter is
        // still sent.
        params.put("keyword", String.valueOf(keyword));
        params.put("folderId", String.valueOf(sourceId));
        return params;
    }
}
