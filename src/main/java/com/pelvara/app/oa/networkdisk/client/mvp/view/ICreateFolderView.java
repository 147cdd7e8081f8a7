/*
 * Adds one callback that receives the folder just created.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.view;

import com.pelvara.app.oa.networkdisk.model.FolderModel;

public interface ICreateFolderView extends BaseView{
    void onSuccessCreateFolder(FolderModel createModel);
}
