/*
 * Sends a rename request for a disk folder or file and reports the outcome through the presenter
 * given to rename. Input is checked first: a null presenter ends the call silently, and a null
 * item or an empty name shows a toast instead of sending. A folder is renamed through a URL that
 * carries its id and a JSON body holding only the new name. A file goes to a fixed URL with a body
 * built by buildRenameBody. The PUT request is tagged with the stored context, and its callbacks
 * turn success, error and finish into onRenameSuccess, a toast and stopLoading.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.model;

import android.content.Context;
import android.text.TextUtils;

import com.pelvara.app.oa.networkdisk.client.mvp.presenter.INDRenamePresenter;
import com.pelvara.app.oa.networkdisk.model.FileRenameParameter;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.app.oa.networkdisk.model.IdMeta;
import com.pelvara.app.oa.networkdisk.model.NetDiskFileModel;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;

import java.util.HashMap;

/**
 * 重命名接口
 */


public class NDRenameModel implements INDRenameModel<INDRenamePresenter> {


    /**
     * Set once in the constructor and used as the tag of each rename request.
     */
    private Context context;

    public NDRenameModel(Context context) {
        this.context = context;
    }

    public void rename(Object item, String suffix, final String input, final INDRenamePresenter presenter) {
        if (presenter == null)
            return;
        if (item == null) {
            presenter.showToast("文件信息不正确");
            return;
        }
        if (TextUtils.isEmpty(input)) {
            presenter.showToast("请输入名称");
            return;
        }
        presenter.startLoading();
        String url;
        String param;
        if (item instanceof FolderModel) {
            FolderModel folder = (FolderModel) item;
            // An empty folder id ends the call here, and no request is sent.
            if (TextUtils.isEmpty(folder.id))
                return;
            // For example, id 42 gives onlinedisk/42/folder/rename.
            url = String.format("onlinedisk/%1$s/folder/rename", folder.id);
            HashMap<String, String> params = new HashMap<>();
            params.put("name", input);
            param = Convert.toJson(params);
        } else if (item instanceof NetDiskFileModel) {
            NetDiskFileModel file = (NetDiskFileModel) item;
            if (TextUtils.isEmpty(file.id))
                return;
            param = buildRenameBody(file, suffix, input);
            url = "onlinedisk/file/rename";
        } else {
            presenter.showToast("重命名失败");
            return;
        }
        PelvaraRestClient.putRequest(url)
                .setJsonBody(param)
                .setTag(context)
                .enqueue(new WbgResponseCallback<WbgResponse<Object>>() {
                    @Override
                    public void onSuccess(WbgResponse<Object> response) {
                        super.onSuccess(response);
                        // A response without data does not count as a rename, and no toast is
                        // shown for it.
                        if (response.data != null) {
                            presenter.onRenameSuccess();
                        }
                    }

                    @Override
                    public void onError(String errorMsg, String detailMsg) {
                        super.onError(errorMsg, detailMsg);
                        // The user sees the detail message, not the short error message.
                        presenter.showToast(detailMsg);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Ends the loading state that was started before the request was built.
                        presenter.stopLoading();
                    }
                });
    }

    /**
     * Builds the JSON body for a file rename from the file's id meta, its folder id and the new
     * name. The suffix is appended as given, with no separator added, so input report and suffix
     * .pdf give report.pdf. An empty or null suffix leaves the name as typed.
     */
    private String buildRenameBody(NetDiskFileModel item, String suffix, String input) {
        FileRenameParameter param = new FileRenameParameter();
        param.fileId = IdMeta.from(item);
        param.folderId = item.folderId;
        if (TextUtils.isEmpty(suffix)) {
            param.newFileName = input;
        } else
            param.newFileName = input + suffix;
        return Convert.toJson(param);
    }
}
