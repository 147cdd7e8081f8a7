package com.pelvara.app.oa.networkdisk.client.mvp.model;

import com.pelvara.app.oa.networkdisk.client.mvp.presenter.IBasePresenter;

/**
 * 文件创建model
 */

public interface INDCreateModel<T extends IBasePresenter> {

}
