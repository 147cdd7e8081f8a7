package com.pelvara.app.oa.networkdisk.client.mvp.model;

import com.pelvara.app.oa.networkdisk.client.mvp.presenter.IBasePresenter;

/**
 * 网盘重命名model
 */

public interface INDRenameModel<T extends IBasePresenter> {

}
