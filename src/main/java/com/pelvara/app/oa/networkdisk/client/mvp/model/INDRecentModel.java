package com.pelvara.app.oa.networkdisk.client.mvp.model;

import com.pelvara.app.oa.networkdisk.client.mvp.presenter.IBasePresenter;

/**
 * 我的网盘model
 */

public interface INDRecentModel<T extends IBasePresenter> {

}
