package com.pelvara.app.oa.networkdisk.client.mvp.model;

import com.pelvara.app.oa.networkdisk.client.mvp.presenter.IBasePresenter;

/**
 * 我的网盘服务model
 */

public interface INDFragmentModel<T extends IBasePresenter> {

}
