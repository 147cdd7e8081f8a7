/*
 * Sends recent-file queries to NDRecentModel and passes the loaded files, the loading state and
 * toasts to the recent-files view.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.presenter;

import android.content.Context;

import com.pelvara.app.oa.networkdisk.client.mvp.BasePresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.model.NDRecentModel;
import com.pelvara.app.oa.networkdisk.client.mvp.view.INDRecentFragmentView;
import com.pelvara.app.oa.networkdisk.model.RecentFileModel;

import java.util.List;

public class NDRecentPresenter extends BasePresenter<INDRecentFragmentView> implements INDRecentPresenter {
    private INDRecentFragmentView view;

    private NDRecentModel model;

    public NDRecentPresenter(Context context, INDRecentFragmentView view) {
        this.view = view;
        // The model is built from the context given to the constructor.
        this.model = new NDRecentModel(context);
    }

    public void loadRecent(int page, int index, String keyword, int pid) {
        // The page, index, keyword and pid go to the model unchanged, with this presenter as the
        // callback target.
        model.loadRecent(page, index, keyword, pid, this);
    }

    @Override
    public void showRecentFiles(List<RecentFileModel> files) {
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
    public void showToast(String text) {

        view.showToastMessage(text);
    }

    /**
     * onEmpty does nothing, so this presenter never switches the view to an empty state.
     */
    @Override
    public void onEmpty() {

    }
}
