/*
 * Links the create-folder view to NDCreateModel. Create calls hand this presenter to the model,
 * and the model's callbacks are passed on to the view as the created folder, a dialog or a toast.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.presenter;

import android.content.Context;

import com.pelvara.app.oa.networkdisk.client.mvp.BasePresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.model.NDCreateModel;
import com.pelvara.app.oa.networkdisk.client.mvp.view.ICreateFolderView;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.app.oa.projects.model.ProjectCreateRootFolder;

/**
 * 创建
 */


public class NDCreatePresenter extends BasePresenter<ICreateFolderView> implements INDCreatePresenter {
    /**
     * Built from the context given to the constructor, and sends all create requests.
     */
    private NDCreateModel model;
    private ICreateFolderView view;
    public NDCreatePresenter(Context context, ICreateFolderView view) {
        this.view = view;
        this.model = new NDCreateModel(context);
    }

    /**
     * The parent and the new folder go to the model unchanged, with this presenter as the callback
     * target.
     */
    public void createFolder(FolderModel parent, FolderModel folder) {
        model.createFolder(parent, folder, this);
    }

    /**
     * Root folders for a project go through a separate model call.
     */
    public void createRootFolder(ProjectCreateRootFolder folder) {
        model.createRootFolder(folder, this);
    }

    @Override
    public void onFolderCreated(FolderModel model) {
        view.onSuccessCreateFolder(model);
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
    public void showToast(String text) {
        view.showToastMessage(text);
    }

    /**
     * An empty result has no effect on this screen.
     */
    @Override
    public void onEmpty() {

    }
}
