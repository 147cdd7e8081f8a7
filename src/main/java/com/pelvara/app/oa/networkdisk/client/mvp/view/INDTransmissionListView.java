/*
 * Transfer list view: NDTransmissionListPresenter calls showTransmissions from loadList,
 * addTransmission from updateItem, updateTransmissions from showItems, showEmpty from showList and
 * onTransmissionsCleared from onEmpty.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.view;

import com.pelvara.app.oa.networkdisk.model.DownloadListItemData;

import java.util.List;

public interface INDTransmissionListView extends BaseView {
    void showTransmissions(List<DownloadListItemData> items);

    void addTransmission(DownloadListItemData item);

    void showEmpty();

    void updateTransmissions(List<DownloadListItemData> items);

    void onTransmissionsCleared();
}
