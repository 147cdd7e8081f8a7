/*
 * Adds the callback that receives a loaded list of recently used files.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.presenter;

import com.pelvara.app.oa.networkdisk.model.RecentFileModel;

import java.util.List;

public interface INDRecentPresenter extends IBasePresenter {
    void showRecentFiles(List<RecentFileModel> files);
}
