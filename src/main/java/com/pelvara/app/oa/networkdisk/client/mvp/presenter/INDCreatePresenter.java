/*
 * Adds the callback that a model calls with the folder it has just created.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.presenter;

import com.pelvara.app.oa.networkdisk.model.FolderModel;

public interface INDCreatePresenter extends IBasePresenter {

    void onFolderCreated(FolderModel model);
}
