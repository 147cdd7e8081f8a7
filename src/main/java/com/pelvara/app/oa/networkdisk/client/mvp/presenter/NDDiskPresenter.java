/*
 * Passes disk-screen actions to NDModel and maps each of the model's callbacks one to one onto a
 * view method. loadDisk passes the action code and the direction flag along with this presenter,
 * so the model decides which view state comes next. Loading and toasts go to the view's dialog and
 * toast methods.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.presenter;

import android.content.Context;

import com.pelvara.app.oa.networkdisk.client.mvp.BasePresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.model.NDModel;
import com.pelvara.app.oa.networkdisk.client.mvp.view.INetWorkDiskView;

public class NDDiskPresenter extends BasePresenter<INetWorkDiskView> implements INetDiskPresenter {

    private NDModel model;
    private INetWorkDiskView view;

    public NDDiskPresenter(Context context, INetWorkDiskView view) {
        this.view = view;
        this.model = new NDModel(context);
    }

    /**
     * What each action value selects is decided by NDModel's handleDiskAction.
     */
    public void loadDisk(int action, boolean forward) {
        model.handleDiskAction(action, forward, this);
    }

    @Override
    public void showNormalDisk(boolean head) {
        // The head flag reaches the view unchanged.
        view.normalDiskView(head);
    }

    @Override
    public void showNormalDiskContent(boolean head) {
        view.normalDiskContentView(head);
    }

    @Override
    public void showChooseDisk() {
        view.chooseDiskView();
    }

    @Override
    public void showChooseDiskContent() {
        view.chooseDiskContentView();
    }

    @Override
    public void showActionView() {
        view.actionView();
    }

    @Override
    public void showChatGroupView() {
        view.chatGroupView();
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
     * onEmpty does nothing here.
     */
    @Override
    public void onEmpty() {

    }
}
