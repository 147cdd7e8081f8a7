/*
 * Checks the new name, then passes the rename to NDRenameModel with this presenter as its callback
 * target. Each callback is forwarded straight to IDiskRenameView, and the view and model are fixed
 * in the constructor.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.pelvara.app.oa.networkdisk.client.mvp.BasePresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.model.NDRenameModel;
import com.pelvara.app.oa.networkdisk.client.mvp.view.IDiskRenameView;

public class NDRenamePresenter extends BasePresenter<IDiskRenameView> implements INDRenamePresenter {

    private NDRenameModel model;
    private IDiskRenameView view;

    public NDRenamePresenter(Context context, IDiskRenameView view) {
        //初始化 model
        this.view = view;
        model = new NDRenameModel(context);
    }

    /**
     * 文件重命名
     */
    public void rename(Object fid, String filetype, String filename) {
        // TextUtils.isEmpty is true for null or zero length, so these names stop here and the
        // model is never called; a name of only spaces still passes.
        if (TextUtils.isEmpty(filename)) {
            view.onEmptyName();
            return;
        }

        // String.length counts UTF-16 chars, so a 50-char name goes through and a 51-char name
        // gets this toast.
        if (filename.length() > 50) {
            view.showToastMessage("文件名不能超过50字");
            return;
        }
        model.rename(fid, filetype, filename, this);
    }

    @Override
    public void startLoading() {
        view.startDialog();
    }

    @Override
    public void stopLoading() {
        view.stopDialog();
    }

    @Override
    public void showToast(String message) {
        view.showToastMessage(message);
    }

    /**
     * Does nothing, so an empty callback leaves the rename view as it is.
     */
    @Override
    public void onEmpty() {
    }

    @Override
    public void onRenameSuccess() {
        view.onSuccessRenameFolder();
    }


}
