/*
 * Fetches one page of a project's files over HTTP with limit and offset parameters. Entries that
 * are non-null and carry metadata go to ProjectRecentPresenter.onFilesLoaded, and an error message
 * goes to its showToast. The presenter is passed with each call rather than stored, so each
 * response goes to the presenter that asked.
 */
package com.pelvara.app.oa.projects.netdisk;

import android.content.Context;

import com.pelvara.app.oa.networkdisk.client.mvp.model.BaseModel;
import com.pelvara.app.oa.networkdisk.model.DocumentsList;
import com.pelvara.app.oa.networkdisk.model.RecentFileModel;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;

import java.util.ArrayList;
import java.util.List;

public class ProjectRecentModel extends BaseModel {

    /**
     * projectId is not kept; it is supplied again to each loadFiles call.
     */
    public ProjectRecentModel(Context context, long projectId) {
        super(context);
    }

    public void loadFiles(long projectId, int offset, int limit, final ProjectRecentPresenter presenter) {
        PelvaraRestClient.getRequest("project/projects/file/" + projectId)
                .addParam("limit", String.valueOf(limit))
                .addParam("offset", String.valueOf(offset))
                .setTag(context)
                .enqueue(new WbgResponseCallback<WbgResponse<DocumentsList>>() {
                    @Override
                    public void onSuccess(WbgResponse<DocumentsList> response) {
                        // A response without data or items calls nothing on the presenter, so the
                        // view gets no update for it.
                        if (response.data != null && response.data.items != null) {
                            List<RecentFileModel> files = filterValid(response.data.items);
                            presenter.onFilesLoaded(files);
                        }
                    }

                    @Override
                    public void onError(String code, String msg) {
                        presenter.showToast(msg);
                    }

                });
    }

    /**
     * Works on a copy, so the response list is untouched. remove drops one match per loop pass, so
     * both nulls go, e.g. [a, null, b, null] becomes [a, b].
     */
    private List<RecentFileModel> filterValid(List<RecentFileModel> files) {
        List<RecentFileModel> copyFiles = new ArrayList<>(files);
        for (RecentFileModel file : files) {
            if (file == null || file.fileMetaDataDTO == null) {
                copyFiles.remove(file);
            }
        }
        return copyFiles;
    }
}
