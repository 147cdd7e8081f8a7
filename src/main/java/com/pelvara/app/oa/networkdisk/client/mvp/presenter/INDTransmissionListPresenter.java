/*
 * Adds callbacks for drawing one transfer row again, replacing all the rows, and showing the list
 * in place of the empty view.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.presenter;

import com.pelvara.app.oa.networkdisk.model.DownloadListItemData;

import java.util.List;

/**
 * 全局传输列表
 */

public interface INDTransmissionListPresenter extends IBasePresenter {
    void updateItem(DownloadListItemData task);

    void showItems(List<DownloadListItemData> items);

    void showList();
}
