/*
 * Relays between the fragment and ProjectRecentModel. loadFiles passes the request and this
 * presenter to the model, and the model's callbacks return here to be forwarded to the stored
 * view.
 */
package com.pelvara.app.oa.projects.netdisk;

import android.content.Context;

import com.pelvara.app.oa.networkdisk.client.mvp.BasePresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.presenter.IBasePresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.view.INDRecentFragmentView;
import com.pelvara.app.oa.networkdisk.model.RecentFileModel;

import java.util.List;

public class ProjectRecentPresenter extends BasePresenter<INDRecentFragmentView> implements IBasePresenter {

    /**
     * Set from the constructor; every callback below forwards through this field.
     */
    private INDRecentFragmentView view;
    private ProjectRecentModel model;

    public ProjectRecentPresenter(Context context, long projectId, INDRecentFragmentView view) {
        this.view = view;
        model = new ProjectRecentModel(context, projectId);
    }

    public void loadFiles(long projectId, int offset, int limit) {
        model.loadFiles(projectId, offset, limit, ProjectRecentPresenter.this);
    }

    /**
     * Nothing happens on this callback.
     */
    @Override
    public void onEmpty() {

    }

    /**
     * The list arrives already filtered by the model and reaches the view unchanged.
     */
    public void onFilesLoaded(List<RecentFileModel> files) {
        view.showRecentFiles(files);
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
    public void showToast(String msg) {
        view.showToastMessage(msg);
    }
}
