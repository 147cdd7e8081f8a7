/*
 * Loads a page of recent documents for the recents presenter: the chat listing when source is 802,
 * with chat ids taken from the group key, otherwise the general listing. Replies drop null entries
 * and entries without file metadata before showRecentFiles. A null body or item list shows
 * nothing, and errors go to a toast.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.model;

import android.content.Context;
import android.text.TextUtils;

import com.pelvara.app.oa.networkdisk.client.mvp.presenter.INDRecentPresenter;
import com.pelvara.app.oa.networkdisk.model.DocumentsList;
import com.pelvara.app.oa.networkdisk.model.RecentFileModel;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.GetRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NDRecentModel extends BaseModel implements INDRecentModel<INDRecentPresenter> {
    public NDRecentModel(Context context) {
        super(context);
    }

    public void loadRecent(int type, int offset, String groupKey, int source, final INDRecentPresenter presenter) {

        // The request is tagged with the context from BaseModel, and its parameters come from
        // buildRecentParams.
        String url = source == 802
                ? "documents/list/chat"
                : "documents/list";
        ((GetRequest) PelvaraRestClient.getRequest(url).setTag(context)).addParams(buildRecentParams(type, offset, groupKey, source)).
                enqueue(new WbgResponseCallback<WbgResponse<DocumentsList>>() {
                    @Override
                    public void onSuccess(WbgResponse<DocumentsList> response) {
                        if (response.data != null) {
                            List<RecentFileModel> fileModels = response.data.items;
                            if (fileModels != null) {
                                List<RecentFileModel> createdModels = filterValidFiles(fileModels);
                                presenter.showRecentFiles(createdModels);
                            }
                        }

                    }

                    @Override
                    public void onError(String code, String message) {
                        presenter.showToast(message);
                    }
                });

    }

    // groupKey has the form "group_<id>" or "single_<id>"
    private HashMap<String, String> buildRecentParams(int type, int offset, String groupKey, int source) {
        HashMap<String, String> params = new HashMap<>();
        if (source == 802) {
            if (!TextUtils.isEmpty(groupKey)) {
                // The key is split on "_" and only the first two parts are used. "group_42" gives
                // groupChat=42 and "single_7" gives singleChat=7. A key with another prefix or no
                // underscore adds no chat parameter, and an id that itself holds "_" keeps only
                // its first segment.
                String[] splitResult = groupKey.split("_");
                if (splitResult[0] != null && splitResult.length >1 && splitResult[1] != null) {
                    if ("group".equals(splitResult[0])) {
                        params.put("groupChat", splitResult[1]);
                    } else if ("single".equals(splitResult[0])) {
                        params.put("singleChat", splitResult[1]);
                    }
                }
            }
        }
        // These two go out for every source: type as id and offset as count.
        params.put("id", String.valueOf(type));
        params.put("count", String.valueOf(offset));
        return params;
    }

    /**
     * Removes from a copy, never from the input, each null entry or entry with no fileMetaDataDTO.
     * Iterating the original while removing from the copy keeps the loop free of concurrent
     * modification. For example, items [a, null, b-without-metadata] leave [a].
     */
    private List<RecentFileModel> filterValidFiles(List<RecentFileModel> query) {
        List<RecentFileModel> results = new ArrayList<>(query);
        for (RecentFileModel recent : query) {
            if (recent == null || recent.fileMetaDataDTO == null) {
                results.remove(recent);
            }
        }
        return results;
    }

}
