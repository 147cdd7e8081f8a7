/*
 * Checks folder-creation input, posts it as JSON to the server, and reports progress and results
 * through the INDCreatePresenter passed to each call. There are two entry points. One creates
 * ordinary folders and also requires a visibility scope for first-level folders. The other creates
 * project root folders. Both follow the same flow: startLoading before the request, stopLoading in
 * both onSuccess and onError, then either onFolderCreated or a toast. The stored context is used
 * for string lookups and as the request tag.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.model;

import android.content.Context;
import android.text.TextUtils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.client.mvp.presenter.INDCreatePresenter;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.app.oa.projects.model.ProjectCreateRootFolder;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;

/**
 * 文件创建model实现类
 */

public class NDCreateModel extends BaseModel implements INDCreateModel<INDCreatePresenter> {

    public NDCreateModel(Context context) {
        super(context);
    }

    /**
     * A null presenter or item returns silently, before any loading state starts. An empty name
     * only shows a toast.
     */
    public void createFolder(final FolderModel parentFolder, final FolderModel item, final INDCreatePresenter presenter) {

        if (presenter == null) {
            return;
        }

        if (item == null) {
            return;
        }

        if (TextUtils.isEmpty(item.name)) {
            presenter.showToast(context.getApplicationContext().getString(R.string.input_folder_name));
            return;
        }

        //创建一级目录的时候，需要选择文件夹的可见范围。
        if (parentFolder != null && parentFolder.level == 0 &&
                (item.authorityGroups == null || item.authorityGroups.isEmpty())) {
            // A parent at level 0 makes the new folder first-level, so it needs at least one
            // authority group. For example, a null or empty authorityGroups list stops here with a
            // toast and no request.
            presenter.showToast(context.getString(R.string.choose_folder_scope));
            return;
        }

        presenter.startLoading();
        PelvaraRestClient.postRequest("onlinedisk/create").setTag(context).setJsonBody(Convert.toJson(item))
                .enqueue(new WbgResponseCallback<WbgResponse<FolderModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<FolderModel> response) {
                        presenter.stopLoading();
                        // A non-null response whose data is null ends quietly: loading stops, but
                        // neither onFolderCreated nor a toast fires.
                        if (response != null) {
                            final FolderModel folder = response.data;
                            FolderModel.initChildren(folder);
                            if (folder != null) {
                                presenter.onFolderCreated(folder);
                            }
                        } else {
                            presenter.showToast("创建失败");
                        }
                    }

                    @Override
                    public void onError(String code, String msg) {
                        presenter.stopLoading();
                        // The server's msg is passed to the toast unchanged.
                        presenter.showToast(msg);
                    }
                });
    }





    /**
     * Same flow as createFolder, but it checks folderName, has no scope rule for level 0, and
     * posts to the project root-folder endpoint.
     */
    public void createRootFolder(final ProjectCreateRootFolder item, final INDCreatePresenter mPresenter) {

        if (mPresenter == null) {
            return;
        }

        if (item == null) {
            return;
        }

        if (TextUtils.isEmpty(item.folderName)) {
            mPresenter.showToast(context.getApplicationContext().getString(R.string.input_folder_name));
            return;
        }

        mPresenter.startLoading();
        PelvaraRestClient.postRequest("project/onlinedisk/createRootFolder").setTag(context).setJsonBody(Convert.toJson(item))
                .enqueue(new WbgResponseCallback<WbgResponse<FolderModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<FolderModel> response) {
                        mPresenter.stopLoading();
                        if (response != null) {
                            final FolderModel folder = response.data;
                            FolderModel.initChildren(folder); // 初始化 folderModel 的 children等数据
                            if (folder != null) {
                                mPresenter.onFolderCreated(folder);
                            }
                        } else {
                            mPresenter.showToast("创建失败");
                        }
                    }

                    @Override
                    public void onError(String code, String msg) {
                        mPresenter.stopLoading();
                        mPresenter.showToast(msg);
                    }
                });
    }
}
