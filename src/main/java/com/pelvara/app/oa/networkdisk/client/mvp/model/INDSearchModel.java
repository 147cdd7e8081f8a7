package com.pelvara.app.oa.networkdisk.client.mvp.model;

import com.pelvara.app.oa.networkdisk.client.mvp.presenter.IBasePresenter;

/**
 * 网盘搜索页model
 */

public interface INDSearchModel<T extends IBasePresenter> {

}
