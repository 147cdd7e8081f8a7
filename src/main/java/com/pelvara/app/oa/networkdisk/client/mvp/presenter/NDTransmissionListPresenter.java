/*
 * Drives the transfer list screen from a model supplied by the caller. loadList shows the items
 * the model holds, and bindService gives the model a DownloadService plus this presenter, so later
 * changes come back through the callbacks. updateItem adds one row, showItems updates the rows,
 * showList shows the empty state, and onEmpty reports the list cleared.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.presenter;

import com.pelvara.app.oa.file.download.DownloadService;
import com.pelvara.app.oa.networkdisk.client.mvp.BasePresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.model.NDTransmissionListModel;
import com.pelvara.app.oa.networkdisk.client.mvp.view.INDTransmissionListView;
import com.pelvara.app.oa.networkdisk.model.DownloadListItemData;

import java.util.List;

public class NDTransmissionListPresenter extends BasePresenter<INDTransmissionListView> implements INDTransmissionListPresenter {

    private NDTransmissionListModel model;
    private INDTransmissionListView view;

    public NDTransmissionListPresenter(NDTransmissionListModel model, INDTransmissionListView view) {
        this.model = model;
        this.view = view;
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

    @Override
    public void onEmpty() {
        view.onTransmissionsCleared();
    }

    public void loadList() {
        // Shows whatever the model holds when called; the model is not null-checked, so the
        // constructor must receive a real one.
        view.showTransmissions(model.getItems());
    }

    public void bindService(DownloadService service) {
        // The presenter is passed as listener, so the model can report service transfers through
        // updateItem, showItems, showList and onEmpty.
        model.loadTransfers(this, service);
    }

    @Override
    public void updateItem(DownloadListItemData item) {
        view.addTransmission(item);
    }

    @Override
    public void showItems(List<DownloadListItemData> items) {
        view.updateTransmissions(items);
    }

    @Override
    public void showList() {
        view.showEmpty();
    }
}
